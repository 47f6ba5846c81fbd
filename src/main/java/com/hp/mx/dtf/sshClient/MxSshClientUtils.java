package com.hp.mx.dtf.sshClient;

import com.hp.mx.core.objectmodel.MxInvalidObjectNameException;
import com.hp.mx.utilities.MxCMS;
import com.hp.mx.utilities.MxFile;
import com.hp.mx.utilities.MxFileSecurity;
import com.hp.mx.utilities.MxGetHostName;
import com.hp.mx.utilities.MxPassword;
import com.hp.mx.utilities.MxPathProperty;
import com.hp.mx.utilities.MxServerProperty;
import com.hp.mx.utilities.MxUndefinedPropertyException;
import com.hp.mx.utilities.authenticate.MxKey_t;
import com.hp.mx.utilities.debug.MxTracer;
import com.sshtools.j2ssh.SftpClient;
import com.sshtools.j2ssh.SshClient;
import com.sshtools.j2ssh.authentication.AuthenticationProtocolState;
import com.sshtools.j2ssh.authentication.PasswordAuthenticationClient;
import com.sshtools.j2ssh.authentication.PublicKeyAuthenticationClient;
import com.sshtools.j2ssh.connection.ChannelState;
import com.sshtools.j2ssh.io.IOStreamConnector;
import com.sshtools.j2ssh.io.IOStreamConnectorState;
import com.sshtools.j2ssh.io.UnsignedInteger32;
import com.sshtools.j2ssh.session.SessionChannelClient;
import com.sshtools.j2ssh.sftp.FileAttributes;
import com.sshtools.j2ssh.sftp.SftpFile;
import com.sshtools.j2ssh.sftp.SftpFileOutputStream;
import com.sshtools.j2ssh.sftp.SftpSubsystemClient;
import com.sshtools.j2ssh.transport.AlgorithmNotSupportedException;
import com.sshtools.j2ssh.transport.InvalidHostFileException;
import com.sshtools.j2ssh.transport.kex.KeyExchangeException;
import com.sshtools.j2ssh.transport.publickey.OpenSSHPublicKeyFormat;
import com.sshtools.j2ssh.transport.publickey.SshKeyPair;
import com.sshtools.j2ssh.transport.publickey.SshKeyPairFactory;
import com.sshtools.j2ssh.transport.publickey.SshPrivateKeyFile;
import com.sshtools.j2ssh.transport.publickey.SshPublicKeyFile;
import com.sshtools.j2ssh.transport.publickey.SshtoolsPrivateKeyFormat;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

/**
 * Utility class for MxSshClient operations.
 * Do not use/call methods in this class directly.
 * Use methods in MxSshClient class instead.
 */

