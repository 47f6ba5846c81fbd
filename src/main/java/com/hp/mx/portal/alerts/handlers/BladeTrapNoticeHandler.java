package com.hp.mx.portal.alerts.handlers;

import com.hp.mx.core.alertmanager.AlertObject;
import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.nodemanager.NodeAssociations;
import com.hp.mx.core.nodemanager.NodeAssociationsManager;
import com.hp.mx.core.nodemanager.NodeAssociationsPersistenceException;
import com.hp.mx.core.subjects.usermanager.MxUser;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.io.Writer;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TimeZone;

/******************************************************************************
 *  Extends GenericTrapNoticeHandler to handle blade SNMP traps,
 *  forwarding the output to ContainerTrapNoticeHandler.
 ******************************************************************************/
public class BladeTrapNoticeHandler extends GenericTrapNoticeHandler {

    //	Keywords used by the Message Tokenizer
    private static final String pagingTokenLineTerminator = "\n";
    private static final String pagingTokenSeparator = ",";
    private static final String emailTokenSeparator = "\n";
    private static final String emailTokenLineTerminator = "\n";

    private static ResourceBundle rb = null;

    public static DebugSubsystem snmpTrapDebug = null;

    //	Get the SNMP trap debug subsystem
    static {
	snmpTrapDebug = DebugOutput.getDebugSubsystem("SNMPTraps");
    }	//	END Static initialization routine


    /**
     * Loads the shared static bundle with the default JVM locale, not the user's; on a missing
     * bundle the error is only printed and rb keeps its previous value, which is null on a first
     * failure.
     */
    private void setRB() {
	try {
	    rb = ResourceBundle.getBundle(
			    "com.hp.mx.portal.alerts.handlers.ContainerTrapNoticeHandler",									        Locale.getDefault());
        } catch ( MissingResourceException mre ) {
            System.out.println("\nERROR In ContainerTrapNoticeHandler - Could not get ResourceBundle containing translated text! \n"+mre);
        }
    }

    /**
     * Finds the blade a trap refers to by reading its position and enclosure serial varbinds.
     * Returns null when the trap cannot be parsed, either varbind is absent, the enclosure is
     * unknown or the association lookup fails.
     */
    public Device getBladeFromTrap(AlertObject notice) {

	Device retDev = null;

	//  Declare the Trap Display Object
	TrapDisplayObject  TDO = new TrapDisplayObject();

	//  Initialize the contents of the display object
	//  using our parent class's method		
	boolean TrapObjectOk = initializeTrapDisplayObject(TDO, notice, "en"); 

	//  Only look up the blade if we are able to 
	//  initialize the trap display object, meaning the base
	//  trap parser was able to parse the AlertObject into 
	//  data (OIDs/Values) that we can work with
	if (TrapObjectOk) {
	    //  Check to see if we can access the display obj
	    //  NOTE:   Simply failing the 'if' clause will effectively
	    //          end the processing of the trap at this point
	
	    int iTotalVarBinds = TDO.getTrapVbCount();
	    String sVarBindName = null;
	    String enclSerial = null;
	    Integer bladePos = null;
	    
	    // When a varbind name appears more than once, the last occurrence wins for both position
	    // and serial.
	    for (int iNdx = 0; iNdx < iTotalVarBinds; iNdx++) {
		sVarBindName = TDO.getTrapVbName(iNdx);
		if (sVarBindName.equals("cpqRackServerBladePosition")) {
		    // The position value must parse as a decimal integer; a non-numeric value throws
		    // NumberFormatException out of this method, since nothing here catches it.
		    bladePos = new Integer(TDO.getTrapVbValue(iNdx));
		}
		else if (sVarBindName.equals("cpqRackCommonEnclosureSerialNum")) {
		    enclSerial = TDO.getTrapVbValue(iNdx);
		}
	    }

	    if (snmpTrapDebug.check(25)) {
		DebugOutput.log(snmpTrapDebug, 25, "in getBladeFromTrap - position num: "+bladePos+" - enclSerial "+enclSerial);
	    }

	    if (bladePos != null && enclSerial != null) {	  
		// The enclosure serial is used as the agent GUID to find the enclosure device.
		Device enclDev = Device.getDeviceByAgentGuid(enclSerial);
		NodeAssociationsManager myNodeAssociationsManager = null;
		NodeAssociations myNodeAssociations = null;
		try {
		    if (enclDev != null) {
			myNodeAssociationsManager = NodeAssociationsManager.getDefaultManager();
			myNodeAssociations = myNodeAssociationsManager.getNodeAssociations(enclDev.getDeviceDbKey());
			// The blade position doubles as the slot number inside the enclosure's associations.
			retDev = myNodeAssociations.getDeviceBySlotNumber(bladePos);
		    }
		} catch (NodeAssociationsPersistenceException nape) {
		    DebugOutput.log(snmpTrapDebug, 25, "NodeAssociationsPersistenceException in bladetrapnoticehandler "+nape);
		}		
	    }

	    if (snmpTrapDebug.check(25) && retDev != null) {
		DebugOutput.log(snmpTrapDebug, 25, "in getBladeFromTrap - device: "+retDev.getDeviceName());
	    }
	}		
	return retDev;
    }
	
