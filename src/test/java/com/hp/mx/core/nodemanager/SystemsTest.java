/*
 * Exercises the node manager against a freshly configured repository holding three inserted
 * devices, with enclosure 30 associated to rack 20. The setup opens one JDBC connection that is
 * kept for the whole class and used to check and seed rows directly. Each test first calls the
 * default device manager and then works through the authorization manager and session
 * transactions, or fires automation requests with a full-rights user session attached. Their
 * replies are captured by event sinks into one-slot queues. The tests share the repository, so
 * users, groups, URL types and notice 41 added by one stay visible to the others.
 */
package com.hp.mx.core.nodemanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.hp.mx.core.automation.AutomationEvent;
import com.hp.mx.core.automation.ConstructionStorage;
import com.hp.mx.core.automation.InterconnectEngine;
import com.hp.mx.core.automation.NetAutomationEventRequest;
import com.hp.mx.core.authorizationmanager.MxAuthorizationManager;
import com.hp.mx.core.authorizationmanager.MxNodeGroupAuthorization;
import com.hp.mx.core.controllers.MxNodeController;
import com.hp.mx.core.daemon.MxSessionManager;
import com.hp.mx.core.nodegroupmanager.MxNodeGroup;
import com.hp.mx.core.nodegroupmanager.MxNodeGroupManager;
import com.hp.mx.core.nodegroupmanager.MxNodeGroupName;
import com.hp.mx.core.objectmodel.MxGUID;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.subjects.usermanager.MxUser;
import com.hp.mx.core.subjects.usermanager.MxUserManager;
import com.hp.mx.core.subjects.usermanager.MxUserName;
import com.hp.mx.core.taskmanager.MxTestRepository;
import com.hp.mx.database.DatabaseManager;
import com.hp.mx.portal.applet.view.tableview.UrlObject;
import com.hp.mx.portal.session.UserSession;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The systems of the repository, loaded into the device cache and the node manager: the list
 * of systems a user may see, all for a full-rights user and those of the node groups a user is
 * authorized on otherwise; and the DeleteDevices construction of the automation engine, which
 * deletes the listed devices, containers after what they contain, with one result a device; and
 * the DeviceListUrl construction, which answers an alert's link with that of the alert's system.
 * Needs the PostgreSQL of MX_PG_PORT (default 55432) on 127.0.0.1 with the role mx/mx.
 */
class SystemsTest {

    @TempDir
    static Path ourBase;

    private static Connection ourConnection;

    @BeforeAll
    static void devicesInTheRepository() throws Exception {
        // The null fourth argument adds no server settings beyond the repository itself.
        MxTestRepository.configure(ourBase, "mxsystemstest", "MX_MAC_ADDRESS=0000000000A7\n", null);

        ourConnection = DatabaseManager.getDefaultDatabase().getConnection("SystemsTest");
        // The association row places enclosure 30 against rack 20, which gives the delete test a
        // containment relation to order by; device 10 is unrelated and must survive.
        ourConnection.createStatement().execute(
            "insert into devices (DeviceKey, Name, ProductType, ProductTypeStr) values "
            + "(10, 'solo', 1, 'Server'), (20, 'rack1', 13, 'Rack'), (30, 'encl1', 14, 'Enclosure');"
            + "insert into device_associations values (30, 20, 'EnclosureToRack')");
    }

    /**
     * True only when exactly one row has the key, so a deleted device reads false.
     */
    private static boolean stored(int deviceKey) throws Exception {
        ResultSet rs = ourConnection.createStatement().executeQuery("select count(*) from devices where DeviceKey = " + deviceKey);
        rs.next();
        return rs.getInt(1) == 1;
    }

    private static List names(List nodes) {
        List names = new ArrayList();
        // The list is raw, so each element is cast to MxNode; the input order is kept.
        for (Object n : nodes) names.add(((MxNode) n).getNameString());
        return names;
    }

