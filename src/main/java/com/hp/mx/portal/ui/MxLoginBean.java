package com.hp.mx.portal.ui;

import com.hp.mx.core.client.DiscoveryClient;
import com.hp.mx.core.client.MxAuthClient;
import com.hp.mx.core.client.MxJobClient;
import com.hp.mx.core.client.MxNodeClient;
import com.hp.mx.core.client.MxQueryClient;
import com.hp.mx.core.client.MxSessionClientImpl;
import com.hp.mx.core.client.MxToolClient;
import com.hp.mx.core.client.MxUserClient;
import com.hp.mx.core.client.TaskClient;
import com.hp.mx.core.daemon.MxUtility;
import com.hp.mx.core.subjects.usermanager.MxUser;
import com.hp.mx.core.taskmanager.MxParamStringFacade;
import com.hp.mx.core.taskmanager.MxRunnableWebLaunchTask;
import com.hp.mx.html.core.MxHtmlUtil;
import com.hp.mx.portal.applet.utilities.XeJspUtil;
import com.hp.mx.portal.core.MxObjSelections;
import com.hp.mx.portaljob.MxPortalJobData;
import com.hp.mx.portaljob.MxPortalJobManager;
import com.hp.mx.utilities.MxGetHostName;
import com.hp.mx.utilities.debug.MxTracer;

import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * The logged-in user of a browser session (session bean "loginBean"): the user the container
 * authenticated, the locale and time zone of the pages, the user's session with the server (its
 * lease renewed while the browser session lasts, which ends it) and the clients of its controllers,
 * and the user's current selections.
 */
public class MxLoginBean implements HttpSessionBindingListener
{
    private static final MxTracer DEBUG = new MxTracer("MxLoginBean");
    /**
     * One daemon timer thread runs the lease renewals of every bean, one at a time, and does not
     * keep the JVM alive.
     */
    private static final Timer ourLeaseTimer = new Timer("MxLoginBean lease", true);

    private String myUserName;
    private Locale myLocale = Locale.getDefault();
    private TimeZone myTimeZone = TimeZone.getDefault();
    private MxSessionClientImpl mySession;
    private MxObjSelections mySelections = new MxObjSelections();
    private MxNodeClient myNodeCtlr;
    private MxToolClient myToolCtlr;
    private TaskClient myTaskCtlr;
    private MxJobClient myJobCtlr;
    private MxUserClient myUserCtlr;
    private MxQueryClient myQueryCtlr;
    private MxAuthClient myAuthCtlr;
    private DiscoveryClient myDiscoveryCtlr;

    /**
     * Logs in the user the container authenticated for the request (a new user ends the old
     * session) and starts the page helper of the browser session.
     * @return whether a user is logged in
     */
    public synchronized boolean login(HttpServletRequest request)
    {
        String name = request.getRemoteUser();
        // The same user again keeps the existing session. A request with no remote user leaves the
        // bean as it is.
        if (name != null && !name.equals(myUserName)) {
            // Ending the old session first drops its controllers and selections, so none of them
            // carry over to the new user.
            logout();
            try {
                mySession = new MxSessionClientImpl(MxUtility.getSessionMgrIfc(name, request.getLocale()));
                // This call is made before the lease is renewed and the name is kept. A session
                // that fails it is never scheduled, and the name stays null, so the next request
                // tries the login again.
                mySession.getSessionUser();
                renewLease(mySession);
                myUserName = name;
                // The locale is taken only when a user logs in; later requests keep it or what
                // setLocale set.
                myLocale = request.getLocale();
            }
            catch (Exception e) {
                DEBUG.exception(e);
                mySession = null;
            }
        }
        XeJspUtil util = (XeJspUtil) request.getSession().getAttribute(XeJspUtil.SESSION_ATTRIBUTE);
        if (util == null) util = new XeJspUtil();
        // The page helper is set up on every request, whether or not a user is logged in.
        util.init(request);
        return isLoggedIn();
    }

    public synchronized void logout()
    {
        if (mySession != null) mySession.close();
        mySession = null;
        myUserName = null;
        myNodeCtlr = null; myToolCtlr = null; myTaskCtlr = null; myJobCtlr = null;
        myUserCtlr = null; myQueryCtlr = null; myAuthCtlr = null; myDiscoveryCtlr = null;
        mySelections = new MxObjSelections();
    }

    /** The browser session ended (timed out or invalidated): so does the user's session with the server. */
    public void valueUnbound(HttpSessionBindingEvent event) { logout(); }

    public void valueBound(HttpSessionBindingEvent event) { }

    /** Renews the lease of the session every half lease period while it is the bean's session (as the CLI does). */
    private void renewLease(final MxSessionClientImpl session)
    {
        // A lease of 10 minutes is renewed every 5. A period of 0 is refused by Timer.schedule
        // with IllegalArgumentException, which makes the login fail.
        long period = session.getLeasePeriod() / 2;
        ourLeaseTimer.schedule(new TimerTask() {
            public void run()
            {
                // The check takes the bean's lock, but the renewal below does not, so a slow
                // remote call does not block the bean.
                synchronized (MxLoginBean.this) {
                    // After a logout or a new login the session is no longer the bean's, and its
                    // task stops itself.
                    if (session != mySession) { cancel(); return; }
                }
                // A failed renewal is traced and tried again at the next period.
                try { session.renewLease(); } catch (Exception e) { DEBUG.exception(e); }
            }
        }, period, period);
    }

