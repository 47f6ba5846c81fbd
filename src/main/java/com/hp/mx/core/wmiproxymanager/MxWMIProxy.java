/*
 * Proxy objects come only from the two static methods, as the constructor is private: getProxyList
 * turns every row of wmiProxy into an object, and addProxy checks that list before inserting a row
 * for a new address. Each call borrows its own connection from the default DatabaseManager and
 * hands it back in finally, and SQL errors surface as MxObjectPersistenceException. A proxy's id
 * is the key of its GUID.
 */
package com.hp.mx.core.wmiproxymanager;

import com.hp.mx.core.objectmodel.MxGUID;
import com.hp.mx.core.objectmodel.MxIdentifiable;
import com.hp.mx.core.objectmodel.MxObjectPersistenceException;
import com.hp.mx.database.DatabaseManager;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * A WMI proxy: a Windows system that answers WBEM requests for the Windows systems behind it.
 * The proxies are kept in the table wmiProxy (ProxyId, Guid, IPAddress, Port).
 */
public class MxWMIProxy implements Serializable, MxIdentifiable
{
    static final long serialVersionUID = 1L;

    /** The WBEM port of a proxy unless another is given. */
    public static final int DEFAULT_PORT = 5989;

    private MxGUID myGUID;
    private String myIP;
    private int myPort;

    private MxWMIProxy()
    {
    }

    public int getClassID() { return 13; }

    public String getClassIndexId() { return "WMIProxyKeys"; }

    /**
     * addProxy writes this same key as ProxyId, so the id and the stored GUID agree.
     */
    public int getId() { return myGUID.getKey(); }

    public MxGUID getGUID() { return myGUID; }

    public String getWmiProxyIP() { return myIP; }

    public int getPort() { return myPort; }

    public static List getProxyList() throws MxObjectPersistenceException
    {
        List list = new ArrayList();
        Connection c = null;
        try {
            c = DatabaseManager.getDefaultDatabase().getConnection("MxWMIProxy.getProxyList");
            // RTRIM strips trailing blanks from the GUID and address before they reach MxGUID and
            // the address comparison in addProxy; rows come back in ProxyId order.
            ResultSet rs = c.createStatement().executeQuery(
                "select RTRIM(Guid), RTRIM(IPAddress), Port from wmiProxy order by ProxyId");
            while (rs.next()) {
                MxWMIProxy p = new MxWMIProxy();
                p.myGUID = new MxGUID(rs.getString(1));
                p.myIP = rs.getString(2);
                p.myPort = rs.getInt(3);
                list.add(p);
            }
        }
        catch (SQLException e) {
            throw new MxObjectPersistenceException("The WMI proxies could not be read.", "WMI_PROXY_PERSISTENCE_MESSAGE", e);
        }
        finally {
            // releaseConnection ignores null, so this also runs when getConnection itself failed.
            try { DatabaseManager.getDefaultDatabase().releaseConnection(c); } catch (SQLException e) {}
        }
        return list;
    }

    /**
     * Stores a new proxy unless one with the address exists.
     * @return the proxy of the address
     */
    public static MxWMIProxy addProxy(String ip, int port) throws MxObjectPersistenceException
    {
        // Only the address is compared, exactly and case-sensitively, so a known address with
        // another port returns the stored proxy with its stored port and writes nothing.
        List proxies = getProxyList();
        for (int i = 0; i < proxies.size(); i++) {
            if (((MxWMIProxy) proxies.get(i)).myIP.equals(ip)) {
                return (MxWMIProxy) proxies.get(i);
            }
        }
        MxWMIProxy p = new MxWMIProxy();
        // The GUID is made first because its key supplies the ProxyId bound below.
        p.myGUID = MxGUID.getNewInstance(p);
        p.myIP = ip;
        p.myPort = port;
        Connection c = null;
        try {
            c = DatabaseManager.getDefaultDatabase().getConnection("MxWMIProxy.addProxy");
            PreparedStatement s = c.prepareStatement("insert into wmiProxy (ProxyId, Guid, IPAddress, Port) values (?,?,?,?)");
            s.setInt(1, p.getId());
            s.setString(2, p.myGUID.toString());
            s.setString(3, ip);
            s.setInt(4, port);
            s.executeUpdate();
        }
        catch (SQLException e) {
            throw new MxObjectPersistenceException("The WMI proxy could not be stored.", "WMI_PROXY_PERSISTENCE_MESSAGE", e);
        }
        finally {
            try { DatabaseManager.getDefaultDatabase().releaseConnection(c); } catch (SQLException e) {}
        }
        return p;
    }
}