    @Test
    void usersSeeTheSystemsTheyAreAuthorizedOn() throws Exception {
        Device.getDefaultDeviceManager();
        MxUser joe = new MxUser(new MxUserName("joe"));
        MxUserManager.getDefaultManager().add(joe);
        MxNodeGroup group = new MxNodeGroup(new MxNodeGroupName("Lab"));
        group.addMemberObject(Device.getDeviceById(10).getObjectID());
        MxNodeGroupManager.getDefaultManager().add(group);
        MxNodeGroupAuthorization auth = new MxNodeGroupAuthorization(joe.getName(), null, new MxNodeGroupName("Lab"));
        auth.setToolBoxID(new MxObjectID(new MxGUID("00000000000000A70000000100000001")));
        MxAuthorizationManager.getDefaultManager().add(auth);
        // The authorization info is refreshed after all the adds, so the controller sees joe's
        // authorization on group Lab, which holds only device 10.
        MxAuthorizationManager.getDefaultManager().updateAuthorizationInfo();

        MxSessionManager sessions = MxSessionManager.getDefaultManager();
        MxNodeController nodes = MxNodeController.getDefaultController();
        // joe sees only solo; the full-rights user's list is checked with contains because other
        // devices may be present; ann, with no authorization, sees an empty list.
        assertEquals(Arrays.asList("solo"), names(nodes.getNodesForSessionUser(
            sessions.createSession(joe.getObjectID(), null).getNextTransaction())));
        List all = names(nodes.getNodesForSessionUser(sessions.createSession(
            new MxObjectID(new MxUserName(MxUserManager.DEFAULT_FULL_RIGHTS_USER_NAME)), null).getNextTransaction()));
        assertEquals(true, all.contains("solo"));
        MxUser ann = new MxUser(new MxUserName("ann"));
        MxUserManager.getDefaultManager().add(ann);
        assertEquals(Arrays.asList(), names(nodes.getNodesForSessionUser(
            sessions.createSession(ann.getObjectID(), null).getNextTransaction())));
    }

    @Test
    void anAuthorizationOnAGroupNoLongerThereLeavesTheOthers() throws Exception {
        Device.getDefaultDeviceManager();
        MxUser kim = new MxUser(new MxUserName("kim"));
        MxUserManager.getDefaultManager().add(kim);
        MxNodeGroup group = new MxNodeGroup(new MxNodeGroupName("Kept"));
        group.addMemberObject(Device.getDeviceById(10).getObjectID());
        MxNodeGroupManager.getDefaultManager().add(group);
        MxObjectID toolBox = new MxObjectID(new MxGUID("00000000000000A70000000100000001"));
        // Group Gone is never added to the group manager, so the expected result solo shows that
        // the dangling authorization is skipped without hiding the one on Kept.
        MxNodeGroupAuthorization gone = new MxNodeGroupAuthorization(kim.getName(), null, new MxNodeGroupName("Gone"));
        gone.setToolBoxID(toolBox);
        MxAuthorizationManager.getDefaultManager().add(gone);
        MxNodeGroupAuthorization kept = new MxNodeGroupAuthorization(kim.getName(), null, new MxNodeGroupName("Kept"));
        kept.setToolBoxID(toolBox);
        MxAuthorizationManager.getDefaultManager().add(kept);
        MxAuthorizationManager.getDefaultManager().updateAuthorizationInfo();

        assertEquals(Arrays.asList("solo"), names(MxNodeController.getDefaultController().getNodesForSessionUser(
            MxSessionManager.getDefaultManager().createSession(kim.getObjectID(), null).getNextTransaction())));
    }

