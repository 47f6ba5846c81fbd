package com.hp.mx.utilities;

import com.hp.mx.portal.applet.baseapplet.WbemApplet;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Properties;

/**
  * An object to log messages to the console and, on the server, to a log file.
  *
  **/
public class DebugOutput {

    public static final boolean debugEnabled = true;  // compile this to false if we don't need debugs
	public static int debugLevel = 0;

	/**
	 * Stores the valid sub systems of the debugger.
	 */
	private static Hashtable ourSubSystems = new Hashtable(120, 1.0f);
    private static Hashtable ourUISubSystems = new Hashtable();

	/**
	 * Debug settings, stored as subsystem name to property string.
	 */
	private static Properties ourDbgProperties, ourUIProperties;
	private static DebugSubsystem fileWriter = null;
	private static PrintWriter writer = null;
	private static boolean isServer = false;
	private static Integer lockObj = new Integer(0);

	private static boolean isLoaded = false;

	/**
	 * Has the debug output been initialized??
	 */
	private static boolean isDbgInitted = false;

	/**
	 * Name of the debug properties file.
	 */
	private static String DEBUG_PROP_FILE_NAME = "debugsettings.props";

    /**
     * Path extension for debugger.
     */
    public static String UIDEBUG_FILE_PATHEXT = "webapps/ROOT/ui/classes/";

	/**
	 * Default debug file name.
	 */
	private static String DEFAULT_DEBUG_FILE_NAME = "debug_output.log";

	/**
	 * Name of the debug log file, set when the server side debugs are initialized.
	 */
	private static String ourCurrentDebugFileName = DEFAULT_DEBUG_FILE_NAME;

	private static final String ENTERING = "ENTERING: ";
	private static final String LEAVING = "LEAVING: ";

    public static DebugSubsystem timeStampDebug;

	/**
	  * Tell the debugger to load the debug settings from the disk.
	  */
	public static synchronized void initializeServerSideDebugs( String dbgLogFileName){

		if (isDbgInitted) {
        }

		// The log file name is the given name plus ".dbg", so "server" becomes "server.dbg" in the
		// LOG directory.
		ourCurrentDebugFileName = dbgLogFileName+".dbg";

		ourDbgProperties = new Properties();
        ourUIProperties = new Properties();
        File propfile = null;
		try {
			propfile = MxPathProperty.getExpandedFilePath("CONFIG", DEBUG_PROP_FILE_NAME);
			if (propfile != null){
				FileInputStream fis = new FileInputStream(propfile);
				ourDbgProperties.load(fis);
				fis.close();
				isServer = true;
				// Set only when the config file was found and loaded; a failed load leaves log()
				// discarding everything until some later init succeeds.
				isDbgInitted = true;  // we at least tried to load the file
			}
		}  catch (SecurityException e) {
			System.out.println("Warning: Could not load the default debug config file ");
			if (propfile != null) System.out.println("attempted path is " + propfile.getAbsolutePath());
		} catch (Throwable e) {
			System.out.println("Warning: Could not load the default debug config file ");
			if (propfile != null) System.out.println("attempted path is " + propfile.getAbsolutePath());
		}

		// Runs even when loading failed, so an empty property set simply leaves the existing
		// subsystems as they were.
		parsePropsToDbgLevels(ourDbgProperties);

        File uipropfile=null;
        try {
            uipropfile = MxPathProperty.getExpandedFilePath("WEBADMIN", UIDEBUG_FILE_PATHEXT+DEBUG_PROP_FILE_NAME);
            // The file is created empty when absent, so the load below reads no entries rather
            // than failing.
            if (uipropfile != null && uipropfile.exists() == false){
               uipropfile.createNewFile();
            }
            if (uipropfile != null){
                FileInputStream fis = new FileInputStream(uipropfile);
                ourUIProperties.load(fis);
                fis.close();
            }
        }catch (SecurityException e) {
            System.out.println("Error loading UI debug "+e);
            if (uipropfile != null) System.out.println("ui prop file is at "+uipropfile.getAbsolutePath());
        } catch (Throwable e) {
            System.out.println("Error loading UI debug "+e);
            if (uipropfile != null) System.out.println("ui prop file is at "+uipropfile.getAbsolutePath());
        }

        // UI subsystems are only registered once the server config loaded, so a failed server load
        // leaves the UI table empty.
        if (isServer==true) {
            Enumeration e = ourUIProperties.propertyNames();
            while (e.hasMoreElements()) {
                String s = (String) e.nextElement();
                String v = ourUIProperties.getProperty(s);
                DebugSubsystem subSystem = new DebugSubsystem(s, v);
                ourUISubSystems.put(subSystem.getName(), subSystem);
            }
        }

		// Must come after parsing so a "File" entry from the config sets whether the log file is
		// opened here.
		fileWriter = getDebugSubsystem("File", "Turn on to level 1 to enable writing a log file ");


		// The log file is opened with a fresh FileOutputStream, which truncates any earlier log of
		// the same name on each init.
		if ((fileWriter.getEnabled()) && (isServer==true)){
			File logfile = null;
			try {
				logfile = MxPathProperty.getExpandedFilePath("LOG", ourCurrentDebugFileName);

				FileOutputStream fs = new FileOutputStream(logfile);
				BufferedOutputStream bo = new BufferedOutputStream(fs);
				writer = new PrintWriter(bo, true);
			} catch (Exception ex) {
				System.out.println("Error creating debug file " + (logfile != null ? logfile.getAbsolutePath() : ourCurrentDebugFileName) + " " + ex);
			} catch (Throwable e) {
				System.out.println("Error creating debug file " + (logfile != null ? logfile.getAbsolutePath() : ourCurrentDebugFileName) + " " + e);
			}

		}

        // Fetched after parsing so the configured enable flag and level apply; log() reads this
        // field on every message and needs it set first.
        timeStampDebug = getDebugSubsystem("TimeStampDebugs", "Turn this on to 1 to include handy timestamps, level 10 shows the actual debug level that hit");


	}  // end of initializeServerSideDebugs

