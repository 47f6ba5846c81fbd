/*
 * Prepares an application-launch task for running: it checks the task, builds the launch command
 * line from the tool, and builds one set of environment variables for each device named in the
 * task's alerts. getCommandLine joins the tool's raw command with its application parameters
 * rather than using a macro-expanded line. buildEnvironmentalVariableMap first sets the execution
 * node to the local CMS host node. It then walks the alert list, merging the tool's user variables
 * with device, address, label, state, text and severity values, and stores the result keyed by
 * device name. Callers read that result through getDeviceEnvironmentalVariableMap, which stays
 * null until a build succeeds.
 */
package com.hp.mx.core.taskmanager;

import com.hp.mx.core.alertmanager.AlertObject;
import com.hp.mx.core.alertmanager.AlertSeverity;
import com.hp.mx.core.alertmanager.AlertTypeObject;
import com.hp.mx.core.controllers.AlertController;
import com.hp.mx.core.controllers.MxNodeController;
import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.subjects.usermanager.MxUser;
import com.hp.mx.core.subjects.usermanager.MxUserManager;
import com.hp.mx.core.subjects.usermanager.MxUserName;
import com.hp.mx.core.toolmanager.MxAppLaunchTool;
import com.hp.mx.core.toolmanager.MxEnvironmentVariable;
import com.hp.mx.core.toolmanager.MxInvalidToolException;
import com.hp.mx.core.tools.discovery.DiscoverTheCMSLocalHost;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.io.CharArrayWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * This is the class that pairs an MxTool object with the other data
 * required to execute the MxTool object.  The
 * paired data must have been previously set, validated, and it is assumed
 * that updates to the object and access to the object is synchronized (via
 * wrapper class) to prevent actions on data that may be changing.
 */
