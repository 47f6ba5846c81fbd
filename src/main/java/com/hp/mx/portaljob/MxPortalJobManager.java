/*
 * Keeps a table of job data keyed by job id in one serialized Hashtable file under the configured
 * base directory, and uses it to check whether a request may reach a job's main URL. Every read or
 * write follows the same cycle: take the static lock, create a marker file as a semaphore, load
 * the table, change it, store it back, then delete the marker. portalInit resets the file to an
 * empty table while no instance exists. getInstance makes sure the constructor has cleared a stale
 * marker. The isAuthorized overloads add a user check and URL building on top of compareUrls.
 */
package com.hp.mx.portaljob;

import com.hp.mx.core.subjects.usermanager.MxUserName;
import com.hp.mx.portal.ui.MxBean;
import com.hp.mx.utilities.MxPathProperty;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

public class MxPortalJobManager
{

    /**
     * Resolved once in the static block below; both the data file and the marker file live
     * directly in this directory.
     */
    protected static File FILE_BASE = null;
    protected static String NAME_JOB_DATA = "job-data";
    protected static String NAME_JOB_SYNC = "job-data-sync";
    /**
     * In-process lock for the singleton and all file access; it only covers callers sharing this
     * class's static state, so the marker file coordinates any others using the same directory.
     */
    private static Object m_synchro = new Object();
    private static MxPortalJobManager m_singleton = null;

    static
    {
        FILE_BASE = MxPathProperty.getExpandedPath("MX_BASE_ETC_DIR");

    }

    /**
     * Deleting the marker here means the first instance does not start out blocked by one left
     * behind.
     */
    private MxPortalJobManager()
    {
        releaseSemaphore();
    }

    public static MxPortalJobManager getInstance()
    {
        synchronized(m_synchro)
        {
            if(m_singleton == null)
                m_singleton = new MxPortalJobManager();
        }
        return m_singleton;
    }

    /**
     * Filled lazily by classForName and handed to the exception logger as the source class.
     */
    static Class portalJobManagerClass;


    /**
     * Acts only while no instance exists: it deletes any old data file, builds the instance (which
     * also deletes the marker) and writes an empty table, so jobs stored earlier are dropped.
     */
    public static void portalInit()
    {
        synchronized(m_synchro)
        {
            if(m_singleton == null)
            {
                try
                {
                    File file = new File(FILE_BASE, NAME_JOB_DATA);
                    file.delete();
                }
                catch(Throwable e) { }
                m_singleton = new MxPortalJobManager();
                Hashtable hash = new Hashtable();
                storeToFile(hash);
            }
        }
    }

    /**
     * Polls createNewFile, which succeeds only while the marker is absent, up to 50 times with 200
     * ms between tries, about 10 seconds in all; after the last failed try it returns without
     * holding the marker.
     */
    protected static void getSemaphore()
    {
        int MS_TOTAL = 10000;
        int MS_DELAY = 200;
        synchronized(m_synchro)
        {
            File file = new File(FILE_BASE, NAME_JOB_SYNC);
            file.deleteOnExit();
            boolean bSuccess = false;
            for(int i = 0; i < 50; i++)
            {
                try
                {
                    bSuccess = file.createNewFile();
                }
                catch(Throwable e) { }
                if(bSuccess)
                    break;
                try
                {
                    Thread.sleep(200L);
                }
                catch(Throwable t) { }
            }
        }
    }

    /**
     * Removing the marker lets the next getSemaphore poll succeed; a failed delete is ignored.
     */
    protected static void releaseSemaphore()
    {
        synchronized(m_synchro)
        {
            try
            {
                File file = new File(FILE_BASE, NAME_JOB_SYNC);
                file.delete();
            }
            catch(Throwable t) { }
        }
    }

    /**
     * Overwrites the data file with the whole serialized table; errors are logged, and both
     * streams are closed in finally either way.
     */
    protected static void storeToFile(Hashtable hash)
    {
        FileOutputStream writer = null;
        ObjectOutputStream oos = null;
        synchronized(m_synchro)
        {
            try
            {
                File file = new File(FILE_BASE, NAME_JOB_DATA);
                file.deleteOnExit();
                writer = new FileOutputStream(file);
                oos = new ObjectOutputStream(writer);
                oos.writeObject(hash);
            }
            catch(Throwable e)
            {
                MxBean.printExceptionInfo(e, portalJobManagerClass != null ? portalJobManagerClass : (portalJobManagerClass = classForName("com.hp.mx.portaljob.MxPortalJobManager")));
            }
            finally
            {
                try
                {
                    if(oos != null)
                        oos.close();
                    if(writer != null)
                        writer.close();
                }
                catch(Throwable t) { }
            }
        }
    }

