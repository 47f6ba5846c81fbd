package com.hp.mx.portal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.mx.config.MxConfigTask_DBContent;
import com.hp.mx.core.automation.appletsupport.NetSupportPacket;
import com.hp.mx.core.controllers.MxToolController;
import com.hp.mx.core.taskmanager.MxTestRepository;
import com.hp.mx.core.toolmanager.MxTool;
import com.hp.mx.portal.help.MxMasterIndex;
import com.hp.mx.portal.lm.lmAPI;
import com.hp.mx.portal.lm.lmBean;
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
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.io.BufferedReader;
import java.io.File;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.CimServer;

/**
 * The web tier in the container the server starts (MxServer in its own JVM on a fresh database,
 * the web port given by MX_WEB_PORT): log in through the realm, the portal workspace, the SOAP
 * logon, the applet channel, the SSO servlet, the tasks and jobs, about and add-a-system pages, the
 * system page, rack view, protocol settings and alert details of an added system; the merged help
 * index (MxMasterIndex main); and the lockdown licence gate. The setup XML (tools, toolboxes, users)
 * is put in place as mxinitconfig's database content task does. Tomcat.authentication is on: the
 * realm checks passwords through the stand-in of the OS login library (stubs/native, built here with
 * gcc) against a password file.
 * Needs the PostgreSQL of MX_PG_PORT (default 55432) on 127.0.0.1 with the role mx/mx.
 */
class MxWebContainerTest {

    @TempDir
    static Path ourBase;

