/*
 * Drives the portal's web tier end to end against one server process, which is started once for
 * the class on a fresh database and reached over HTTP by tests that log in through the form, post
 * to the SOAP and applet endpoints, follow redirects by hand and scrape the returned HTML with
 * regular expressions. The @BeforeAll setup writes configuration, users and rights, seeds two
 * devices, builds the login library with gcc, starts snmpd, a CIM server, HttpAgent processes and
 * an in-JVM agent, and then starts the server and blocks until it reports it has started. All
 * tests share that server and its database, so helpers such as addSystem, first and completeJob
 * accept state left by other tests and poll until a result appears. Each test instance owns an
 * HttpClient with its own cookie jar, which acts as the browser session, and extra instances give
 * extra sessions. Some tests instead call portal classes in this JVM, building servlet requests
 * and applet contexts as dynamic proxies.
 */
package com.hp.mx.portal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.mx.config.MxConfigTask_DBContent;
import com.hp.mx.core.automation.Message;
import com.hp.mx.core.automation.NetAutomationEventReply;
import com.hp.mx.core.automation.NetAutomationEventRequest;
import com.hp.mx.core.automation.appletsupport.NetSupportPacket;
import com.hp.mx.core.controllers.MxToolController;
import com.hp.mx.core.taskmanager.MxTestRepository;
import com.hp.mx.core.toolmanager.MxTool;
import com.hp.mx.core.toolmanager.MxToolManager;
import com.hp.mx.devtool.dbinit.InitUrlTypes;
import com.hp.mx.portal.alerts.handlers.MsgParser;
import com.hp.mx.portal.help.MxMasterIndex;
import com.hp.mx.portal.lm.lmAPI;
import com.hp.mx.portal.lm.lmBean;
import com.hp.mx.portal.taskandjob.MxTimeFilters;
import com.hp.mx.portal.ui.MxLoginBean;
import com.hp.mx.utilities.MxGetHostName;
import com.hp.mx.utilities.MxKeystore;
import com.hp.mx.utilities.MxPathProperty;
import com.hp.mx.utilities.xml.MxXMLFileHandler;
import com.hp.mx.utilities.xml.MxXMLToolBinder;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.io.BufferedReader;
import java.io.File;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.CookieManager;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.security.KeyStore;
import java.security.Signature;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.jasper.runtime.BodyContentImpl;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.CimServer;
import standin.HttpAgent;

/**
 * The web tier in the container the server starts (MxServer in its own JVM on a fresh database,
 * the web port given by MX_WEB_PORT): log in through the realm, the portal workspace, the SOAP
 * logon, the applet channel, the SSO servlet, the home page's tools, the tasks and jobs, about and
 * add-a-system pages, the system page, rack view, protocol settings and alert details of an added system; the merged help
 * index (MxMasterIndex main); and the lockdown licence gate. Two systems with version-control agents,
 * 127.0.0.21 (its agent the HTTP agent stand-in over HTTPS, also the software repository) and
 * 127.0.0.22 (asleep until its magic packet: nothing answers the reachability check, a TCP connect), get
 * the protocol settings and software deployment tasks through their parameter pages, the System
 * Page web-launch tool and a snapshot comparison. The setup XML (tools, toolboxes, users)
 * is put in place as mxinitconfig's database content task does. Tomcat.authentication is on: the
 * realm checks passwords through the stand-in of the OS login library (stubs/native, built here with
 * gcc) against a password file.
 * Needs the PostgreSQL of MX_PG_PORT (default 55432) on 127.0.0.1 with the role mx/mx.
 */
class MxWebContainerTest {

    /**
     * Static, so JUnit makes one directory for the whole class; it holds the server's
     * configuration, key stores, logs, agent pages and help files, and every path below resolves
     * against it.
     */
    @TempDir
    static Path ourBase;

