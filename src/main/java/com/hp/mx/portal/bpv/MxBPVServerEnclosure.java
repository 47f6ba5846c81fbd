package com.hp.mx.portal.bpv;

import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.nodemanager.NodeAssociations;
import com.hp.mx.core.nodemanager.NodeAssociationsManager;
import com.hp.mx.portal.core.MxObjSelections;
import com.hp.mx.portal.ui.MxBean;
import com.hp.mx.portal.ui.MxLoginBean;

import javax.servlet.jsp.JspWriter;

/**
 * An enclosure of servers in a rack, drawn as a row of slots under a title bar with the
 * enclosure's status and name.
 */
public abstract class MxBPVServerEnclosure extends MxBPVContainer
{
    protected MxBPVServerEnclosure(MxNode node, MxBPVElement parent, MxLoginBean loginBean, MxObjSelections selectionsBean)
        throws Exception
    {
        super(node, parent, loginBean, selectionsBean);
    }

    /**
     * @return the view of the enclosure: the 20-slot kind (slots 1 to 20) when a device sits in a
     * slot from 10 up, else the 10-slot kind (slots 0 to 9)
     */
    public static MxBPVServerEnclosure create(MxNode node, MxBPVElement parent, MxLoginBean loginBean,
                                              MxObjSelections selectionsBean) throws Exception
    {
        NodeAssociations assoc = NodeAssociationsManager.getDefaultManager().getNodeAssociations(node.getDeviceKey());
        // The first occupied slot found from 10 through 20 ends the search. If none is found, the
        // device is drawn with slots 0 to 9.
        for (int slot = 10; slot <= 20; slot++) {
            if (assoc.getDeviceBySlotNumber(slot) != null) {
                return new MxBPVGardianServerEnclosure(node, parent, loginBean, selectionsBean);
            }
        }
        return new MxBPVIceServerEnclosure(node, parent, loginBean, selectionsBean);
    }

    public abstract int getNumSlots();

    public abstract int getFirstSlotNumber();

    /**
     * renderStart opens a row and an inner table that renderEnd closes, so the slot cells go
     * between the two calls.
     */
    protected void renderStart(JspWriter out) throws Exception
    {
        out.println("    <tr><td>");
        out.println("        <table class=\"enclosure\" cellSpacing=\"0\" cellPadding=\"0\" border=\"0\">");
        // The title spans getNumSlots columns so that it covers the whole slot row below.
        out.println("            <tr><td colSpan=\"" + getNumSlots() + "\" nowrap><img src=\"" + getStatusIcon()
            + "\" border=\"0\">&nbsp;<a href=\"/mxportal/DevicePage/devicepage.jsp?nodeId=" + getGUID() + "\">"
            + MxBean.htmlSafe(getName()) + "</a></td></tr>");
    }

    protected void renderEnd(JspWriter out) throws Exception
    {
        out.println("        </table>");
        out.println("    </td></tr>");
    }
}
