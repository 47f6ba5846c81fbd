package com.hp.mx.portal.bpv;

import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.portal.core.MxObjSelections;
import com.hp.mx.portal.ui.MxLoginBean;

/**
 * A switch in an enclosure slot, drawn like a server with the switch image.
 */
public class MxBPVSwitch extends MxBPVServer
{
    public MxBPVSwitch(MxNode node, MxBPVElement parent, MxLoginBean loginBean, MxObjSelections selectionsBean)
    {
        super(node, parent, loginBean, selectionsBean);
    }

    /**
     * Only the image differs from a server.
     */
    protected String getDeviceImage() { return "../images/switch_15.gif"; }
}
