package com.hp.mx.portal.core;

import com.hp.mx.core.objectmodel.MxGUID;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.taskmanager.MxRunnableWebLaunchTask;
import com.hp.mx.core.toolmanager.MxWebLaunchTool;
import com.hp.mx.portal.ui.MxLoginBean;

/**
 * Something the portal opens in its workspace: a page (main URL and parameters) or a web-launch
 * tool, whose run gives the URL.
 */
public class MxAction
{
    private String myId;
    private String myTitle;
    private String mySubTitle;
    private String myUrlMain;
    private String myUrlParams;
    private boolean myDefault;
    private MxRunnableWebLaunchTask myTask;
    private MxWebLaunchTool myTool;

    public MxAction(String title)
    {
        // The title doubles as the id, and there is no page URL until one is set.
        this(title, title, null, false);
    }

    public MxAction(String id, String title, String urlMain, boolean isDefault)
    {
        myId = id;
        myTitle = title;
        myUrlMain = urlMain;
        myDefault = isDefault;
    }

    public String getId() { return myId; }

    public String getTitle() { return myTitle; }

    public String getTitleForWorkspace() { return mySubTitle == null ? myTitle : myTitle + " - " + mySubTitle; }

    public String getSubTitle() { return mySubTitle; }

    public void setSubTitle(String s) { mySubTitle = s; }

    /** @return whether this is the default drill-down of a system */
    public boolean isDefault() { return myDefault; }

    public void setUrlMain(String url) { myUrlMain = url; }

    public void setUrlParams(String params) { myUrlParams = params; }

    /** @return the URL the workspace opens: the web-launch run's main URL, else the page with its parameters */
    public String getUrl()
    {
        // A web-launch run takes the place of the page URL. If its URL cannot be read, null is
        // returned.
        if (myTask != null) {
            try {
                return myTask.getMainURL();
            }
            catch (Exception e) {
                return null;
            }
        }
        // Without parameters the main URL is used as it is.
        if (myUrlMain == null || myUrlParams == null || myUrlParams.length() == 0) return myUrlMain;
        // "?" starts a query and "&" extends one already there, so "page.jsp?a=1" with "b=2" gives
        // "page.jsp?a=1&b=2".
        return myUrlMain + (myUrlMain.indexOf('?') < 0 ? "?" : "&") + myUrlParams;
    }

    /** Runs the web-launch task for the user; its URLs then stand for the action's. */
    public void setRunnableWebLaunchTask(MxLoginBean loginBean, MxRunnableWebLaunchTask task)
    {
        // The launcher's result is kept, not the task passed in.
        myTask = loginBean.getMxWebLauncher().runWebLaunchTask(task);
    }

    public void resetRunnableWebLaunchTask() { myTask = null; }

    public void setWebLaunchTool(MxWebLaunchTool tool) { myTool = tool; }

    /** Runs the action's web-launch tool on the selected systems, unless a run stands for the action already. */
    public void runOn(MxLoginBean loginBean, MxObjList selections)
    {
        // With no tool, or with a run already held, nothing runs again until
        // resetRunnableWebLaunchTask.
        if (myTool == null || myTask != null) return;
        MxRunnableWebLaunchTask task = new MxRunnableWebLaunchTask(myTool);
        // Only node selections become targets.
        MxObjList nodes = selections.getFiltered(MxObj.NODE);
        for (int i = 0; i < nodes.size(); i++) task.addRawTarget(new MxObjectID(new MxGUID(nodes.get(i).getGuid())));
        setRunnableWebLaunchTask(loginBean, task);
    }

    /** @return the script that opens the action's URL in a window of its own */
    public String getScriptToLaunch()
    {
        String url = getUrl();
        if (url == null) return "";
        // Backslashes are escaped before quotes, because the other order would double the
        // backslashes added for quotes. Without a URL the script is empty.
        return "window.open('" + url.replace("\\", "\\\\").replace("'", "\\'") + "');";
    }
}