	/**
	 * Resolves the device to report: the notice's own device when its product type is 1, otherwise
	 * the blade looked up from the trap, falling back to the notice's device when that lookup
	 * yields null. The notice must carry a device, or getProductType throws.
	 */
	private Device getBladeDevice(AlertObject notice) 
	{
		Device retDev = notice.getDevice();
	    int prodType = retDev.getProductType();
	    
	    if (prodType != 1) {
		retDev = getBladeFromTrap(notice);
	    }
	    // Keeps callers from ever receiving null when the notice has a device.
	    if (retDev == null) {
		retDev = notice.getDevice();
	    }
		return retDev;
	}
	

    /******************************************************************************
     *  Asks the AlertObject to output itself in HTML format.
     *
     *  @param  notice    AlertObject        The AlertObject to transform and display.
     *  @param  output    Writer             The Writer that will output the information to the client.
     *  @param  locale    Locale             The locale of the user.
     *  @param  tz        TimeZone           The time zone of the user.
     *  @param  user      MxUser             The user who is making the request.
     *  @param  msgType   int                Indicates whether this is for a current/archived notice and how colors should be displayed.
     *  @return   none.
     ********************************************************************/
    public void getHTML(AlertObject notice, Writer output, Locale locale, TimeZone tz, MxUser user, int msgType) throws NullPointerException {

        // The bundle is loaded here but the forwarded handler loads its own copy of the same
        // bundle.
        setRB();
	Device dev = getBladeDevice(notice);
	ContainerTrapNoticeHandler trapHandler = new ContainerTrapNoticeHandler();      
	// The resolved device is passed on so the container section reflects the blade, not
	// necessarily the trap source.
	trapHandler.getHTML(notice, output, locale, tz, user, msgType, dev);

    }


    /******************************************************************************
     *  Asks the AlertObject to output itself in email format.
     *
     *  @param  notice    AlertObject        The AlertObject to transform and display.
     *  @param  output    Writer             The Writer that will output the information to the client.
     *  @param  language  String             The trap message language.
     *  @param  user      MxUser             The user who is making the request.
     *  @return   none.
     ********************************************************************/
    public void getEmailText(AlertObject notice, Writer output, String language, MxUser user) {

	Device dev = getBladeDevice(notice);
	ContainerTrapNoticeHandler trapHandler = new ContainerTrapNoticeHandler();      
	trapHandler.getEmailText(notice, output, language, user, dev);
    }


    /******************************************************************************
     *  Asks the AlertObject to output itself in paging format.
     *
     *  @param  notice    AlertObject        The AlertObject to transform and display.
     *  @param  output    Writer             The Writer that will output the information to the client.
     *  @param  maxLength int                The maximum length of the paging message.
     *  @param  language  String             The trap message language.
     *  @param  user      MxUser             The user who is making the request.
     *  @return   none.
     ********************************************************************/
    public void getPagingText(AlertObject notice, String operationName, Writer output, int maxLength, String language, MxUser user) {
	//  Forward to ContainerTrapNoticeHandler
	ContainerTrapNoticeHandler trapHandler = new ContainerTrapNoticeHandler(); 
	// Paging is forwarded without device resolution, so no blade lookup happens for pages.
	trapHandler.getPagingText(notice, operationName, output, maxLength, language, user);
    }



    /******************************************************************************
     *  Asks the AlertObject to output itself as raw data.
     *  @param  notice  AlertObject        The AlertObject to transform and display.
     *  @param  raw     Hashtable          The Hashtable that will be filled with information.
     *  @return   none.
     ********************************************************************/
    public void getRaw(AlertObject notice, Hashtable raw) {

	// Only the resolved device is added to the raw table; the notice's original device is not
	// added here.
	Device dev = getBladeDevice(notice);
	ContainerTrapNoticeHandler trapHandler = new ContainerTrapNoticeHandler();      
	trapHandler.getRaw(notice, raw, dev);
    }	//	END public void getRaw(AlertObject notice, Hashtable raw)
}
