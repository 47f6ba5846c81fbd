package com.hp.mx.portal.applet.baseapplet;

import java.applet.Applet;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Base of the portal's applets: remembers the server the applet came from, so browser-side code
 * reads files from it (getUrl).
 */
public class WbemApplet extends Applet
{
    /**
     * This is static, so all applets loaded alongside share it, and the last init sets it.
     */
    private static URL ourCodeBase;

    public void init()
    {
        setServerBase(getCodeBase());
    }

    public static synchronized void setServerBase(URL codeBase) { ourCodeBase = codeBase; }

    /** @return the contents of the path on the applet's server */
    public static synchronized InputStream getUrl(String path) throws IOException
    {
        if (ourCodeBase == null) throw new IOException("No applet server for " + path);
        // The path resolves against the code base: a relative path sits beside the applet, and one
        // starting with "/" sits at the server root.
        return new URL(ourCodeBase, path).openStream();
    }
}
