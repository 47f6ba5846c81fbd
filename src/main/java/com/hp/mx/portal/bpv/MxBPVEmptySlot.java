package com.hp.mx.portal.bpv;

import javax.servlet.jsp.JspWriter;

/**
 * An enclosure slot with nothing in it that the user may see; a switch position when isSwitch.
 */
public class MxBPVEmptySlot extends MxBPVElement
{
    private final boolean mySwitch;

    public MxBPVEmptySlot(boolean isSwitch)
    {
        // An empty slot has no node, parent or beans, so it links nowhere.
        super(null, null, null, null);
        mySwitch = isSwitch;
    }

    public void render(JspWriter out) throws Exception
    {
        // Width 22 matches one slot of MxBPVServer, so empty and filled slots line up.
        out.println("                <td class=\"" + (mySwitch ? "bpvEmptySwitch" : "bpvEmptySlot") + "\" width=\"22\" height=\""
            + getHeight() + "\">&nbsp;</td>");
    }
}