    @Test
    void containerIsDeletedAfterWhatItHolds() throws Exception {
        InterconnectEngine engine = ConstructionStorage.getDefaultAutomationEngine();
        Device.getDefaultDeviceManager();
        // The capacity is 1 and offer does not block, so an extra reply is dropped rather than
        // stalling the engine.
        BlockingQueue replies = new ArrayBlockingQueue(1);
        engine.addEventSink(e -> replies.offer(e), "compaq.DeleteDevicesResponse");

        NetAutomationEventRequest request = new NetAutomationEventRequest(this, "compaq.DeleteDevices",
                                                                          new Vector(Arrays.asList(20, 30)));
        request.setSession(new UserSession("s1", (MxUser) MxUserManager.getDefaultManager().readObject(
            new MxUserName(MxUserManager.DEFAULT_FULL_RIGHTS_USER_NAME)), "en"));
        engine.fireEvent(request);

        AutomationEvent reply = (AutomationEvent) replies.poll(60, TimeUnit.SECONDS);
        assertNotNull(reply);
        List results = new ArrayList();
        for (Object o : (List) reply.getData()) {
            DeletedDeviceInfo info = (DeletedDeviceInfo) o;
            results.add(info.getDeviceKey() + ":" + info.getResultCode());
        }
        assertEquals(Arrays.asList("30:0", "20:0"), results);
        // After the deletion, 20 and 30 are gone from the table and from the device cache, while
        // 10 is still stored.
        assertEquals(Arrays.asList(false, false, true), Arrays.asList(stored(20), stored(30), stored(10)));
        assertEquals(null, Device.getDeviceById(20));
    }

    /**
     * Each call fires one BuildDeviceListUrl request and consumes the single reply from the shared
     * queue, so calls must be sequential.
     */
    private static String deviceListUrl(InterconnectEngine engine, BlockingQueue replies, int alertId) throws Exception {
        UrlObject uo = new UrlObject();
        uo.associatedNoticeId = alertId;
        NetAutomationEventRequest request = new NetAutomationEventRequest(SystemsTest.class, "compaq.BuildDeviceListUrl", uo);
        request.setSession(new UserSession("s2", (MxUser) MxUserManager.getDefaultManager().readObject(
            new MxUserName(MxUserManager.DEFAULT_FULL_RIGHTS_USER_NAME)), "en"));
        engine.fireEvent(request);
        AutomationEvent reply = (AutomationEvent) replies.poll(60, TimeUnit.SECONDS);
        assertNotNull(reply);
        return ((UrlObject) reply.getData()).url;
    }

    @Test
    void alertLinkOfASystemWithAPreferredUrlIsThatUrl() throws Exception {
        InterconnectEngine engine = ConstructionStorage.getDefaultAutomationEngine();
        Device.getDefaultDeviceManager();
        BlockingQueue replies = new ArrayBlockingQueue(1);
        engine.addEventSink(e -> replies.offer(e), "compaq.BuildDeviceListUrl.reply");
        ourConnection.createStatement().execute("insert into notices (NoticeId, DeviceKey) values (41, 10)");
        // Without any URL on device 10, the link is its device page, with its GUID and the
        // IDENTITY selection.
        assertEquals("/mxportal/DevicePage/devicepage.jsp?nodeId=" + Device.getDeviceById(10).getGuid() + "&selection=IDENTITY",
                     deviceListUrl(engine, replies, 41));

        // the preferred URL, then (in the system's list) an Instant Toptools web server
        NodeUrlTypeManager types = NodeUrlTypeManager.getDefaultManager();
        // Two URL types are registered and device 10 gets a URL of each; the answer is expected to
        // be the preferred one, even though the web server URL is also listed.
        DeviceUrlType preferred = types.registerUrlType("hp.preferredUrl", 2, null, null,
            "com.hp.mx.core.nodemanager.DeviceUrlBuilderPreferredUrl", null);
        preferred.setUrlLinkDisplay("en", "Preferred Management URL");
        DeviceUrlType toptools = types.registerUrlType("compaq.webserver.280", DeviceUrlType.DEVICE_URL_VIEW, null, ":280/",
            "com.hp.mx.core.nodemanager.DeviceUrlBuilderRemote", null);
        toptools.setUrlLinkDisplay("en", "Instant Toptools");
        NodeUrlManager.getDefaultManager().addDeviceUrl(new DeviceUrl(10, preferred, "http://solo:8080/manage"));
        NodeUrlManager.getDefaultManager().addDeviceUrl(new DeviceUrl(10, toptools, ":280/"));
        assertEquals("http://solo:8080/manage", deviceListUrl(engine, replies, 41));
    }
}
