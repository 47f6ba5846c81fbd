package com.hp.mx.core.protocol.snmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.DatagramSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * SNMP requests (the base of discovery, identification and SNMP polling) against Debian's snmpd,
 * run on a loopback port with a configuration of this test's own.
 */
class SnmpRequestTest {

    @TempDir
    static Path tmp;

    static Process snmpd;
    static String oldBase;

    @BeforeAll
    static void startAgent() throws Exception {
        int port;
        // The socket is closed before snmpd binds the port, so the port number is only borrowed.
        try (DatagramSocket s = new DatagramSocket(0)) { port = s.getLocalPort(); }
        Path conf = tmp.resolve("snmpd.conf");
        Files.writeString(conf, "rocommunity public 127.0.0.1\nsysName test-agent\nsysLocation lab\n");
        Files.createDirectories(tmp.resolve("base/config"));
        Files.writeString(tmp.resolve("base/config/globalsettings.props"), "SnmpPort=" + port + "\n");
        oldBase = System.getProperty("mx.base.dir");
        System.setProperty("mx.base.dir", tmp.resolve("base").toString());
        // -f keeps snmpd in the foreground so that destroy stops it, -C skips the default config
        // files so only this conf applies, and all output goes to snmpd.log.
        snmpd = new ProcessBuilder("/usr/sbin/snmpd", "-f", "-Lo", "-C", "-c", conf.toString(), "-M", "/nonexistent",
            "udp:127.0.0.1:" + port).redirectErrorStream(true).redirectOutput(new File(tmp.toFile(), "snmpd.log")).start();
        // Polls sysName up to 50 times, 200 ms apart (about 10 seconds), until the agent answers;
        // it does not fail if the agent never answers and leaves that to the tests.
        for (int i = 0; i < 50 && get("1.3.6.1.2.1.1.5.0[1]", "public").findById(1).isError(); i++)
            Thread.sleep(200);
    }

    @AfterAll
    static void stopAgent() {
        if (snmpd != null) snmpd.destroy();
        if (oldBase == null) System.clearProperty("mx.base.dir"); else System.setProperty("mx.base.dir", oldBase);
    }

    /**
     * A single get with timeout 1 and zero retries, which keeps an unanswered request short.
     */
    static SnmpResponse get(String asn1, String community) {
        SnmpRequest r = new SnmpRequest();
        r.setDeviceAddress("127.0.0.1");
        r.setCommunityName(community);
        r.setTimeout("1");
        r.setNumberOfRetries("0");
        r.setAsn1Numbers(asn1);
        r.SnmpGet();
        return r.getResponseVarbinds();
    }

    @Test
    void getDecodesEachValueTypeAndMarksMissingObjects() {
        // sysName, sysObjectID, sysUpTime and an object the agent lacks, with ids 1 to 4.
        SnmpResponse resp = get("1.3.6.1.2.1.1.5.0[1],1.3.6.1.2.1.1.2.0[2],1.3.6.1.2.1.1.3.0[3],1.3.6.1.2.1.1.99.0[4]", "public");
        assertEquals("test-agent", resp.findById(1).getValue());
        assertEquals("1.3.6.1.4.1.8072.3.2.10", resp.findById(2).getOidValue());
        // The object-identifier value is read with getOidValue and is reported as type code 6.
        assertEquals(6, resp.findById(2).getIntType());
        assertTrue(resp.findById(3).getIntValue() > 0);
        SnmpResponseVarBind missing = resp.findById(4);
        // The missing object comes back as its own error varbind, while the other objects still
        // decode.
        assertTrue(missing.isError());
        assertEquals(SnmpResponseVarBind.NO_SUCH_NAME_ERROR, missing.getErrorCode());
        // A response can also be found by its OID instead of its id.
        assertNotNull(resp.findResponse("1.3.6.1.2.1.1.5.0"));
    }

    @Test
    void getNextWalksATableColumnRowByRow() {
        SnmpRequest r = new SnmpRequest();
        r.setDeviceAddress("127.0.0.1");
        r.setCommunityName("public");
        // Id 0 on the interface description column; each getnext returns the row that follows the
        // OID asked for.
        r.setAsn1Numbers("1.3.6.1.2.1.2.2.1.2[0]");
        int rows = 0;
        while (rows < 100) {
            r.SnmpGetNext();
            SnmpResponseVarBind vb = r.getResponseVarbinds().findById(0);
            // Stops when the walk leaves the column prefix, meets an error or gets no varbind; the
            // cap of 100 ends a walk that would never stop.
            if (vb == null || vb.isError() || !vb.getOid().startsWith("1.3.6.1.2.1.2.2.1.2."))
                break;
            rows++;
            // The request info is cleared and the returned OID is fed back, so each getnext starts
            // from the last row read.
            r.clearSnmpReqInfo();
            r.addSnmpGetVarbind(vb.getOid(), "0");
        }
        assertTrue(rows >= 1, "the interface table has at least the loopback row");
        assertTrue(rows < 100);
    }

    @Test
    void anUnansweredRequestTimesOutOnEveryObject() {
        // A wrong community gets no answer from the agent, so both objects time out.
        SnmpResponse resp = get("1.3.6.1.2.1.1.5.0[1],1.3.6.1.2.1.1.3.0[2]", "not-the-community");
        assertEquals(2, resp.getResponseCount());
        assertEquals(SnmpResponseVarBind.REQUEST_TIMED_OUT_ERROR, resp.findById(1).getErrorCode());
        // For a timeout, getIntValue also gives the error code.
        assertEquals(SnmpResponseVarBind.REQUEST_TIMED_OUT_ERROR, resp.findById(2).getIntValue());
        // Timeouts are marked on each varbind; the response itself is not flagged as an error.
        assertFalse(resp.getIsError());
    }
}