    static {
        // the applets are made as in a browser, which a headless AWT refuses; they draw nothing here
        System.setProperty("java.awt.headless", "false");
        URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("javascript") ? null : new URLStreamHandler() {
            protected URLConnection openConnection(URL u) {
                throw new UnsupportedOperationException(u.toString());
            }
        });
    }

    private static Process ourServer, ourSnmpd;
    private static CimServer ourCim;
    private static String ourUrl;
    private final HttpClient myClient = HttpClient.newBuilder().cookieHandler(new CookieManager())
        .followRedirects(HttpClient.Redirect.NEVER).build();

    @BeforeAll
    static void startServer() throws Exception {
        int snmpPort = MxTestRepository.freeUdpPort(), rmiPort = MxTestRepository.freePort();
        MxTestRepository.configure(ourBase, "mxwebtest", "MX_MAC_ADDRESS=0000000000A1\nMX_MIB_COMPILE=false\nMX_PORT=" + rmiPort + "\n",
            "Tomcat.authentication=true\nSnmpPort=" + snmpPort + "\nWBEMnonSSLEnabled=true\n");
        // a system served by snmpd on 127.0.0.7, and the CIM server stand-in on 127.0.0.1 reached with the default WBEM login
        Files.writeString(ourBase.resolve("snmpd.conf"), "rocommunity public\nsysLocation rack 9\n");
        ourSnmpd = new ProcessBuilder("/usr/sbin/snmpd", "-f", "-Lo", "-C", "-c", ourBase.resolve("snmpd.conf").toString(), "-M",
            "/nonexistent", "udp:127.0.0.7:" + snmpPort).redirectErrorStream(true).redirectOutput(ourBase.resolve("snmpd.log").toFile()).start();
        ourCim = new CimServer(new File(MxWebContainerTest.class.getResource("/com/hp/mx/core/tools/datacollection/cimdata.xml").toURI()));
        ourCim.start(5988);
        Files.writeString(ourBase.resolve("config/nodesecurity.xml"),
            "<nodesecurity><default protocol='wbem' username='root' password='secret'/></nodesecurity>");
        String jdk = System.getProperty("java.home");
        Files.createDirectories(ourBase.resolve("lbin"));
        assertEquals(0, new ProcessBuilder("gcc", "-shared", "-fPIC", "-I" + jdk + "/include", "-I" + jdk + "/include/linux",
            "-o", ourBase.resolve("lbin/libMxPAMAuthRealm.so").toString(), "stubs/native/MxOsLogin.c").inheritIO().start().waitFor());
        Files.write(ourBase.resolve("config/users.passwd"), "mxadmin:secret\n".getBytes());
        new MxConfigTask_DBContent().configure();

        int webPort = MxTestRepository.freePort();
        ourServer = MxTestRepository.startServer(ourBase, rmiPort, "--add-opens", "java.base/java.lang=ALL-UNNAMED",
            "--add-opens", "java.base/java.util=ALL-UNNAMED", "-DMX_WEB_PORT=" + webPort, "-Djava.library.path=" + ourBase.resolve("lbin"),
            "-Dmx.login.passwd=" + ourBase.resolve("config/users.passwd"));
        BufferedReader in = new BufferedReader(new InputStreamReader(ourServer.getInputStream()));
        StringBuilder out = new StringBuilder();
        for (String line; (line = in.readLine()) != null && !line.contains("MxServer started");) out.append(line).append('\n');
        assertTrue(out.indexOf("MxWebContainer started on port " + webPort) >= 0, out.toString());
        new Thread(() -> { try { while (in.readLine() != null) { } } catch (Exception e) { } }).start();
        ourUrl = "http://127.0.0.1:" + webPort;
    }

    @AfterAll
    static void stopServer() throws Exception {
        if (ourServer != null) {
            ourServer.destroy();
            ourServer.waitFor(30, TimeUnit.SECONDS);
        }
        if (ourSnmpd != null) ourSnmpd.destroy();
        if (ourCim != null) ourCim.stop();
    }

    private HttpResponse<String> get(String path) throws Exception {
        return myClient.send(HttpRequest.newBuilder(URI.create(ourUrl + path)).build(), HttpResponse.BodyHandlers.ofString());
    }

    private HttpResponse<String> post(String path, String type, String body) throws Exception {
        return myClient.send(HttpRequest.newBuilder(URI.create(ourUrl + path)).header("Content-Type", type)
            .header("SOAPAction", "\"\"").POST(HttpRequest.BodyPublishers.ofString(body)).build(),
            HttpResponse.BodyHandlers.ofString());
    }

    /** Logs in through the login form; returns the container's answer. */
    private HttpResponse<String> login(String user) throws Exception {
        return login(user, "secret");
    }

    private HttpResponse<String> login(String user, String password) throws Exception {
        assertTrue(get("/mxportal/MxPortal.jsp").body().contains("j_security_check"));
        return post("/mxportal/j_security_check", "application/x-www-form-urlencoded",
            "j_username=" + user + "&j_password=127.0.0.1%3B" + password);
    }

    /** Logs in as mxadmin unless logged in; the container takes the login on the first page asked for after it. */
    private void loggedIn() throws Exception {
        if (!get("/mxportal/MxPortal.jsp").body().contains("j_security_check")) return;
        login("mxadmin");
        get("/mxportal/MxPortal.jsp");
    }

    @Test
    void loginOpensThePortalWorkspace() throws Exception {
        assertTrue(login("mxadmin").headers().firstValue("Location").get().endsWith("/mxportal/MxPortal.jsp"));
        String page = get("/mxportal/MxPortal.jsp").body();
        assertTrue(page.contains("User: mxadmin"), page);
        assertTrue(page.contains("src='/mxportal/home/MxHome.jsp'"), page);
    }

    @Test
    void loginWithAWrongPasswordIsRefused() throws Exception {
        assertTrue(login("mxadmin", "wrong").body().contains("The user name or password is not valid."));
        assertTrue(get("/mxportal/MxPortal.jsp").body().contains("j_security_check"));
    }

    @Test
    void loginOfAnUnknownUserIsRefused() throws Exception {
        assertTrue(login("nosuchuser").body().contains("The user name or password is not valid."));
        assertTrue(get("/mxportal/MxPortal.jsp").body().contains("j_security_check"));
    }

    private String soap(String method, String args) throws Exception {
        return post("/mxportal/services/MxpiLogon", "text/xml; charset=utf-8",
            "<soapenv:Envelope xmlns:soapenv='http://schemas.xmlsoap.org/soap/envelope/'><soapenv:Body>"
            + "<ns1:" + method + " xmlns:ns1='urn:MxpiLogon'>" + args + "</ns1:" + method + "></soapenv:Body></soapenv:Envelope>").body();
    }

    private static String returned(String xml) {
        int start = xml.indexOf('>', xml.indexOf("Return")) + 1;
        return xml.substring(start, xml.indexOf('<', start));
    }

    @Test
    void soapLogonSessionHoldsItsUserUntilLogoff() throws Exception {
        String token = returned(soap("logon", "<username>mxadmin</username><password>secret</password>"));
        assertTrue(token.matches("[0-9a-f]{32}"), token);
        assertEquals("mxadmin", returned(soap("getUsername", "<token>" + token + "</token>")));
        assertEquals("true", returned(soap("logoff", "<token>" + token + "</token>")));
        assertTrue(soap("getUsername", "<token>" + token + "</token>").contains("xsi:nil=\"true\""));
        assertTrue(soap("logon", "<username>nosuchuser</username><password>x</password>").contains("soapenv:Fault"));
    }

    @Test
    void appletChannelAnswersThePostedPackets() throws Exception {
        loggedIn();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Vector packets = new Vector();
        packets.add(new NetSupportPacket(0, new Vector()));
        new ObjectOutputStream(bytes).writeObject(packets);
        HttpResponse<byte[]> r = myClient.send(HttpRequest.newBuilder(URI.create(ourUrl + "/mxportal/servlet/MxNetInterfacePostByte"))
            .POST(HttpRequest.BodyPublishers.ofByteArray(bytes.toByteArray())).build(), HttpResponse.BodyHandlers.ofByteArray());
        Vector answer = (Vector) new ObjectInputStream(new ByteArrayInputStream(r.body())).readObject();
        assertEquals(1, answer.size());
        assertEquals(-1, ((NetSupportPacket) answer.get(0)).getSequence());
    }

    @Test
    void ssoServletRedirectsToTheTarget() throws Exception {
        loggedIn();
        HttpResponse<String> r = get("/mxportal/servlet/SsoServlet?DID=99999&URL=http://127.0.0.1:2381/page");
        assertEquals(302, r.statusCode());
        assertEquals("http://127.0.0.1:2381/page", r.headers().firstValue("Location").get());
        assertEquals(400, get("/mxportal/servlet/SsoServlet").statusCode());
    }

    @Test
    void taskJobAboutAndAddSystemPagesWork() throws Exception {
        loggedIn();
        String tasks = get("/mxportal/taskandjob/allTasks.jsp").body();
        assertTrue(tasks.contains("All Tasks ("), tasks);
        String jobs = get("/mxportal/taskandjob/allJobs.jsp").body();
        assertTrue(jobs.contains("All Jobs ("), jobs);
        String targets = get("/mxportal/taskandjob/jobTargetsTable.jsp?jobID=none&msgType=1").body();
        assertTrue(targets.contains("targetResults.jsp?tab=STDOUT"), targets);
        String about = get("/mxportal/help/about.jsp").body();
        assertTrue(about.contains("<td id=\"user\">mxadmin</td>"), about);
        String page = post("/mxportal/discovery/manualDiscovery.jsp", "application/x-www-form-urlencoded",
            "ipOrName=name&sysName=").body();
        assertTrue(page.contains("Enter a system name or an IP address."), page);
        page = post("/mxportal/discovery/manualDiscovery.jsp", "application/x-www-form-urlencoded",
            "ipOrName=ip&sysIp=127.0.0.2&productType=Server&productSubType=Unknown").body();
        assertTrue(page.contains("The system was added."), page);
    }

    /**
     * Starts the page's applet as the browser's Java does: its classes from its code base on the
     * server, the page its context (a javascript: URL shown by the applet is added to the list).
     */
    private Applet applet(String page, List<String> shown) throws Exception {
        Matcher m = Pattern.compile("<applet [^>]*code=\"([\\w.]+)\\.class\" codebase=\"([^\"]+)\"").matcher(page);
        assertTrue(m.find(), page);
        URL codeBase = new URL(ourUrl + m.group(2));
        Applet applet = (Applet) new URLClassLoader(new URL[] { codeBase }, ClassLoader.getPlatformClassLoader())
            .loadClass(m.group(1)).getConstructor().newInstance();
        Object[] context = new Object[1];
        InvocationHandler browser = (proxy, method, args) -> switch (method.getName()) {
            case "getCodeBase" -> codeBase;
            case "getAppletContext" -> context[0];
            case "showDocument" -> shown.add(args[0].toString()) ? null : null;
            default -> null;
        };
        context[0] = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { AppletContext.class }, browser);
        applet.setStub((AppletStub) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { AppletStub.class }, browser));
        applet.init();
        return applet;
    }

    @Test
    void appletsOfTheLoginAndAboutPagesRunFromTheWebRoot() throws Exception {
        List<String> shown = new ArrayList<>();
        String login = get("/mxportal/login.jsp").body();
        applet(login, shown);
        assertEquals(List.of("javascript:showLogonScreen();"), shown);
        assertTrue(login.contains("function showLogonScreen()"), login);

        loggedIn();
        String about = get("/mxportal/help/about.jsp").body();
        Applet info = applet(about, shown);
        for (Matcher calls = Pattern.compile("info\\.(\\w+)\\(\\)").matcher(about); calls.find();)
            assertNotNull(info.getClass().getMethod(calls.group(1)).invoke(info), calls.group(1));
        assertEquals(System.getProperty("java.vendor") + " " + System.getProperty("java.version"),
            info.getClass().getMethod("getJvmLongDesc").invoke(info));
        Method rawOffset = info.getClass().getMethod("getTimeZoneRawOffset", int.class);
        String[] zones = TimeZone.getAvailableIDs();
        assertEquals("5.5", rawOffset.invoke(info, Arrays.asList(zones).indexOf("Asia/Kolkata")));
        assertEquals("Invalid index", rawOffset.invoke(info, zones.length));
    }

    @Test
    void lockdownLicenceComesFromTheReportedCertificates() throws Exception {
        String[] none = new lmAPI().lmBlueLightLicense("lockhost");
        assertEquals("0", none[0]);
        assertEquals("1", none[1]);
        assertTrue(new lmBean().saveTokenizedCertRow("lockhost", "K-1;1;7;2024-01-01;1;10;1;Lockdown;1;5;6;0;0;Licensed"));
        assertEquals("1", new lmAPI().lmBlueLightLicense("lockhost")[1]);
        assertTrue(new lmBean().saveTokenizedCertRow("lockhost", "K-1;1;7;2024-01-01;1;10;1;Lockdown;1;5;2;0;0;Licensed"));
        String[] licensed = new lmAPI().lmBlueLightLicense("lockhost");
        assertEquals("0", licensed[1]);
        assertEquals("K-1", licensed[2]);
    }

    /** The first value of the query on the test's database, asked again for up to a minute until there is one. */
    private static String first(String sql, String arg) throws Exception {
        try (Connection c = DriverManager.getConnection(MxTestRepository.url("mxwebtest"), "mx", "mx");
             PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setString(1, arg);
            for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(1000)) {
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) return rs.getString(1);
                }
            }
        }
        throw new AssertionError("nothing for " + arg + ": " + sql);
    }

    /** Adds the system of the address with the add-a-system page; returns its device key once it is identified. */
    private String addSystem(String ip) throws Exception {
        loggedIn();
        assertTrue(post("/mxportal/discovery/manualDiscovery.jsp", "application/x-www-form-urlencoded",
            "ipOrName=ip&sysIp=" + ip + "&productType=Server&productSubType=Unknown").body().contains("The system was added."));
        String key = first("select DeviceKey from IPAddress where IPAddress = ?", ip);
        first("select StatusValue from deviceStatusValue where DeviceKey = cast(? as int) and StatusSource = 'compaq.hmma.OverallStatus'", key);
        return key;
    }

    @Test
    void systemPageRackViewAndProtocolSettingsOfAnAddedSystem() throws Exception {
        String key = addSystem("127.0.0.3");
        String guid = first("select MxGuid from devices where DeviceKey = cast(? as int)", key);
        String page = get("/mxportal/DevicePage/devicepage.jsp?nodeId=" + guid).body();
        assertTrue(page.contains("<td id=\"ip\">127.0.0.3</td>"), page);
        String name = page.replaceAll("(?s).*<td id=\"name\">([^<]*)</td>.*", "$1");
        page = get("/mxportal/home/MxBPV.jsp?target=" + guid).body();
        assertTrue(page.contains("devicepage.jsp?nodeId=" + guid + "\">" + name + "</a>"), page);
        page = get("/mxportal/settings/protocolSettings.jsp?devKey=" + key).body();
        assertTrue(page.contains("Protocol settings of " + name), page);
        post("/mxportal/settings/protocolSettings.jsp", "application/x-www-form-urlencoded", "devKey=" + key + "&postSent=yes"
            + "&icmpUseValsOrDefaults=default&wbemUseValsOrDefaults=default&snmpUseValsOrDefaults=custom&snmpTimeOut=7&snmpRetries=2"
            + "&snmpReadCommString=public&snmpWriteCommString=private");
        assertEquals("7", first("select networkTimeout from deviceSnmpSettings where DeviceKey = cast(? as int) and networkTimeout = 7", key));
    }

    @Test
    void shippedToolRunsOnTwoSystemsByItsGuid() throws Exception {
        addSystem("127.0.0.5");
        addSystem("127.0.0.6");
        String guid = null;
        for (Object tool : MxToolController.getDefaultController().getTools())
            if (((MxTool) tool).getNameString().equals("Hardware Status Polling")) guid = ((MxTool) tool).getGUID().toString();
        String page = get("/mxportal/taskandjob/executeTask.jsp?toolGUID=" + guid + "&node=127.0.0.5&node=127.0.0.6").body();
        assertTrue(page.contains("<p id=\"job\">Job "), page);
        page = get("/mxportal/taskandjob/executeTask.jsp?toolGUID=00000000000000000000000000000099&node=127.0.0.5").body();
        assertTrue(page.contains("could not be found"), page);
    }

    /** The page's run link of the task in the row of that name, once that row is selected. */
    private String runLink(String task) throws Exception {
        String page = get("/mxportal/taskandjob/allTasks.jsp").body();
        Matcher row = Pattern.compile("\\?select=(\\d+)'>" + task + "<").matcher(page);
        assertTrue(row.find(), page);
        page = get("/mxportal/taskandjob/allTasks.jsp?select=" + row.group(1)).body();
        Matcher run = Pattern.compile("allTasks.jsp\\?action=run&task=\\w+").matcher(page);
        assertTrue(run.find(), page);
        return "/mxportal/taskandjob/" + run.group();
    }

    /** The jobs page once it shows a job of the task that ended Complete, asked again for up to two minutes. */
    private String completeJob(String task) throws Exception {
        String jobs = "";
        for (long end = System.currentTimeMillis() + 120000; System.currentTimeMillis() < end; Thread.sleep(1000)) {
            jobs = get("/mxportal/taskandjob/allJobs.jsp").body();
            if (Pattern.compile(task + "</a></html></td><td><html><img [^>]*>&nbsp;Complete").matcher(jobs).find()) return jobs;
        }
        throw new AssertionError(jobs);
    }

    @Test
    void runNowOfTheSelectedDefaultTaskCollectsTheSystemsData() throws Exception {
        String snmpKey = addSystem("127.0.0.7");
        String cimKey = addSystem("127.0.0.1");
        first("select DeviceKey from deviceProtocolInfo where WBEM = 1 and DeviceKey = cast(? as int)", cimKey);
        String hwRun = runLink("Hardware Status Polling");
        get(runLink("Data Collection"));
        completeJob("Data Collection");
        assertEquals("rack 9", first("select Location from DB_DeviceInfo where DeviceKey = cast(? as int)", snmpKey));
        assertEquals("Debian GNU/Linux 12", first("select Caption from CIM_OperatingSystem where nodeID = cast(? as int)", cimKey));
        assertEquals("CPU0", first("select DeviceID from CIM_Processor where nodeID = cast(? as int) order by 1", cimKey));
        get("/mxportal/taskandjob/allJobs.jsp");
        // the link of the task selected before the jobs page was shown still runs that task
        get(hwRun);
        completeJob("Hardware Status Polling");
        // a link naming a task no longer listed runs nothing
        String page = get(hwRun.replaceAll("task=\\w+", "task=00000000000000000000000000000099")).body();
        assertEquals(1, get("/mxportal/taskandjob/allJobs.jsp").body().split("Hardware Status Polling</a>").length - 1, page);
        assertTrue(page.contains("<a href='javascript:displayQueryListSystemNames("), page);
    }

    @Test
    void alertDetailsShowTheDiscoveryAlertOfAnAddedSystem() throws Exception {
        String key = addSystem("127.0.0.4");
        String id = first("select NoticeId from notices where DeviceKey = cast(? as int)", key);
        String page = get("/mxportal/alerts/alertDetails.jsp?alertId=" + id).body();
        assertTrue(page.contains("A system was discovered and added to the database."), page);
        assertTrue(page.contains("Discovered system details"), page);
    }

    @Test
    void masterHelpIndexMergesTheToolsHelp() throws Exception {
        Path help = ourBase.resolve("webapps/mxhelp/mxportal");
        Files.createDirectories(help.resolve("en/tmp/toolhelp/en"));
        Files.write(help.resolve("en/tmp/toolhelp/en/structure.xml"), "<structure/>".getBytes());
        Files.write(help.resolve("build.xml"), ("<project name='help'><dirname property='h' file='${ant.file.help}'/><property name='d' location='${h}/${zd.lang}'/>"
            + "<target name='makesite'><copy file='${d}/tmp/systems.xml' todir='${d}/index'/></target>"
            + "<target name='mergeindex'><xslt in='${d}/index/systems.xml' out='${d}/index/index.html' style='${h}/index.xsl'/></target>"
            + "<target name='xform'><replace file='${d}/index/index.html' token='@' value='${zd.lang}'/></target></project>").getBytes());
        Files.write(help.resolve("index.xsl"), ("<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'><xsl:output method='text'/>"
            + "<xsl:template match='/'>@<xsl:for-each select='//system'>|<xsl:value-of select='normalize-space(help-system-name)'/>"
            + "=<xsl:value-of select='base-url/@url'/></xsl:for-each></xsl:template></xsl:stylesheet>").getBytes());
        MxToolController.getDefaultController().addTool((MxTool) new MxXMLFileHandler(new MxXMLToolBinder()).read(
            new ByteArrayInputStream(("<tool-list><tool name='Help Tool' type='web-launch'><url main='/'/>"
            + "<client-attribute name='help-system-name'>Tool Help</client-attribute>"
            + "<client-attribute name='help-base-url'>toolhelp</client-attribute>"
            + "<client-attribute name='help-locale-index'>en</client-attribute></tool></tool-list>").getBytes())).get(0));
        MxMasterIndex.main(new String[0]);
        assertEquals("en|=../|Tool Help=toolhelp/en", new String(Files.readAllBytes(help.resolve("en/index/index.html"))).trim());
    }
}
