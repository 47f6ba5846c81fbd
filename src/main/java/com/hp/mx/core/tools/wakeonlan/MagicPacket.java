package com.hp.mx.core.tools.wakeonlan;

import com.hp.mx.database.GlobalSettings;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * A wake-on-LAN magic packet: six 0xFF bytes followed by the NIC's MAC address sixteen times,
 * sent as a UDP broadcast to the subnet of the NIC's IP address (address | ~mask) on the port of
 * the setting WakeOnLanPort (9).
 */
public class MagicPacket
{
    public static DebugSubsystem wolDebug = DebugOutput.getDebugSubsystem("RmWaker");

    /** The 102 bytes of the packet for a MAC of twelve hex digits. */
    public static byte[] build(String mac)
    {
        // mac must be twelve hex digits with no separators. "00:11:…" or a shorter string throws,
        // and sendIt turns that into -2.
        byte[] m = new byte[6];
        for (int i = 0; i < 6; i++)
            m[i] = (byte)Integer.parseInt(mac.substring(2 * i, 2 * i + 2), 16);
        // 6 + 16 × 6 = 102 bytes.
        byte[] p = new byte[6 + 16 * 6];
        for (int i = 0; i < 6; i++)
            p[i] = (byte)0xFF;
        for (int i = 6; i < p.length; i++)
            p[i] = m[(i - 6) % 6];
        return p;
    }

    /** The subnet broadcast address of ipAddr with mask (the address itself when there is no mask). */
    public static InetAddress broadcastAddress(String ipAddr, String mask) throws java.io.IOException
    {
        // Throws when the address cannot be resolved. sendIt returns -3 for that.
        byte[] a = InetAddress.getByName(ipAddr.trim()).getAddress();
        if (mask != null && mask.trim().length() > 0)
        {
            byte[] m = InetAddress.getByName(mask.trim()).getAddress();
            // An IPv4 mask on an IPv6 address, or the reverse, leaves the address unchanged.
            if (m.length == a.length)
                for (int i = 0; i < a.length; i++)
                    a[i] = (byte)(a[i] | ~m[i]);
        }
        return InetAddress.getByAddress(a);
    }

    /** Returns 0 when sent, -2 for a bad MAC address, -3 when it cannot be sent. */
    public int sendIt(String ipAddr, String macAddr, String ipMask)
    {
        byte[] packet;
        try
        {
            // Built before any socket is opened, so a bad MAC never touches the network.
            packet = build(macAddr.trim());
        }
        catch (Exception e)
        {
            DebugOutput.log(wolDebug, 5, "Bad MAC address " + macAddr);
            return -2;
        }
        DatagramSocket s = null;
        try
        {
            InetAddress dest = broadcastAddress(ipAddr, ipMask);
            int port = GlobalSettings.getPropertyAsInt("WakeOnLanPort", 9);
            s = new DatagramSocket();
            // Needed, or sending to a broadcast address fails.
            s.setBroadcast(true);
            s.send(new DatagramPacket(packet, packet.length, dest, port));
            DebugOutput.log(wolDebug, 10, "Magic packet for " + macAddr + " sent to " + dest.getHostAddress() + ":" + port);
            return 0;
        }
        catch (Exception e)
        {
            DebugOutput.log(wolDebug, 5, "Magic packet for " + macAddr + " not sent: " + e);
            return -3;
        }
        finally
        {
            // Closed on both success and failure.
            if (s != null)
                s.close();
        }
    }
}