	/**
	  * Tell the debugger to load the debug settings from the server.
	  */
	public static synchronized void initializeAppletSideDebugs(){

		ourDbgProperties = new Properties();

		// call the method that is on the web server applet base
		loadBrowserSideDebugLevels(ourDbgProperties);
		parsePropsToDbgLevels(ourDbgProperties);

        timeStampDebug = getDebugSubsystem("TimeStampDebugs", "Turn this on to 1 to include handy timestamps, level 10 shows the actual debug level that hit");

	}  // end of initializeAppletSideDebugs

	/**
	  * Tell the debugger to load the debug settings from the server, this will
	  * be called over an http connection.
	  */
	private static synchronized void loadBrowserSideDebugLevels(Properties props){
	   try  {
	      InputStream is = WbemApplet.getUrl("/ui/classes/debugsettings.props");
	      BufferedInputStream bis = new BufferedInputStream ( is );
	      props.load (bis);
			// Marked initialised only after a successful load; on any error the applet side stays
			// uninitialised and log() drops every message.
			isDbgInitted = true;
			bis.close();
      is.close();
	   }
	   catch  (Exception e)  {
	      System.out.println("Error loading browser / ui debugs "+e);
     }

	}  // end of loadBrowserSideDebugLevels

	/**
	  *  Applies the given settings to the debugging subsystem parameters.
	  */
	private static void parsePropsToDbgLevels(Properties props){

		// iterate through the entries and get the levels
		Enumeration e = props.propertyNames();
		// Existing subsystem objects are updated in place rather than replaced, so callers holding
		// a reference from getDebugSubsystem see new settings at once.
		synchronized(ourSubSystems){
			while (e.hasMoreElements()) {
				String s = (String) e.nextElement();
				String v = props.getProperty(s);
				DebugSubsystem subSystem = new DebugSubsystem(s, v);
				DebugSubsystem oriSubSystem = (DebugSubsystem)ourSubSystems.get(subSystem.getName());
				if (oriSubSystem == null)
				{
					ourSubSystems.put(subSystem.getName(), subSystem);
				}
				else
				{
					oriSubSystem.setEnabled(subSystem.getEnabled());
					oriSubSystem.setLevel(subSystem.getLevel());
				}
			}
		}

	} // end of parsePropsToDbgLevels

