/*
 * Seeds three notices, sends one DeleteEventList request as the full-rights user through the
 * default automation engine, and waits on a response sink for the reply. The request and the final
 * query use the same repository database, so the rows left show which ids were removed.
 */
package com.hp.mx.core.tools.deletealerts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.hp.mx.core.automation.AutomationEvent;
import com.hp.mx.core.automation.ConstructionStorage;
import com.hp.mx.core.automation.InterconnectEngine;
import com.hp.mx.core.automation.NetAutomationEventRequest;
import com.hp.mx.core.subjects.usermanager.MxUser;
import com.hp.mx.core.subjects.usermanager.MxUserManager;
import com.hp.mx.core.subjects.usermanager.MxUserName;
import com.hp.mx.core.taskmanager.MxTestRepository;
import com.hp.mx.portal.session.UserSession;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The DeleteEventList construction removes the alerts the user selected and replies to the page
 * with no error code.
 */
class DeleteEventListTest {

    @Test
    void selectedAlertsAreRemoved() throws Exception {
        MxTestRepository.create();
        String db = MxTestRepository.url("mxrepotest");
        try (Connection c = DriverManager.getConnection(db, "mx", "mx")) {
            // Notice 502 is left out of the selection, so it is the one row the final query may
            // return; the two selected rows have different severities, 5 and 2, and both must go.
            c.createStatement().execute("insert into notices (NoticeId, Severity) values (501, 5), (502, 5), (503, 2)");
        }
        InterconnectEngine engine = ConstructionStorage.getDefaultAutomationEngine();
        // With capacity one and offer(), a second reply is dropped rather than blocking the
        // engine's thread; only the first reply is read.
        BlockingQueue replies = new ArrayBlockingQueue(1);
        engine.addEventSink(e -> replies.offer(e), "compaq.DeleteEventListResponse");

        NetAutomationEventRequest request = new NetAutomationEventRequest(this, "compaq.DeleteEventList",
            new Vector(Arrays.asList(2, 2, new Integer[] { 501, 503 }, 0)));
        request.setSession(new UserSession("s1", (MxUser) MxUserManager.getDefaultManager().readObject(
            new MxUserName(MxUserManager.DEFAULT_FULL_RIGHTS_USER_NAME)), "en"));
        engine.fireEvent(request);

        // poll() returns null if no reply comes within 30 seconds, and assertNotNull then reports
        // that.
        AutomationEvent reply = (AutomationEvent) replies.poll(30, TimeUnit.SECONDS);
        assertNotNull(reply);
        assertEquals(new Vector(), reply.getData());
        List left = new ArrayList();
        try (Connection c = DriverManager.getConnection(db, "mx", "mx");
             ResultSet rs = c.createStatement().executeQuery("select NoticeId from notices order by 1")) {
            while (rs.next()) left.add(rs.getInt(1));
        }
        assertEquals(Arrays.asList(502), left);
    }
}