    public boolean isLoggedIn() { return mySession != null; }

    /** @return the name of the logged-in user */
    public String getUser() { return myUserName; }

    public MxUser getMxUser()
    {
        try {
            return session().getSessionUser();
        }
        catch (Exception e) {
            throw failed(e);
        }
    }

    public Locale getLocale() { return myLocale; }

    public void setLocale(Locale locale) { myLocale = locale; }

    public TimeZone getTimeZone() { return myTimeZone; }

    /** @param id a time zone id such as "Europe/Paris" */
    public void setTimeZone(String id) { myTimeZone = TimeZone.getTimeZone(id); }

    public MxSessionClientImpl getMxSessionManager() { return session(); }

    public MxObjSelections getSelectionBean() { return mySelections; }

    /** @return the selections of a context launch (their query string names the systems) */
    public MxObjSelections getContextLaunchBean() { return mySelections; }

    public synchronized MxNodeClient getNodeCtlr()
    {
        // Each controller is fetched once per session; logout clears them so that a new session
        // gets its own.
        try { if (myNodeCtlr == null) myNodeCtlr = session().getNodeClient(); } catch (Exception e) { throw failed(e); }
        return myNodeCtlr;
    }

    public synchronized MxToolClient getToolCtlr()
    {
        try { if (myToolCtlr == null) myToolCtlr = session().getToolClient(); } catch (Exception e) { throw failed(e); }
        return myToolCtlr;
    }

    public synchronized TaskClient getTaskCtlr()
    {
        try { if (myTaskCtlr == null) myTaskCtlr = session().getTaskClient(); } catch (Exception e) { throw failed(e); }
        return myTaskCtlr;
    }

    public synchronized MxJobClient getJobCtlr()
    {
        try { if (myJobCtlr == null) myJobCtlr = session().getJobClient(); } catch (Exception e) { throw failed(e); }
        return myJobCtlr;
    }

    public synchronized MxUserClient getUserCtlr()
    {
        try { if (myUserCtlr == null) myUserCtlr = session().getUserClient(); } catch (Exception e) { throw failed(e); }
        return myUserCtlr;
    }

    public synchronized MxQueryClient getQueryClient()
    {
        try { if (myQueryCtlr == null) myQueryCtlr = session().getQueryClient(); } catch (Exception e) { throw failed(e); }
        return myQueryCtlr;
    }

    public synchronized MxAuthClient getAuthCtlr()
    {
        try { if (myAuthCtlr == null) myAuthCtlr = session().getAuthClient(); } catch (Exception e) { throw failed(e); }
        return myAuthCtlr;
    }

    public synchronized DiscoveryClient getDiscoveryCtlr()
    {
        try { if (myDiscoveryCtlr == null) myDiscoveryCtlr = session().getDiscoveryClient(); } catch (Exception e) { throw failed(e); }
        return myDiscoveryCtlr;
    }

    public WebLauncher getMxWebLauncher() { return new WebLauncher(); }

    /**
     * Runs web-launch tools for the user: their URLs expanded over the task's targets, which the browser opens.
     * A run without a job gets an id of its own (%t); the portal's job data keeps the main URL it opens for the user.
     * The server's preview first refuses a run of a tool the user may not run on the task's systems.
     */
    public class WebLauncher
    {
        public MxRunnableWebLaunchTask runWebLaunchTask(MxRunnableWebLaunchTask task)
        {
            try {
                // The creator and the job id are set before the preview, so the server sees them.
                if (task.getCreatedBy() == null) task.setCreatedBy(getUser());
                if (task.getJobID() == null) task.setJobID(MxHtmlUtil.getRandom());
                getTaskCtlr().previewTool(task);
                task.validate(false);
                task.expandStrings(new MxParamStringFacade(task, MxGetHostName.getHostname(), getMxUser().getObjectID()));
                // The job data is keyed by the job id set above, so a run without a job is found
                // by its random id.
                MxPortalJobManager.putJobData(task.getJobID(), new MxPortalJobData(task.getMainURL(), getMxUser().getName()));
                return task;
            }
            catch (Exception e) {
                throw failed(e);
            }
        }
    }

    private MxSessionClientImpl session()
    {
        // Inside the getters this exception is caught and wrapped again by failed, so callers see
        // an IllegalStateException either way.
        if (mySession == null) throw new IllegalStateException("Not logged in");
        return mySession;
    }

    private static IllegalStateException failed(Exception e)
    {
        DEBUG.exception(e);
        // A cause without a message gives the message "null". The exception is returned rather
        // than thrown, so callers write "throw failed(e)".
        return new IllegalStateException(String.valueOf(e.getMessage()), e);
    }
}