	public static boolean onServer(){
		return isServer;
	}

	/**
	  * Non instantiable because everything is static.
	  */
	private DebugOutput() {  }

	public static Hashtable getSubSystems(){
		return ourSubSystems;
	}

   public static Hashtable getUiSubSystems(){
       return ourUISubSystems;
   }

	public static void addToProps(DebugSubsystem subsystem){
		try {
			if (ourDbgProperties != null) {
                // A null properties object is skipped, but the subsystem is still registered in
                // the table below.
                ourDbgProperties.put(subsystem.getName().toString(), subsystem.getProp());
			}
		} catch (NullPointerException e){   // probably is applet?
		} catch (Exception e){
  	    }
		ourSubSystems.put(subsystem.getName(), subsystem);
	}

   public static void addToUiProps(DebugSubsystem subsystem){
      try {
         // Before server init the UI properties are null; the exception is swallowed and the
         // subsystem is still registered below.
         ourUIProperties.put(subsystem.getName().toString(), subsystem.getProp());
      } catch (NullPointerException e){   // probably is applet?
      } catch (Exception e){
      }
       ourUISubSystems.put(subsystem.getName(), subsystem);
   }

	public static void saveProps(){
		// Only the server writes the files; an applet call returns without doing anything.
		if (onServer() == false) return;
		try {
			File propfile = MxPathProperty.getExpandedFilePath("CONFIG", DEBUG_PROP_FILE_NAME);
			ourDbgProperties.save(new FileOutputStream(propfile),"");
		} catch (Exception e){
			// probably running in an applet and don't have perms
		}
	}

	public static void saveUiProps(){
		if (onServer() == false) return;
		try {
			File propfile = MxPathProperty.getExpandedFilePath("WEBADMIN", UIDEBUG_FILE_PATHEXT+DEBUG_PROP_FILE_NAME);
			ourUIProperties.save(new FileOutputStream(propfile),"");
		} catch (Exception e){
			// probably running in an applet and don't have perms
            e.printStackTrace();
		}
	}

