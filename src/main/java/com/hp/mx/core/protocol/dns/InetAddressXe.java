package com.hp.mx.core.protocol.dns;

import java.net.InetAddress;

/** An address with its DNS host name; the host name is the address itself when it cannot be resolved. */
public class InetAddressXe
{
    private String address;

    public InetAddressXe(String address)
    {
        this.address = address;
    }

    public String getHostName()
    {
        try
        {
            // When reverse lookup fails, this gives the address text. The catch handles names that
            // cannot be resolved at all.
            return InetAddress.getByName(address).getCanonicalHostName();
        }
        catch (Exception e)
        {
            return address == null ? "" : address;
        }
    }
}
