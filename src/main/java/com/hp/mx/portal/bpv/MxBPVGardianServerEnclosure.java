/*
 * Lays out a server enclosure of 20 slots numbered 1 to 20 and writes it as two HTML table rows.
 * populateAll looks up the device associated with each slot and keeps it only when the session
 * user has at least one tool for it. At the slot's index in the container list it stores a server
 * element, a desktop element or an empty-slot marker. render then walks that list twice: once to
 * let each element draw itself, and once to draw a black bar sized to each element's slot count.
 */
package com.hp.mx.portal.bpv;

import com.hp.mx.core.client.MxNodeClient;
import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.nodemanager.NodeAssociations;
import com.hp.mx.core.nodemanager.NodeAssociationsManager;
import com.hp.mx.portal.core.MxObjSelections;
import com.hp.mx.portal.ui.MxLoginBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.jsp.JspWriter;

public class MxBPVGardianServerEnclosure extends MxBPVServerEnclosure
{
    private final int numSlots = 20;
    private final int firstSlotNumber = 1;

    public MxBPVGardianServerEnclosure(MxNode enclosureNode, 
                          MxBPVElement parent,
                          MxLoginBean loginBean,
                          MxObjSelections selectionsBean) 
        throws Exception
    {
        super(enclosureNode, parent, loginBean, selectionsBean);
    }

    public int getNumSlots()
    {
        return numSlots;
    }

    public int getFirstSlotNumber()
    {
        return firstSlotNumber;
    }

    public void render(JspWriter out) throws Exception
    {
        renderStart(out);
        out.println("            <tr bgColor=\"#cccccc\">");

        Iterator iter = iterator();
        while (iter.hasNext())
        {
            MxBPVElement elem = (MxBPVElement)iter.next();
            // Null entries are skipped: index 0, which lies before the first slot, and the indexes
            // covered by a multi-slot element.
            if (elem != null)
            {
                elem.render(out);
            }
        }

        out.println("            </tr>");
        out.println("            <tr bgColor=\"#cccccc\">");

        iter = iterator();
        while (iter.hasNext())
        {
            MxBPVElement elem = (MxBPVElement)iter.next();
            if (elem != null)
            {
                // 22 pixels per occupied slot, so an element using 3 slots gets a 66-pixel bar.
                int width = 22 * elem.getNumSlotsUsed();
                out.println("                <td background=\"../images/spg_black.gif\" "
                            + "height=\"5\" width=\"" + width + "\""
                            + "><IMG height=\"5\" width=\"" + width + "\" src=\"../images/spg_black.gif\""
                            + " border=\"0\"></td>");
            }
        }

        out.println("            </tr>");

        renderEnd(out);
    }

    public void populateAll()
        throws Exception
    {
        MxNodeClient nodeCtlr = getLoginBean().getNodeCtlr();
        NodeAssociationsManager assocMgr = NodeAssociationsManager.getDefaultManager();
        NodeAssociations assoc = assocMgr.getNodeAssociations(getKey());
        // A size of 21 makes indexes 1 through 20 valid for set; index 0 stays null.
        setSize(getFirstSlotNumber() + getNumSlots());
        // i is advanced inside the body rather than in the header, because a multi-slot server
        // moves it past all the slots it covers.
        for (int i = getFirstSlotNumber(); i < getFirstSlotNumber() + getNumSlots(); )
        {
            boolean foundSomethingInSlot = false;
            Device slotDevice = assoc.getDeviceBySlotNumber(i);
            if (null != slotDevice)
            {
                // there is a device in this slot.  
                // If we are authorized to see this server, add a 
                // MxBPVServer to the displayed enclosure.

                // get the node for the device
                MxNode serverNode = nodeCtlr.getNodeByKey(slotDevice.getDeviceDbKey(), false);

                // check if the user is allowed to see the server. create a
                // list of object IDs to be checked by the tool client
                ArrayList ids = new ArrayList();
                ids.add(serverNode.getObjectID());

                // The user may see the server only when the tool client returns at least one tool
                // for its object ID.
                List visibleTools = getLoginBean().getMxSessionManager().getToolClient().getToolsForSessionUserAndNodes(ids);
                if (visibleTools.size() > 0)
                {
                    //we may see the server. add a server to the displayed enclosure
                    if (serverNode.getDeviceType().equals("Server"))
                    {
                        MxBPVServer renderer = new MxBPVServer(serverNode, 
                                                               this, 
                                                               getLoginBean(), 
                                                               getSelectionsBean());
                        set(i, renderer);
                        // Skips the following slots the server covers and leaves them null. For
                        // example, a 2-slot server in slot 5 is stored at 5, and the next slot
                        // visited is 7.
                        i += renderer.getNumSlotsUsed();
                        foundSomethingInSlot = true;
                    }
                    else if (serverNode.getDeviceType().equals("Desktop"))
                    {
                        MxBPVDesktop renderer =
                            new MxBPVDesktop(serverNode, this, getLoginBean(), getSelectionsBean());

                        set(i, renderer);
                        i++;
                        foundSomethingInSlot = true;
                    }
                }
            }

            // Also reached when the device is visible but its type is neither Server nor Desktop.
            if (!foundSomethingInSlot)
            {
                // there was no server in this slot, or we aren't
                // allowed to see the server: add an MxBPVEmptySlot.
                set(i, new MxBPVEmptySlot(false));
                i++;
            }
        }
    }
}