public class MxRunnableAppLaunchCommandTask
    extends MxRunnableCommandTask {

    /**
     * String that is used to store the notice label when the task executes.
     * <p>This is the environment variable that contains the notice label.
     */
    public final static String ENV_VAR_NOTICE_LABEL = "NOTICELABEL";

    /**
     * String that is used to store the notice state when the task executes.
     * <p>This is the environment variable that contains the notice state.
     */
    public final static String ENV_VAR_NOTICE_STATE = "NOTICESTATE";
    
    /**
     * String that is used to store the notice plain text when the task executes.
     * <p>This is the environment variable that contains the notice plain text.
     */
    public final static String ENV_VAR_NOTICE_PLAIN_TEXT = "NOTICEPLAINTEXT";
    
   /**
     * String that is used to store the notice raw data when the task executes.
     * <p>This is the environment variable that contains the notice raw data.
     */
    public final static String ENV_VAR_NOTICE_RAW_DATA = "NOTICERAWDATA";
    
    /**
     * String that is used to store the notice severity when the task executes.
     * <p>This is the environment variable that contains the notice severity.
     */
    public final static String ENV_VAR_NOTICE_SEVERITY = "NOTICESEVERITY";

    /**
     * String that is used to store the notice severity as a string when the task executes.
     * <p>This is the environment variable that contains the notice severity.
     */
    public final static String ENV_VAR_NOTICE_SEVERITY_STRING = "NOTICESEVERITYSTR";
   
    /**
     * String that is used to store the device name when the task executes.
     * <p>This is the environment variable that contains the device name.
     */
    public final static String ENV_VAR_DEVICE_NAME = "DEVICENAME";

    /**
     * String that is used to store the number of IP addresses associated with the device
     * when the task executes.
     * <p>When this environment variable is used, it will contain the number of
     * IP addresses of the device involved with the notice.
     */
    public final static String ENV_VAR_IP_ADDRESS_COUNT = "DEVICEIPADDRESSCOUNT";
    
    /**
     * String that is used to store the IP addresses associated with the device when
     * the task executes.
     * <p>When this environment variable is used, it will contain all IP address entries for this device.
     */
    public final static String ENV_VAR_IP_ADDRESS = "DEVICEIPADDRESS";

    /**
     * String that is used to store the number of IPX addresses associated with the device
     * when the task executes.
     * <p>When this environment variable is used, it will contain the number of
     * IPX addresses of the device involved with the notice.
     */
    public final static String ENV_VAR_IPX_ADDRESS_COUNT = "DEVICEIPXADDRESSCOUNT";
    
    /**
     * String that is used to store the IPX addresses associated with the device when
     * the task executes.
     * <p>When this environment variable is used, it will contain all IPX address entries for this device.
     */
    public final static String ENV_VAR_IPX_ADDRESS = "DEVICEIPXADDRESS";
 
    /**
     * String that is used to store the number of MAC addresses associated with the device
     * when the task executes.
     * <p>When this environment variable is used, it will contain the number of
     * MAC addresses of the device involved with the notice.
     */
    public final static String ENV_VAR_MAC_ADDRESS_COUNT = "DEVICEMACADDRESSCOUNT";
    
    /**
     * String that is used to store the MAC addresses associated with the device when
     * the task executes.
     * <p>When this environment variable is used, it will contain all MAC address entries for this device.
     */
    public final static String ENV_VAR_MAC_ADDRESS = "DEVICEMACADDRESS";

    /**
     * String that is used for the PATH variable.
     */
    public final static String ENV_VAR_PATH = "PATH";
    
    /**
     * String that is used for the SystemRoot variable.
     */
    public final static String ENV_VAR_SYSTEM_ROOT = "SystemRoot";
    
    /**
     * String that is used for the Window Dir variable.
     */
    public final static String ENV_VAR_WIN_DIR = "Windir";
    
    /**
     * String that is used for the computer name variable.
     */
    public final static String ENV_VAR_COMPUTER_NAME = "COMPUTERNAME";
    
    /**
     * This is the delimiter used to separate strings in a variable which cannot store multiple values.
     */
    public final static String NOTICE_RAW_DATA_DELIMITER = "|";
 
    /**
     * The TaskExecution debug subsystem this will be created under
     */
    private static final DebugSubsystem myDebug =
            DebugOutput.getDebugSubsystem( "TaskExecution", "This debug level is for the task execution " );

    /**
     * Serialization id; changing it makes instances serialized under the old value unreadable.
     */
    static final long serialVersionUID = -6003864998878558271L;

    /**
     * Maps each device name to its own Map of environment variable names to string values; it is
     * replaced as a whole, and only when buildEnvironmentalVariableMap finishes without error.
     */
    private Map myDeviceEnvVarMap;
    /**
     * Node the tool runs on; set directly by setExecutionNode or overwritten by
     * buildEnvironmentalVariableMap with the local CMS host node.
     */
    private MxNode myExecutionNode;


/* -------------------------------------------------------------------------------*/

/**
 * Constructor calls the base class constructor that takes a tool.
 * @param runTool the tool this task runs.
 */
    public MxRunnableAppLaunchCommandTask ( MxAppLaunchTool runTool ) 
    {
        // All tool handling is in the base class; this constructor only adds entry and exit
        // tracing.
        super( runTool );
        
        final String METHOD_NAME = "MxRunnableAppLaunchCommandTask(MxAppLaunchTool)";
        myDebug.enter ( METHOD_NAME );
        

        myDebug.exit ( METHOD_NAME );
        
    }


/***********   Data Access Methods    **********************************************/


/**
 * Used to set the node that we just execute the tool on.
 */
public void setExecutionNode( MxNode node )
{
    // No check is made here: null is stored as given, and a later buildEnvironmentalVariableMap
    // call replaces whatever was set.
    myExecutionNode = node;
}

/**
 * Returns the node the tool is executed on.
 */
public MxNode getExecutionNode()
{
    return myExecutionNode;
}


/***********   Methods     *********************************************************/


/**
 * checks each value of the object to ensure that none are null or invalid.
 *
 * @exception MxInvalidRunnableTaskException exception when object is not fit for saving
 * @exception MxInvalidToolException  Indicates that a command running namespectified does not exist
 */
public void validate( boolean isPreview ) throws MxInvalidRunnableTaskException, MxInvalidToolException
{
    final String METHOD_NAME = "validate()";
    myDebug.enter ( METHOD_NAME );

    // Runs the base checks first, so parameter and target failures surface before this class does
    // anything more.
    super.validate( isPreview );
    
    getMxTool();
    
    myDebug.exit ( METHOD_NAME );
    
}

/**
 * Gets the application command line from the tool, adds in the arguments (with the
 * one based number). This is through an exception if there is not one. 
 *<P>
 * @return String the application executable path.
 * @exception MxInvalidRunnableTaskException if no command exists
 */
public String getCommandLine() throws MxInvalidRunnableTaskException
{
     final String METHOD_NAME = "getCommandLine()";
    myDebug.enter ( METHOD_NAME );

    // Now get the command line from the tool
    MxAppLaunchTool tool = (MxAppLaunchTool)this.getMxTool();
    // The raw tool command is used, so any line stored by expandStrings or previewStrings in the
    // base class plays no part in the result for this task type.
    String command = tool.getCommandLine();
	// A null command throws code 1; an empty string is allowed and yields either just a space and
	// the parameters, or an empty line.
	if ( null == command )
	{
	    MxInvalidRunnableTaskException e = new MxInvalidRunnableTaskException( 1 );
        myDebug.exception( e );
        myDebug.exit ( METHOD_NAME );
        throw e;
	}
	
	StringBuffer commandBuffer = new StringBuffer( command );

	String parameters = tool.getAppParameters();
	// The space is added only when there are parameters, so command run.sh with parameters -v
	// gives "run.sh -v", while empty or null parameters give "run.sh" with no trailing space.
	if ( parameters != null && parameters.length() > 0 )
	{ 
      commandBuffer.append( " " );
	  commandBuffer.append( tool.getAppParameters() );
	}

	String commandLine = commandBuffer.toString( );
    StringBuffer logMsg = new StringBuffer( "The command line is: ");
    logMsg.append( commandLine );
    // Traced at level 15 just before return, so the trace holds exactly the string handed back.
    myDebug.log( 15, logMsg.toString() );
    myDebug.exit ( METHOD_NAME );

	return commandLine;
}

/**
 * This builds an environmental variable map for each different device that is affected by the alert.
 * Each device will have a map with the names and values of each environmental variable
 * that is to be set prior to launching the application.
 */
public void buildEnvironmentalVariableMap() throws MxInvalidRunnableTaskException
{
    final String METHOD_NAME = "buildEnvironmentalVariableMap()";
    myDebug.enter( METHOD_NAME );
    // The execution node is always taken from the local CMS host here, whatever setExecutionNode
    // stored earlier; the lookup runs before the alert loop, so the node is set even if alert
    // processing later fails.
    Device  cmsDev = DiscoverTheCMSLocalHost.getTheXeDevice();
    StringBuffer logMsg = new StringBuffer();
    try
    {
                
        MxNodeController controller = MxNodeController.getDefaultController();
        // If this lookup throws, the exception is swallowed and myExecutionNode keeps its prior
        // value; the assert only stops the run when assertions are enabled.
        myExecutionNode = controller.getNode( new MxObjectID( cmsDev.getGuid() ) );
    }
    catch ( Exception e )
    {
        // This is not expected to occur, since the CMS local host node is being read here.
        assert( false );
    }
        
    // Filled locally and published to myDeviceEnvVarMap only after the loop completes, so a
    // failure part way through never leaves a half-filled map behind.
    Map deviceMap = new HashMap();
    try
    {
        // For each alert, get the various values for the environmental variables
        AlertController alertController = AlertController.getDefaultController();
        MxNodeController.getDefaultController();
        // Alert ids are read as Integer objects; an empty list produces an empty device map, not
        // an error.
        List alertIDList = getAlertList();
        int alertIDListSize = alertIDList.size();
        
        logMsg = new StringBuffer("The alert list size is: " );
        logMsg.append( alertIDListSize );
        myDebug.log( 15, logMsg.toString() );
        
        for ( int i=0; i<alertIDListSize; i++ )
        {
            // A fresh map per alert; the tool's user variables go in first, so the fixed names set
            // afterwards, such as DEVICENAME and NOTICELABEL, overwrite any user variable with the
            // same name.
            Map envVarMap = new HashMap();

            // Get the users variables, and add them individually to the Map
            MxAppLaunchTool tool = (MxAppLaunchTool)getMxTool();
            // The user variable list is read again for every alert, so each device map gets its
            // own entries for the same name and value pairs.
            List userVariableList = tool.getEnvVars();
            int userVariableListSize = userVariableList.size();
            for ( int j = 0; j < userVariableListSize; j ++ )
            {
                MxEnvironmentVariable userVariable = (MxEnvironmentVariable)userVariableList.get( j );
                String name = userVariable.getName();
                String value = userVariable.getValue();
                envVarMap.put( name, value );
            }
            
            // Now get the other environmental variables based on the alert
            Integer alertID = (Integer)alertIDList.get( i );
            AlertObject alert = alertController.getAlert( alertID );
            // A null alert, device or alert type here raises an exception that the outer catch
            // turns into code 13, abandoning the whole build.
            Device device = alert.getDevice();
            // The device name is also the key in the result, so when several alerts name the same
            // device, the last alert's variables replace the earlier ones.
            String deviceName = device.getDeviceName();
            
            // Device name
            envVarMap.put( ENV_VAR_DEVICE_NAME, deviceName );
            
            // IP Addresses for device
            String[] ipAddressList = device.getAllIpAddresses();
            // A null address array is reported as count "0" with no numbered entries; an empty
            // array reaches the same result through the loop path.
            if ( ipAddressList != null )
            {
                envVarMap.put( ENV_VAR_IP_ADDRESS_COUNT, Integer.toString( ipAddressList.length ) );
                for ( int j=0; j<ipAddressList.length; j++ )
                {
                     // Entries are numbered from zero, so two addresses give DEVICEIPADDRESSCOUNT
                     // "2", DEVICEIPADDRESS0 and DEVICEIPADDRESS1.
                     StringBuffer variableBuffer = new StringBuffer( ENV_VAR_IP_ADDRESS );
                    variableBuffer.append( Integer.toString( j ) );
                    String variableName = variableBuffer.toString();
                    envVarMap.put( variableName, ipAddressList[j] );
                }
            }
            else 
            {
                envVarMap.put( ENV_VAR_IP_ADDRESS_COUNT, "0" );
            }
           
            // MAC Addresses for device
            String[] macAddressList = device.getMACAddresses();
            // MAC addresses follow the same scheme: count "0" for null, otherwise
            // DEVICEMACADDRESS0 up to the count minus one.
            if ( macAddressList != null )
            {
                envVarMap.put( ENV_VAR_MAC_ADDRESS_COUNT, Integer.toString( macAddressList.length) );
                for ( int j=0; j<macAddressList.length; j++ )
                {
                    StringBuffer variableBuffer = new StringBuffer( ENV_VAR_MAC_ADDRESS );
                    variableBuffer.append( Integer.toString( j ) );
                    String variableName = variableBuffer.toString();
                    envVarMap.put( variableName, macAddressList[j] );
                }
            }
            else
            {
                envVarMap.put( ENV_VAR_MAC_ADDRESS_COUNT, "0" );
            }
            
            // Alert Label
            AlertTypeObject alertType = alert.getAlertTypeObj();
            envVarMap.put( ENV_VAR_NOTICE_LABEL, alertType.getShortDescription() );
            
            //Notice States
            int alertState = alert.getState();
            // The state is stored as its decimal integer text, not as a name.
            envVarMap.put( ENV_VAR_NOTICE_STATE,  Integer.toString( alertState ) );
            
            // Alert plain text
            MxUserName adminUserName = new MxUserName( "mxadmin" );
            // The notice text is rendered on behalf of the user account read by this fixed name,
            // in the language code of the JVM default locale; the handler writes into an in-memory
            // CharArrayWriter whose whole content becomes the variable.
            MxUser adminUser = (MxUser) MxUserManager.getDefaultManager().readObject( adminUserName );
            CharArrayWriter writer = new CharArrayWriter();
            alertType.getHandlerClass().getEmailText(alert, writer, Locale.getDefault().getLanguage(), adminUser );
            String plainText = writer.toString();
            envVarMap.put( ENV_VAR_NOTICE_PLAIN_TEXT, plainText );
            
            // Notice severity
            AlertSeverity alertSeverity = alert.getSeverity();
            // Severity is stored twice: as its number in NOTICESEVERITY and as text in
            // NOTICESEVERITYSTR.
            envVarMap.put( ENV_VAR_NOTICE_SEVERITY, Integer.toString( alertSeverity.getNoticeSeverity() ) );
            envVarMap.put( ENV_VAR_NOTICE_SEVERITY_STRING, alertSeverity.getNoticeSeverityStr() );
            
            // Put the map of environmental variables for the device into the device Map
            deviceMap.put( deviceName, envVarMap );
        }
    }
    catch ( Exception e )
    {
        myDebug.exception( e );
        // Any failure, unchecked ones included, is wrapped as code 13 with the cause attached;
        // myDeviceEnvVarMap then keeps whatever it held before.
        MxInvalidRunnableTaskException ex = new MxInvalidRunnableTaskException( 13 , e );
        throw ex;
    }
    finally
    {
        // Exit tracing runs on both the success and the failure path; the size log below runs only
        // on success, after the exit trace.
        myDebug.exit( METHOD_NAME );
    }
    
    myDeviceEnvVarMap = deviceMap;
    logMsg = new StringBuffer("The environmental variable map size is: " );
    logMsg.append( myDeviceEnvVarMap.size()  );
    myDebug.log( 15, logMsg.toString( ) );
    
}

/**
 * This gets the map for the device environmental variables.
 */
public Map getDeviceEnvironmentalVariableMap()
{
    // Returns the stored map itself, and null before the first successful build; callers look up a
    // device by its device name.
    return myDeviceEnvVarMap;
}

}
