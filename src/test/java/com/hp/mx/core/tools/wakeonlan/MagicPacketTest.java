/*
 * Checks the Wake-on-LAN sender on loopback. A UDP listener binds a free port on all interfaces,
 * and a globalsettings.props file under a temporary mx.base.dir sets WakeOnLanPort to that port.
 * The received packet's layout is then checked byte by byte. The finally block restores the
 * property whether the test passes or fails.
 */
package com.hp.mx.core.tools.wakeonlan;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Wake-on-LAN: the magic packet reaches the subnet broadcast of the NIC (here loopback's). */
class MagicPacketTest {

    @TempDir
    Path tmp;

    @Test
    void magicPacketIsBroadcastToTheNicsSubnet() throws Exception {
        String oldBase = System.getProperty("mx.base.dir");
        // Port 0 lets the system pick a free port. The 5-second timeout makes receive fail instead
        // of hanging.
        try (DatagramSocket listener = new DatagramSocket(0, InetAddress.getByName("0.0.0.0"))) {
            listener.setSoTimeout(5000);
            Files.createDirectories(tmp.resolve("config"));
            Files.writeString(tmp.resolve("config/globalsettings.props"), "WakeOnLanPort=" + listener.getLocalPort() + "\n");
            System.setProperty("mx.base.dir", tmp.toString());

            assertEquals(0, new MagicPacket().sendIt("127.0.0.1", "0011223344AB", "255.0.0.0"));
            DatagramPacket p = new DatagramPacket(new byte[256], 256);
            listener.receive(p);
            byte[] b = p.getData();
            // The packet is 6 bytes of 0xFF followed by 16 copies of the 6-byte MAC: 6 + 16 × 6 =
            // 102.
            assertEquals(102, p.getLength());
            for (int i = 0; i < 6; i++)
                assertEquals((byte)0xFF, b[i]);
            for (int rep = 0; rep < 16; rep++)
                for (int i = 0; i < 6; i++)
                    assertEquals(new byte[] { 0x00, 0x11, 0x22, 0x33, 0x44, (byte)0xAB }[i], b[6 + rep * 6 + i]);
            assertEquals("127.255.255.255", MagicPacket.broadcastAddress("127.0.0.1", "255.0.0.0").getHostAddress());
            // A MAC containing non-hex characters makes sendIt return -2.
            assertEquals(-2, new MagicPacket().sendIt("127.0.0.1", "00112233XXYY", "255.0.0.0"));
        } finally {
            // Clears the property when it was unset before, otherwise puts the old value back.
            if (oldBase == null) System.clearProperty("mx.base.dir"); else System.setProperty("mx.base.dir", oldBase);
        }
    }
}
