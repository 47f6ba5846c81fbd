/*
 * Builds a tree of clusters grouped by cluster product name and sends it as a reply event.
 * determineOutputState runs two queries on one statement: the first creates an empty node for each
 * distinct non-empty product name, and the second joins devices, clusterInfo and clusterType so
 * that each cluster becomes a ClusterObject node under its product node. Only product nodes that
 * got children are attached to the "clusters" root, which is then fired through
 * InterconnectEngine.maEngine as a reply to the stored request event. setEvent must be called
 * first, because the reply refers to that request.
 */
package com.hp.mx.core.querymanager.components;

import com.hp.mx.core.automation.InterconnectEngine;
import com.hp.mx.core.automation.ManagementAutomatableAdapter;
import com.hp.mx.core.automation.NetAutomationEvent;
import com.hp.mx.core.automation.NetAutomationEventReply;
import com.hp.mx.core.automation.NetAutomationEventRequest;
import com.hp.mx.core.querymanager.criteria.ClusterObject;
import com.hp.mx.database.DatabaseManager;
import com.hp.mx.portal.session.UserSession;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * ClusterNameGenerator creates a tree of all existing Clusters in the discovered environment.
 * It looks into the cluster tables for the clusters and groups them by cluster product name.
 */
public class ClusterNameGenerator extends ManagementAutomatableAdapter {
    /**
     * The request this component answers; set by setEvent and used both as the session source and
     * as the request referenced in the reply.
     */
    transient NetAutomationEventRequest event;
    static final long serialVersionUID = -1877983579779858859L;

    public ClusterNameGenerator() {
    }

    public String ComponentName() {
        return new String("ClusterNameGenerator");
    }

    public void setEvent(NetAutomationEventRequest nae) {
        event = nae;
    }

    public void destroy() {
    }

    /**
     * determines the output by extracting clusters from the cluster tables
     *
     * @param comingFromPath boolean that states if the node is coming from the path
     * @return always true
     */
    public boolean determineOutputState(boolean comingFromPath) {
        String language;
        try {
            // Reading the session can throw if no event or session is set, in which case the
            // language falls back to "en".
            UserSession session = event.getSession();
            language = session.getLanguage();
        } catch (Exception e) {
            language = "en";
        }

        Connection myConnection = null;
        Statement stmt = null;
        ResultSet rs = null;

        Hashtable clusterProdNameNodeHash = new Hashtable();

        try {
            myConnection = DatabaseManager.getDefaultDatabase().getConnection("ui.FilterDisplayer.criteria.components.ClusterNameGenerator:109");
            stmt = myConnection.createStatement();
            // Rows whose product name is empty or NULL are excluded, so every key in the table is
            // a trimmed, non-empty name.
            StringBuffer sb = new StringBuffer()
                                .append("SELECT DISTINCT clusterProdName ")
                                .append("FROM clusterType ")
                                .append("WHERE NOT (clusterProdname = '' OR clusterProdname IS NULL)");
            String  queryString = sb.toString();
            rs = stmt.executeQuery(queryString);
            // create a root node
            DefaultMutableTreeNode root = new DefaultMutableTreeNode("clusters");
            // first create nodes for clusterProdName nodes
            while (rs.next()) {
                // Names are trimmed before use as keys, and the second query trims the same way,
                // so padded database values still match.
                String clusterProdName   = rs.getString("clusterProdName").trim();
                DefaultMutableTreeNode clusterProdNameNode = new DefaultMutableTreeNode(clusterProdName);
                clusterProdNameNodeHash.put(clusterProdName, clusterProdNameNode);
            }
            // The first result set is closed before the same statement runs the second query.
            rs.close();

            // search clusterType table to get unique clusters
            sb = new StringBuffer()
                .append("SELECT devices.Name,clusterInfo.ClusterDeviceKey,clusterType.clusterProdName,clusterType.clusterProdId,clusterType.ClusterType ")
                .append("FROM devices ,clusterInfo ,clusterType ")
                .append("WHERE devices.deviceKey = clusterInfo.ClusterDeviceKey AND ")
                .append("clusterType.ClusterType = clusterInfo.ClusterType AND ")
                .append("NOT (clusterProdname = '' OR clusterProdname IS NULL)"); 
            String   query = sb.toString();
            // Each row is one cluster device, whose display name comes from the devices table.
            rs = stmt.executeQuery(query);
            while (rs.next()) {
                String clusterName = rs.getString("Name").trim();
                int clusterDeviceKey = rs.getInt("ClusterDeviceKey");
                String clusterProdName = rs.getString("clusterProdName").trim();
                String clusterProdId = rs.getString("clusterProdId").trim();
                int clusterType = rs.getInt("ClusterType");
                ClusterObject cObj= new ClusterObject(clusterName,new Integer(clusterDeviceKey),new Integer(clusterType),clusterProdId,clusterProdName);
                DefaultMutableTreeNode node = new DefaultMutableTreeNode(cObj);
                ((DefaultMutableTreeNode) clusterProdNameNodeHash.get(clusterProdName)).add(node);
            }

            // add non empty clusterProdName nodes into the root
            Enumeration keyEnum = clusterProdNameNodeHash.keys();
            // Hashtable enumeration order is unspecified, so product groups appear under the root
            // in no particular order.
            while (keyEnum.hasMoreElements()) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) clusterProdNameNodeHash.get(keyEnum.nextElement());
                // A product name with no joined cluster rows would be an empty group, so it is
                // left out of the tree.
                if (node.getChildCount() != 0) {
                    root.add(node);
                }
            }
            NetAutomationEvent nae = new NetAutomationEventReply(this, "compaq.Filter.criteria.ClusterNameResponse", root, event, null);
            // The reply is fired only if both queries succeed; on an exception nothing is sent,
            // but the method still returns true.
            InterconnectEngine.maEngine.fireEvent(nae);
        } catch (Exception e) {
            if (e.getMessage() != null) System.out.println(e.getMessage());
            e.printStackTrace();
        } 
        finally {
            // This closes the second result set and the statement, and close errors are ignored so
            // the connection is still released.
            try {
                if (rs != null) rs.close();
                if (stmt != null) stmt.close();
            } catch (SQLException sqle) {}
            try {
                if (myConnection != null) DatabaseManager.getDefaultDatabase().releaseConnection(myConnection);
            } catch (SQLException sqle) {}
        }
        return true;
    }

}