public class MxSshClientUtils
    implements MxSshClient_t
{
    ///////////////////////////////////////////////////////////////////////////
    //
    //	Constructors and Class Initializer
    //
    ///////////////////////////////////////////////////////////////////////////
    
    private MxSshClientUtils()
    {
    }
    
    /**
     *  Initialize the class's static fields.
     *
     */
    static void init()
	{
	    // calling this method makes sure that the static initializer
	    // of this class has been run
	    return;
	}
    
    ///////////////////////////////////////////////////////////////////////////
    //
    //	Class Member Variables
    //
    ///////////////////////////////////////////////////////////////////////////
    
    /** Tracer **/
    private static final MxTracer DEBUG = new MxTracer(MxSshClientUtils.class);
    
    private static final int TIMEOUT;
    private static final int PORT;
    
    static
    {
        MxServerProperty props = new MxServerProperty();
        
        TIMEOUT = props.getIntProperty("MX_SSH_TIMEOUT");
        PORT = props.getIntProperty("MX_SSH_PORT");
        
        // setup a system property so that j2ssh knows where to find its known_hosts file
        System.setProperty("sshtools.home",
                           MxPathProperty.getExpandedPath("SSHTOOLS").getAbsolutePath());
        
        initLogs();
    }
    
    ///////////////////////////////////////////////////////////////////////////
    //
    //	Class Methods
    //
    ///////////////////////////////////////////////////////////////////////////
    
    public static boolean isSshEnabled (String nodeName)
    {
        final String METHOD_NAME = "isSshEnabled";
        DEBUG.enter (METHOD_NAME);
        
        boolean retVal = false;
        
        try
        {
            Socket sock = new Socket();
            sock.connect(new InetSocketAddress (nodeName, PORT), TIMEOUT);
            
            if (sock.isConnected())
            {
                retVal = true;
            }
            sock.close();
        }
        catch (UnknownHostException e)
        {
            DEBUG.log ("Error: Unknown host " + nodeName);
        }
        catch (IOException e)
        {
            DEBUG.log ("Unable to connect to connect to host " + nodeName);
        }
        
        DEBUG.exit (METHOD_NAME);
        return retVal;
    }
    
    static boolean isSshAuthenticated (String nodeName, String userName)
    {
        final String METHOD_NAME = "isSshAuthenticated";
        DEBUG.enter (METHOD_NAME);
        
        assert nodeName != null;
        
        boolean retVal = false;
        SshClient ssh = null;
        
        if (isSshEnabled (nodeName))
        {
            try
            {
                ssh = openSshConnection (nodeName, true);
                authenticateUser (userName, ssh);
                if (ssh.isAuthenticated())
                {
                    retVal = true;
                }
            }
            catch (Exception e)
            {
                retVal = false;
            }
            finally
            {
                if (null != ssh  &&  ssh.isConnected())
                {
                    ssh.disconnect();
                }
            }
        }
        
        DEBUG.exit (METHOD_NAME);
        return retVal;
    }

    static String getServerIdString (String nodeName)
    {
        final String METHOD_NAME = "getServerIdString";
        DEBUG.enter (METHOD_NAME);
        
        class ServerIdString
        {
            String idStr = "Unknown";
            String server;
            
            private ServerIdString ()
            {
                //Do nothing
            }
            ServerIdString (String nodeName)
            {
                //  the connection is made in a separate thread so that we can
                //  give up after TIMEOUT and interrupt a hanging session.
                
                server = MxGetHostName.getIP (nodeName);
                
                Thread myThread = new Thread (new Runnable ()
                {
                    //  What runs in the thread
                    public void run ()
                    {
                        try
                        {
                            SshClient c = openSshConnection (server, true);
                            
                            if (c.isConnected())
                            {
                                idStr = c.getServerId();
                                c.disconnect();
                            }
                        }
                        catch (MxSshFailedConnectionException e)
                        {
                            //  SSH connection to the host failed.
                            idStr = "Access Denied -- host key may have changed";
                        }
                    }
                });
                
                myThread.start();
                
                try
                {
                    //  wait at most TIMEOUT for the thread, then interrupt it
                    myThread.join (TIMEOUT);
                    
                    if (myThread.isAlive())
                    {
                        myThread.interrupt();
                    }
                }
                catch (InterruptedException e)
                {
                    DEBUG.log ("SSH Discovery timeout -- thread may be hung");
                }
            }
            
            public String toString ()
            {
                return idStr;
            }
        }

        ServerIdString s = new ServerIdString (nodeName);
        String retVal = s.toString();
        
        DEBUG.exit (METHOD_NAME);
        return retVal;
    }

    static synchronized SshClient openSshConnection (String nodeHostname, boolean addUnknownHosts)
        throws MxSshFailedConnectionException
    {
        final String METHOD_NAME = "openSshConnection(String, boolean)";
        DEBUG.enter (METHOD_NAME);
        
        assert nodeHostname != null;
        
        SshClient ssh = null;
        
        DEBUG.log ("Creating ssh connection...");
        try
        {
            ssh = new SshClient();
            if (addUnknownHosts)
            {
                ssh.connect (nodeHostname, PORT, MxSshKnownHostsKeyVerification.getInstance(addUnknownHosts));
            }
            else
            {
                ssh.connect (nodeHostname, PORT, new MxSshKnownHostsKeyVerificationNoAdd ());
            }
            DEBUG.log ("Connection created.");
        }
        catch (InvalidHostFileException e)
        {
            DEBUG.log ("Connection FAILED due to an InvalidHostFileException.");
            DEBUG.exception (e);
            DEBUG.exit (METHOD_NAME);
            throw new MxSshFailedConnectionException (nodeHostname);
        }
        catch (KeyExchangeException e)
        {
            DEBUG.log ("Connection FAILED due to a KeyExchangeException.");
            DEBUG.exception (e);
            DEBUG.exit (METHOD_NAME);
            throw new MxSshFailedConnectionException (nodeHostname);
        }
        catch (NullPointerException e)
        {
            /*
             *  go ahead and ignore and let the caller sort out
             *  the returned client.
             */
            DEBUG.log ("Ignoring NullPointerException");
        }
        catch (RuntimeException e)
        {
            DEBUG.log ("Connection FAILED due to a RuntimeException.");
            DEBUG.exception (e);
            DEBUG.exit (METHOD_NAME);
            throw new MxSshFailedConnectionException (nodeHostname);
        }
        catch (Exception e)
        {
            DEBUG.log ("Connection FAILED due to an Exception.");
            DEBUG.exception (e);
            DEBUG.exit (METHOD_NAME);
            throw new MxSshFailedConnectionException (nodeHostname);
        }
        
        DEBUG.exit (METHOD_NAME);
        return (ssh);
    }
    
    static int authenticateUser (String runAsUser, SshClient sshClient)
    {
        final String METHOD_NAME = "authenticateUser()";
        DEBUG.enter (METHOD_NAME);
        
        DEBUG.log ("Authenticating");
        int result = 0;
        
        // read the file...
        MxKey_t prvKey = MxKey_t.SSH_PRIVATE_KEY;
        File keyFile = new File(prvKey.getFilename());
        
        try
        {
            // if the input file is ready to go...
            if (null != keyFile)
            {
                DEBUG.log ("Reading private key from " + keyFile + "...");
                PublicKeyAuthenticationClient pk = new PublicKeyAuthenticationClient();
                
                pk.setUsername(runAsUser);
                SshPrivateKeyFile file = SshPrivateKeyFile.parse(keyFile);
                DEBUG.log ("Private key read.");
                
                DEBUG.log ("Reading private key password...");
                MxPassword passwd = new MxPassword();
                String sshKeyPasswd = null;
                try
                {
                    sshKeyPasswd = passwd.getProperty("MxSshKeyPassword");
                }
                catch (MxUndefinedPropertyException e)
                {
                    // no key password configured, the private key is unencrypted
                }
                DEBUG.log ("Password read.");
                
                DEBUG.log ("Trying to authenticate with private key...");
                pk.setKey (file.toPrivateKey(sshKeyPasswd));
                result = sshClient.authenticate (pk);
            }
            else
            {
                DEBUG.log ("Oops.  No private key file.");
                result = AuthenticationProtocolState.FAILED;
            }
        }
        catch (Exception e)
        {
            DEBUG.exception (e);
            result = AuthenticationProtocolState.FAILED;
        }
		
        if (AuthenticationProtocolState.COMPLETE == result)
        {
            DEBUG.log ("done.");
        }
        else
        {
            DEBUG.log ("FAILED(" + printAuthenticationProtocolState (result) + ")");
        }
        
        DEBUG.exit (METHOD_NAME);
        return result;
    }

    static boolean copyFile (String source, String destination, int mode, SshClient sshClient)
    {
        final String METHOD_NAME = "copyFile(String, String, int, SshClient)";
        boolean success = false;
        
        DEBUG.enter (METHOD_NAME);

        DEBUG.log ("Attempting to copy " + source + " to " + destination + "...");
			
        try
        {
            // can we read and is it a file?
            File inFile = new File (source);
            
            if (inFile.canRead() && inFile.isFile())
            {
                SftpClient sftp = sshClient.openSftpClient();
                sftp.put(source, destination);
                sftp.chmod(mode, destination);
                success = true;
                sftp.quit();
            }
            else
            {
                DEBUG.log ("unable to access file");
                success = false;
            }

            if (success)
            {
                DEBUG.log ("done.");
            }
            else
            {
                DEBUG.log ("FAILED.");
            }
        }
        /*
         *  if any fail, they are exceptions
         */
        catch (Exception e)
        {
            DEBUG.exception (e);
            success = false;
        }
		
        DEBUG.exit (METHOD_NAME);
        return (success);
    }


    static boolean copyFileEx (String source, String destination, int mode, SftpClient sftp)
    {
        final String METHOD_NAME = "copyFileEx(String, String, int, SshClient)";
        boolean success = false;
        
        DEBUG.enter (METHOD_NAME);
        
        DEBUG.log ("Attempting to copy " + source + " to " + destination + "...");
        
        try
        {
            // can we read and is it a file?
            File inFile = new File (source);
            
            if (inFile.canRead() && inFile.isFile())
            {
                sftp.put(source, destination);
                sftp.chmod(mode, destination);
                success = true;
            }
            else
            {
                DEBUG.log ("unable to access file");
                success = false;
            }

            if (success)
            {
                DEBUG.log ("done.");
            }
            else
            {
                DEBUG.log ("FAILED.");
            }
        }
        /*
         *  if any fail, they are exceptions
         */
        catch (Exception e)
        {
            DEBUG.exception (e);
            success = false;
        }
		
        DEBUG.exit (METHOD_NAME);
        return (success);
    }
    
    /*
     *  Like copyFile, but copies the file as text, optionally stripping
     *  carriage returns, and creates the destination directory if needed.
     */
    static boolean copyTextFile (String source,
                                 String destDir,
                                 String destination,
                                 boolean stripCR,
                                 SftpSubsystemClient sftp)
    {
        
        final String METHOD_NAME = "copyTextFile(String, String)";
        boolean      success = false;
        
        DEBUG.enter (METHOD_NAME);
        
        DEBUG.log ("Attempting to copy " + source + " to " + destination + "...");
        
        try
        {
            // can we read and is it a file?
            File inFile = new File (source);
            
            if (inFile.canRead() && inFile.isFile())
            {
                SftpFile outFile;
                
                BufferedInputStream bin = null;
                BufferedWriter out = null;
                
                // Create the directory structure when it
                // doesn't already exist...
                try
                {
                    sftp.getAttributes(destDir);
                }
                catch (IOException ex)
                {
                    sftp.makeDirectory(destDir);
                }
                
                FileAttributes attrs = new FileAttributes ();
                attrs.setPermissions (new UnsignedInteger32 (0700));
                
                try 
                {
                    // write, create and truncate
                    outFile = sftp.openFile (destination, 26);
                }
                catch (IOException e)
                {
                    // write and create
                    outFile = sftp.openFile (destination, 10, attrs);
                }

                int EOF = -1;
                int CR = 0x0D;
                
                int bufferSize = 4096;
                int c;
                
                bin = new BufferedInputStream (new FileInputStream (inFile), bufferSize);
                out = new BufferedWriter (new OutputStreamWriter (new SftpFileOutputStream (outFile)));
                
                while ((c = bin.read()) != EOF)
                {
                    //  skip carriage returns when asked to
                    if (stripCR && c == CR)
                    {
                        continue;
                    }
                    out.write (c);
                }
                
                DEBUG.log ("Flushing out buffer");
                out.flush ();
                
                // Setup the permissions on the file...
                sftp.changePermissions (outFile, 0700);
                
                DEBUG.log ("Closing sftp file");
                sftp.closeFile (outFile);
                
                success = true;
            }
            else
            {
                DEBUG.log ("unable to access file");
                success = false;
            }
            
            if (success)
            {
                DEBUG.log ("done.");
            }
            else
            {
                DEBUG.log ("FAILED.");
            }
        }
        /*
         *  if any fail, they are exceptions
         */
        catch (Exception e)
        {
            DEBUG.exception (e);
            success = false;
        }
        
        DEBUG.exit (METHOD_NAME);
        return (success);
    }
    
    static void initLogs ()
    {
        final String METHOD_NAME = "initLogs()";
        DEBUG.enter (METHOD_NAME);
        
        MxServerProperty props = new MxServerProperty();
        
        try
        {
            String mxDebugTrace = props.getProperty("MX_DEBUG_TRACE");
            
            if (mxDebugTrace.equalsIgnoreCase("on"))
            {
                initLogs(true);
            }
            else
            {
                // default mode of logging: OFF
                initLogs(false);
            }
        }
        catch (MxUndefinedPropertyException e)
        {
            // default mode of logging: OFF
            initLogs(false);
        }
        
        DEBUG.exit (METHOD_NAME);
    }
    
    static void initLogs (boolean enableLogging)
    {
        final String METHOD_NAME = "initLogs(enableLogging)";
        DEBUG.enter (METHOD_NAME);
        
        // setup/create the logging output of the j2ssh (skd/ssh layer)
        try
        {
            if (enableLogging)
            {
                DEBUG.log ("Enable J2SSH logging");
                
                File logPath = MxPathProperty.getExpandedPath("DEBUG");
                
                DEBUG.log ("Setting J2SSH debug log file to sshtools.dbg in directory " + logPath);

                File sshToolsLogFile = new File(logPath, "sshtools.dbg");

                RollingFileAppender log =
                    new RollingFileAppender (new PatternLayout(), sshToolsLogFile.getAbsolutePath(), true);
                
                log.setMaxFileSize ("100KB");
                
                BasicConfigurator.configure (log);
            }
            else
            {
                DEBUG.log ("Disable J2SSH logging");
                
                // using level priority of off, will turn logging off
                BasicConfigurator.configure ();
            
                Logger log = Logger.getRootLogger();            
                log.setLevel (Level.OFF);
            }
        }
        catch (Exception e)
        {
            DEBUG.exception (e);
        }
        
        DEBUG.exit (METHOD_NAME);
    }

    public static void generateKeyFiles()
    {
        final String METHOD_NAME = "generateKeyFiles";
        DEBUG.enter(METHOD_NAME);
    
        try
        {
            int bits = 2048;
            String algorithm = "ssh-rsa";

            //Generate the key pair
            SshKeyPair pair = SshKeyPairFactory.newInstance(algorithm);

            DEBUG.log("Generating " + bits + " bit " + algorithm + " key pair");

            pair.generate(bits);

            // Get the users name
            String username = System.getProperty("user.name");
        
            // Create private/public key files object
            // Public keys are stored in the OpenSSH format
            MxKey_t mxPubKey = MxKey_t.SSH_PUBLIC_KEY;
            DEBUG.log("Generating public key file " + mxPubKey.getFilename());
        
            SshPublicKeyFile pub = SshPublicKeyFile.create(pair.getPublicKey(), new OpenSSHPublicKeyFormat(username));
        
            FileOutputStream out = new FileOutputStream(mxPubKey.getFilename());
            out.write(pub.getBytes());
            out.write("\n".getBytes());
            out.close();
        
            // Private keys are stored in the Sshtools native format
            MxKey_t mxPrvKey = MxKey_t.SSH_PRIVATE_KEY;
            DEBUG.log("Generating Private Key file " + mxPrvKey.getFilename());
            MxPassword passwd = new MxPassword();
            String configPasswd = null;

            // If the private key password is not set in the config file (i.e. MxSshKeyPassword) then
            // set the default encryption password to null.  This means that the concept of a password
            // will be hidden from those users that are not interested in using one.
        
            try
            {
                configPasswd = passwd.getProperty("MxSshKeyPassword");
            } 
            catch (MxUndefinedPropertyException e)
            {
                // Do nothing 
            }
        
            DEBUG.log("Using " + (configPasswd == null ? "no" : "the configured") + " encryption password");
        
        
            SshPrivateKeyFile prv = SshPrivateKeyFile.create(pair.getPrivateKey(), 
                                                             configPasswd, 
                                                             new SshtoolsPrivateKeyFormat(username, (bits + "-bit " + algorithm)));
        
            out = new FileOutputStream(mxPrvKey.getFilename());
            out.write(prv.getBytes());
            out.close();
        }
        catch(AlgorithmNotSupportedException e)
        {
            DEBUG.exception(e);
            assert false;
        }
        catch(FileNotFoundException e)
        {
            DEBUG.exception(e);
        }
        catch(IOException e)
        {
            DEBUG.exception(e);
        }

        DEBUG.exit(METHOD_NAME);
    }
    
    public static boolean existKeyFiles()
    {
        // get the ssh key files
        MxKey_t prvKey = MxKey_t.SSH_PRIVATE_KEY;
        MxKey_t pubKey = MxKey_t.SSH_PUBLIC_KEY;
        
        // setup file pointers to them
        File prvFile = new File(prvKey.getFilename());
        File pubFile = new File(pubKey.getFilename());
        
        // true only if both exist
        return (prvFile.exists() && pubFile.exists());
    }

    public static void deleteKeyFiles()
        throws SecurityException
    {
        final String METHOD_NAME =
            "deleteKeyFiles" + "()";
        DEBUG.enter(METHOD_NAME);

        // get the ssh key files
        MxKey_t prvKey = MxKey_t.SSH_PRIVATE_KEY;
        MxKey_t pubKey = MxKey_t.SSH_PUBLIC_KEY;
        
        // setup file pointers to them
        File pubKeyFile = new File(pubKey.getFilename());

        // if they exist, delete them...
        if (pubKeyFile.exists())
        {
            pubKeyFile.delete();
        }

        File prvKeyFile = new File(prvKey.getFilename());

        // if they exist, delete them...
        if (prvKeyFile.exists())
        {
            prvKeyFile.delete();
        }

        DEBUG.exit(METHOD_NAME);
    }
    
    static String printIOStreamConnectorState (IOStreamConnectorState s)
    {
        return printIOStreamConnectorState (s.getValue());
    }
    
    static String printIOStreamConnectorState (int i)
    {
        String retVal = null;
        
        switch (i)
        {
        case IOStreamConnectorState.BOF: retVal = "BOF";
            break;
        case IOStreamConnectorState.CONNECTED: retVal = "CONNECTED";
            break;
        case IOStreamConnectorState.EOF: retVal = "EOF";
            break;
        case IOStreamConnectorState.CLOSED: retVal = "CLOSED";
            break;
        default: retVal = "unknown";
            break;
        }
        
        return retVal;
    }
    
    static String printChannelState (ChannelState s)
    {
        return printChannelState (s.getValue());
    }
    
    static String printChannelState (int i)
    {
        String retVal = null;
        
        switch (i)
        {
        case ChannelState.CHANNEL_UNINITIALIZED: retVal = "CHANNEL_UNINITIALIZED";
            break;
        case ChannelState.CHANNEL_OPEN: retVal = "CHANNEL_OPEN";
            break;
        case ChannelState.CHANNEL_CLOSED: retVal = "CHANNEL_CLOSED";
            break;
        default: retVal = "unknown";
            break;
        }
        
        return retVal;
    }
    
    static String printAuthenticationProtocolState (int i)
    {
        String retVal = null;
        
        switch (i)
        {
        case AuthenticationProtocolState.READY: retVal = "READY";
            break;
        case AuthenticationProtocolState.FAILED: retVal = "FAILED";
            break;
        case AuthenticationProtocolState.PARTIAL: retVal = "PARTIAL";
            break;
        case AuthenticationProtocolState.COMPLETE: retVal = "COMPLETE";
            break;
        default: retVal = "unknown";
            break;
        }
        
        return retVal;
    }
    
    /**
     * Register the cms's ssh public key with the remote ssh server, without a password.
     * 
     * @param nodeName      String, hostname or IP address of the target monitoring node
     * @param userName      String, name of the user on the target monitoring node to be used for ssh authentication
     * @see #serverRegister(String, String, String)
     */
    public static boolean serverRegister (String nodeName, String userName)
        throws MxSshFailedConnectionException, IOException, MxInvalidObjectNameException
    {
        return serverRegister(nodeName, userName, null);
    }
    
    /**
     * Register the cms's ssh public key with the remote ssh server.
     * 
     * This function will do the following:
     * <ul>
     * <li>1. get the publickey from the appropriate cms location
     * <li>2. transfer the publickey into the remote user's .ssh directory
     * <li>3. back up the existing authorized_keys2 file and append the publickey to it,
     *        or create it from the publickey if it does not exist yet
     * </ul>
     * 
     * Without a password this only works when the node is the local host, in which case
     * the files are modified directly.
     *
     * @param nodeName String, hostname or IP address of the target monitoring node
     * @param userName String, name of the user on the target monitoring node to be used for ssh authentication
     * @param password String, for sshd authentication
     */
    static boolean serverRegister (String nodeName, String userName, String password)
    throws MxSshFailedConnectionException, IOException, MxInvalidObjectNameException
    {
        final String METHOD_NAME = "serverRegister";
        DEBUG.enter(METHOD_NAME);
    
        initLogs();
    
        String cmsPubKeyFileSpec  = MxKey_t.SSH_PUBLIC_KEY.getFilename();  // get the key file, then check it
        MxFile cmsPubKeyFile      = new MxFile(cmsPubKeyFileSpec);         // setup key file in its dir
        String cmsHostName        = MxGetHostName.getHostname();           // hostname from where CMS is running
        String rmtPubKeyFileName  =                                        // file name on remote server
            getKeyFilename(cmsHostName, cmsPubKeyFile.getName());
        String cmsAuthKeysFileName = "authorized_keys2";                   // local copy of the key list file
        String rmtAuthKeysFileName = "authorized_keys2";                   // remote key list file
        String rmtSshDirName      = ".ssh";                                // the .ssh directory on remote machine
        String rmtBackupFileName  = getBackupFilename("authorized_keys2"); // backup of remote version of file
    
        // check if the source key file has existance
        if (! cmsPubKeyFile.exists())
        {
            IOException e = new FileNotFoundException (cmsPubKeyFileSpec);
            DEBUG.exception(e);
            DEBUG.exit (METHOD_NAME);
            throw e;
        }

        DEBUG.log("Source      file is " + cmsPubKeyFileSpec);
        DEBUG.log("Destination file is " + rmtPubKeyFileName);
    
        if (password != null)
        {
            DEBUG.log("Password given so use pw authentication for ssh.");

            SshClient ssh = openSshConnection (nodeName, true);
        
            // authenticate with the given password
            PasswordAuthenticationClient pwd = new PasswordAuthenticationClient();
        
            pwd.setUsername(userName);
            pwd.setPassword(password);
        
            int result = ssh.authenticate(pwd);
        
            if (AuthenticationProtocolState.COMPLETE == result)
            {
                DEBUG.log ("Passed ssh client authentication.");
            }
            else
            {
                MxSshFailedConnectionException e = new MxSshFailedConnectionException (nodeName);
                DEBUG.exception(e);
                DEBUG.exit (METHOD_NAME);
                throw e;
            }

            SftpClient ftp = ssh.openSftpClient();
        
            //  build the full path of the remote .ssh directory
            String currentDir = ftp.pwd(); 
            String rmtSshDirSpec = currentDir + "/" + rmtSshDirName;
        
            DEBUG.log ("ssh directory is " + rmtSshDirSpec);
        
            /*
             *  get the directory list and compare .ssh in the actual directory. if .ssh doesn't exist,
             *  make it first.
             */
            List dirList = ftp.ls();
            boolean foundDir = false;
            SftpFile sFile = null;
        
            for (int i = 0; i < dirList.size(); i++)
            {
                sFile = (SftpFile) dirList.get(i);
            
                String lsFileName = sFile.getFilename();
            
                DEBUG.log(lsFileName);
            
                if (rmtSshDirName.equals(lsFileName))
                {
                    foundDir = true;
                    break;
                }
            }
        
            if (! foundDir)
            {
                DEBUG.log ("making the ssh directory.");

                ftp.mkdir(rmtSshDirSpec);
            }

            String osName = discoverOSName (nodeName, ssh);

            // Put the public key into the remote .ssh directory
            if (! osName.equals("WINNT"))
            {
                DEBUG.log ("Set the mode on the ssh directory.");
                ftp.chmod (0755, rmtSshDirSpec);
            }
            else
            {
                ftp.chmod (0755, rmtSshDirSpec);
            }
        
            DEBUG.log ("cd to " + rmtSshDirSpec);
            ftp.cd(rmtSshDirSpec);

            DEBUG.log ("rm : " + rmtPubKeyFileName);
            try
            {
              // remove if exists first!
              ftp.chmod (0644, rmtSshDirSpec + "/" + rmtPubKeyFileName);
              ftp.rm (rmtPubKeyFileName);
            }
            catch (Exception e)
            {
                // go ahead and ignore
            }
        
            // go ahead and dump the public key there
            DEBUG.log ("put : " + cmsPubKeyFileSpec + " to " + rmtPubKeyFileName);
            ftp.put (cmsPubKeyFileSpec, rmtPubKeyFileName);
        
            if (! osName.equals("WINNT"))
            {
                ftp.chmod(0644, rmtSshDirSpec + "/" + rmtPubKeyFileName);
            }
            else
            {
                ftp.chmod(0644, rmtSshDirSpec + "/" + rmtPubKeyFileName);
            }
        
            DEBUG.log ("ftp'd the public key file.");

            DEBUG.log ("Search for : " + rmtAuthKeysFileName);
        
            // look for an existing key list file in the .ssh directory
            List fileList = ftp.ls();
            boolean foundIt = false;
        
            for (int i = 0; i < fileList.size(); i++)
            {
                sFile = (SftpFile) fileList.get(i);
    
                String lsFileName = sFile.getFilename();
            
                DEBUG.log (lsFileName);
    
                if (rmtAuthKeysFileName.equals(lsFileName))
                {
                    foundIt = true;
                    break;
                }
            }
        
            if (foundIt)
            {
                DEBUG.log ("Found existing key list file.");
            
                // download the current file into a local work directory

                File cmsSshDirBase = MxPathProperty.getExpandedPath("SSHTMP");

                MxFile cmsSshDir = new MxFile(cmsSshDirBase, nodeName);
            
                String cmsSshDirName = cmsSshDir.getCanonicalPath();
            
                cmsSshDir.mkdirs();
               localSshFilePerm (cmsSshDir); // then set proper permissions on it so no one else can touch it
            
                ftp.lcd(cmsSshDirName);
            
                DEBUG.log ("created dir on server : " + cmsSshDirName);
            
                DEBUG.log ("get the authentication keys file.");

                // go ahead and get the file
                ftp.get(rmtAuthKeysFileName, cmsAuthKeysFileName);
            
                MxFile cmsAuthKeysFile = new MxFile (cmsSshDir, cmsAuthKeysFileName);

                localSshFilePerm (cmsAuthKeysFile);
            
                DEBUG.log ("remove backup file.");
            
                try
                {
                    ftp.chmod(0644, rmtSshDirSpec + "/" + rmtBackupFileName);
                    ftp.rm(rmtBackupFileName);
                }
                catch (Exception e)
                {
                    // go ahead and ignore
                }
        
                DEBUG.log ("put : " + rmtAuthKeysFileName + " to " + rmtBackupFileName);

                // upload the original file as the backup
                ftp.put(rmtAuthKeysFileName, rmtBackupFileName);
                ftp.chmod(0644, rmtSshDirSpec + "/" + rmtBackupFileName);

                DEBUG.log ("Remove the authenticated keys file from the agent.");
            
                try
                {
                    ftp.chmod(0644, rmtSshDirSpec + "/" + rmtAuthKeysFileName);
                    ftp.rm(rmtAuthKeysFileName);
                }
                catch (IOException e)
                {
                    /*
                     * have to throw this little something since
                     * at this point, the original authorized keys
                     * file was found.
                     */
                    throw e;
                }
            
                DEBUG.log ("append our key to the authenticated list."); 
            
                // append the publickey to that file (dupes can exist here)
                cmsAuthKeysFile.append(cmsPubKeyFile);

                // go ahead and put it into its final resting place

                DEBUG.log ("put : " + "authorized_keys2" + " to " + "authorized_keys2");

                ftp.put(rmtAuthKeysFileName, rmtAuthKeysFileName);
                ftp.chmod(0644, rmtSshDirSpec + "/" + rmtAuthKeysFileName);
            
                DEBUG.log ("Delete the temp dirctory.");

                cmsSshDir.delete();
                DEBUG.log ("Done moving tmp file to orig.");
            }
            else
            {
                DEBUG.log ("key list file does not exist yet.");
            
                // make the publickey the authorized_keys file, since it doesn't exist as of yet
                ftp.put(cmsPubKeyFileSpec, rmtAuthKeysFileName);
                ftp.chmod(0644, rmtSshDirSpec + "/" + rmtAuthKeysFileName);
            }
        
            ftp.quit();
        
            // Finally, close
            ssh.disconnect();
        }
        else if (cmsHostName.equals(nodeName))   // no password given but local, just modify files directly
        {
            DEBUG.log ("No Password given but agent is local, so setup ssh files.");

            String userHomeDir = System.getProperty("user.home");
            StringBuffer buf2 = new StringBuffer();
            buf2.append(userHomeDir);
            buf2.append("/");
            buf2.append(rmtSshDirName);

            String rmtSshDirNameSpec = buf2.toString();
        
            MxFile rmtPubKeyFile = new MxFile(rmtSshDirNameSpec, rmtPubKeyFileName);
        
            rmtPubKeyFile.getParentFile().mkdir();

            // don't trust the DEFAULT setting nor the UMASK
            localSshFilePerm(new MxFile(rmtPubKeyFile.getParentFile()));
            
            localSshFilePerm(rmtPubKeyFile);

            // copy the public key into the .ssh directory
            cmsPubKeyFile.copy(rmtPubKeyFile, true);
        
            MxFile rmtAuthKeysFile = new MxFile(rmtSshDirNameSpec, rmtAuthKeysFileName);
        
            if (rmtAuthKeysFile.exists())
            {
                MxFile rmtBackupFile = new MxFile(rmtSshDirNameSpec, rmtBackupFileName);

                localSshFilePerm(rmtBackupFile);
                localSshFilePerm(rmtAuthKeysFile);

                // back up the existing file, then append our key
                rmtAuthKeysFile.copy(rmtBackupFile, true);

                rmtAuthKeysFile.append(rmtPubKeyFile);
            }
            else
            {
                DEBUG.log ("Authorized keys file does not exist, no backup needed.");
            
                localSshFilePerm(rmtAuthKeysFile);
                rmtPubKeyFile.copy(rmtAuthKeysFile, true);
            }
        }
        else
        {
            // no password given and the node is remote
            assert false;
        }

        DEBUG.exit (METHOD_NAME);
        return true;
    }
    
    /**
     * return a key file name made of a ".", the cms hostname and the public key file name.  The hostname is
     * shortened so that the name plus ".bak" fits in 256 characters.
     * 
     * @param cmsHostName   String containing the current hostname
     * @param cmsPubKeyFileName   String containing the public key file name
     */
    static String getKeyFilename (String cmsHostName, String cmsPubKeyFileName)
    {
        StringBuffer buf1 = new StringBuffer();
     
        String keyFile = null;
        int overRun = cmsHostName.length() + cmsPubKeyFileName.length() + 
                      ".bak".length() + 1 - 256;
        
        if (overRun > 0)
        {
            //  rebuild hostname ensuring the overall length is less then or equal
            //  to 256.  Recall that we're prepending a "." in this method
            cmsHostName = cmsHostName.substring (0, cmsHostName.length() - overRun);
        }
        
        buf1.append(".");
        buf1.append(cmsHostName);
        buf1.append(cmsPubKeyFileName);
        
        keyFile = buf1.toString();
        
        return keyFile;
    }
    
    /**
     * getBackupFilename() this method's  job is to add ".bak" to an existing file so that we know there exists a backup copy
     * where the original file came from.  
     * 
     * @param origFilename String containing the original filename from which we're building this backup filename.
     * @see #getKeyFilename( String, String )
     */
    static String getBackupFilename (String origFilename)
    {
        return origFilename + ".bak";
    }
    
    private static void localSshFilePerm (MxFile file)
    {
        final String METHOD_NAME = "localWinChmodSSHPerm()";
        DEBUG.enter (METHOD_NAME);

        if (! MxCMS.isWindows())
        {
            file.setSecurityLevel (MxFileSecurity.SSH_FILE);
            
            return;
        }

        // setup run external
        File cacls = new File ("cacls");

        Vector cmd1  = new Vector();

        // build our command list for overall permissions
        cmd1.add (cacls.getName());
        cmd1.add (file.getAbsolutePath());
        cmd1.add ("/g");
        cmd1.add ("Administrators:F");
        cmd1.add ("Everyone:R");

        try
        {
            // we have to make it before we can touch it
            file.createNewFile();

            // runner start up and execution
            String[] cmd1Str = convertCmd (cmd1);
            
            DEBUG.log ("Executing : " + cmd1.toString());
            
            Runtime rt = Runtime.getRuntime();
            Process process1 = rt.exec(cmd1Str);
            
            DEBUG.log ("Send 'y'.");

            // answer the yes
            InputStream in1 = process1.getInputStream();
            in1.available();

            in1.close();

            PrintStream out1 = new PrintStream (process1.getOutputStream());

            out1.print ("y");
            out1.flush();
            out1.close();

            DEBUG.log ("Wait for process to complete.");
            
            process1.waitFor();      
            DEBUG.log ("Exit value = " + process1.exitValue());
            
            // just go ahead and check it...
            if (process1.exitValue() != 0)
            {
                DEBUG.exit (METHOD_NAME);
                return;
            }
        }
        catch (InterruptedException e)
        {
            DEBUG.exception(e);
        }
        catch (IOException e)
        {
            DEBUG.exception(e);
        }                          
        
        DEBUG.exit (METHOD_NAME);
        return;
    }

	
    private static String[] convertCmd (Vector cmd)
    {
        final String METHOD_NAME = "convertCmd()";
        DEBUG.enter (METHOD_NAME);
        
        int arraySize = cmd.size();
        String [] retArray = new String [arraySize];
        
        retArray = (String[])cmd.toArray (retArray);
        
        DEBUG.exit (METHOD_NAME);
        return retArray;
    }
    
    static String discoverOSName (String hostname, SshClient client)
    {
        final String METHOD_NAME = "discoverOSName()";
        DEBUG.enter (METHOD_NAME);

        SessionChannelClient session;
        ByteArrayOutputStream in;
        IOStreamConnector stdoutIOStreamConnector;
        String osName = "UNKNOWN";

        try
        {
            // first try the unix command, uname...
            session = client.openSessionChannel();
            in = new ByteArrayOutputStream();
            stdoutIOStreamConnector = new IOStreamConnector(session.getInputStream(), in);
            int retVal = executeSshCommand (session, "uname");

            DEBUG.log ("retVal = " + retVal);

            // wait until all of the command output has been read
            try 
            {
                stdoutIOStreamConnector.getState().waitForState (IOStreamConnectorState.CLOSED);
            }
            catch (InterruptedException e)
            {
                // Just skip the wait
            }

         	BufferedReader br = new BufferedReader(new StringReader(in.toString()));
         	String osString;

         	while ((osString = br.readLine()) != null)
         	{
         	    DEBUG.log ("Output from uname command: " + osString);

         	    if (osString.toLowerCase().matches(".*linux.*"))
         	    {
         	        osName = "LINUX";
         	        DEBUG.log ("Identified the OS as Linux");
         	        break;
         	    }
         	    else if (osString.toLowerCase().matches(".*hp-ux.*"))
	            {
         	        osName = "HPUX";
         	        DEBUG.log ("Identified the OS as HP-UX");
         	        break;
         	    }
         	}
         	
            if (session.isOpen())
            {
                session.close();
            }
            
            // if we found unix, stop here, otherwise try windows
            if ("UNKNOWN" == osName)
            {
                // now try the NT command, ver...
                
                session = client.openSessionChannel();
                in = new ByteArrayOutputStream();
                stdoutIOStreamConnector = new IOStreamConnector(session.getInputStream(), in);
                retVal = executeSshCommand (session, "cmd /c ver");

                DEBUG.log ("retVal = " + retVal);

                // wait until all of the command output has been read
                try 
                {
                    stdoutIOStreamConnector.getState().waitForState (IOStreamConnectorState.CLOSED);
                }
                catch (InterruptedException e)
                {
                    // Just skip the wait
                }

	         	br = new BufferedReader(new StringReader(in.toString()));
	            
             	while ((osString = br.readLine()) != null)
             	{
             	    DEBUG.log ("Output from ver command: " + osString);
             	    
             	    //  check for window and not windows because the actual message is 
             	    //  Microsoft(R) Windows(R) 2000 [Version 5.00.2195] 
                    if (osString.toLowerCase().matches(".*window.*"))
                    {
                        osName = "WINNT";
                        DEBUG.log ("Identified the OS as Windows");
                        break;
                    }
             	}
             	
             	DEBUG.log ("Done reading command output");
             	if (session.isOpen())
             	{
             	    session.close();
             	}
            }
        }
        catch (IOException e)
        {
            DEBUG.log ("Caught IOException");
        }

		DEBUG.exit (METHOD_NAME);
	    return osName;
	}

	static int executeSshCommand (SessionChannelClient session, String cmd)
	{
	    final String METHOD_NAME = "executeSshCommand";

	    DEBUG.enter (METHOD_NAME);

	    boolean success;
	    int retVal;

	    try 
	    {
	        success = session.executeCommand(cmd);

	        // Commands are asynchronous, wait for the command to complete. 
	        session.getState().waitForState(ChannelState.CHANNEL_CLOSED);

	        retVal = -1;

	        if (success)
	        {
	            retVal = session.getExitCode();
	            DEBUG.log ("Command execution successful, return value=" + retVal);
	        }
	        else
	        {
	            DEBUG.log ("ERROR:  Command execution failed.");
	        }
	    }
	    catch (Exception e)
	    {
	        retVal = -1;
	    }

	    DEBUG.exit (METHOD_NAME);
	    return retVal;
	}
}
