/*
 * A lazily built singleton that reads every row of the users table into a map at first use and
 * inserts the default full-rights user when no row has that name. After that, lookups and listings
 * are served from the map alone. add inserts the row first and caches the user only after the
 * insert succeeds, so a failed insert leaves the map unchanged. The public instance methods
 * synchronize on the manager, and each method that opens a connection releases it in a finally
 * block.
 */
package com.hp.mx.core.subjects.usermanager;

import com.hp.mx.core.objectmodel.MxDuplicateObjectException;
import com.hp.mx.core.objectmodel.MxGUID;
import com.hp.mx.core.objectmodel.MxInvalidObjectNameException;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.objectmodel.MxObjectName;
import com.hp.mx.core.objectmodel.MxObjectPersistenceException;
import com.hp.mx.database.DatabaseManager;
import com.hp.mx.utilities.debug.MxTracer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Keeps the users, cached from the users table (UserName, GUID, FullRights, Privileges, IPRanges,
 * Locale, CreatedBy, CreatedTime, ModifiedBy, ModifiedTime). The full-rights user that the
 * population and the server's own work run as is created when it is missing.
 */
public class MxUserManager
{
    private static final String TRACER_NAME = "MxUserManager";
    private static final MxTracer DEBUG = new MxTracer(TRACER_NAME);

    /** The hidden user with every right, used by the server itself. */
    public static final String DEFAULT_FULL_RIGHTS_USER_NAME = "mxadmin";

    /**
     * This is assigned only when the constructor returns, so a failed first load leaves it null
     * and the next getDefaultManager call tries again.
     */
    private static MxUserManager ourUserManager = null;

    /** Users by lower-cased name. */
    private Map myUsers = new LinkedHashMap();

