package com.hp.mx.portal.bpv;

import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.portal.core.MxObjSelections;
import com.hp.mx.portal.ui.MxBean;
import com.hp.mx.portal.ui.MxLoginBean;

import javax.servlet.jsp.JspWriter;

/**
 * A server in an enclosure slot: a cell with its status and its name, linked to its system page.
 */
public class MxBPVServer extends MxBPVElement
{
    public MxBPVServer(MxNode node, MxBPVElement parent, MxLoginBean loginBean, MxObjSelections selectionsBean)
    {
        super(node, parent, loginBean, selectionsBean);
    }

    /** @return the image of the kind of device */
    protected String getDeviceImage() { return "../images/server_15.gif"; }

    public void render(JspWriter out) throws Exception
    {
        // Each slot used adds 22 pixels, so a device in 2 slots gets a 44-pixel cell.
        int width = 22 * getNumSlotsUsed();
        // The name is escaped for the title tooltip. The status icon sits above the device image
        // inside one link.
        out.println("                <td class=\"bpvSlot\" vAlign=\"top\" width=\"" + width + "\" height=\"" + getHeight()
            + "\" title=\"" + MxBean.htmlSafe(getName()) + "\"><a href=\"/mxportal/DevicePage/devicepage.jsp?nodeId="
            + getGUID() + "\"><img src=\"" + getStatusIcon() + "\" border=\"0\"><br><img src=\"" + getDeviceImage()
            + "\" border=\"0\"></a></td>");
    }
}
