package com.hp.mx.core.protocol.icmp;

import java.net.InetAddress;

/**
 * An ICMP echo (ping) to one address with retries and a timeout in seconds, through the JVM's
 * reachability test (ICMP echo where the process may send it, else a TCP echo-port probe).
 */
public class IcmpEcho
{
    private String address;
    private int retries;
    private int timeout;

    public IcmpEcho(String address, int retries, int timeout)
    {
        this.address = address;
        this.retries = retries;
        this.timeout = timeout;
    }

    /** True as soon as one of the attempts is answered. */
    public boolean XmitEcho()
    {
        // An unknown host or any other failure gives false.
        try
        {
            InetAddress addr = InetAddress.getByName(address);
            // Values below 1 become 1, so there is at least one attempt of at least a second. For
            // example, retries 3 and timeout 2 wait up to 6 s for a silent host.
            int tries = Math.max(1, retries);
            for (int i = 0; i < tries; i++)
                if (addr.isReachable(Math.max(1, timeout) * 1000))
                    return true;
        }
        catch (Exception e)
        {
        }
        return false;
    }
}