    static {
        // the applets are made as in a browser, which a headless AWT refuses; they draw nothing here
        System.setProperty("java.awt.headless", "false");
        // Only the javascript protocol gets a handler; returning null for every other protocol
        // leaves the JDK's own handlers in place. The login applet shows a javascript: URL, and
        // building a URL with that scheme would otherwise throw MalformedURLException for an
        // unknown protocol. Nothing ever connects to such a URL, so openConnection throws. The JDK
        // lets this factory be set only once per JVM.
        URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("javascript") ? null : new URLStreamHandler() {
            // Reached only if something tries to open a javascript: URL, which no code here does.
            protected URLConnection openConnection(URL u) {
                throw new UnsupportedOperationException(u.toString());
            }
        });
    }

    /**
     * External processes: the server under test and snmpd; stopServer destroys both when they were
     * started.
     */
    private static Process ourServer, ourSnmpd;
    /**
     * Serves cimdata.xml on the WBEM port for the system at 127.0.0.1.
     */
    private static CimServer ourCim;
    /**
     * The server's RMI port, written as MX_PORT and handed to MxTestRepository.startServer.
     */
    private static int ourRmiPort;
    /**
     * The HttpAgent processes started by startSsoAgents, destroyed first in stopServer.
     */
    private static final List<Process> ourAgents = new ArrayList<>();
    /**
     * ourUrl is the web container's base URL that get and post prefix; ourCmsKey is the device key
     * of the CMS itself, found once the server is up.
     */
    private static String ourUrl, ourCmsKey;
    /**
     * UDP port the server takes traps on; the trap alert test sends snmptrap there.
     */
    private static int ourTrapPort;
    /**
     * The in-JVM version-control agent bound to 127.0.0.21.
     */
    private static HttpAgent ourAgent;
    /**
     * Same value as sslPort in startServer; the deployment test starts a second in-JVM agent on it
     * at 127.0.0.22.
     */
    private static int ourAgentPort;
    private static ServerSocket ourAsleep;
    /**
     * Receives the server's wake-on-LAN packet; its port is the WakeOnLanPort the server is
     * configured with.
     */
    private static DatagramSocket ourWakeOnLan;
    /**
     * Redirects are never followed so tests can read the Location header; JUnit makes a new
     * instance per test method, so each test, and each extra instance made in a test, has its own
     * cookie jar and therefore its own portal session.
     */
    private final HttpClient myClient = HttpClient.newBuilder().cookieHandler(new CookieManager())
        .followRedirects(HttpClient.Redirect.NEVER).build();

    @BeforeAll
    static void startServer() throws Exception {
        // All ports are chosen before the configuration is written, because the properties and the
        // server's JVM arguments carry them.
        ourTrapPort = MxTestRepository.freeUdpPort();
        int snmpPort = MxTestRepository.freeUdpPort();
        ourRmiPort = MxTestRepository.freePort();
        // the HTTPS agents' port: the SSO agent on 127.0.0.1, the version-control agents on 127.0.0.21 and .22
        int sslPort = ourAgentPort = MxTestRepository.freePort();
        // Bound to the wildcard address on an ephemeral port, so a broadcast or unicast wake-up
        // packet on any interface reaches it.
        ourWakeOnLan = new DatagramSocket(0, InetAddress.getByName("0.0.0.0"));
        // 60 seconds, so the receive in the deployment test throws SocketTimeoutException instead
        // of hanging when no magic packet comes.
        ourWakeOnLan.setSoTimeout(60000);
        // the asleep system's listener accepts nothing: once its queue is full, connects to it time out
        ourAsleep = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.22"));
        for (int i = 0; i < 4; i++) {
            try {
                new Socket().connect(ourAsleep.getLocalSocketAddress(), 500);
            } catch (java.net.SocketTimeoutException e) {
                break;
            }
        }
        // The second argument carries the server properties: the realm is switched on, the SNMP,
        // trap, HTTPS agent, wake-on-LAN and reachability ports are the ones just allocated,
        // reachability is checked by TCP connect to ourAsleep's port, and the remote wake-up
        // timeout is 3 with zero start-up waits. The first argument fixes the CMS MAC address,
        // turns MIB compiling off and sets MX_PORT to the RMI port.
        MxTestRepository.configure(ourBase, "mxwebtest", "MX_MAC_ADDRESS=0000000000A1\nMX_MIB_COMPILE=false\nMX_PORT=" + ourRmiPort + "\n",
            "Tomcat.authentication=true\nSnmpPort=" + snmpPort + "\nWBEMnonSSLEnabled=true\nSnmpTrapPort=" + ourTrapPort + "\nHttpAgentSSLPort=" + sslPort
            + "\nWakeOnLanPort=" + ourWakeOnLan.getLocalPort()
            + "\nNodeReachableCheckType=tcp\nNodeReachableTcpPort=" + ourAsleep.getLocalPort()
            + "\nremoteWakeup_timeout=3\nremoteWakeup_servicestartsec=0\nAgentStartupTime=0\n");
        // a system served by snmpd on 127.0.0.7, and the CIM server stand-in on 127.0.0.1 reached with the default WBEM login
        Files.writeString(ourBase.resolve("snmpd.conf"), "rocommunity public\nsysLocation rack 9\n");
        ourSnmpd = new ProcessBuilder("/usr/sbin/snmpd", "-f", "-Lo", "-C", "-c", ourBase.resolve("snmpd.conf").toString(), "-M",
            "/nonexistent", "udp:127.0.0.7:" + snmpPort).redirectErrorStream(true).redirectOutput(ourBase.resolve("snmpd.log").toFile()).start();
        // The CIM data is a resource on the test classpath; port 5988 is WBEM's non-SSL port,
        // enabled by WBEMnonSSLEnabled=true, and the nodesecurity default gives the server the
        // wbem login it uses for every node.
        ourCim = new CimServer(new File(MxWebContainerTest.class.getResource("/com/hp/mx/core/tools/datacollection/cimdata.xml").toURI()));
        ourCim.start(5988);
        Files.writeString(ourBase.resolve("config/nodesecurity.xml"),
            "<nodesecurity><default protocol='wbem' username='root' password='secret'/></nodesecurity>");
        // The running JDK's include directories supply the JNI headers the C source needs.
        String jdk = System.getProperty("java.home");
        Files.createDirectories(ourBase.resolve("lbin"));
        // Builds libMxPAMAuthRealm.so into lbin, which the server JVM gets as java.library.path; a
        // nonzero gcc exit fails the whole setup.
        assertEquals(0, new ProcessBuilder("gcc", "-shared", "-fPIC", "-I" + jdk + "/include", "-I" + jdk + "/include/linux",
            "-o", ourBase.resolve("lbin/libMxPAMAuthRealm.so").toString(), "stubs/native/MxOsLogin.c").inheritIO().start().waitFor());
        // One user:password pair per line, read by the server through -Dmx.login.passwd; the semi
        // user's password itself holds a ';', which the login tests use to check how the
        // address;password field is split.
        Files.write(ourBase.resolve("config/users.passwd"), "mxadmin:secret\nroot:secret\nplain:secret\nranged:secret\nsemi:se;cret\n".getBytes());
        // Runs before the extra setup files below are written.
        new MxConfigTask_DBContent().configure();
        // a user whose rights are given per system
        Files.writeString(ourBase.resolve("setup/plain.xml"), "<user-list><user name='plain' full-rights='false' privileges='0'/></user-list>");
        // a user who may log in from 127.0.0.1 only, and one whose password holds a ';'
        Files.writeString(ourBase.resolve("setup/logins.xml"), "<user-list><user name='ranged' full-rights='false' privileges='0' ip-ranges='127.0.0.1'/>"
            + "<user name='semi' full-rights='false' privileges='0'/></user-list>");
        Files.writeString(ourBase.resolve("setup/plainrights.xml"), "<authorization-list>"
            + "<authorization user='plain' toolbox='Monitor Tools' node='127.0.0.21'/><authorization user='plain' toolbox='Monitor Tools' node='127.0.0.22'/></authorization-list>");
        // An ssa tool in the same Monitor Tools toolbox, so plain may run it on its two systems;
        // the test expects each target to fail there.
        Files.writeString(ourBase.resolve("setup/echo.xml"), "<tool-list><tool name='Echo' type='ssa'><command>echo hello</command><toolbox name='Monitor Tools'/></tool></tool-list>");
        InitUrlTypes.registerUrlTypes_32();
        // Seeds servers 901 and 902 straight into the database. IPAddressNumber is the address as
        // a 32-bit number: 127 × 16777216 + 21 = 2130706453 for .21 and 2130706454 for .22. The
        // MAC of 902 is the one the wake-on-LAN check compares, each system gets the vcagent URL
        // on port 2301, and each gets one notice.
        MxTestRepository.update("insert into devices (DeviceKey, Name, ProductType, ProductTypeStr) values (901, '127.0.0.21', 1, 'Server'), "
            + "(902, '127.0.0.22', 1, 'Server');"
            + "insert into IPAddress (DeviceKey, ipindex, IPAddress, IPAddressNumber, MACaddr, IPsubnetMask) values "
            + "(901, 0, '127.0.0.21', 2130706453, '00163E000901', '255.0.0.0'), (902, 0, '127.0.0.22', 2130706454, '00163E000902', '255.0.0.0');"
            + "insert into deviceProtocolInfo (DeviceKey, IPAddressable, HTTP, PrimaryAddress) values (901, 1, 1, '127.0.0.21'), (902, 1, 1, '127.0.0.22');"
            + "insert into deviceUrls (DeviceKey, UrlName, Url) values (901, 'compaq.hmmo.vcagent', ':2301/vcagent'), (902, 'compaq.hmmo.vcagent', ':2301/vcagent');"
            + "insert into notices (NoticeId, DeviceKey, NoticeType) values (90901, 901, 1), (90902, 902, 1)");
        // Runs before startSsoAgents and before the server starts, so the certstore file the
        // server later loads as its trust store already holds this agent's certificate.
        ourAgent = versionControlAgent(sslPort);

        // Adds the SSO agent's certificate to the CMS key store and starts the two HttpAgent
        // processes.
        startSsoAgents(sslPort);

        // The web port reaches the server only through -DMX_WEB_PORT and is checked against its
        // start-up output.
        int webPort = MxTestRepository.freePort();
        // The --add-opens flags open java.lang and java.util to reflection in the server JVM; the
        // library path, trust store and password file all point into ourBase.
        ourServer = MxTestRepository.startServer(ourBase, ourRmiPort, "--add-opens", "java.base/java.lang=ALL-UNNAMED",
            "--add-opens", "java.base/java.util=ALL-UNNAMED", "-DMX_WEB_PORT=" + webPort, "-Djava.library.path=" + ourBase.resolve("lbin"),
            "-Djavax.net.ssl.trustStore=" + ourBase.resolve("certstore/" + MxKeystore.KEYSTORE_NAME),
            "-Dmx.login.passwd=" + ourBase.resolve("config/users.passwd"));
        // Server output is read line by line until "MxServer started"; the earlier lines are kept
        // so a failed assertion shows them.
        BufferedReader in = new BufferedReader(new InputStreamReader(ourServer.getInputStream()));
        StringBuilder out = new StringBuilder();
        // If the stream ends before the start line, the loop ends too and the assertion below
        // fails with all the output read.
        for (String line; (line = in.readLine()) != null && !line.contains("MxServer started");) out.append(line).append('\n');
        // The web container's start line must come before the server's own start line.
        assertTrue(out.indexOf("MxWebContainer started on port " + webPort) >= 0, out.toString());
        // Keeps draining stdout for the rest of the run; without it the server would block once
        // the pipe buffer filled.
        new Thread(() -> { try { while (in.readLine() != null) { } } catch (Exception e) { } }).start();
        ourUrl = "http://127.0.0.1:" + webPort;
        // the start identifies the CMS, which gives it a status before any system is added or polled
        ourCmsKey = first("select d.DeviceKey from devices d, deviceStatusValue s where d.Name = ? and s.DeviceKey = d.DeviceKey"
            + " and s.StatusSource = 'compaq.hmma.OverallStatus'", MxGetHostName.getHostname().toLowerCase());
    }

    /**
     * The HTTP agent of the system at 127.0.0.1 as stand-ins: on the agent port the identification
     * asks (2301) a status report with SSO support, on the agents' SSL port the device key; the SSL
     * agent's certificate goes in the server's key store, which the server trusts.
     */
    private static void startSsoAgents(int sslPort) throws Exception {
        // The HttpAgent processes get the parent directory, agent, as their root, and these files
        // sit under its Proxy subdirectory.
        Path agent = Files.createDirectories(ourBase.resolve("agent/Proxy"));
        Files.write(agent.resolve("XEStatusReport"), ("ISAPIExtension=/agent\nProxy=1\nROOTUrl=/agent/\nState=1\n"
            + "HMMOName=MARKETINGNAME:Test Agent\nHMMOVersion=1.0\nSSO=1\n").getBytes());
        // The key the signed URLs carry as KEY=K1234, which is also the first field of the signed
        // text the SSO test verifies.
        Files.write(agent.resolve("GetKey"), "K1234".getBytes());
        String keytool = System.getProperty("java.home") + "/bin/keytool", keys = ourBase.resolve("agent.jks").toString();
        assertEquals(0, new ProcessBuilder(keytool, "-genkeypair", "-alias", "agent", "-keyalg", "RSA", "-dname", "CN=localhost",
            "-ext", "san=dns:localhost,ip:127.0.0.1", "-keystore", keys, "-storetype", "JKS", "-storepass", "agentpw", "-keypass", "agentpw").inheritIO().start().waitFor());
        KeyStore agentKeys = KeyStore.getInstance("JKS");
        agentKeys.load(Files.newInputStream(Path.of(keys)), "agentpw".toCharArray());
        // The CMS key store is opened with its own password, the agent certificate is added as a
        // trusted entry under alias agent, and the store is written back in place.
        char[] password = MxKeystore.getDefaultKeyStore().getKeystorePassword();
        Path cms = MxPathProperty.getExpandedFilePath("CERTSTOR", MxKeystore.KEYSTORE_NAME).toPath();
        KeyStore trusted = KeyStore.getInstance("JKS");
        trusted.load(Files.newInputStream(cms), password);
        trusted.setCertificateEntry("agent", agentKeys.getCertificate("agent"));
        trusted.store(Files.newOutputStream(cms), password);
        String java = System.getProperty("java.home") + "/bin/java", cp = System.getProperty("java.class.path");
        ourAgents.add(new ProcessBuilder(java, "-cp", cp, "standin.HttpAgent", "2301", agent.getParent().toString()).inheritIO().start());
        // HTTPS agent on the shared agent port, with its key pair passed through the JDK's
        // javax.net.ssl system properties of that process.
        ourAgents.add(new ProcessBuilder(java, "-Djavax.net.ssl.keyStore=" + keys, "-Djavax.net.ssl.keyStorePassword=agentpw", "-cp", cp,
            "standin.HttpAgent", Integer.toString(sslPort), agent.getParent().toString(), "https").inheritIO().start());
    }

    @AfterAll
    static void stopServer() throws Exception {
        // Agents first, then the server, whose exit is awaited for at most 30 seconds.
        for (Process agent : ourAgents) agent.destroy();
        if (ourServer != null) {
            ourServer.destroy();
            ourServer.waitFor(30, TimeUnit.SECONDS);
        }
        // The in-JVM agent and the CIM server run in this JVM and are stopped through their own
        // handles.
        if (ourAgent != null) ourAgent.stop();
        if (ourSnmpd != null) ourSnmpd.destroy();
        if (ourCim != null) ourCim.stop();
        // Closing the sockets also unblocks the accept loop the deployment test leaves running.
        ourAsleep.close();
        ourWakeOnLan.close();
    }

    /**
     * The version-control agent of 127.0.0.21 on the agents' SSL port: the HTTP agent stand-in over
     * HTTPS, its certificate (that of 127.0.0.22's agent too) trusted by the CMS's key store,
     * answering every signed request with the repository's components.
     */
    private static HttpAgent versionControlAgent(int port) throws Exception {
        String ks = ourBase.resolve("vcagent.jks").toString();
        assertEquals(0, new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "agent", "-keyalg", "RSA",
            "-dname", "CN=127.0.0.21", "-ext", "SAN=ip:127.0.0.21,ip:127.0.0.22", "-storetype", "JKS", "-keystore", ks, "-storepass", "agentpw",
            "-keypass", "agentpw").start().waitFor());
        // JVM-wide settings: the JDK's default SSL context reads them when it is first created, so
        // they must be in place before any TLS use in this JVM.
        System.setProperty("javax.net.ssl.keyStore", ks);
        System.setProperty("javax.net.ssl.keyStorePassword", "agentpw");
        KeyStore agent = KeyStore.getInstance("JKS");
        // Read back only to take its certificate for the CMS trust store.
        agent.load(new FileInputStream(ks), "agentpw".toCharArray());
        char[] cmsPassword = MxKeystore.getDefaultKeyStore().getKeystorePassword();
        Path cmsStore = ourBase.resolve("certstore/" + MxKeystore.KEYSTORE_NAME);
        KeyStore cms = KeyStore.getInstance("JKS");
        cms.load(new FileInputStream(cmsStore.toFile()), cmsPassword);
        // The alias differs from the agent alias startSsoAgents adds, so both certificates stay in
        // the store side by side.
        cms.setCertificateEntry("agent12700021", agent.getCertificate("agent"));
        // Closing the stream flushes the store to disk before the server starts and loads it.
        try (FileOutputStream out = new FileOutputStream(cmsStore.toFile())) {
            cms.store(out, cmsPassword);
        }
        Path pages = Files.createDirectories(ourBase.resolve("vcagent/Proxy"));
        // The key this agent gives when asked for GetKey.
        Files.writeString(pages.resolve("GetKey"), "4711");
        // The inventory answer lists two versions of the same component key; the deployment test
        // expects the newer package, cp001300.scexe, among the offered components.
        Files.writeString(pages.resolve("STE"), "<method name=\"GetInventory\" type=\"response\"><output><status>0</status>"
            + "<component pkgName=\"cp001234.scexe\" key=\"hpasm\" name=\"Health Agent\" version=\"7.2.0\" category=\"Agents\"/>"
            + "<component pkgName=\"cp001300.scexe\" key=\"hpasm\" name=\"Health Agent\" version=\"7.3.0\" category=\"Agents\"/>"
            + "</output></method>");
        // The root is vcagent, so the pages are served under its Proxy directory.
        HttpAgent a = new HttpAgent(pages.getParent().toFile());
        a.start("127.0.0.21", port, true);
        return a;
    }

    /** The GUID of the tool, as the portal's tool menus give it. */
    private static String tool(String name) throws Exception {
        // Looked up through the tool manager of this JVM, not of the server; the GUID string is
        // what executeTask.jsp and scheduleTask.jsp take as toolGUID.
        return MxToolManager.getDefaultManager().find(name).getGUID().toString();
    }

    private HttpResponse<String> get(String path) throws Exception {
        // Never follows redirects, so a 302 comes back as is and callers read its Location.
        return myClient.send(HttpRequest.newBuilder(URI.create(ourUrl + path)).build(), HttpResponse.BodyHandlers.ofString());
    }

    private HttpResponse<String> post(String path, String type, String body) throws Exception {
        // Every POST carries an empty quoted SOAPAction, which the SOAP endpoint expects; form
        // posts carry it as well.
        return myClient.send(HttpRequest.newBuilder(URI.create(ourUrl + path)).header("Content-Type", type)
            .header("SOAPAction", "\"\"").POST(HttpRequest.BodyPublishers.ofString(body)).build(),
            HttpResponse.BodyHandlers.ofString());
    }

    /** Logs in through the login form; returns the container's answer. */
    private HttpResponse<String> login(String user) throws Exception {
        // Every user in the password file that login is called with has the same password.
        return login(user, "secret");
    }

    private HttpResponse<String> login(String user, String password) throws Exception {
        // Asking for the portal first gives the session cookie the form login belongs to; the
        // assertion also fails when this client is already logged in.
        assertTrue(get("/mxportal/MxPortal.jsp").body().contains("j_security_check"));
        // The password field is sent as the browser's form sends it, the client address, a
        // URL-encoded ';' (%3B) and then the password.
        return post("/mxportal/j_security_check", "application/x-www-form-urlencoded",
            "j_username=" + user + "&j_password=127.0.0.1%3B" + password);
    }

    /** Logs in as mxadmin unless logged in; the container takes the login on the first page asked for after it. */
    private void loggedIn() throws Exception {
        // A page without the login form means this client's session is already logged in, so
        // nothing is done.
        if (!get("/mxportal/MxPortal.jsp").body().contains("j_security_check")) return;
        // The login's redirect is not followed, so the portal page is asked for by hand, which is
        // where the container takes the login.
        login("mxadmin");
        get("/mxportal/MxPortal.jsp");
    }

    @Test
    void loginOpensThePortalWorkspace() throws Exception {
        // A successful form login answers with a redirect to the portal workspace, whose page then
        // names the user and frames the home page.
        assertTrue(login("mxadmin").headers().firstValue("Location").get().endsWith("/mxportal/MxPortal.jsp"));
        String page = get("/mxportal/MxPortal.jsp").body();
        assertTrue(page.contains("User: mxadmin"), page);
        assertTrue(page.contains("src='/mxportal/home/MxHome.jsp'"), page);
    }

    @Test
    void workspaceCommandRefreshesTheSideItChanged() throws Exception {
        loggedIn();
        // The workspace defines a refresh function for each side; the close command below must
        // call the right side's.
        String page = get("/mxportal/MxPortal.jsp").body();
        assertTrue(page.contains("function p_MxPortalRefreshRightSide()") && page.contains("function p_MxPortalRefreshLeftSide()"), page);
        // The (?s) pattern matches the whole page, so replaceAll keeps only the group: a page
        // holding "...winId=W3&winAction=close..." gives "W3". With no such link the page comes
        // back unchanged and the later checks fail.
        String win = page.replaceAll("(?s).*winId=(\\w+)&winAction=close.*", "$1");
        // Closing the window answers with a script that refreshes only the right side.
        assertTrue(get("/mxportal/MxPortalCmd.jsp?cmd=click&winAction=close&winId=" + win).body().contains("window.parent.p_MxPortalRefreshRightSide()"));
        String right = get("/mxportal/MxPortalPanel.jsp?panel=1").body();
        // After the close the right panel is back on the home page and no longer names the closed
        // window.
        assertTrue(right.contains("src='/mxportal/home/MxHome.jsp'") && !right.contains(win), right);
    }

    @Test
    void loginWithAWrongPasswordIsRefused() throws Exception {
        // A wrong password brings back the form with its message, and the next page still asks for
        // a login.
        assertTrue(login("mxadmin", "wrong").body().contains("The user name or password is not valid."));
        assertTrue(get("/mxportal/MxPortal.jsp").body().contains("j_security_check"));
    }

    @Test
    void loginOfAnUnknownUserIsRefused() throws Exception {
        // An unknown user gets the same message as a wrong password.
        assertTrue(login("nosuchuser").body().contains("The user name or password is not valid."));
        assertTrue(get("/mxportal/MxPortal.jsp").body().contains("j_security_check"));
    }

    /** Logs in on a session of its own with the password field as the client sends it; true when the container takes the login. */
    private static boolean loginTaken(String user, String password) throws Exception {
        // A fresh instance has its own HttpClient and cookie jar, so this login leaves the calling
        // test's session alone; the first get opens the session the form login needs.
        MxWebContainerTest session = new MxWebContainerTest();
        session.get("/mxportal/MxPortal.jsp");
        // A taken login answers with a redirect and a Location header, a refused one with the
        // login page and none.
        return session.post("/mxportal/j_security_check", "application/x-www-form-urlencoded", "j_username=" + user + "&j_password=" + password)
            .headers().firstValue("Location").isPresent();
    }

    @Test
    void loginChecksTheAddressRangeAgainstTheRequestsAddress() throws Exception {
        // the user held to 127.0.0.1 logs in from there through the login form ("<address>;<password>") and with the bare password
        assertTrue(loginTaken("ranged", "127.0.0.1%3Bsecret"));
        // The bare password, with no address prefix, is accepted as well.
        assertTrue(loginTaken("ranged", "secret"));
    }

    @Test
    void loginTakesAPasswordHoldingASemicolon() throws Exception {
        assertTrue(loginTaken("semi", "127.0.0.1%3Bse%3Bcret"));
        assertTrue(loginTaken("semi", "se%3Bcret"));
    }

    private String soap(String method, String args) throws Exception {
        // Wraps the method element in the urn:MxpiLogon namespace inside a SOAP 1.1 envelope and
        // returns the raw response body, faults included.
        return post("/mxportal/services/MxpiLogon", "text/xml; charset=utf-8",
            "<soapenv:Envelope xmlns:soapenv='http://schemas.xmlsoap.org/soap/envelope/'><soapenv:Body>"
            + "<ns1:" + method + " xmlns:ns1='urn:MxpiLogon'>" + args + "</ns1:" + method + "></soapenv:Body></soapenv:Envelope>").body();
    }

    private static String returned(String xml) {
        // Takes the text after the first '>' that follows "Return" up to the next '<': a body
        // holding "<xReturn>abc</xReturn>" gives "abc". A nil return has no text, which is why the
        // logoff check looks for xsi:nil instead.
        int start = xml.indexOf('>', xml.indexOf("Return")) + 1;
        return xml.substring(start, xml.indexOf('<', start));
    }

    @Test
    void soapLogonSessionHoldsItsUserUntilLogoff() throws Exception {
        // A logon answers with a token of 32 lowercase hex digits.
        String token = returned(soap("logon", "<username>mxadmin</username><password>secret</password>"));
        assertTrue(token.matches("[0-9a-f]{32}"), token);
        assertEquals("mxadmin", returned(soap("getUsername", "<token>" + token + "</token>")));
        assertEquals("true", returned(soap("logoff", "<token>" + token + "</token>")));
        // After logoff the token no longer maps to a user, so getUsername returns nil.
        assertTrue(soap("getUsername", "<token>" + token + "</token>").contains("xsi:nil=\"true\""));
        // An unknown user's logon answers with a SOAP fault instead of a token.
        assertTrue(soap("logon", "<username>nosuchuser</username><password>x</password>").contains("soapenv:Fault"));
    }

    /** Posts the packets to the applet channel as the applet does; returns the packets of the answer. */
    private Vector postPackets(NetSupportPacket... packets) throws Exception {
        // The packets go as one serialized Vector, as the applet sends them; NetSupportPacket and
        // the events inside must be serializable classes known to both JVMs.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(new Vector(Arrays.asList(packets)));
        HttpResponse<byte[]> r = myClient.send(HttpRequest.newBuilder(URI.create(ourUrl + "/mxportal/servlet/MxNetInterfacePostByte"))
            .POST(HttpRequest.BodyPublishers.ofByteArray(bytes.toByteArray())).build(), HttpResponse.BodyHandlers.ofByteArray());
        // The answer is read back as one serialized Vector of packets.
        return (Vector) new ObjectInputStream(new ByteArrayInputStream(r.body())).readObject();
    }

    @Test
    void appletChannelAnswersThePostedPackets() throws Exception {
        loggedIn();
        // A packet of sequence 0 with no events is answered by exactly one packet of sequence -1.
        Vector answer = postPackets(new NetSupportPacket(0, new Vector()));
        assertEquals(1, answer.size());
        assertEquals(-1, ((NetSupportPacket) answer.get(0)).getSequence());

        // the request's message name reaches its own construction, whatever id this JVM gave the name
        Message.getMessageId("compaq.DeleteEventList");
        // a reply queued while the posting is handled comes back in its own answer, later ones in the polls' answers
        Vector answered = postPackets(new NetSupportPacket(1, new Vector(List.of(new NetAutomationEventRequest(null, "compaq.Filter.criteria.DeviceName", null),
            new NetAutomationEventRequest(null, "compaq.DataBase.ExecuteUpdate", "insert into deviceUrlTypes (UrlName) values ('appletChannel')")))));
        // Up to 30 seconds, polling every 500 ms with a sequence -1 packet, until two replies are
        // collected; the first pass reads the answer to the request itself.
        List<String> replies = new ArrayList<>();
        for (long end = System.currentTimeMillis() + 30000; replies.size() < 2 && System.currentTimeMillis() < end; Thread.sleep(500)) {
            for (Object p : answered) {
                for (Object e : ((NetSupportPacket) p).getEvents()) {
                    // Each event's id must be the id this JVM gives its reply's message key, so
                    // the ids match across the two JVMs.
                    NetAutomationEventReply reply = (NetAutomationEventReply) e;
                    assertEquals(Message.getMessageId(reply.getMessageKey()), reply.getEventId());
                    replies.add(reply.getMessageKey() + "=" + reply.getData());
                }
            }
            answered = postPackets(new NetSupportPacket(-1, null));
        }
        // Replies arrive in no fixed order across the answers, so they are sorted:
        // "compaq.DataBase..." comes before "compaq.Filter...".
        replies.sort(null);
        assertEquals(List.of("compaq.DataBase.ExecuteUpdateResponse=done", "compaq.Filter.criteria.DeviceNameResponse=devices"), replies);
        // The row the ExecuteUpdate request inserted is in the database.
        assertEquals("appletChannel", first("select UrlName from deviceUrlTypes where UrlName = ?", "appletChannel"));
    }

    @Test
    void appletChannelRunsTheUpdateStatementOnlyForAUserWithFullRights() throws Exception {
        // plain has no full rights, so the update request must be dropped while the filter request
        // is still answered.
        login("plain");
        get("/mxportal/MxPortal.jsp");
        // The update goes first and the filter request second, so the filter reply proves the
        // whole packet was handled.
        Vector answered = postPackets(new NetSupportPacket(1, new Vector(List.of(new NetAutomationEventRequest(null, "compaq.DataBase.ExecuteUpdate",
            "insert into deviceUrlTypes (UrlName) values ('plainUpdate')"), new NetAutomationEventRequest(null, "compaq.Filter.criteria.DeviceName", null)))));
        List<String> replies = new ArrayList<>();
        // the reply to the second request comes; a while after it, the update has no reply and no row
        for (long end = System.currentTimeMillis() + 30000, quiet = Long.MAX_VALUE; System.currentTimeMillis() < Math.min(end, quiet); Thread.sleep(500)) {
            for (Object p : answered) {
                for (Object e : ((NetSupportPacket) p).getEvents()) replies.add(((NetAutomationEventReply) e).getMessageKey());
            }
            if (quiet == Long.MAX_VALUE && !replies.isEmpty()) quiet = System.currentTimeMillis() + 3000;
            answered = postPackets(new NetSupportPacket(-1, null));
        }
        // Only the filter reply came.
        assertEquals(List.of("compaq.Filter.criteria.DeviceNameResponse"), replies);
        // MxTestRepository.query gives an empty string when no row matches, so the insert never
        // ran.
        assertEquals("", MxTestRepository.query("select UrlName from deviceUrlTypes where UrlName = 'plainUpdate'"));
    }

    @Test
    void ssoServletRedirectsToTheTarget() throws Exception {
        // asked before the login, the request the container replays after it is the first of the session
        assertTrue(get("/SSO?DID=99999&URL=http://127.0.0.1:2381/page").body().contains("j_security_check"));
        // The login's redirect target is the SSO request asked for before it, saved and replayed
        // by the container.
        String replayed = post("/mxportal/j_security_check", "application/x-www-form-urlencoded",
            "j_username=mxadmin&j_password=127.0.0.1%3Bsecret").headers().firstValue("Location").get();
        // The replayed URL is absolute, so the base is cut off before asking; the SSO servlet then
        // answers with a redirect to the target.
        assertEquals("http://127.0.0.1:2381/page", get(replayed.substring(ourUrl.length())).headers().firstValue("Location").orElse(null));
        // The servlet's own path behaves the same as the /SSO mapping once logged in.
        HttpResponse<String> r = get("/mxportal/servlet/SsoServlet?DID=99999&URL=http://127.0.0.1:2381/page");
        assertEquals(302, r.statusCode());
        assertEquals("http://127.0.0.1:2381/page", r.headers().firstValue("Location").get());
        // With neither DID nor URL the servlet answers 400.
        assertEquals(400, get("/mxportal/servlet/SsoServlet").statusCode());
    }

    @Test
    void ssoServletRedirectsOnlyToTheSystemsItLinksTo() throws Exception {
        loggedIn();
        // Device 901's own address as the target is passed through unchanged.
        assertEquals("http://127.0.0.21:2381/", get("/SSO?DID=901&URL=http://127.0.0.21:2381/").headers().firstValue("Location").orElse(null));
        // A target on a host that device 901 does not link to is refused with 400.
        assertEquals(400, get("/SSO?DID=901&URL=http://www.example.com/").statusCode());
    }

    @Test
    void ssoServletSignsTheUrlOfASystemWithSsoSupport() throws Exception {
        String key = addSystem("127.0.0.1"), target = "http://localhost:2301/agent/", signed = null;
        // Up to a minute, once a second, until the redirect turns into an https URL, which happens
        // only after the identification has finished.
        for (long end = System.currentTimeMillis() + 60000; signed == null && System.currentTimeMillis() < end; Thread.sleep(1000)) {
            String to = get("/SSO?DID=" + key + "&URL=" + target).headers().firstValue("Location").get();
            if (to.startsWith("https:")) signed = to;
        }
        assertNotNull(signed);
        // the access the shipped System Page tool gives its users
        Matcher m = Pattern.compile("https://localhost:\\d+/Proxy/SSO\\?TKN=(\\w+)&KEY=K1234&XE=(.+)&UN=mxadmin&UA=2&URL=" + target).matcher(signed);
        assertTrue(m.matches(), signed);
        // The text signed is KEY:XE:UN:UA:URL joined by ':'; it must verify with SHA1withRSA
        // against the public key of the server's certificate.
        Signature check = Signature.getInstance("SHA1withRSA");
        check.initVerify(MxKeystore.getDefaultKeyStore().getServerCertificate());
        check.update(("K1234:" + m.group(2) + ":mxadmin:2:" + target).getBytes());
        assertTrue(check.verify(HexFormat.of().parseHex(m.group(1))));
    }

    @Test
    void homePageStartsItsToolsOnTheSelectedSystem() throws Exception {
        // The tool is added through this JVM's tool controller; accepts-targets lets it run on the
        // system selected in the tree.
        String key = addSystem("127.0.0.1");
        MxToolController.getDefaultController().addTool((MxTool) new MxXMLFileHandler(new MxXMLToolBinder()).read(
            new ByteArrayInputStream(("<tool-list><tool name='Agent Home' type='web-launch'><url main='http://%a:2301/agent/' accepts-targets='true'/>"
            + "<client-attribute name='smh-access'>smh-all=oper</client-attribute></tool></tool-list>").getBytes())).get(0));
        get("/mxportal/home/MxSystemTree.jsp");
        get("/mxportal/home/MxSystemTree.jsp?tree=systems&MxTreeSelection=1&selected=true&MxFn=&id=node" + key);
        // The home page is asked for after the tree selection, so it lists the tools for
        // 127.0.0.1.
        String home = get("/mxportal/home/MxHome.jsp").body();
        // a web-launch tool runs in the workspace, where its run's user gets the signed URL
        Matcher web = Pattern.compile("target=\"MxPortalHidden\" href=\"(/mxportal/MxPortalCmd.jsp[^\"]+)\">Agent Home<").matcher(home);
        // The web-launch tool's link opens a workspace command in the hidden frame instead of the
        // page itself.
        assertTrue(web.find(), home);
        // The link is HTML-escaped in the page, so &amp; is turned back into & before asking for
        // it.
        assertTrue(get(web.group(1).replace("&amp;", "&")).body().contains("p_MxPortalRefreshRightSide()"));
        // The right panel now frames the signed agent URL; UA is 3 for this tool's run, where the
        // SSO servlet test saw 2.
        String window = get("/mxportal/MxPortalPanel.jsp?panel=1").body();
        assertTrue(window.matches("(?s).*src='https://127.0.0.1:\\d+/Proxy/SSO\\?TKN=\\w+&amp;KEY=K1234&amp;XE=[^']+&amp;UN=mxadmin&amp;UA=3&amp;"
            + "URL=http://127.0.0.1:2301/agent/'.*"), window);
        // any other tool through the task wizard
        Matcher task = Pattern.compile("href=\"(MxHome.jsp\\?run=\\w+)\">Hardware Status Polling<").matcher(home);
        assertTrue(task.find(), home);
        // That link redirects to the task page with the tool's GUID and the selected node, which
        // starts a job at once.
        String wizard = get("/mxportal/home/" + task.group(1)).headers().firstValue("Location").get();
        assertTrue(wizard.matches(".*/mxportal/taskandjob/executeTask.jsp\\?toolGUID=\\w+&node=[\\w.]+"), wizard);
        assertTrue(get(wizard.substring(ourUrl.length())).body().contains("<p id=\"job\">Job "));
    }

    @Test
    void homePageListsEachToolOnceForAUserWithRightsPerSystem() throws Exception {
        login("plain");
        get("/mxportal/MxPortal.jsp");
        // plain holds the same toolbox on two systems, yet the home page must not repeat the tool.
        String home = get("/mxportal/home/MxHome.jsp").body();
        // split with limit -1 keeps trailing empty parts, so parts minus one is the number of
        // matches: "a>System Page<b" splits into 2 parts, giving 1.
        assertEquals(1, home.split(">System Page<", -1).length - 1, home);
    }

    @Test
    void aRunIsHeldToTheUsersToolsOnTheSystem() throws Exception {
        login("plain");
        get("/mxportal/MxPortal.jsp");
        // Every refusal in this test must show this one message.
        String run = "/mxportal/taskandjob/executeTask.jsp?toolGUID=", refused = "The user plain is not authorized for this operation.";
        // Hardware Status Polling is outside plain's rights on 127.0.0.21.
        String page = get(run + tool("Hardware Status Polling") + "&node=127.0.0.21").body();
        assertTrue(page.contains(refused), page);
        // System Page, plain's on 127.0.0.21 and .22 only, opens no page of the CMS
        page = get(run + tool("System Page") + "&node=" + MxGetHostName.getHostname().toLowerCase()).body();
        assertTrue(page.contains(refused) && !page.contains("window.open"), page);
        page = get(run + tool("System Page") + "&node=127.0.0.21").body();
        assertTrue(page.contains("window.open('/mxportal/DevicePage/devicepage.jsp?nodeId="), page);
        // nor saved as a task on a list (All Systems); the refusal is not shown again
        page = get("/mxportal/taskandjob/scheduleTask.jsp?toolGUID=" + tool("Hardware Status Polling") + "&node=127.0.0.21").body();
        assertFalse(page.contains(refused), page);
        // The same (?s) whole-match trick takes the listID value of the All Systems radio button
        // from the form.
        page = post("/mxportal/taskandjob/scheduleTask.jsp", "application/x-www-form-urlencoded", "save=yes&scheduleType=manual&taskName=Polled+by+plain&listID="
            + page.replaceAll("(?s).*<input type='radio' name='listID' value='(\\d+)'>All Systems</div>.*", "$1")).body();
        // The save answers with a message ending in "the selected systems." while the run itself
        // is held to plain's rights.
        assertTrue(page.contains("the selected systems.</p>"), page);
        // plain's own task on All Systems, run now after a run refused on the CMS, runs on its two systems, each a target Failed (no agent)
        page = get("/mxportal/taskandjob/scheduleTask.jsp?toolGUID=" + tool("Echo") + "&node=127.0.0.21").body();
        post("/mxportal/taskandjob/scheduleTask.jsp", "application/x-www-form-urlencoded", "save=yes&scheduleType=manual&taskName=Echo+by+plain&listID="
            + page.replaceAll("(?s).*<input type='radio' name='listID' value='(\\d+)'>All Systems</div>.*", "$1"));
        // A run of Echo on the CMS is refused just before the saved task is run.
        assertTrue(get(run + tool("Echo") + "&node=" + MxGetHostName.getHostname().toLowerCase()).body().contains(refused));
        // Running the saved task from its run link must not show the authorization refusal.
        page = get(runLink("Echo by plain")).body();
        assertFalse(page.contains("You are not authorized"), page);
        // The matcher starts on an empty string; each loop check calls find, and when it fails the
        // jobs page is asked for again a second later, for up to a minute. If the row never comes,
        // group(1) below throws IllegalStateException.
        Matcher job = Pattern.compile("\\?select=(\\d+)'>\\d+</a></td><td><html><a [^>]*>Echo by plain</a></html></td><td><html><img [^>]*>&nbsp;Failed").matcher("");
        for (long end = System.currentTimeMillis() + 60000; !job.find() && System.currentTimeMillis() < end; Thread.sleep(1000))
            job.reset(get("/mxportal/taskandjob/allJobs.jsp").body());
        // The selected job's page carries its delete link, whose job parameter is the full job id
        // that the targets table takes.
        page = get("/mxportal/taskandjob/allJobs.jsp?select=" + job.group(1)).body().replaceAll("(?s).*allJobs.jsp\\?action=delete&job=([^\"]+)\".*", "$1");
        page = get("/mxportal/taskandjob/jobTargetsTable.jsp?msgType=1&jobID=" + page).body();
        // Exactly the two systems of plain's rights are targets, and each ends Failed.
        for (String ip : new String[] {"127.0.0.21", "127.0.0.22"})
            assertTrue(Pattern.compile("'>" + ip + "</a></td><td><html><img [^>]*>&nbsp;Failed").matcher(page).find(), page);
    }

    @Test
    void taskJobAboutAndAddSystemPagesWork() throws Exception {
        loggedIn();
        // a select link as the session's first tasks page: the list is loaded first
        String tasks = get("/mxportal/taskandjob/allTasks.jsp?select=1").body();
        assertTrue(tasks.contains("All Tasks ("), tasks);
        String jobs = get("/mxportal/taskandjob/allJobs.jsp").body();
        assertTrue(jobs.contains("All Jobs ("), jobs);
        String about = get("/mxportal/help/about.jsp").body();
        // The about page names the logged-in user in its own cell.
        assertTrue(about.contains("<td id=\"user\">mxadmin</td>"), about);
        // An empty system name is refused with a message instead of adding anything.
        String page = post("/mxportal/discovery/manualDiscovery.jsp", "application/x-www-form-urlencoded",
            "ipOrName=name&sysName=").body();
        assertTrue(page.contains("Enter a system name or an IP address."), page);
        // An address with product type and subtype adds the system.
        page = post("/mxportal/discovery/manualDiscovery.jsp", "application/x-www-form-urlencoded",
            "ipOrName=ip&sysIp=127.0.0.2&productType=Server&productSubType=Unknown").body();
        assertTrue(page.contains("The system was added."), page);
    }

    /**
     * Starts the page's applet as the browser's Java does: its classes from its code base on the
     * server, the page its context (a javascript: URL shown by the applet is added to the list).
     */
    private Applet applet(String page, List<String> shown) throws Exception {
        // The applet tag's code attribute gives the class name without .class, and its codebase
        // the server path its classes come from.
        Matcher m = Pattern.compile("<applet [^>]*code=\"([\\w.]+)\\.class\" codebase=\"([^\"]+)\"").matcher(page);
        assertTrue(m.find(), page);
        URL codeBase = new URL(ourUrl + m.group(2));
        // The platform class loader as parent cannot see the test classpath, so every applet class
        // is loaded from the server's code base even where the same names exist locally.
        Applet applet = (Applet) new URLClassLoader(new URL[] { codeBase }, ClassLoader.getPlatformClassLoader())
            .loadClass(m.group(1)).getConstructor().newInstance();
        // The handler is built before the context proxy it returns, so the context is kept in a
        // one-element array the lambda can read after it is set.
        Object[] context = new Object[1];
        // One handler serves both the stub and the context: the code base for the stub, the
        // context proxy, and a record of every shown document; every other call answers null.
        InvocationHandler browser = (proxy, method, args) -> switch (method.getName()) {
            case "getCodeBase" -> codeBase;
            case "getAppletContext" -> context[0];
            // showDocument is void, so null is returned once the URL is recorded.
            case "showDocument" -> shown.add(args[0].toString()) ? null : null;
            default -> null;
        };
        context[0] = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { AppletContext.class }, browser);
        applet.setStub((AppletStub) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { AppletStub.class }, browser));
        // Only init is called, so anything the applet does there, such as showing a document, is
        // recorded in shown.
        applet.init();
        return applet;
    }

    @Test
    void appletsOfTheLoginAndAboutPagesRunFromTheWebRoot() throws Exception {
        List<String> shown = new ArrayList<>();
        String login = get("/mxportal/login.jsp").body();
        // The login page's applet shows one javascript: URL, which the page must define as a
        // function.
        applet(login, shown);
        assertEquals(List.of("javascript:showLogonScreen();"), shown);
        assertTrue(login.contains("function showLogonScreen()"), login);

        loggedIn();
        String about = get("/mxportal/help/about.jsp").body();
        Applet info = applet(about, shown);
        // Every info.method() call in the about page's script is run on the applet by reflection
        // and must give a non-null value.
        for (Matcher calls = Pattern.compile("info\\.(\\w+)\\(\\)").matcher(about); calls.find();)
            assertNotNull(info.getClass().getMethod(calls.group(1)).invoke(info), calls.group(1));
        // The JVM description is the vendor and version of the JVM the applet runs in, which here
        // is this test's JVM.
        assertEquals(System.getProperty("java.vendor") + " " + System.getProperty("java.version"),
            info.getClass().getMethod("getJvmLongDesc").invoke(info));
        Method rawOffset = info.getClass().getMethod("getTimeZoneRawOffset", int.class);
        String[] zones = TimeZone.getAvailableIDs();
        // The index is the zone's position in this JVM's list; Asia/Kolkata is UTC+5:30, which the
        // applet gives as "5.5".
        assertEquals("5.5", rawOffset.invoke(info, Arrays.asList(zones).indexOf("Asia/Kolkata")));
        // zones.length is one past the last index, which gives "Invalid index" instead of an
        // exception.
        assertEquals("Invalid index", rawOffset.invoke(info, zones.length));
    }

    @Test
    void lockdownLicenceComesFromTheReportedCertificates() throws Exception {
        // With no certificate row for lockhost, the first two entries of the answer are "0" and
        // "1".
        String[] none = new lmAPI().lmBlueLightLicense("lockhost");
        assertEquals("0", none[0]);
        assertEquals("1", none[1]);
        // The row is saved as semicolon-separated fields; this first row leaves the second entry
        // at "1".
        assertTrue(new lmBean().saveTokenizedCertRow("lockhost", "K-1;1;7;2024-01-01;1;10;1;Lockdown;1;5;6;0;0;Licensed"));
        assertEquals("1", new lmAPI().lmBlueLightLicense("lockhost")[1]);
        // The second row differs from the first only in its eleventh field, and with it the second
        // entry turns to "0" and the third gives the row's first field, "K-1".
        assertTrue(new lmBean().saveTokenizedCertRow("lockhost", "K-1;1;7;2024-01-01;1;10;1;Lockdown;1;5;2;0;0;Licensed"));
        String[] licensed = new lmAPI().lmBlueLightLicense("lockhost");
        assertEquals("0", licensed[1]);
        assertEquals("K-1", licensed[2]);
    }

    /** The first value of the query on the test's database, asked again for up to a minute until there is one. */
    private static String first(String sql, String arg) throws Exception {
        // Every query passed here must take exactly one string parameter.
        try (Connection c = DriverManager.getConnection(MxTestRepository.url("mxwebtest"), "mx", "mx");
             PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setString(1, arg);
            // The sleep is in the update part, so the first attempt runs at once; after that it
            // asks once a second for up to a minute.
            for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(1000)) {
                try (ResultSet rs = ps.executeQuery()) {
                    // Only the first column of the first row is returned.
                    if (rs.next()) return rs.getString(1);
                }
            }
        }
        // Reached when a minute passes with no row.
        throw new AssertionError("nothing for " + arg + ": " + sql);
    }

    /** Adds the system of the address with the add-a-system page (unless another test did); returns its device key once it is identified. */
    private String addSystem(String ip) throws Exception {
        // Logs in as mxadmin only when this client is not already logged in.
        loggedIn();
        String page = post("/mxportal/discovery/manualDiscovery.jsp", "application/x-www-form-urlencoded",
            "ipOrName=ip&sysIp=" + ip + "&productType=Server&productSubType=Unknown").body();
        // Tests share one server in no fixed order, so an address another test already added is
        // accepted as well.
        assertTrue(page.contains("The system was added.") || page.contains("A system with this IP address already exists."), page);
        // Waits for the device's address row, then for its overall status row, which exists only
        // once the system has been identified.
        String key = first("select DeviceKey from IPAddress where IPAddress = ?", ip);
        first("select StatusValue from deviceStatusValue where DeviceKey = cast(? as int) and StatusSource = 'compaq.hmma.OverallStatus'", key);
        return key;
    }

    @Test
    void systemPageRackViewAndProtocolSettingsOfAnAddedSystem() throws Exception {
        String key = addSystem("127.0.0.3");
        // The device GUID is what the system page and rack view take as their id.
        String guid = first("select MxGuid from devices where DeviceKey = cast(? as int)", key);
        String page = get("/mxportal/DevicePage/devicepage.jsp?nodeId=" + guid).body();
        assertTrue(page.contains("<td id=\"ip\">127.0.0.3</td>"), page);
        // The system's name as the system page shows it; the rack view link and the protocol
        // settings heading must use the same name.
        String name = page.replaceAll("(?s).*<td id=\"name\">([^<]*)</td>.*", "$1");
        page = get("/mxportal/home/MxBPV.jsp?target=" + guid).body();
        assertTrue(page.contains("devicepage.jsp?nodeId=" + guid + "\">" + name + "</a>"), page);
        page = get("/mxportal/settings/protocolSettings.jsp?devKey=" + key).body();
        assertTrue(page.contains("Protocol settings of " + name), page);
        // The form sets custom SNMP values (timeout 7, 2 retries) and leaves WBEM on defaults; the
        // ICMP choice is completed by each post.
        String form = "devKey=" + key + "&postSent=yes&wbemUseValsOrDefaults=default&snmpUseValsOrDefaults=custom&snmpTimeOut=7"
            + "&snmpRetries=2&snmpReadCommString=public&snmpWriteCommString=private&icmpUseValsOrDefaults=";
        post("/mxportal/settings/protocolSettings.jsp", "application/x-www-form-urlencoded", form + "default");
        // The query matches only once the new timeout is stored, so first waits for the save
        // itself.
        assertEquals("7", first("select networkTimeout from deviceSnmpSettings where DeviceKey = cast(? as int) and networkTimeout = 7", key));
        // An ICMP timeout of 500 is outside 1 to 120, so the page comes back with the field's
        // error message instead of saving.
        page = post("/mxportal/settings/protocolSettings.jsp", "application/x-www-form-urlencoded", form + "custom&icmpTimeOut=500&icmpRetries=3").body();
        assertTrue(page.contains("<input name=\"icmpTimeOut\" value=\"5\"> <span class=\"error\">Enter a number from 1 to 120.</span>"), page);
        // A valid custom ICMP timeout of 9 is saved, and the page shows both custom choices
        // checked with their values.
        page = post("/mxportal/settings/protocolSettings.jsp", "application/x-www-form-urlencoded", form + "custom&icmpTimeOut=9&icmpRetries=3").body();
        assertTrue(page.contains("value=\"custom\" checked> Use: timeout <input name=\"icmpTimeOut\" value=\"9\">"), page);
        assertTrue(page.contains("value=\"custom\" checked> Use: timeout <input name=\"snmpTimeOut\" value=\"7\">"), page);
    }

    @Test
    void pagesAnswerAnUnknownOrMalformedIdWithTheirMessage() throws Exception {
        loggedIn();
        // A well-formed GUID of 32 hex digits that no system has.
        String none = "00000000000000000000000000000001", tool = null;
        // The tool is found by name in this JVM's controller; tool stays null if none matches.
        for (Object t : MxToolController.getDefaultController().getTools())
            if (((MxTool) t).getNameString().equals("Hardware Status Polling")) tool = ((MxTool) t).getGUID().toString();
        // Each pair is a page with an unknown, empty or malformed id and the message it must show;
        // the pages answer 200 with the message in a p element whose id is error, not an error
        // status.
        for (String[] asked : new String[][] {
                { "/taskandjob/executeTask.jsp?node=nosuch&toolGUID=" + tool, "The node nosuch does not exist." },
                { "/taskandjob/executeTask.jsp?node=&toolGUID=" + tool, "The node name is empty." },
                { "/taskandjob/executeTask.jsp?node=127.0.0.1&toolGUID=x", "The tool could not be run (5). The GUID string is not 32 hexadecimal digits." },
                { "/taskandjob/allTasks.jsp?task=x", "The GUID string is not 32 hexadecimal digits." },
                { "/taskandjob/jobTargetsTable.jsp?msgType=1&jobID=none", "No job has the id none." },
                { "/taskandjob/targetResults.jsp?tab=STDOUT&jobID=none&msgType=1&init=1", "No job has the id none." },
                { "/comparison/snapshotComparison.jsp?devKey=x", "No system has the key x." },
                { "/DevicePage/devicepage.jsp?nodeId=" + none, "No system has the id " + none + "." },
                { "/DevicePage/devicepage.jsp?nodeId=", "No system has the id ." },
                { "/home/MxBPV.jsp?target=" + none, "The node [" + none + "] does not exist." },
                { "/home/MxBPV.jsp?target=x", "The GUID string is not 32 hexadecimal digits." },
                { "/settings/protocolSettings.jsp?devKey=", "No system has the key ." },
                { "/settings/protocolSettings.jsp?devKey=x", "No system has the key x." },
                { "/alerts/alertDetails.jsp?alertId=99999", "No alert has the id 99999." },
                { "/alerts/alertDetails.jsp?alertId=", "No alert has the id ." },
                { "/alerts/alertDetails.jsp?alertId=x", "No alert has the id x." } }) {
            HttpResponse<String> r = get("/mxportal" + asked[0]);
            assertEquals(200, r.statusCode(), asked[0]);
            assertTrue(r.body().contains("<p id=\"error\">" + asked[1] + "</p>"), r.body());
        }
        // A posted save for a key no system has gives the same unknown-key message as a get.
        String page = post("/mxportal/settings/protocolSettings.jsp", "application/x-www-form-urlencoded", "devKey=99999&postSent=yes"
            + "&icmpUseValsOrDefaults=default&snmpUseValsOrDefaults=default&wbemUseValsOrDefaults=default").body();
        assertTrue(page.contains("<p id=\"error\">No system has the key 99999.</p>"), page);
    }

    @Test
    void systemTreeSelectionIsWhatTheWorkspaceStartsOn() throws Exception {
        // Two systems are added so the tree has two nodes to select and the summary can count
        // them.
        String[] keys = { addSystem("127.0.0.5"), addSystem("127.0.0.6") };
        String tree = get("/mxportal/home/MxSystemTree.jsp").body();
        assertTrue(tree.contains("check_0.gif'>&nbsp;127.0.0.5</span>") && tree.contains("check_0.gif'>&nbsp;127.0.0.6</span>"), tree);
        // The tempered group (?:(?!MXTREE_).)* lets no other MXTREE_ id lie between the div and
        // the span, so the group is the id of the closest collapsed branch that holds the first
        // system.
        String branch = tree.replaceAll("(?s).*<div class='mxtree-hide' id='MXTREE_(\\w+)'>(?:(?!MXTREE_).)*<span id='node" + keys[0] + "'.*", "$1");
        String ask = "/mxportal/home/MxSystemTree.jsp?tree=systems&";
        // Expanding a branch answers with a script that goes back to the tree page.
        assertTrue(get(ask + "MxTreeExpansion=1&expanded=true&id=" + branch).body().contains("history.go(-1)"));
        // Each selection answers with a script that calls the workspace's change handler with the
        // node's id.
        for (String key : keys)
            assertTrue(get(ask + "MxTreeSelection=1&selected=true&MxFn=&id=node" + key).body()
                .contains("parent.p_MxTreeCallChangeHandler('','systems','node" + key + "',true)"));
        // The tree asked for again keeps the branch expanded and the last node selected.
        tree = get("/mxportal/home/MxSystemTree.jsp").body();
        assertTrue(tree.contains("<div class='mxtree-show' id='MXTREE_" + branch + "'>"), tree);
        assertTrue(tree.contains("<span id='node" + keys[1] + "' class='mxtree-link-selected'"), tree);
        // The startup page command refreshes the right side, which then summarizes the selection
        // as two systems.
        assertTrue(get("/mxportal/MxPortalCmd.jsp?cmd=start&winAction=&actionId=STARTUP_PAGE").body().contains("p_MxPortalRefreshRightSide()"));
        assertTrue(get("/mxportal/MxPortalPanel.jsp?panel=1").body().contains("<div class='mxwindow-summary'>2 systems</div>"));
    }

    @Test
    void shippedToolRunsOnTwoSystemsByItsGuid() throws Exception {
        // Both systems are added first; a run can name any number of systems through repeated node
        // parameters.
        addSystem("127.0.0.5");
        addSystem("127.0.0.6");
        String guid = null;
        for (Object tool : MxToolController.getDefaultController().getTools())
            if (((MxTool) tool).getNameString().equals("Hardware Status Polling")) guid = ((MxTool) tool).getGUID().toString();
        // One run on two systems starts one job.
        String page = get("/mxportal/taskandjob/executeTask.jsp?toolGUID=" + guid + "&node=127.0.0.5&node=127.0.0.6").body();
        assertTrue(page.contains("<p id=\"job\">Job "), page);
        // A well-formed GUID that no tool has is answered with a message instead of a job.
        page = get("/mxportal/taskandjob/executeTask.jsp?toolGUID=00000000000000000000000000000099&node=127.0.0.5").body();
        assertTrue(page.contains("could not be found"), page);
    }

    /** The page's run link of the task in the row of that name, once that row is selected. */
    private String runLink(String task) throws Exception {
        // The list is shown first, so the row's select link exists and the task is selected by the
        // second request.
        String page = get("/mxportal/taskandjob/allTasks.jsp").body();
        // The task name is put into the pattern unquoted, so names with regex characters would not
        // match as written.
        Matcher row = Pattern.compile("\\?select=(\\d+)'>" + task + "<").matcher(page);
        assertTrue(row.find(), page);
        page = get("/mxportal/taskandjob/allTasks.jsp?select=" + row.group(1)).body();
        // The run link appears only on the page with the task selected.
        Matcher run = Pattern.compile("allTasks.jsp\\?action=run&task=\\w+").matcher(page);
        assertTrue(run.find(), page);
        return "/mxportal/taskandjob/" + run.group();
    }

    @Test
    void jobLinksActOnTheSelectedJobOnly() throws Exception {
        addSystem("127.0.0.5");
        // The same tool run twice on one system gives two jobs; the number before the '_' of each
        // job id comes from the started page.
        String run = "/mxportal/taskandjob/executeTask.jsp?toolGUID=" + tool("Hardware Status Polling") + "&node=127.0.0.5";
        String older = get(run).body().replaceAll("(?s).*<p id=\"job\">Job (\\d+)_.*", "$1");
        String newer = get(run).body().replaceAll("(?s).*<p id=\"job\">Job (\\d+)_.*", "$1");
        // the older job, listed below the newer one, once Complete selected and deleted through its page's link, then unknown to its targets page
        Matcher row = Pattern.compile("\\?select=(\\d+)'>" + older + "</a></td><td><html>Hardware Status Polling</html></td><td><html><img [^>]*>&nbsp;Complete").matcher("");
        for (long end = System.currentTimeMillis() + 60000; !row.find() && System.currentTimeMillis() < end; Thread.sleep(1000))
            row.reset(get("/mxportal/taskandjob/allJobs.jsp").body());
        // Selecting the row gives the page carrying that job's delete link.
        String page = get("/mxportal/taskandjob/allJobs.jsp?select=" + row.group(1)).body();
        Matcher delete = Pattern.compile("allJobs.jsp\\?action=delete&job=[^\"]+").matcher(page);
        assertTrue(delete.find(), page);
        page = get("/mxportal/taskandjob/" + delete.group()).body();
        // After the delete only the newer job is listed.
        assertTrue(!page.contains("'>" + older + "<") && page.contains("'>" + newer + "<"), page);
        // The deleted job's full id, taken from the link, now gives the unknown-job message on its
        // targets page.
        page = get("/mxportal/taskandjob/jobTargetsTable.jsp?msgType=1&jobID=" + delete.group().replaceAll(".*job=", "")).body();
        assertTrue(page.contains("No job has the id " + older + "_"), page);
        // the link of the job no longer listed deletes nothing
        assertTrue(get("/mxportal/taskandjob/" + delete.group()).body().contains("'>" + newer + "<"));
    }

    /** The jobs page once it shows a job of the task (or the job "'>id" of a tool's run, named by its tool) that ended Complete, asked again for up to two minutes. */
    private String completeJob(String task) throws Exception {
        // Starts empty so the AssertionError below carries the last page seen.
        String jobs = "";
        for (long end = System.currentTimeMillis() + 120000; System.currentTimeMillis() < end; Thread.sleep(1000)) {
            jobs = get("/mxportal/taskandjob/allJobs.jsp").body();
            // task is a regex: it is followed either by "</html>" when it is the task name link,
            // or by a cell holding the tool name when it is a job id link; then comes the Complete
            // status.
            if (Pattern.compile(task + "</a>(</html>|</td><td><html>[^<]*</html>)</td><td><html><img [^>]*>&nbsp;Complete").matcher(jobs).find()) return jobs;
        }
        throw new AssertionError(jobs);
    }

    @Test
    void runNowOfTheSelectedDefaultTaskCollectsTheSystemsData() throws Exception {
        String snmpKey = addSystem("127.0.0.7");
        String cimKey = addSystem("127.0.0.1");
        first("select DeviceKey from deviceProtocolInfo where WBEM = 1 and DeviceKey = cast(? as int)", cimKey);
        // The run link is taken before the Data Collection task is selected and run, to check
        // later that it still names its own task.
        String hwRun = runLink("Hardware Status Polling");
        get(runLink("Data Collection"));
        completeJob("Data Collection");
        // sysLocation from snmpd.conf, and the operating system caption and processor id from the
        // CIM data.
        assertEquals("rack 9", first("select Location from DB_DeviceInfo where DeviceKey = cast(? as int)", snmpKey));
        assertEquals("Debian GNU/Linux 12", first("select Caption from CIM_OperatingSystem where nodeID = cast(? as int)", cimKey));
        assertEquals("CPU0", first("select DeviceID from CIM_Processor where nodeID = cast(? as int) order by 1", cimKey));
        get("/mxportal/taskandjob/allJobs.jsp");
        // the link of the task selected before the jobs page was shown still runs that task
        get(hwRun);
        // The earlier link still runs Hardware Status Polling.
        completeJob("Hardware Status Polling");
        // a link naming a task no longer listed runs nothing
        String page = get(hwRun.replaceAll("task=\\w+", "task=00000000000000000000000000000099")).body();
        // Exactly one Hardware Status Polling job after the bogus link.
        assertEquals(1, get("/mxportal/taskandjob/allJobs.jsp").body().split("Hardware Status Polling</a>").length - 1, page);
        assertTrue(page.contains("<a href='javascript:displayQueryListSystemNames("), page);
        // the tool run by its GUID on the two systems collects what the default task did
        MxTestRepository.update("delete from DC_DeviceDCState; delete from DB_DeviceInfo where DeviceKey = " + snmpKey
            + "; delete from CIM_Processor where nodeID = " + cimKey);
        page = get("/mxportal/taskandjob/executeTask.jsp?toolGUID=" + tool("Data Collection") + "&node=127.0.0.7&node=127.0.0.1").body();
        // The job id's number before '_' is matched as a job id link followed by the tool name
        // cell.
        completeJob("'>" + page.replaceAll("(?s).*<p id=\"job\">Job (\\d+)_.*", "$1"));
        assertEquals("rack 9", first("select Location from DB_DeviceInfo where DeviceKey = cast(? as int)", snmpKey));
        assertEquals("CPU0", first("select DeviceID from CIM_Processor where nodeID = cast(? as int) order by 1", cimKey));
        // The snapshot comparison page of the collected system opens.
        assertEquals(200, get("/mxportal/comparison/snapshotComparison.jsp?devKey=" + snmpKey).statusCode());
        // a system with no management protocol, collected before another, fails with its entry on its own row
        addSystem("127.0.0.5");
        String job = get("/mxportal/taskandjob/executeTask.jsp?toolGUID=" + tool("Data Collection") + "&node=127.0.0.5&node=127.0.0.7")
            .body().replaceAll("(?s).*<p id=\"job\">Job (\\S+) started.*", "$1");
        // Cutting at the first '_' gives the number the jobs page lists: "12_x" gives "12".
        completeJob("'>" + job.replaceAll("_.*", ""));
        page = get("/mxportal/taskandjob/jobTargetsTable.jsp?msgType=1&jobID=" + job).body();
        // The failed system has its own row ending 0 and Yes while the job as a whole ends
        // Complete.
        assertTrue(page.matches("(?s).*'>127.0.0.5</a></td><td><html><img [^>]*>&nbsp;Failed</html></td><td>0</td><td>Yes</td>.*"), page);
    }

    @Test
    void scheduleTaskPageSavesATaskThatRunsAndItsEditedSchedule() throws Exception {
        // A different user from mxadmin saves the tasks here.
        login("root");
        get("/mxportal/MxPortal.jsp");
        addSystem("127.0.0.7");
        String form = "/mxportal/taskandjob/scheduleTask.jsp", type = "application/x-www-form-urlencoded";
        String page = get(form + "?toolGUID=" + tool("Hardware Status Polling") + "&node=127.0.0.7").body();
        // The form offers All Systems among the lists.
        assertTrue(page.matches("(?s).*<input type='radio' name='listID' value='\\d+'>All Systems</div>.*"), page);
        // Every save is a periodical schedule of 2 with interval type 0, shown as "Every 2
        // Minutes", and an empty listID; only the task name varies.
        String save = "save=yes&listID=&scheduleType=periodical&interval=2&intervalType=0&taskName=";
        // "+" decodes to a single space, which is refused with the entered name shown after the
        // colon.
        assertTrue(post(form, type, save + "+").body().contains("<p id=\"message\" class=\"message3\">The task name is not valid: </p>"));
        // runNow=on starts the task at once, which completeJob then waits for.
        page = post(form, type, save + "Polled+twice&runNow=on").body();
        assertTrue(page.contains("<p id=\"saved\">Task Polled twice saved.</p>"), page);
        completeJob("Polled twice");
        // Saving a new task under a name already used is refused.
        assertTrue(post(form, type, save + "Polled+twice").body().contains("The task Polled twice already exists."));
        // the task list's Edit link of the task opens it on the same page, whose save changes its schedule
        String task = "/mxportal/taskandjob/allTasks.jsp?task=" + page.replaceAll("(?s).*allTasks.jsp\\?task=(\\w+).*", "$1");
        String tasks = get(task).body();
        assertTrue(tasks.contains("Every 2 Minutes"), tasks);
        // The task list's Edit link opens the schedule form on that task, filled with its name.
        page = get("/mxportal/taskandjob/" + tasks.replaceAll("(?s).*\"(scheduleTask.jsp\\?task=\\w+)\">Edit.*", "$1")).body();
        assertTrue(page.contains("value=\"Polled twice\""), page);
        // interval 1 with interval type 1 is shown as "Every 1 Hours" once saved.
        post(form, type, save.replace("interval=2&intervalType=0", "interval=1&intervalType=1") + "Polled+twice");
        tasks = get(task).body();
        assertTrue(tasks.contains("Every 1 Hours"), tasks);
    }

    /** The time filters of a portal session of mxadmin, its request and session as the container gives them. */
    private static MxTimeFilters timeFilters() {
        // Session proxy whose id is fixed; every other session call answers null.
        Object session = Proxy.newProxyInstance(MxWebContainerTest.class.getClassLoader(), new Class[] {HttpSession.class},
            (p, m, a) -> m.getName().equals("getId") ? "timefilters" : null);
        // Request proxy giving the remote user, US locale and the session; every other call
        // answers null.
        Object request = Proxy.newProxyInstance(MxWebContainerTest.class.getClassLoader(), new Class[] {HttpServletRequest.class},
            (p, m, a) -> switch (m.getName()) {
                case "getRemoteUser" -> "mxadmin";
                case "getLocale" -> Locale.US;
                case "getSession" -> session;
                default -> null;
            });
        MxLoginBean bean = new MxLoginBean();
        // The bean logs in from that request in this JVM.
        assertTrue(bean.login((HttpServletRequest) request));
        MxTimeFilters filters = new MxTimeFilters();
        // The filters are tied to the logged-in bean before any save or list.
        filters.init(bean);
        return filters;
    }

    /** Whether the page's mini grid shows the hour of the day (Sunday 0) as one the filter lets tasks run in. */
    private static boolean green(MxTimeFilters filters, int page, int day, int hour) {
        // BodyContentImpl buffers the output so getString can read the grid back.
        BodyContentImpl out = new BodyContentImpl(null);
        filters.dumpTimeFilterMiniGrid(page, out);
        // Each cell id is day_hour; only cells the filter allows have the green background.
        return out.getString().contains("<td id='" + day + "_" + hour + "' style='width:4; height:4; background:green'>");
    }

    @Test
    void timeFilterSelectedOnTheManagePageIsTheOneItNamesAndEdits() throws Exception {
        MxTimeFilters filters = timeFilters();
        // Seven values, one per day starting with Sunday; the grid checks below read hour 0 of a
        // day as set when its value holds that hour.
        assertTrue(filters.saveTimeFilter("Nights", new int[] {0xff, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff}));
        assertTrue(filters.saveTimeFilter("Weekends", new int[] {0xffffff, 0, 0, 0, 0, 0, 0xffffff}));
        BodyContentImpl out = new BodyContentImpl(null);
        // The select page gets Nights and the manage page Weekends, each page keeping its own
        // selected filter.
        filters.dumpTimeFilterList(out, "Nights", MxTimeFilters.SELECT_PAGE);
        filters.dumpTimeFilterList(out, "Weekends", MxTimeFilters.MANAGE_PAGE);
        assertEquals("Weekends", filters.getDisplayableTimeFilterName(MxTimeFilters.MANAGE_PAGE));
        // The selected name for a new copy gets " 1" added.
        assertEquals("Weekends 1", filters.getUniqueFilterNameForSelected());
        // the manage page's filter, edited to Sundays only, leaves the select page's as it was
        filters.setEditMode(MxTimeFilters.EDIT_MODE_EDIT);
        // The edited Weekends keeps Sunday only.
        assertTrue(filters.saveTimeFilter("Weekends", new int[] {0xffffff, 0, 0, 0, 0, 0, 0}));
        // The select page still shows Nights, whose Wednesday hour 0 is allowed.
        assertTrue(green(filters, MxTimeFilters.SELECT_PAGE, 3, 0));
        // Saturday (6) hour 0 is no longer allowed on the manage page.
        assertFalse(green(filters, MxTimeFilters.MANAGE_PAGE, 6, 0));
    }

    @Test
    void alertDetailsShowTheDiscoveryAlertOfAnAddedSystem() throws Exception {
        // the CMS's own, its status given by the identification at the start
        loggedIn();
        // The CMS's own discovery notice exists without adding anything, because the
        // identification at start gave it a status.
        String page = get("/mxportal/alerts/alertDetails.jsp?alertId=" + first("select NoticeId from notices where NoticeType = 1 and DeviceKey = cast(? as int)", ourCmsKey)).body();
        assertTrue(page.contains("A system was discovered and added to the database."), page);
        String key = addSystem("127.0.0.4");
        // The added system's notice is the discovery alert.
        String id = first("select NoticeId from notices where DeviceKey = cast(? as int)", key);
        page = get("/mxportal/alerts/alertDetails.jsp?alertId=" + id).body();
        assertTrue(page.contains("A system was discovered and added to the database."), page);
        assertTrue(page.contains("Discovered system details"), page);
        // The page's delete form posts that alert's id to deleteAlerts.jsp.
        assertTrue(page.contains("action=\"deleteAlerts.jsp\"><input type=\"hidden\" name=\"alertId\" value=\"" + id + "\""), page);
    }

    @Test
    void alertDetailsShowTheTrapAndVarbindsOfATrapAlert() throws Exception {
        String key = addSystem("127.0.0.1");
        // snmptrap sends a v2c trap with an empty uptime, which net-snmp replaces with the current
        // uptime, carrying one string varbind; a nonzero exit fails the test.
        assertEquals(0, new ProcessBuilder("/usr/bin/snmptrap", "-v", "2c", "-c", "public", "-M", "/nonexistent", "127.0.0.1:" + ourTrapPort,
            "", "1.3.6.1.4.1.99997.0.3", "1.3.6.1.2.1.1.5.0", "s", "fan failed").start().waitFor());
        // The join finds the notice that has trap data, which is the trap's, not the discovery
        // notice.
        String id = first("select n.NoticeId from notices n, trapData d where d.notice_id = n.NoticeId and n.DeviceKey = cast(? as int)", key);
        String page = get("/mxportal/alerts/alertDetails.jsp?alertId=" + id).body();
        // The heading shows the trap's OID without its ".0" arc.
        assertTrue(page.contains("<SPAN class=groupBoxHeader>1.3.6.1.4.1.99997.3</SPAN>"), page);
        // The varbind's OID is shown in bold next to its value.
        assertTrue(page.contains("<b>1.3.6.1.2.1.1.5.0</b></td><td>fan failed&nbsp;"), page);
    }

    @Test
    void alertKeywordsOfOneParserGetEachTheirOwnLabel() {
        MsgParser parser = new MsgParser();
        // A token with a '#' gives the label after it with a trailing space.
        assertEquals("Event: ", parser.parseToken("hdr#Event:", null, null, "en"));
        // A token without a '#' gives a single space.
        assertEquals(" ", parser.parseToken("hdr", null, null, "en"));
    }

    @Test
    void alertPageDeletesTheShownAlertsThroughTheDeleteEventListRequest() throws Exception {
        try (Connection c = DriverManager.getConnection(MxTestRepository.url("mxwebtest"), "mx", "mx")) {
            // Two notices with no device are inserted straight into the database.
            c.createStatement().execute("insert into notices (NoticeId, Severity) values (90001, 5), (90002, 2)");
        }
        loggedIn();
        // The repeated alertId field lists every alert to delete in one request.
        String page = post("/mxportal/alerts/deleteAlerts.jsp", "application/x-www-form-urlencoded", "alertId=90001&alertId=90002").body();
        assertTrue(page.contains("The events were deleted."), page);
        // Counts both ids at once, so "0" means both rows are gone.
        assertEquals("0", first("select count(*) from notices where NoticeId in (90001, cast(? as int))", "90002"));
        // Asking to delete an already deleted alert answers with error 5.
        page = post("/mxportal/alerts/deleteAlerts.jsp", "application/x-www-form-urlencoded", "alertId=90001").body();
        assertTrue(page.contains("The events could not all be deleted (error 5)."), page);
    }

    @Test
    void protocolSettingsTaskSetsItsSystems() throws Exception {
        loggedIn();
        // The task page answers a run of this tool with a redirect to the protocol settings page
        // in task mode.
        HttpResponse<String> r = get("/mxportal/taskandjob/executeTask.jsp?toolGUID=" + tool("Set Protocol Settings")
            + "&node=127.0.0.21&node=127.0.0.22");
        assertEquals(ourUrl + "/mxportal/settings/protocolSettings.jsp?task=yes", r.headers().firstValue("Location").get());
        // Only the SNMP timeout is left open, so each post below completes it.
        String form = "task=yes&postSent=yes&icmpUseValsOrDefaults=default&wbemUseValsOrDefaults=default&snmpUseValsOrDefaults=custom"
            + "&snmpRetries=1&snmpReadCommString=public&snmpWriteCommString=private&snmpTimeOut=";
        // A non-numeric timeout brings the form back in task mode without starting a job.
        String page = post("/mxportal/settings/protocolSettings.jsp", "application/x-www-form-urlencoded", form + "soon").body();
        assertTrue(page.contains("name=\"task\" value=\"yes\"") && !page.contains("id=\"job\""), page);
        // A valid timeout starts the job.
        page = post("/mxportal/settings/protocolSettings.jsp", "application/x-www-form-urlencoded", form + "3").body();
        assertTrue(page.contains("id=\"job\""), page);
        // Both systems of the run get 1 retry and timeout 3; first waits until each row holds
        // them.
        for (String key : new String[] { "901", "902" })
            assertEquals("1", first("select networkRetries from deviceSnmpSettings where DeviceKey = cast(? as int) and networkTimeout = 3", key));
    }

    @Test
    void softwareDeploymentPageWakesASystemAndSendsEachAgentTheInstallRequest() throws Exception {
        loggedIn();
        // A deployment run on the two seeded systems redirects to the software update page.
        HttpResponse<String> r = get("/mxportal/taskandjob/executeTask.jsp?toolGUID=" + tool("Software Deployment")
            + "&node=127.0.0.21&node=127.0.0.22");
        assertEquals(ourUrl + "/mxportal/swmaintenance/updateSystemSoftware.jsp", r.headers().firstValue("Location").get());
        String page = get("/mxportal/swmaintenance/updateSystemSoftware.jsp?repository=127.0.0.21").body();
        assertTrue(page.contains("Systems: 127.0.0.21, 127.0.0.22") && page.contains("value=\"cp001300.scexe\""), page);
        String form = "repository=127.0.0.21&treeItemSelected=true&wakeUp=on";
        // Without a component the page refuses the request.
        page = post("/mxportal/swmaintenance/updateSystemSoftware.jsp", "application/x-www-form-urlencoded", form).body();
        assertTrue(page.contains("Choose a repository and one or more of its components."), page);
        page = post("/mxportal/swmaintenance/updateSystemSoftware.jsp", "application/x-www-form-urlencoded", form + "&component=cp001300.scexe").body();
        // The job id is everything between "Job " and " started".
        String job = page.replaceAll("(?s).*<p id=\"job\">Job ([^ ]+) started.*", "$1");

        DatagramPacket magic = new DatagramPacket(new byte[256], 256);
        ourWakeOnLan.receive(magic);
        // A wake-on-LAN magic packet starts with six 0xFF bytes and then repeats the MAC address,
        // so bytes 6 to 11 are its first copy. BigInteger with signum 1 reads them as unsigned,
        // and %012x prints them as 12 lowercase hex digits, zero padded, to compare with 902's
        // MAC.
        assertEquals("00163e000902", String.format("%012x", new java.math.BigInteger(1, Arrays.copyOfRange(magic.getData(), 6, 12))));
        // the magic packet wakes 127.0.0.22: it answers again and its agent takes requests
        new Thread(() -> { try { while (true) ourAsleep.accept(); } catch (Exception e) { } }).start();
        // The same vcagent pages and the same port, now bound to 127.0.0.22.
        HttpAgent woken = new HttpAgent(ourBase.resolve("vcagent").toFile());
        woken.start("127.0.0.22", ourAgentPort, true);
        try {
            // Both systems' install events for this job reach status 3, the woken one included.
            assertEquals("3", first("select statusValue from SWComponentEvents where DeviceKey = 901 and jobId = ?", job));
            assertEquals("3", first("select statusValue from SWComponentEvents where DeviceKey = 902 and jobId = ?", job));
        } finally {
            woken.stop();
        }
    }

    @Test
    void webLaunchToolOpensItsPageForTheSystem() throws Exception {
        String[] keys = { addSystem("127.0.0.5"), addSystem("127.0.0.6") };
        // The GUIDs of both systems, to tell which one a launched page is for.
        String guid = first("select MxGuid from devices where DeviceKey = cast(? as int)", keys[0]);
        String other = first("select MxGuid from devices where DeviceKey = cast(? as int)", keys[1]);
        String page = get("/mxportal/taskandjob/executeTask.jsp?toolGUID=" + tool("System Page") + "&node=127.0.0.5").body();
        // The page opens its target with window.open; the (?s) whole match keeps only the URL.
        String url = page.replaceAll("(?s).*window.open\\('([^']*)'\\);.*", "$1");
        // The launched URL names the system and the job of this run.
        assertTrue(url.matches("/mxportal/DevicePage/devicepage.jsp\\?nodeId=" + guid + "&jobId=\\w+"), page);
        assertTrue(get(url).body().contains("<td id=\"ip\">127.0.0.5</td>"));
        // the page of a run opens only as the portal launched it, and only for the user who ran it
        String refused = "<p id=\"error\">The portal opened no such page for you.</p>";
        // The same job with another system's GUID is refused.
        assertTrue(get(url.replace(guid, other)).body().contains(refused));
        // A second instance logs in as root in its own session; the page of mxadmin's run is
        // refused there as well.
        MxWebContainerTest root = new MxWebContainerTest();
        root.login("root");
        root.get("/mxportal/MxPortal.jsp");
        assertTrue(root.get(url).body().contains(refused));
        // the workspace runs the tool anew on the systems selected in the tree, the first one its page's
        get("/mxportal/home/MxSystemTree.jsp");
        // Selecting both systems in the tree makes them the workspace's targets.
        for (String key : keys)
            get("/mxportal/home/MxSystemTree.jsp?tree=systems&MxTreeSelection=1&selected=true&MxFn=&id=node" + key);
        get("/mxportal/MxPortalCmd.jsp?cmd=start&winAction=reset&actionId=" + tool("System Page"));
        // The workspace's run gives a new job, so its URL must differ from the one launched above.
        String window = get("/mxportal/MxPortalPanel.jsp?panel=1").body(), launched = url;
        url = window.replaceAll("(?s).*src='(/mxportal/DevicePage/[^']*)'.*", "$1").replace("&amp;", "&");
        assertTrue(url.matches("/mxportal/DevicePage/devicepage.jsp\\?nodeId=(" + guid + "|" + other + ")&jobId=\\w+") && !url.equals(launched), window);
        // The page opened shows the address of whichever system the URL names.
        assertTrue(get(url).body().contains("<td id=\"ip\">127.0.0." + (url.contains(guid) ? 5 : 6) + "</td>"));
        // With no node at all the run is refused with a message but still answers 200.
        HttpResponse<String> none = get("/mxportal/taskandjob/executeTask.jsp?toolGUID=" + tool("System Page"));
        assertEquals(200, none.statusCode());
        assertTrue(none.body().contains("The tool could not be run"), none.body());
    }

    @Test
    void snapshotComparisonNamesTheChange() throws Exception {
        // Two snapshots of 901 taken a day apart (86400000 ms), each with its operating system
        // row, differing only in the caption.
        MxTestRepository.update("insert into NodeSnapshot (nodeID, snapshotID, collectionDateTime) values (901, 11, 1765500000000), "
            + "(901, 12, 1765586400000); insert into CIM_OperatingSystem (nodeID, snapshotID, Name, Caption) values "
            + "(901, 11, 'Linux', 'Debian GNU/Linux 12'), (901, 12, 'Linux', 'Debian GNU/Linux 13')");
        loggedIn();
        // The comparison page offers each snapshot as devKey:snapshotID.
        assertTrue(get("/mxportal/comparison/snapshotComparison.jsp?devKey=901").body().contains("value=\"901:12\""));
        String form = "devKey=901&category=CIM_OperatingSystem&snapshot=901:11";
        String page = post("/mxportal/comparison/snapshotComparison.jsp", "application/x-www-form-urlencoded", form).body();
        // A single snapshot is refused, since the comparison needs two or more.
        assertTrue(page.contains("Choose two or more snapshots and a category."), page);
        page = post("/mxportal/comparison/snapshotComparison.jsp", "application/x-www-form-urlencoded", form + "&snapshot=901:12").body();
        // The first chosen snapshot is the BASELINE and the second S1, each with its Caption line.
        assertTrue(page.matches("(?s).*BASELINE +Caption +Debian GNU/Linux 12\n.*S1 +Caption +Debian GNU/Linux 13\n.*"), page);
    }

    @Test
    void masterHelpIndexMergesTheToolsHelp() throws Exception {
        // The help site lives in the server's webapps, with one directory per language and the
        // tool help under tmp/toolhelp.
        Path help = ourBase.resolve("webapps/mxhelp/mxportal");
        Files.createDirectories(help.resolve("en/tmp/toolhelp/en"));
        Files.write(help.resolve("en/tmp/toolhelp/en/structure.xml"), "<structure/>".getBytes());
        // The Ant project finds its own directory through ant.file.help and the language directory
        // through zd.lang; makesite copies tmp/systems.xml into index, mergeindex turns it into
        // index.html with index.xsl, and xform replaces '@' with the language.
        Files.write(help.resolve("build.xml"), ("<project name='help'><dirname property='h' file='${ant.file.help}'/><property name='d' location='${h}/${zd.lang}'/>"
            + "<target name='makesite'><copy file='${d}/tmp/systems.xml' todir='${d}/index'/></target>"
            + "<target name='mergeindex'><xslt in='${d}/index/systems.xml' out='${d}/index/index.html' style='${h}/index.xsl'/></target>"
            + "<target name='xform'><replace file='${d}/index/index.html' token='@' value='${zd.lang}'/></target></project>").getBytes());
        // The stylesheet prints '@' and then "|name=url" for each system element.
        Files.write(help.resolve("index.xsl"), ("<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'><xsl:output method='text'/>"
            + "<xsl:template match='/'>@<xsl:for-each select='//system'>|<xsl:value-of select='normalize-space(help-system-name)'/>"
            + "=<xsl:value-of select='base-url/@url'/></xsl:for-each></xsl:template></xsl:stylesheet>").getBytes());
        // The tool's help-system-name, help-base-url and help-locale-index attributes put it into
        // the merged index.
        MxToolController.getDefaultController().addTool((MxTool) new MxXMLFileHandler(new MxXMLToolBinder()).read(
            new ByteArrayInputStream(("<tool-list><tool name='Help Tool' type='web-launch'><url main='/'/>"
            + "<client-attribute name='help-system-name'>Tool Help</client-attribute>"
            + "<client-attribute name='help-base-url'>toolhelp</client-attribute>"
            + "<client-attribute name='help-locale-index'>en</client-attribute></tool></tool-list>").getBytes())).get(0));
        MxMasterIndex.main(new String[0]);
        // After xform '@' became "en"; the first system has an empty name and base "../", and the
        // tool's help follows with its base URL joined to its locale.
        assertEquals("en|=../|Tool Help=toolhelp/en", new String(Files.readAllBytes(help.resolve("en/index/index.html"))).trim());
    }
}
