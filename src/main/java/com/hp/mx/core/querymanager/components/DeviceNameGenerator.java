/*
 * Builds a tree of all devices grouped by product type and sends it as a reply event.
 * determineOutputState first makes one node per distinct ProductType, labelled with the text from
 * the "NodeTypesEnum" resource bundle in the session language, keyed by the type as an Integer. A
 * second query, ordered by Name, adds a DeviceObject node for every device under its type's node,
 * and all type nodes are then attached to a "devices" root that is fired through
 * InterconnectEngine.maEngine as a reply to the request passed to setEvent.
 */
package com.hp.mx.core.querymanager.components;

import com.hp.mx.core.automation.InterconnectEngine;
import com.hp.mx.core.automation.ManagementAutomatableAdapter;
import com.hp.mx.core.automation.NetAutomationEvent;
import com.hp.mx.core.automation.NetAutomationEventReply;
import com.hp.mx.core.automation.NetAutomationEventRequest;
import com.hp.mx.core.querymanager.criteria.DeviceObject;
import com.hp.mx.database.DatabaseManager;
import com.hp.mx.portal.applet.utilities.resources.UIBundle;
import com.hp.mx.portal.session.UserSession;
import com.hp.mx.utilities.ApiUtility;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * DeviceNameGenerator creates a tree of all existing devices in the discovered environment.
 * It looks into the Devices table for the devices and groups them by ProductType.
 */

public class DeviceNameGenerator extends ManagementAutomatableAdapter {
    /**
     * The request being answered; setEvent must supply it before determineOutputState, because it
     * provides the session and is referenced in the reply.
     */
    transient NetAutomationEventRequest event;
    static final long serialVersionUID = 5284915395250018438L;

    public DeviceNameGenerator() {
    }

    public String ComponentName() {
        return new String("DeviceNameGenerator");
    }

    public void setEvent(NetAutomationEventRequest nae) {
        event = nae;
    }

    public void destroy() {
    }

    /**
     * determines the output by extracting node names from the Devices Table
     *
     * @param comingFromPath boolean that states if the node is coming from the path
     * @return always true
     */
    public boolean determineOutputState(boolean comingFromPath) {

        System.out.println("In DeviceNameGenerator.determineOutputState()");
        String language;
        try {
            // If the event or session is missing, the exception is caught and the labels are taken
            // from the "en" bundle.
            UserSession session = event.getSession();
            language = session.getLanguage();
        } catch (Exception e) {
            language = "en";
        }
        UIBundle uiBun = ApiUtility.getResourceClassBundle("NodeTypesEnum", language);

        Connection myConnection = null;

        Hashtable productNodeHash = new Hashtable();

        try {
            myConnection = DatabaseManager.getDefaultDatabase().getConnection("ui.FilterDisplayer.criteria.components.DeviceNameGenerator:116");
            Statement stmt = myConnection.createStatement();
            ResultSet rs = stmt.executeQuery("SELECT DISTINCT ProductType FROM devices");
            while (rs.next()) {
                int productTypeId = rs.getInt("ProductType");
                Integer tempInteger = new Integer(productTypeId);
                // The integer product type, as a string, is the key used to look up its label in
                // the bundle's "dynamicOrdMap" entry.
                DefaultMutableTreeNode productNode = new DefaultMutableTreeNode(uiBun.getString("NodeTypesEnum", "dynamicOrdMap", tempInteger.toString()));
                // Keys are Integer objects, so the lookup below must also use an Integer for
                // Hashtable equality to match.
                productNodeHash.put(tempInteger, productNode);
            }
            rs.close();

            System.out.println("DeviceNameGenerator.get Device Key, Name, and ProductType");
            // Ordering by Name makes the children under each product node appear alphabetically,
            // because they are added in row order.
            rs = stmt.executeQuery("SELECT DeviceKey, Name, ProductType From devices order by Name");
            while (rs.next()) {
                int deviceKey = rs.getInt("DeviceKey");
                String deviceName = rs.getString("Name");
                int productType = rs.getInt("ProductType");
                // Trimming the name removes the padding of fixed-width text columns before it is
                // shown.
                DeviceObject deviceObject = new DeviceObject(deviceName.trim(),new Integer(deviceKey),new Integer(productType));
                DefaultMutableTreeNode node = new DefaultMutableTreeNode(deviceObject);
                //Also stored deviceKey for future use

                //adding to respective Product node.
                ((DefaultMutableTreeNode) productNodeHash.get(new Integer(productType))).add(node);
            }
            rs.close();

            //serviced the product Types and their children, now the 'root'
            DefaultMutableTreeNode root = new DefaultMutableTreeNode("devices");
            Enumeration keyEnum = productNodeHash.keys();
            DefaultMutableTreeNode node;
            // Every product type node is attached to the root, in Hashtable enumeration order,
            // which is unspecified.
            while (keyEnum.hasMoreElements()) {
                node = (DefaultMutableTreeNode) productNodeHash.get(keyEnum.nextElement());
                root.add(node);
            }
            NetAutomationEvent nae = new NetAutomationEventReply(this, "compaq.Filter.criteria.DeviceNameResponse", root, event, null);
            // The reply is sent only when both queries succeed; failures are printed and the
            // method still returns true.
            InterconnectEngine.maEngine.fireEvent(nae);
            stmt.close();
        } catch (Exception e) {
            System.out.println(e.getMessage());
            e.printStackTrace();
            System.out.println("messed up my SQL query inside of DeviceNameGenerator");
        } 
        finally {
            try {
                // Releasing the connection in finally runs on both success and failure; release
                // errors are ignored.
                DatabaseManager.getDefaultDatabase().releaseConnection(myConnection);
            } catch (SQLException s) {}
        }
        return true;
    }
}
