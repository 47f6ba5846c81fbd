/*
 * Each test points mx.base.dir at a temporary base with its own config/globalsettings.props, has
 * Reachable reread its settings and checks the loopback address with the chosen check type;
 * afterwards the property is restored and the settings are reread, so no later test inherits them.
 */
package com.hp.mx.core.protocol.reachable;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The reachability check (Reachable, as its main and the ping polling use it), by ICMP echo and by TCP connect. */
class ReachableTest {

    @TempDir
    Path tmp;

    /**
     * The mx.base.dir value seen before the test, or null if it was unset.
     */
    private String oldBase;

    @BeforeEach
    void setBase() throws Exception {
        Files.createDirectories(tmp.resolve("config"));
        oldBase = System.getProperty("mx.base.dir");
        System.setProperty("mx.base.dir", tmp.toString());
    }

    @AfterEach
    void restoreBase() {
        if (oldBase == null) System.clearProperty("mx.base.dir"); else System.setProperty("mx.base.dir", oldBase);
        // Reread after the restore, or the test's check type would stay in effect.
        Reachable.refreshSettings();
    }

    private void settings(String text) throws Exception {
        Files.writeString(tmp.resolve("config/globalsettings.props"), text);
        Reachable.refreshSettings();
    }

    @Test
    void icmpEchoReachesTheLoopbackAddress() throws Exception {
        settings("NodeReachableCheckType=icmp\n");
        assertTrue(Reachable.isAddressReachable("127.0.0.1", 2, 1));
    }

    @Test
    void tcpCheckCountsARefusedConnectionAsAnAnsweringHost() throws Exception {
        int port;
        // Port 0 lets the OS pick a free port, which is listened on while the first check runs.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
            settings("NodeReachableCheckType=tcp\nNodeReachableTcpPort=" + port + "\n");
            assertTrue(Reachable.isAddressReachable("127.0.0.1", 2, 1));
        }
        // The socket is closed by now, so the connect is refused, and a refusal still proves the
        // host answered.
        assertTrue(Reachable.isAddressReachable("127.0.0.1", 2, 1), "the host answers with a reset");
    }
}