    private MxUserManager() throws MxObjectPersistenceException
    {
        Connection con = null;
        try {
            con = DatabaseManager.getDefaultDatabase().getConnection("MxUserManager()");
            Statement stmt = con.createStatement();
            // RTRIM drops trailing blanks from the character columns before their values reach the
            // user's setters.
            ResultSet rs = stmt.executeQuery("select RTRIM(UserName), RTRIM(GUID), FullRights, Privileges, "
                + "RTRIM(IPRanges), RTRIM(Locale), RTRIM(CreatedBy), CreatedTime, RTRIM(ModifiedBy), ModifiedTime from users");
            while (rs.next()) {
                MxUser user = new MxUser(new MxUserName(rs.getString(1)));
                user.setGUID(new MxGUID(rs.getString(2)));
                // Any nonzero stored value counts as full rights; add itself writes only 1 or 0.
                user.setFullRights(rs.getInt(3) != 0);
                user.setPrivileges(rs.getInt(4));
                user.setIPRanges(rs.getString(5));
                String locale = rs.getString(6);
                if (locale != null && locale.length() > 0) {
                    // The locale string is split the way Locale.toString joins it: "en_US" gives
                    // language en and country US, and "fr" gives the language alone. Any third
                    // part is dropped. A null or empty column keeps MxUser's default locale.
                    String[] parts = locale.split("_");
                    user.setLocale(parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]));
                }
                user.setCreatedBy(rs.getString(7));
                user.setCreatedTime(rs.getLong(8));
                user.setModifiedBy(rs.getString(9));
                user.setModifiedTime(rs.getLong(10));
                // Because of the lower-cased key, stored rows whose names differ only in case
                // overwrite each other, and the later row wins. The LinkedHashMap keeps the rows
                // in the order they were read.
                myUsers.put(key(user.getName()), user);
            }
            rs.close();
            stmt.close();
            // add both inserts the row and caches the user, so the next load finds it in the
            // table.
            if (!myUsers.containsKey(DEFAULT_FULL_RIGHTS_USER_NAME.toLowerCase())) {
                MxUser admin = new MxUser(new MxUserName(DEFAULT_FULL_RIGHTS_USER_NAME));
                admin.setFullRights(true);
                add(admin);
            }
        }
        catch (SQLException e) {
            throw persistenceException("The users could not be read", e);
        }
        catch (MxInvalidObjectNameException e) {
            throw persistenceException("A stored user name is invalid", e);
        }
        catch (MxDuplicateObjectException e) {
            throw persistenceException("The full-rights user could not be added", e);
        }
        finally {
            // This runs after success and after every wrapped exception.
            release(con);
        }
    }

    /**
     * The method is static synchronized so that concurrent first callers build only one manager.
     */
    public static synchronized MxUserManager getDefaultManager() throws MxObjectPersistenceException
    {
        if (null == ourUserManager) {
            ourUserManager = new MxUserManager();
        }
        return ourUserManager;
    }

    /**
     * The key is the lower-cased string form of the name, for example "Domain\\Admin" becomes
     * "domain\\admin", which makes every map lookup case-insensitive.
     */
    private static String key(MxObjectName name)
    {
        return String.valueOf(name).toLowerCase();
    }

    /**
     * Stores a new user.
     *
     * @throws MxDuplicateObjectException when a user of that name exists
     */
    public synchronized void add(MxUser user) throws MxDuplicateObjectException, MxObjectPersistenceException
    {
        // Duplicates are checked case-insensitively, before any database work is done.
        if (myUsers.containsKey(key(user.getName()))) {
            throw new MxDuplicateObjectException();
        }
        // A GUID is generated only when the user has none, so users that already carry one keep
        // it.
        if (user.getGUID() == null) {
            user.setGUID(MxGUID.getNewInstance(user));
        }
        Connection con = null;
        try {
            con = DatabaseManager.getDefaultDatabase().getConnection("MxUserManager.add()");
            // The column order matches the constructor's select, so a stored user reads back field
            // for field.
            PreparedStatement ps = con.prepareStatement("insert into users (UserName, GUID, FullRights, Privileges, "
                + "IPRanges, Locale, CreatedBy, CreatedTime, ModifiedBy, ModifiedTime) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
            ps.setString(1, user.getNameString());
            ps.setString(2, user.getGUID().toString());
            ps.setInt(3, user.isFullRights() ? 1 : 0);
            ps.setInt(4, user.getPrivileges());
            ps.setString(5, user.getIPRanges());
            // A null locale is stored as an empty string, which the constructor reads back as the
            // default locale.
            ps.setString(6, user.getLocale() == null ? "" : user.getLocale().toString());
            ps.setString(7, user.getCreatedBy());
            ps.setLong(8, user.getCreatedTime());
            ps.setString(9, user.getModifiedBy());
            ps.setLong(10, user.getModifiedTime());
            ps.executeUpdate();
            ps.close();
        }
        catch (SQLException e) {
            // Nothing has been cached yet at this point, so the map still matches the table.
            throw persistenceException("The user " + user.getNameString() + " could not be stored", e);
        }
        finally {
            release(con);
        }
        // The user object is cached as given, so later changes to it are visible to every reader
        // of this manager.
        myUsers.put(key(user.getName()), user);
        DEBUG.log("Added user " + user.getNameString());
    }

    /**
     * Returns the user with that object ID (name or GUID).
     *
     * @throws MxUndefinedUserException when there is none
     */
    public synchronized MxUser read(MxObjectID userID) throws MxUndefinedUserException
    {
        // When the ID carries a name, the name lookup wins and the GUID is not consulted.
        if (userID.getObjectName() != null) {
            return (MxUser) readObject(userID.getObjectName());
        }
        Iterator iter = myUsers.values().iterator();
        while (iter.hasNext()) {
            MxUser user = (MxUser) iter.next();
            // With no name, each cached user's GUID is compared in turn, a linear scan over all
            // users.
            if (user.getGUID().equals(userID.getGUID())) {
                return user;
            }
        }
        throw new MxUndefinedUserException(userID.logString());
    }

    /**
     * Returns the user of that name.
     *
     * @throws MxUndefinedUserException when there is none
     */
    public synchronized Object readObject(MxObjectName userName) throws MxUndefinedUserException
    {
        MxUser user = (MxUser) myUsers.get(key(userName));
        if (user == null) {
            throw new MxUndefinedUserException(String.valueOf(userName));
        }
        return user;
    }

    /** All users. */
    public synchronized List listObjects()
    {
        // The list is a new ArrayList, so callers cannot change the map through it, but it holds
        // the same user objects.
        return new ArrayList(myUsers.values());
    }

    private static MxObjectPersistenceException persistenceException(String message, Exception e)
    {
        DEBUG.exception(e);
        // The cause's message is appended after a colon, and the cause is kept for the stack
        // trace.
        return new MxObjectPersistenceException(message + ": " + e.getMessage(), "USER_PERSISTENCE_MESSAGE", e);
    }

    private static void release(Connection con)
    {
        // A failure to release is ignored so that it neither masks the exception being thrown nor
        // turns a success into a failure.
        try {
            DatabaseManager.getDefaultDatabase().releaseConnection(con);
        } catch (SQLException e) {
        }
    }
}
