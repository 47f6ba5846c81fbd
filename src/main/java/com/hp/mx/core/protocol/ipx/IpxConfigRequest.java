package com.hp.mx.core.protocol.ipx;

/**
 * Plain stand-in for the IPX configuration request (an IPX ping): this platform has no IPX
 * network stack, so no request can be sent and SendRequest always answers that the address did
 * not respond.
 */
public class IpxConfigRequest
{
    private String address;

    public IpxConfigRequest(String address, int retries, int timeout)
    {
        // Only the address is kept; SendRequest returns false without any network traffic.
        this.address = address;
    }

    public boolean SendRequest()
    {
        return false;
    }
}
