/*
 * Lays out a 10-slot enclosure numbered 0 to 9 whose end positions hold switches. It renders the
 * same two HTML rows as the other server enclosure: elements first, then a black bar 22 pixels
 * wide per slot used. populateAll fills each index from getElementForSlot, which resolves a slot's
 * device, checks that the session user has tools for it, and builds a server, switch or desktop
 * element. Unresolved or hidden slots become empty-slot markers. Heights are set here so that
 * occupied and empty positions draw at different sizes.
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

public class MxBPVIceServerEnclosure extends MxBPVServerEnclosure
{
    private final int numSlots = 10;
    private final int firstSlotNumber = 0;

    public MxBPVIceServerEnclosure(MxNode enclosureNode, 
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
                // Bar width tracks the slot count so the bar lines up under the element above; a
                // switch using 1 slot gets 22 pixels.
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
        // A size of 10 gives valid indexes 0 to 9 for the slot positions.
        setSize(getFirstSlotNumber() + getNumSlots());
        // i only moves inside the body: by one for switch and empty positions, and by the
        // element's slot count otherwise.
        for (int i = getFirstSlotNumber(); i < getFirstSlotNumber() + getNumSlots(); )
        {
            if (i == getFirstSlotNumber() || i == getFirstSlotNumber() + getNumSlots() - 1)     // 0 or 9
            {
                // the first and last slots hold switches, which are looked up
                // under a pseudo-slot number
                int switchSlot = (i == 0) ? 0 : 9999;
                MxBPVElement swritch = getElementForSlot(nodeCtlr, assoc, switchSlot);
                // A device found at a switch position that is not a switch is not shown; the
                // position gets a switch-style empty slot instead.
                if (swritch instanceof MxBPVSwitch)
                {
                    swritch.setHeight(80);

                    set(i, swritch);
                }
                else
                {
                    // no visible switch: add an MxBPVEmptySlot marked as a switch position
                    MxBPVEmptySlot slot = new MxBPVEmptySlot(true);
                    slot.setHeight(100);
                    set(i, slot);
                }
                // Switch positions always advance by exactly one, whatever the element's slot
                // count.
                i++;
            }
            else
            {
                // occupied slots are drawn at a height of 80, empty slots at 100
                MxBPVElement elem = getElementForSlot(nodeCtlr, assoc, i);
                if (null != elem)
                {
                    elem.setHeight(80);
                    set(i, elem);
                    // Moves past every slot the element covers. For example, a 2-slot server at
                    // slot 3 is stored at 3, index 4 stays null, and slot 5 is visited next;
                    // render skips the null.
                    i += elem.getNumSlotsUsed();
                }
                else
                {
                    MxBPVEmptySlot slot = new MxBPVEmptySlot(false);
                    slot.setHeight(100);
                    set(i, slot);
                    i++;
                }
            }
        }
    }

    /**
     * Returns null when the association has no device at this slot, when the tool client gives the
     * user no tools for it, or when any lookup throws.
     */
    private MxBPVElement getElementForSlot(MxNodeClient nodeCtlr, NodeAssociations assoc, int slot)
    {
        MxBPVElement elem = null;
        Device slotDevice = assoc.getDeviceBySlotNumber(slot);
        if (null != slotDevice)
        {
            try
            {
                MxNode serverNode = nodeCtlr.getNodeByKey(slotDevice.getDeviceDbKey(), false);
                ArrayList ids = new ArrayList();
                ids.add(serverNode.getObjectID());
                List visibleTools = getLoginBean().getMxSessionManager().getToolClient().getToolsForSessionUserAndNodes(ids);
                if (visibleTools.size() > 0)
                {
                    if (serverNode.getDeviceType().equals("Server"))
                    {
                        elem = new MxBPVServer(serverNode, this, getLoginBean(), getSelectionsBean());
                    }
                    else if (serverNode.getDeviceType().equals("Switch"))
                    {
                        elem = new MxBPVSwitch(serverNode, this, getLoginBean(), getSelectionsBean());
                    }
                    else if (serverNode.getDeviceType().equals("Desktop"))
                    {
                        elem = new MxBPVDesktop(serverNode, this, getLoginBean(), getSelectionsBean());
                    }
                    else
                    {
                        // Device types other than Server, Switch and Desktop are drawn as servers.
                        elem = new MxBPVServer(serverNode, this, getLoginBean(), getSelectionsBean());
                    }
                }
            }
            catch (Exception e)
            {
                // the device could not be resolved; treat the slot as empty
                elem = null;
            }
        }
        return elem;
    }
}