    /**
     * Starts from a new empty table, so a missing, unreadable or incompatible file makes the
     * caller see no jobs instead of an exception.
     */
    protected static Hashtable loadFromFile()
    {
        Hashtable hash = new Hashtable();
        FileInputStream reader = null;
        ObjectInputStream ois = null;
        synchronized(m_synchro)
        {
            try
            {
                reader = new FileInputStream(new File(FILE_BASE, NAME_JOB_DATA));
                ois = new ObjectInputStream(reader);
                hash = (Hashtable)ois.readObject();
            }
            catch(InvalidClassException ex)
            {
                System.out.println("MxPortalJobManager : a webapp has incompatible class files");
            }
            catch(Throwable e)
            {
                MxBean.printExceptionInfo(e, portalJobManagerClass != null ? portalJobManagerClass : (portalJobManagerClass = classForName("com.hp.mx.portaljob.MxPortalJobManager")));
            }
            finally
            {
                try
                {
                    if(ois != null)
                        ois.close();
                    if(reader != null)
                        reader.close();
                }
                catch(Throwable t) { }
            }
        }
        return hash;
    }

    /**
     * Drops each entry whose data reports itself expired; values are cast to MxPortalJobData and
     * keys to String, so the table must hold only those types.
     */
    protected static void cleanUpHashtable(Hashtable hash)
    {
        for(Enumeration e = hash.keys(); e.hasMoreElements();)
        {
            String jobid = (String)e.nextElement();
            MxPortalJobData data = (MxPortalJobData)hash.get(jobid);
            if(data.isExpired())
                hash.remove(jobid);
        }

    }

    /**
     * Expired jobs are purged before adding, and an existing entry for jobid is replaced;
     * Hashtable rejects null keys and values, so both arguments must be non-null.
     */
    public static void putJobData(String jobid, MxPortalJobData data)
    {
        synchronized(m_synchro)
        {
            getSemaphore();
            Hashtable hash = loadFromFile();
            cleanUpHashtable(hash);
            hash.put(jobid, data);
            storeToFile(hash);
            releaseSemaphore();
        }
    }

    /**
     * A hit is touched and the table written back, so reading a job also records the access; a
     * null jobid returns null without opening the files.
     */
    public static MxPortalJobData getJobData(String jobid)
    {
        getInstance();
        MxPortalJobData data = null;
        if(jobid != null)
        {
            synchronized(m_synchro)
            {
                getSemaphore();
                Hashtable hash = loadFromFile();
                data = (MxPortalJobData)hash.get(jobid);
                if(data != null)
                    data.touch();
                storeToFile(hash);
                releaseSemaphore();
            }
        }
        return data;
    }

    /**
     * True only when the job exists and its main URL matches szUrl under compareUrls.
     */
    public static boolean isAuthorized(String jobid, String szUrl)
    {
        boolean bAuth = false;
        MxPortalJobData data = getJobData(jobid);
        if(data != null)
            bAuth = compareUrls(data.getUrlMain(), szUrl);
        return bAuth;
    }

    public static boolean isAuthorized(String jobid, HttpServletRequest request)
    {
        String szUrl = "" + request.getRequestURL();
        if(request.getQueryString() != null)
            szUrl = szUrl + "?" + request.getQueryString();
        return isAuthorized(jobid, szUrl);
    }

    /**
     * If the container reports an authenticated user, szUser must be given and name that same
     * user, and a parse error refuses too; with no remote user only the URL decides.
     */
    public static boolean isAuthorized(String jobid, String szUser, HttpServletRequest request)
    {
        String szRemoteUser = request.getRemoteUser();
        if(szRemoteUser != null)
            if(szUser == null)
                return false;
            else
                try
                {
                    MxUserName userName = new MxUserName(szUser);
                    if(!userName.equals(szRemoteUser))
                        return false;
                }
                catch(Exception e)
                {
                    MxBean.printExceptionInfo(e, portalJobManagerClass != null ? portalJobManagerClass : (portalJobManagerClass = classForName("com.hp.mx.portaljob.MxPortalJobManager")));
                    return false;
                }
        return isAuthorized(jobid, request);
    }

    public static boolean compareUrls(String szUrlA, String szUrlB)
    {
        if(szUrlA == null || szUrlB == null)
        {
            return false;
        } else
        {
            if(szUrlA.equals(szUrlB))
                return true;
            URL urlA = null;
            try
            {
                urlA = new URL(szUrlA);
            }
            catch(Throwable t) { }
            URL urlB = null;
            try
            {
                urlB = new URL(szUrlB);
            }
            catch(Throwable t) { }
            // When only one side is an absolute URL, compare its file part with the other side
            if(urlA != null && urlB == null)
            {
                szUrlA = urlA.getFile();
                if(szUrlA.equals(szUrlB))
                    return true;
            }
            if(urlA == null && urlB != null)
            {
                szUrlB = urlB.getFile();
                if(szUrlA.equals(szUrlB))
                    return true;
            }
            return false;
        }
    }

    /**
     * Rethrows ClassNotFoundException as NoClassDefFoundError with the original as cause, so
     * callers need no try block.
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
        }
    }
}
