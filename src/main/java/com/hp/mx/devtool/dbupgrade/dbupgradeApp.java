/*
 * Drives a database upgrade from the command line in one of two phases, chosen by the fifth
 * argument. The constructor keeps the arguments in static fields and opens the upgrade log under
 * the new path. It then checks usermap.ini, writes banners in the PRE phase and builds a hidden
 * window when a display exists. Next it hands the property-file names and paths to a dbupgrade
 * instance and runs postUpdateTables for POST or update for any other phase. Every failure goes
 * through dbUpgradeAppExit, which turns an error code into a log message and an exit status and
 * ends the JVM, so no later step runs.
 */
package com.hp.mx.devtool.dbupgrade;

import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.awt.Cursor;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class dbupgradeApp
{
    private Cursor        cWait     = new Cursor(Cursor.WAIT_CURSOR);
    private Cursor        cDefault  = Cursor.getDefaultCursor();
    /**
     * The constructor writes these static fields and the static exit routine reads them, since
     * that routine has no instance to consult.
     */
    public  static String prevVersion = null;
    public  static String newVersion = null;
    public  static String prevDataSource = null;
    public  static String newDataSource = null;
    public  static String prevPath = null;
    public  static String newPath = null;
    public  static String prevDBPropFile = null;
    public  static String newDBPropFile = null;
    /**
     * Starts as empty rather than null, so the phase comparison in dbUpgradeAppExit still works if
     * it runs before the constructor assigns a phase.
     */
    public  static String bPrePost = "";
    public  static boolean Debug = false;
    public  static UpgradeLog ulog = null;
    /**
     * Second log, used only in the PRE phase with debugging on; dbUpgradeAppExit writes to it and
     * closes it under the same condition.
     */
    public  static UpgradeLog dblog = null;
    
    public static boolean getDebug()
    {
        return Debug;
    }
    
    public static void setDebug(boolean bValue)
    {
        Debug = bValue;
    }
    

    /**
     * False selects validate() over pack() when the frame is built, so the frame keeps the size it
     * sets itself.
     */
    boolean packFrame = false;
    dbupgradeFrame frame = null; 

    /**
     * Shares the class name and holds the upgrader created in the constructor, so each phase's
     * second try block can use what the first one built.
     */
    public static dbupgrade dbupgrade = null;
    
    // Runs the PRE or POST upgrade phase selected by args[4]
    public dbupgradeApp( String []args ) 
    {        
        // Reads argument indexes 0 to 4: previous version, new version, previous path, new path
        // and phase. Uppercasing makes the phase test case-insensitive, so "post" also selects the
        // POST branch.
        bPrePost = args[4];
      
        bPrePost = bPrePost.toUpperCase();
        prevVersion = args[0];
        newVersion = args[1];
        prevPath = args[2];
        newPath = args[3];
        
        // The folder is built by plain concatenation, so a newPath of /opt/x gives
        // /opt/x/config/upgrade/upgrade.log.
        String logFilePath = newPath + "/config/upgrade/";
        String logFileName = "upgrade.log";
        String logFullFileName = "";
        String curDir = "";
        String curKey = "user.dir";
        boolean  bRet = false;
        boolean  nRet = false;
        
        System.out.println("OldPath = " + prevPath);
        System.out.println("NewPath = " + newPath);                
        System.out.println("LogfilePath = " + logFilePath + "\r\n");
        
        // Debug section
        DebugSubsystem debug = DebugOutput.getDebugSubsystem("DBUpgrade");
        // The debug subsystem's setting is read here, but the PRE branch below sets Debug to true
        // whatever it was.
        Debug = debug.getEnabled();

        //open log file
        ulog = new UpgradeLog();
        File dbLogFile = new File(logFilePath, logFileName);
        logFullFileName = logFilePath + logFileName;
        
        // open receives true only when upgrade.log already exists, so one call covers both a first
        // run and a later one. A failed open is only reported on stdout, and the run goes on.
        if(dbLogFile.exists())
        {
            bRet = ulog.open(logFullFileName, true);
        }
        else
        {
            bRet = ulog.open(logFullFileName, false);
        }
        if(!bRet)
        {
            System.out.println("dbupgradeApp: Error: open log file failed.  \r\n");
        }

        //Check if usermap.ini is empty
        try
        {
            // nRet is true when usermap.ini has no second line or an empty one, and it picks which
            // user-mapping message the PRE banners print. A read failure ends the process with
            // code 101, which dbUpgradeAppExit turns into exit status 100.
            nRet = checkUserMapEmpty();
        }
        catch(DBUpgradeException e)
        {
            ulog.write("dbupgradeApp: Error: " + e.getMessage() +"\r\n");
            dbUpgradeAppExit(e.getErrorCode());
        }
        
        //prepare for Debug Log
        if(bPrePost.compareTo("PRE") == 0)
        {
            // Forcing Debug on means the dbupgrade.log block below always runs in the PRE phase.
            setDebug(true);
            
            if(getDebug())
            {        
                logFilePath = newPath + "/dbupgrade/";
                logFileName = "dbupgrade.log";

                dblog = new UpgradeLog();
                dbLogFile = new File(logFilePath, logFileName);
                logFullFileName = logFilePath + logFileName;
                    
                // Any earlier dbupgrade.log is deleted and the file is opened with false, so each
                // PRE run starts a fresh debug log, unlike upgrade.log.
                if( dbLogFile.exists() )
                {
                    bRet = dbLogFile.delete();
                }
                bRet = dblog.open(logFullFileName, false);
                
                //Init Debug
                dblog.write("\r\n");
                dblog.write("*****************************************************************\r\n");
                dblog.write("* \r\n");
                dblog.write("*    Entering dbupgradeApp  \r\n");
                dblog.write("* \r\n");
                dblog.write("**********************************************************************\r\n");
                if( nRet )
                {
                    dblog.write("\r\nNo V2.x users need to upgrade to v3.0  \r\n\r\n");
                }
                else 
                {
                    dblog.write("\r\nUpgrade successfully mapped v2.x users to v3.0 users  \r\n\r\n");
                }
                dblog.write("Previous Version = " + args[0] + "\r\n");
                dblog.write("New Version = " + args[1] + "\r\n");
                dblog.write("Previous Path = " + args[2] + "\r\n");
                dblog.write("New Path = " + args[3] + "\r\n");
            }
    
            //Init log
            ulog.write("\r\n");
            ulog.write("***************************************************************\r\n");
            ulog.write("*###\r\n");
            ulog.write("### Upgrade: Extracting binary information phase started...\r\n");
            ulog.write("*###\r\n");
            ulog.write("**********************************************************************\r\n");
            if( nRet )
            {
                ulog.write("\r\nNo V2.x users need to upgrade to v3.0  \r\n\r\n");
            }
            else 
            {
                ulog.write("\r\nUpgrade successfully mapped v2.x users to v3.0 users  \r\n\r\n");
            }
            ulog.write("Previous Version = " + args[0] + "\r\n");
            ulog.write("New Version = " + args[1] + "\r\n");
            ulog.write("Previous Path = " + args[2] + "\r\n");
            ulog.write("New Path = " + args[3] + "\r\n\r\n");
        }
        
        //Create Frame (a host without a display can have none)
        if (!java.awt.GraphicsEnvironment.isHeadless()) {
        frame = new dbupgradeFrame();

        //Pack Frame
        if (packFrame) 
          frame.pack();
        else 
          frame.validate();

        //Do not show Frame (to hide from user!)
        frame.setVisible(false);
        }

        // Only an exact POST runs the post-update path. PRE and any other value fall into the else
        // branch, which copies the old properties and calls update.
        if(bPrePost.compareTo("POST") == 0)
        {        

           //open databases & step by step upgrade
            try
            {
                // In POST no file is copied; only the two names are set, and the older one is the
                // database1.props name that the other branch writes.
                setDatabaseProps(prevPath, newPath);
                dbupgrade = new dbupgrade(prevDBPropFile, newDBPropFile);
                
                dbupgrade.setprevVersion(prevVersion);
                dbupgrade.setnewVersion(newVersion);
                dbupgrade.setprevSourcePath(prevPath);
                dbupgrade.setnewSourcePath(newPath);
                
                // The previous database is opened in its own try block, so a failure here exits
                // before the new database is touched. Codes from DBUpgradeException pass through
                // unchanged, and any other exception is reported as 108, which exits with status
                // 100.
                dbupgrade.InitprevDatabase();
            }
            catch(DBUpgradeException e)
            {
                ulog.write("dbupgradeApp: Error: " + e.getMessage() +"\r\n");
                dbUpgradeAppExit(e.getErrorCode());
            }
            catch(Exception e)
            {
                ulog.write("dbupgradeApp: Error: " + e.getMessage() +"\r\n");
                dbUpgradeAppExit(108);
            }
            try
            {
                // Reached only if the block above did not exit, so the new database is opened only
                // after the previous one succeeded.
                dbupgrade.InitnewDatabase();
                bRet = dbupgrade.postUpdateTables();
            }
            catch(DBUpgradeException e)
            {
                ulog.write("dbupgradeApp: Error: " + e.getMessage() +"\r\n");
                dbUpgradeAppExit(e.getErrorCode());
            }
            catch(Exception e)
            {
                ulog.write("dbupgradeApp: Error: " + e.getMessage() +"\r\n");
                dbUpgradeAppExit(108);
            }
        }else {
           
           //open databases & step by step upgrade
            try
            {
                // Places the old installation's database.props in the new config folder as
                // database1.props before the upgrader is built from those names.
                CopyOldDatabaseProps(prevPath, newPath);
                dbupgrade = new dbupgrade(prevDBPropFile, newDBPropFile);
                
                dbupgrade.setprevVersion(prevVersion);
                dbupgrade.setnewVersion(newVersion);
                dbupgrade.setprevSourcePath(prevPath);
                dbupgrade.setnewSourcePath(newPath);
                
                dbupgrade.InitprevDatabase();
            }
            catch(DBUpgradeException e)
            {
                ulog.write("dbupgradeApp: Error: " + e.getMessage() +"\r\n");
                dbUpgradeAppExit(e.getErrorCode());
            }
            catch(Exception e)
            {
                ulog.write("dbupgradeApp: Error: " + e.getMessage() +"\r\n");
                dbUpgradeAppExit(108);
            }
            try
            {
                dbupgrade.InitnewDatabase();
                bRet = dbupgrade.update();
            }
            catch(DBUpgradeException e)
            {
                ulog.write("dbupgradeApp: Error: " + e.getMessage() +"\r\n");
                dbUpgradeAppExit(e.getErrorCode());
            }
            catch(Exception e)
            {
                ulog.write("dbupgradeApp: Error: " + e.getMessage() +"\r\n");
                dbUpgradeAppExit(108);
            }
        }

    }

    /**
     * Copies prevPath/config/database.props to newPath/config/database1.props and removes an
     * existing destination first. It then stores both names relative to /config/ in the static
     * fields that the constructor passes on. An IOException becomes DBUpgradeException code 104;
     * otherwise the method returns true.
     */
    public boolean CopyOldDatabaseProps(String prevPath, String newPath)
        throws DBUpgradeException
    {
      
       boolean reval = true;
        
       try
       {
            String subDirectory = "/config/";
            String srcPath = prevPath + subDirectory;
            String destPath = newPath + subDirectory;
            String srcProps = "database.props";
            String destProps = "database1.props";

            File inputFile = new File( srcPath + srcProps ); //get database.props
            
            // Destination file
            File outputFile = new File( destPath + destProps );
            if( outputFile.exists() )
            {
                outputFile.delete();
                outputFile = new File( destPath + destProps );
            }
            
            new FileCopy( inputFile, outputFile );        

            prevDBPropFile = subDirectory + destProps;
            newDBPropFile = subDirectory + "database.props";
                
      }
      catch( IOException e )
      {
            throw new DBUpgradeException(e.getMessage(), 104);
      }
        
        return reval;            
    }
    
    
    /**
     * Sets the same two relative names as CopyOldDatabaseProps, /config/database1.props for the
     * old database and /config/database.props for the new one, without touching any file, and
     * returns true.
     */
    public boolean setDatabaseProps(String prevPath, String newPath)
        throws DBUpgradeException
    {
      
       boolean reval = true;
        
       try
       {
            String subDirectory = "/config/";
            String srcPath = prevPath + subDirectory;
            String destPath = newPath + subDirectory;
            String srcProps = "database.props";
            String destProps = "database1.props";
            prevDBPropFile = subDirectory + destProps;
            newDBPropFile = subDirectory + "database.props";
                
      }
      catch( Exception e )
      {
            throw new DBUpgradeException(e.getMessage(), 104);
      }
        
        return reval;            
    }

    
    
    
    /**
     * Maps an error code to a message and an exit status. 0 gives the success text and status 0. 1
     * to 199 give the failure text and status 100, so 108 exits with 100. Any other value,
     * negatives included, gives the error text plus the code, so 250 exits with 1. The logs are
     * written and closed, and the message printed, only in the PRE phase.
     */
    public static void dbUpgradeAppExit(int errorCode)
    {        
        String nString = String.valueOf(errorCode);
        String tString = null;
        
        if(errorCode == 0)
        {
            tString = XEDBDefine.sucString;
        }
        else if(errorCode > 0 && errorCode < 200)
        {
            tString = XEDBDefine.failString;
        }
        else
        {
             tString = XEDBDefine.errString + nString + " \r\n";
        }
        
        if(bPrePost.compareTo("PRE") == 0)
        {        
            //Write to Log file
            ulog.write(tString);
            ulog.close();
            
            if(getDebug())
            {
                dblog.write("The return code is " + nString + "\r\n");
                dblog.write(tString);
                dblog.close();
            }
            
            System.out.println(tString);
        }
        
        if(errorCode == 0)
        {
            System.exit(0);
        }
        else if(errorCode>0&&errorCode<200)
        {
            System.exit(100);
        }
        else
        {
            System.exit(1);
        }
        
    }
    
    /**
     * Reads newPath/usermap.ini and checks only its second line, discarding the first. Returns
     * true when that line is missing or empty, as for a file holding just one header line. A
     * missing or unreadable file raises DBUpgradeException code 101.
     */
    private boolean checkUserMapEmpty()
        throws DBUpgradeException
    {
        boolean bRet = false;                    

        String path = newPath + "/usermap.ini";
        try
        {
            File lf = new File( path );
            FileInputStream inputStream = new FileInputStream(lf);
            BufferedReader distream = new BufferedReader(new InputStreamReader(inputStream));
            String Info = distream.readLine();
            Info = distream.readLine();
            if(Info == null || Info.length() == 0)
            {
                bRet = true;
            }
            return bRet;
        }
        catch(IOException e)
        {
            throw new DBUpgradeException(e.getMessage(), 101);
        }
    }
    // Main method
    static public void main( String[] args ) 
    {
        // A count outside one to five exits with status 107 directly, bypassing dbUpgradeAppExit
        // and the logs.
        if( args.length < 1 || args.length > 5)
        {
           System.out.println("Usage: InsightXe previous versionnumber, new  versionnumber, previous version SourcePath, new version SourcePath");
           System.exit(107);
        }
        
        dbupgradeApp dApp = new dbupgradeApp( args );
        // Reached only when the constructor returns without exiting, so status 0 means every step
        // of the chosen phase finished without an exception.
        dbUpgradeAppExit(0);
    }
}
