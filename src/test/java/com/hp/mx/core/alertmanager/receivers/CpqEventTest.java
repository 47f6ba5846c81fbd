/*
 * Checks the servlet's POST handling from end to end. One proxy stands in for both the request and
 * the response: it feeds an XML body and records the status code the servlet sets. After a
 * well-formed event, the test polls the database until the certificate row for the device appears,
 * because the row may be stored after doPost has returned. The same servlet then gets a body that
 * isn't XML and must answer 400.
 */
package com.hp.mx.core.alertmanager.receivers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.taskmanager.MxTestRepository;
import com.hp.mx.database.DatabaseManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * An event posted to /cpqevent goes on the automation bus as its message; the web event
 * handler stores the licence certificates it carries.
 */
class CpqEventTest {

    /**
     * Runs once for the class and creates the test repository before loading the device cache, so
     * both exist before the servlet is initialised.
     */
    @BeforeAll
    static void repository() throws Exception {
        MxTestRepository.create();
        Device.getDefaultDeviceManager(); // the device cache, as the server start loads it
    }

    /**
     * Builds one proxy object that implements both HttpServletRequest and HttpServletResponse, so
     * the test passes it to doPost as both arguments. The body comes from the XML's bytes in the
     * platform's default charset. A call to setStatus or sendError stores its first argument in
     * status[0]. Every other method returns null.
     */
    private static Object post(String xml, int[] status) {
        final ByteArrayInputStream body = new ByteArrayInputStream(xml.getBytes());
        return Proxy.newProxyInstance(CpqEventTest.class.getClassLoader(),
            new Class[] {HttpServletRequest.class, HttpServletResponse.class}, (p, m, a) -> {
                switch (m.getName()) {
                    case "getInputStream": return new ServletInputStream() {
                        // Returns -1 once the bytes run out, which ends the servlet's read of the
                        // body.
                        public int read() { return body.read(); }
                    };
                    case "getRemoteAddr": return "127.0.0.1";
                    case "setStatus": case "sendError": status[0] = (Integer) a[0]; return null;
                    default: return null;
                }
            });
    }

    /**
     * Counts the LMCertificateList rows for one node name. The finally block hands the pooled
     * connection back even when the query throws.
     */
    private static int certificates(String node) throws Exception {
        Connection c = DatabaseManager.getDefaultDatabase().getConnection("CpqEventTest");
        try (Statement s = c.createStatement();
             ResultSet rs = s.executeQuery("select count(*) from LMCertificateList where nodeName = '" + node + "'")) {
            rs.next();
            return rs.getInt(1);
        } finally {
            DatabaseManager.getDefaultDatabase().releaseConnection(c);
        }
    }

    @Test
    void webEventStoresItsCertificates() throws Exception {
        CpqEvent servlet = new CpqEvent();
        servlet.init();
        // A one-element array, because the proxy's lambda writes the status into it and the test
        // reads it back.
        int[] status = {0};
        Object rr = post("<WEEvent><devname>switch7</devname>"
            + "<certificate>KEY-1;1;2;2006-01-01;1;P1;V1;Product;1.0;10;2;0;0;valid</certificate></WEEvent>", status);
        servlet.doPost((HttpServletRequest) rr, (HttpServletResponse) rr);
        assertEquals(HttpServletResponse.SC_OK, status[0]);
        // Polls at most 100 times, 100 ms apart, so it waits about 10 seconds before the assertion
        // below decides.
        for (int i = 0; i < 100 && certificates("switch7") == 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(1, certificates("switch7"));

        // Reuses the same status array. The bad request's status overwrites the 200, and a body
        // that isn't XML must give 400.
        Object bad = post("not xml", status);
        servlet.doPost((HttpServletRequest) bad, (HttpServletResponse) bad);
        assertEquals(HttpServletResponse.SC_BAD_REQUEST, status[0]);
    }
}
