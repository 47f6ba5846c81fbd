/*
 * Builds an embedded Tomcat in code: one engine with the OS login realm, one host over the WEBAPP
 * directory, and a single root context carrying every servlet, including those under /mxportal. It
 * is started at most once until stop, and the static fields hold the container and its port.
 */
package com.hp.mx.portal;

import com.hp.mx.portaljob.MxPortalJobManager;
import com.hp.mx.security.MxOsAuthenticate;
import com.hp.mx.utilities.MxPathProperty;
import com.hp.mx.utilities.MxServerProperty;

import java.io.File;

import org.apache.catalina.Context;
import org.apache.catalina.Engine;
import org.apache.catalina.Host;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.Wrapper;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.core.StandardContext;
import org.apache.catalina.deploy.LoginConfig;
import org.apache.catalina.deploy.SecurityCollection;
import org.apache.catalina.deploy.SecurityConstraint;
import org.apache.catalina.startup.Embedded;

/**
 * The server's web container (Tomcat, embedded) on the web port (server property MX_WEB_PORT,
 * 280 when unset). It serves WEBAPP/ROOT at "/" with the event receiver /cpqevent, and the portal
 * at /mxportal: its pages, the SSO servlet (also at /SSO, where SsoManager's links point), the applet
 * event channel and the SOAP services, behind a form login checked by MxOsAuthenticate.
 */
public class MxWebContainer
{
    public static final String WEB_PORT_PROPERTY = "MX_WEB_PORT";
    public static final int DEFAULT_WEB_PORT = 280;

    private static Embedded ourEmbedded;
    private static int ourPort;

    /** @return the web port setting */
    public static int getWebPort()
    {
        try {
            String port = new MxServerProperty().getProperty(WEB_PORT_PROPERTY);
            // A blank or unset value uses the default; " 8080 " is trimmed to 8080.
            if (port != null && port.trim().length() > 0) return Integer.parseInt(port.trim());
        }
        catch (Exception e) {
            // An unparsable value such as "abc" is reported on standard output and also falls back
            // to 280.
            System.out.println("MxWebContainer: bad " + WEB_PORT_PROPERTY + ", using " + DEFAULT_WEB_PORT + ": " + e);
        }
        return DEFAULT_WEB_PORT;
    }

    /** Starts the container on the web port setting. */
    public static void start() throws LifecycleException
    {
        start(getWebPort());
    }

    public static synchronized void start(int port) throws LifecycleException
    {
        // A second start returns without effect, even with another port, until stop clears the
        // container.
        if (ourEmbedded != null) return;
        File work = new File(MxPathProperty.getExpandedPath("WORKDIR"), "web");
        work.mkdirs();
        Embedded embedded = new Embedded();
        embedded.setCatalinaHome(MxPathProperty.getExpandedPath("MX_BASE_DIR").getAbsolutePath());
        embedded.setCatalinaBase(work.getAbsolutePath());

        MxOsAuthenticate realm = new MxOsAuthenticate();
        // With "authOnly", the "*" role that the protected paths ask for is met by any user the
        // realm authenticates.
        realm.setAllRolesMode("authOnly");
        Engine engine = embedded.createEngine();
        engine.setName("MxEngine");
        engine.setDefaultHost("localhost");
        engine.setRealm(realm);
        File webapps = MxPathProperty.getExpandedPath("WEBAPP");
        Host host = embedded.createHost("localhost", webapps.getAbsolutePath());
        engine.addChild(host);

        Context root = createContext(embedded, "", new File(webapps, "ROOT"), work);
        addServlet(root, "cpqevent", "com.hp.mx.core.alertmanager.receivers.CpqEvent", "/cpqevent", null);
        // Portal servlets are mapped under /mxportal inside the root context, so this context's
        // constraints cover them.
        addServlet(root, "sso", "com.hp.mx.security.SsoServlet", "/mxportal/servlet/SsoServlet", null);
        root.addServletMapping("/SSO", "sso");
        addServlet(root, "netinterface", "com.hp.mx.core.automation.appletsupport.server.MxNetInterfacePostByte",
                   "/mxportal/servlet/MxNetInterfacePostByte", null);
        addServlet(root, "axis", "org.apache.axis.transport.http.AxisServlet", "/mxportal/services/*", null);
        root.setLoginConfig(new LoginConfig("FORM", "MxRealm", "/mxportal/login.jsp", "/mxportal/login.jsp?error=1"));
        root.addConstraint(constraint(true, new String[] { "/mxportal/*", "/SSO" }));
        root.addConstraint(constraint(false, new String[] { "/mxportal/login.jsp", "/mxportal/images/*",
                                                            "/mxportal/css/*", "/mxportal/services/*" }));
        host.addChild(root);

        embedded.addEngine(engine);
        Connector connector = embedded.createConnector((java.net.InetAddress) null, port, false);
        embedded.addConnector(connector);
        // Portal jobs are set up before the container starts taking requests.
        MxPortalJobManager.portalInit();
        embedded.start();
        // The fields are set only after start succeeds, so a failed start leaves the container
        // unset and a later start tries again.
        ourEmbedded = embedded;
        ourPort = port;
        System.out.println("MxWebContainer started on port " + port);
    }

    public static synchronized void stop() throws LifecycleException
    {
        if (ourEmbedded == null) return;
        ourEmbedded.stop();
        // ourPort keeps the last port after stop; getPort returns 0 before any start.
        ourEmbedded = null;
    }

    public static synchronized int getPort() { return ourPort; }

    private static Context createContext(Embedded embedded, String path, File docBase, File work)
    {
        Context ctx = embedded.createContext(path, docBase.getAbsolutePath());
        // Servlets load through the server's own class loader, so they see its classes; the next
        // step names the work directory ROOT for path "" and otherwise the path without its
        // leading slash, so "/mxportal" gives "mxportal".
        ctx.setLoader(embedded.createLoader(MxWebContainer.class.getClassLoader()));
        ((StandardContext) ctx).setWorkDir(new File(work, path.length() == 0 ? "ROOT" : path.substring(1)).getAbsolutePath());
        addServlet(ctx, "default", "org.apache.catalina.servlets.DefaultServlet", "/",
                   new String[] { "listings", "false" });
        addServlet(ctx, "jsp", "org.apache.jasper.servlet.JspServlet", "*.jsp",
                   new String[] { "compilerSourceVM", "1.8", "compilerTargetVM", "1.8", "fork", "false" });
        ctx.addWelcomeFile("index.jsp");
        ctx.addWelcomeFile("index.html");
        return ctx;
    }

    private static void addServlet(Context ctx, String name, String className, String mapping, String[] params)
    {
        Wrapper w = ctx.createWrapper();
        w.setName(name);
        w.setServletClass(className);
        // params holds name and value pairs in turn: {"listings", "false"} sets init parameter
        // listings to false, and null adds none.
        for (int i = 0; params != null && i < params.length; i += 2) {
            w.addInitParameter(params[i], params[i + 1]);
        }
        ctx.addChild(w);
        ctx.addServletMapping(mapping, name);
    }

    /** @param login whether the paths need a logged-in user (else they are open) */
    private static SecurityConstraint constraint(boolean login, String[] patterns)
    {
        SecurityConstraint sc = new SecurityConstraint();
        SecurityCollection coll = new SecurityCollection(login ? "portal" : "public");
        for (int i = 0; i < patterns.length; i++) coll.addPattern(patterns[i]);
        sc.addCollection(coll);
        // Protected collections need the "*" role; open ones get an auth constraint of false, so
        // no login is asked.
        if (login) sc.addAuthRole("*");
        sc.setAuthConstraint(login);
        return sc;
    }
}
