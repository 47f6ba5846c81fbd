package com.hp.mx.portal.core;

import com.hp.mx.core.objectmodel.MxGUID;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.toolmanager.MxTool;
import com.hp.mx.core.toolmanager.MxWebLaunchTool;
import com.hp.mx.portal.ui.MxLoginBean;

import java.util.HashMap;

/**
 * The user's actions, one per tool the user may run, found by the tool's GUID (session bean).
 */
public class MxActionList
{
    private final HashMap myActions = new HashMap();
    private MxLoginBean myLoginBean;

    public void setLoginBean(MxLoginBean loginBean) { myLoginBean = loginBean; }

    /**
     * @return the action of the tool, read through the user's tool controller; a tool that cannot
     * be read gives an action named by its id (not kept), so its page can say it is missing; null
     * for an id that is no tool GUID
     */
    public synchronized MxAction getById(String id)
    {
        // A cached action is returned without reading the tool again.
        MxAction action = (MxAction) myActions.get(id);
        // A null or malformed id, or a missing login bean, leaves the action null.
        if (action == null && myLoginBean != null && id != null && MxGUID.isValidFormat(id)) {
            try {
                MxTool tool = myLoginBean.getToolCtlr().getTool(new MxObjectID(new MxGUID(id)));
                action = new MxAction(id, tool.getNameString(), null, false);
                if (tool instanceof MxWebLaunchTool) action.setWebLaunchTool((MxWebLaunchTool) tool);
                // Only actions of tools that could be read are kept.
                myActions.put(id, action);
            }
            catch (Exception e) {
                // This action is not cached, so the tool is read again on the next call.
                return new MxAction(id, id, null, false);
            }
        }
        return action;
    }
}
