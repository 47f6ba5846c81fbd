/*
 * Authenticates a user name and password against the operating system for a servlet container
 * realm. A valve added in setContainer records each request's remote address in a thread-local.
 * authenticate reads that address, splits the user name into an optional domain and a user, and
 * strips a matching address prefix from the credentials. It then passes these to NtlmLoginManager
 * or UnixLoginManager, chosen by MxCMS.isWindows. The parsing and stripping steps write instance
 * fields that the login step reads, so they must run in that order.
 */
package com.hp.mx.security;

import com.hp.mx.utilities.MxCMS;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.security.Principal;

import javax.servlet.ServletException;

import org.apache.catalina.Container;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.connector.Request;
import org.apache.catalina.connector.Response;
import org.apache.catalina.realm.GenericPrincipal;
import org.apache.catalina.realm.RealmBase;
import org.apache.catalina.valves.ValveBase;

public final class MxOsAuthenticate extends RealmBase
{

    /**
     * The domain, user and password fields start empty and are refilled by each authenticate call.
     */
    public MxOsAuthenticate()
    {
        m_szDomainName = null;
        m_szUserName = null;
        m_szPassword = null;
        mxCms = new MxCMS();
        container = null;
        started = false;
    }

    public String getInfo()
    {
        return info;
    }

    /**
     * Returns the principal only when the chosen login manager returns non-null, and null on any
     * earlier rejection or failed login. Being synchronized keeps another thread from overwriting
     * this call's parsed domain, user and password before the login step reads them.
     */
    public synchronized Principal authenticate(String username, String credentials)
    {
        GenericPrincipal principal;
        try
        {
            // Reinterprets text that was decoded as ISO-8859-1 as UTF-8 bytes, so "Ã©" becomes
            // "é". If either charset were unavailable, the original strings would stay.
            username = new String(username.getBytes("ISO-8859-1"), "UTF-8");
            credentials = new String(credentials.getBytes("ISO-8859-1"), "UTF-8");
        }
        catch(UnsupportedEncodingException ex) { }
        if(!validateAndParseUsername(username))
            return null;
        InetAddress requestAddress = getRequestIPAddressFromPassword(credentials);
        // The principal carries the stripped password and no roles. It is built before login but
        // returned only on success.
        principal = new GenericPrincipal(this, username, m_szPassword, null);
        if(mxCms.isWindows())
        {
            com.hp.mx.security.NtlmLoginManager windowsLoginManager = new NtlmLoginManager();
            if(windowsLoginManager.loginUser(m_szDomainName, m_szUserName, m_szPassword, requestAddress) != null)
                return principal;
        } else
        {
            com.hp.mx.security.UnixLoginManager unixLoginManager = new UnixLoginManager();
            // Unix login receives no domain, so any domain given in the user name is dropped on
            // this path.
            if(unixLoginManager.loginUser(null, m_szUserName, m_szPassword, requestAddress) != null)
                return principal;
        }
        return null;
    }

    protected String getName()
    {
        return "MxOsAuthenticate";
    }

    /**
     * No per-user store is kept, so lookups by name give null.
     */
    protected String getPassword(String username)
    {
        return null;
    }

    protected Principal getPrincipal(String username)
    {
        return null;
    }

    // Credentials may carry the request address as "address;password"; the address returned is that of the
    // request itself (0.0.0.0 outside a request), and only a prefix naming it is taken off the password
    protected InetAddress getRequestIPAddressFromPassword(String szCombinedIpAndPassword)
    {
        InetAddress requestAddress = null;
        String szIpAddressAndPassword[] = null;
        String szIpAddress = (String)ourRequestAddress.get();
        if(szIpAddress == null)
            szIpAddress = "0.0.0.0";
        szIpAddressAndPassword = szCombinedIpAndPassword.split(";", 2);
        if(szIpAddressAndPassword.length != 2 || !szIpAddressAndPassword[0].equals(szIpAddress))
        {
            m_szPassword = szCombinedIpAndPassword;
        } else
        {
            m_szPassword = szIpAddressAndPassword[1];
        }
        try
        {
            requestAddress = InetAddress.getByName(szIpAddress);
        }
        catch(Exception uhEx)
        {
            System.out.println("Error: MxOsAuthenticate - Unable to get Remote Address ");
            try
            {
                requestAddress = InetAddress.getByName("0.0.0.0");
            }
            catch(Exception e) { }
        }
        return requestAddress;
    }

    protected boolean validateAndParseUsername(String username)
    {
        // Clearing these first stops a bare name from inheriting the previous call's domain.
        m_szDomainName = null;
        m_szUserName = null;
        boolean retval = true;
        String domainAndUser[] = null;
        if(username.matches("[^/\\\\]+[\\\\]{1}[^\\\\]+"))
        {
            domainAndUser = username.split("\\\\", 2);
            m_szDomainName = domainAndUser[0];
            m_szUserName = domainAndUser[1];
        } else
        if(username.matches("[^/\\\\]+[/]{1}[^/\\\\]+"))
        {
            domainAndUser = username.split("/", 2);
            m_szDomainName = domainAndUser[0];
            m_szUserName = domainAndUser[1];
        } else
        if(username.matches("[^/\\\\]+"))
            m_szUserName = username;
        else
            retval = false;
        return retval;
    }

    // The container's requests pass a valve that keeps each request's remote address for the realm
    public void setContainer(Container container)
    {
        super.setContainer(container);
        if(container != null)
            container.getPipeline().addValve(new ValveBase() {
                public void invoke(Request request, Response response)
                    throws IOException, ServletException
                {
                    ourRequestAddress.set(request.getRemoteAddr());
                    try
                    {
                        getNext().invoke(request, response);
                    }
                    finally
                    {
                        // Removing the address in finally keeps a reused thread from reporting the
                        // prior request's address, even when a later valve throws.
                        ourRequestAddress.remove();
                    }
                }
            });
    }

    public synchronized void start()
        throws LifecycleException
    {
        super.start();
    }

    public synchronized void stop()
        throws LifecycleException
    {
        super.stop();
    }

    private String m_szDomainName;
    private String m_szUserName;
    private String m_szPassword;
    /**
     * Being static, every realm instance reads the address set by whichever valve ran on the
     * current thread.
     */
    private static final ThreadLocal ourRequestAddress = new ThreadLocal();
    private MxCMS mxCms;
    private Container container;
    protected final String info = "com.hp.mx.authenticate.MxOsAuthenticate/1.0";
    protected static final String name = "MxOsAuthenticate";
    private boolean started;
}