	/**
	 * Output a message to the output stream.
	 * @param subsystem The debugging subsystem to output a message to.
	 * @param msgLevel The level of debugging to check
	 * @param msg The message that will get printed out
	 */
	public static void log(DebugSubsystem subsystem, int msgLevel, String msg){

		// Off the server, nothing is logged until the settings have loaded; the inner test repeats
		// the outer one, so this always returns here.
		if ((isDbgInitted==false) && (isServer==false)) {  // nothing is logged before the debugs are loaded
			if (isDbgInitted==false) return;
		}

		// this would simply discard the message if the subsystem is turned off
		if (subsystem.check(msgLevel) || ((isDbgInitted==false) && (isServer==false))) {

            StringBuffer timeStampb = new StringBuffer();
            String timeStamp = "";
            // timeStampDebug must already be set by one of the initialisers, or this dereference
            // fails.
            if (timeStampDebug.getEnabled() ) {
                Calendar tsDate = new GregorianCalendar();
                tsDate.setTime(new Date());

                // Each field is zero padded to two digits, so 9:05:03 prints as "09:05:03 ".
                int wrk = tsDate.get(Calendar.HOUR_OF_DAY);
                if (wrk < 10) {
                   timeStampb.append("0");
                }
                timeStampb.append(wrk);
                timeStampb.append(":");
                wrk = tsDate.get(Calendar.MINUTE);
                if (wrk < 10) {
                   timeStampb.append("0");
                }
                timeStampb.append(wrk);
                timeStampb.append(":");
                wrk = tsDate.get(Calendar.SECOND);
                if (wrk < 10) {
                   timeStampb.append("0");
                }
                timeStampb.append(wrk);
                timeStampb.append(" ");

                // Level 10 or higher also prints the message level, as in "09:05:03 (20) ".
                if (timeStampDebug.check(10) ) {
                   timeStampb.append("(");
                   timeStampb.append(msgLevel);
                   timeStampb.append(") ");
                }
                timeStamp = timeStampb.toString();
            }

			// Console and file writes share one lock so lines from different threads are not
			// interleaved.
			synchronized(lockObj) {
                try {
				    System.out.print(timeStamp);
                    System.out.println(msg);
                }catch ( Exception ex){}

				boolean er = false;

				if ((fileWriter!=null) && (fileWriter.getEnabled()) && (writer != null)) {
					try {
                        writer.println(timeStamp + msg );

						// PrintWriter does not throw on I/O errors; checkError also flushes, and
						// its result is recorded but not acted on.
						er = writer.checkError();
					} catch (Exception writeEx){
						System.out.println("Error writing file " + writeEx);
						writer.close();
						writer = null;
					}
				}
			}

			// Checked on each message so the "File" subsystem can be turned on or off while
			// running; the first message after turning it on opens the file here.
			if ((fileWriter!=null) && (fileWriter.getEnabled()) && (isServer==true)){
				// we have to call this here even though it is only executed one time because we need to respond
				// to turning the file writer on and off without having to restart the server

				if (writer == null ){	// we have not tried to open a file, so we should do this once
						File logfile = null;
					try {
						logfile = MxPathProperty.getExpandedFilePath("LOG", ourCurrentDebugFileName);
						FileOutputStream fs = new FileOutputStream(logfile);
						BufferedOutputStream bo = new BufferedOutputStream(fs);
						writer = new PrintWriter(bo, true);
						try {
                            writer.println(timeStamp + msg );
						} catch (Exception writeEx){
							System.out.println("Error writing file " + writeEx);
							writer.close();
							writer = null;
						}

					} catch (Exception ex) {
						System.out.println("Error creating debug file " + (logfile != null ? logfile.getAbsolutePath() : ourCurrentDebugFileName) + " " + ex);
					} catch (Throwable e) {
						System.out.println("Error creating debug file " + (logfile != null ? logfile.getAbsolutePath() : ourCurrentDebugFileName) + " " + e);
					}

				}

			} else if ((fileWriter!=null) && (!fileWriter.getEnabled()) && (writer != null)){
				// Turning "File" off closes the file; turning it on again reopens and truncates
				// it.
				writer.flush();
				writer.close();
				writer = null;
			}

		}
	}

	/**
	  * Use this to make messages around entering methods.
	  */
	protected static void enter(DebugSubsystem subsystem, String enterText){
		log(subsystem, 20, ENTERING+enterText);
	}

	/**
	  * Use this to make messages around leaving methods.
	  */
	protected static void exit(DebugSubsystem subsystem, String exitText){
		log(subsystem, 20, LEAVING+exitText);
	}

	/**
	  * Use this to output exceptions to the debug stream.
	  */
	protected static void exception(DebugSubsystem subsystem, Throwable ex) {
		// Checked here first so the stack trace is only built when level 1 would be logged anyway.
		if (subsystem.check(1)) {
			StringWriter err = new StringWriter();
			PrintWriter out = new PrintWriter(err);
			ex.printStackTrace(out);
			log(subsystem, 1, err.toString());
		}
	}

	public final static DebugSubsystem getDebugSubsystem(String name){
		DebugSubsystem s = null;

		synchronized(ourSubSystems){
			s = (DebugSubsystem)ourSubSystems.get(name);
			if (s == null){
				// New subsystems start disabled at the current debugLevel and are added to the
				// properties so a later saveProps writes them out.
				s = new DebugSubsystem(name, debugLevel, false);
				addToProps(s);
			}
		}

		return s;
	}

	public final static DebugSubsystem getDebugSubsystem(String name, String description){

		DebugSubsystem s = null;

		synchronized(ourSubSystems){
			s = (DebugSubsystem)ourSubSystems.get(name);
			if (s == null){
				s = new DebugSubsystem(name, description, debugLevel, false);
				addToProps(s);
			}
		}

		// this will take care of the old repositories.
		if ((s.getDescription() == null) || (s.getDescription().length() == 0)){
			s.setDescription(description);
			saveProps();
		}

		return s;

	}

}
