package com.hp.mx.portal.bpv;

import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.portal.core.MxObjSelections;
import com.hp.mx.portal.ui.MxBean;
import com.hp.mx.portal.ui.MxLoginBean;

import javax.servlet.jsp.JspWriter;

/**
 * A power enclosure in a rack: one row with its status and name, linked to its system page.
 */
public class MxBPVPowerSupplyEnclosure extends MxBPVElement
{
    public MxBPVPowerSupplyEnclosure(MxNode node, MxBPVElement parent, MxLoginBean loginBean, MxObjSelections selectionsBean)
    {
        super(node, parent, loginBean, selectionsBean);
        // The row height is fixed here, and render reads it through getHeight.
        setHeight(30);
    }

    public void render(JspWriter out) throws Exception
    {
        // The name is HTML-escaped, while the GUID goes into the link as it is.
        out.println("    <tr><td class=\"powerEnclosure\" height=\"" + getHeight() + "\" nowrap><img src=\"" + getStatusIcon()
            + "\" border=\"0\">&nbsp;<a href=\"/mxportal/DevicePage/devicepage.jsp?nodeId=" + getGUID() + "\">"
            + MxBean.htmlSafe(getName()) + "</a></td></tr>");
    }
}
