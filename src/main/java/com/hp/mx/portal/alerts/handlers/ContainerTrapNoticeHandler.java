package com.hp.mx.portal.alerts.handlers;

import com.hp.mx.core.alertmanager.AlertObject;
import com.hp.mx.core.alertmanager.AlertTypeObject;
import com.hp.mx.core.controllers.AlertController;
import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.nodemanager.NodeAssociations;
import com.hp.mx.core.nodemanager.NodeAssociationsManager;
import com.hp.mx.core.nodemanager.NodeAssociationsPersistenceException;
import com.hp.mx.core.subjects.usermanager.MxUser;
import com.hp.mx.database.GlobalSettings;
import com.hp.mx.utilities.DebugOutput;

import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TimeZone;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Renders trap notices for container devices, adding a list of contained devices for enclosures
 * (product type 14) and racks (product type 13).
 */
public class ContainerTrapNoticeHandler extends GenericTrapNoticeHandler  {

     // Keywords used by the Message Tokenizer 
    private static final String pagingTokenLineTerminator = "\n";
    private static final String pagingTokenSeparator = "," ;
    private static final String emailTokenSeparator = "\n";
    private static final String emailTokenLineTerminator = "\n";

    private static ResourceBundle rb = null;
    /**
     * Set by getHTML and read by getSource, so getSource is only valid after getHTML has run on
     * this instance.
     */
    private Device dev = null;

    private void setRB() {
	try {
	    rb = ResourceBundle.getBundle(
			    "com.hp.mx.portal.alerts.handlers.ContainerTrapNoticeHandler",									        Locale.getDefault());
        } catch ( MissingResourceException mre ) {
            System.out.println("\nERROR In ContainerTrapNoticeHandler - Could not get ResourceBundle containing translated text! \n"+mre);
        }
    }

    /**
     * Joins the names of the device's direct children with "; ", for example three blades give
     * "b1; b2; b3". An empty string means no tree was found or the lookup failed.
     */
    private String getDeviceString(Device dev) {	
	String devString = "";
	DefaultMutableTreeNode tree = null;
	NodeAssociationsManager myNodeAssociationsManager = null;
	NodeAssociations myNodeAssociations = null;
	try {
	    myNodeAssociationsManager = NodeAssociationsManager.getDefaultManager();
	    myNodeAssociations = myNodeAssociationsManager.getNodeAssociations(dev.getDeviceDbKey());
	    tree = myNodeAssociations.getContainerDeviceTree();
        } catch (NodeAssociationsPersistenceException nape) {
            DebugOutput.log(TrapDisplayObject.snmpTrapDebug, 25, "NodeAssociationsPersistenceException in containertrapnoticehandler "+nape);
        }

	if (tree != null) {
	    Enumeration e = tree.children();
	    while (e.hasMoreElements()) {
	        DefaultMutableTreeNode tmpNode = (DefaultMutableTreeNode)e.nextElement();
	        // Each child node's user object is expected to be an Integer device key; any other
	        // type throws ClassCastException.
	        Integer devKey = (Integer)tmpNode.getUserObject();
	        Device tmpDev = Device.getDeviceById( devKey );	      
		devString += tmpDev.getDeviceName();
		// The separator is added only between names, so no trailing "; " appears.
		if (e.hasMoreElements()) {
	            devString += "; ";
		}
	    }
	}
	return devString;
    }

    /**
     * Escapes the five HTML-significant characters so device names cannot break the markup. text
     * must be non-null.
     */
    private static String escapeHtml(String text) {
	StringBuffer sb = new StringBuffer(text.length());
	for (int i = 0; i < text.length(); i++) {
	    char c = text.charAt(i);
	    switch (c) {
		case '<':  sb.append("&lt;"); break;
		case '>':  sb.append("&gt;"); break;
		case '&':  sb.append("&amp;"); break;
		case '"':  sb.append("&quot;"); break;
		case '\'': sb.append("&#39;"); break;
		default:   sb.append(c);
	    }
	}
	return sb.toString();
    }

    public String getSource(AlertObject notice, String lang) {

	// dev is null until getHTML has been called on this instance, and then this throws
	// NullPointerException.
	return dev.getDeviceName();
    }

    /******************************************************************************
     *  Asks the AlertObject to output itself in HTML format.
     *  @param  notice    AlertObject         The AlertObject to transform and display.
     *  @param  output    Writer              The Writer that will output the information to the client.
     *  @param  locale    Locale              The user's locale.
     *  @param  tz        TimeZone            The user's time zone.
     *  @param  user      MxUser              The user who is making the request.
     *  @param  msgType   int                 Type of notice.
     *  @param  dev       Device              The device the notice is shown for.
     *  @return   none.
     ********************************************************************/
    public void getHTML(AlertObject notice, Writer output, Locale locale, TimeZone tz, MxUser user, int msgType, Device dev) throws NullPointerException {
	
	String devString = "";
	String sectionTitle = "";
	//  Define and initialize the StringBuffers which will 
	//  build up the trap content for this notice (sTrapText)
	StringBuffer sTrapText = new StringBuffer();
	// Stored before the base notice is built, because getSource reads this field.
	this.dev = dev;
	setRB();

	// The base notice is written first, and the container section and service info come after it.
	super.buildNoticeBase(notice, output, locale, tz, user, msgType);  

	// The container section is only added for enclosures (14) and racks (13); other devices
	// produce only the base notice and service info.
	if (dev != null && (dev.getProductType() == 14 ||
	    dev.getProductType() == 13)) {

	    if (dev.getProductType() == 14) {
		sectionTitle = rb.getString("ServersInEncl");
	    }
	    else if (dev.getProductType() == 13) {
	        sectionTitle = rb.getString("EnclInRack");
	    }

	    //  big space between top and container section	
	    sTrapText.append("<BR><BR>");

	    // Escaped because device names are inserted into HTML unchanged otherwise.
	    devString = escapeHtml(getDeviceString(dev));
	    sTrapText.append("<table width=\"100%\" border=0 cellspacing=0 cellpadding=0 bordercolor='#000000'>");
	    sTrapText.append("  <tr class=groupBoxHeader>");
	    sTrapText.append("    <td valign=\"TOP\" style=\"padding:6\"><SPAN class=groupBoxHeader>"+sectionTitle+"</SPAN></td>");
	    sTrapText.append("  </tr>");
	    sTrapText.append("  <tr>");
	    sTrapText.append("    <td valign=top>");
	    sTrapText.append("      <table border=\"1\" cellspacing=\"0\" cellpadding=\"4\" width=\"100%\" >");
	    sTrapText.append("        <tr>");	
	    sTrapText.append("        \t<td valign=\"TOP\" nowrap>"+devString+"&nbsp;</td>");
	    sTrapText.append("        </tr>");
	    sTrapText.append("      </table>");
	    sTrapText.append("    </td>");
	    sTrapText.append("  </tr>");
	    sTrapText.append("</table>");
	    
	}

	// Service info must be set before addTrapServiceInfo builds the trap content.
	setServiceInfo(notice);

	//  Based on the content of the TrapDisplayObject, build
	//  (as an HTML String) the formatted subject, description, 
	//  and description table (column and rows that align 
	//  text and data) to be displayed

	//	Get the HTML in String buffer format from the TrapDisplayObject
	StringBuffer sTrapContentText = addTrapServiceInfo(notice, locale);
	//	Now add this to what we have built....
	sTrapText.append( sTrapContentText );

	//  Write out the results 	
	try { 
	    // Write failures are only printed; the caller gets no exception.
	    output.write(sTrapText.toString() ); 
	} catch ( IOException e ) { 
	    e.printStackTrace(); 
	}
    }	//	END public void getHTML(AlertObject notice, Writer output, Locale locale, TimeZone tz, MxUser user, int msgType, Device dev)


    /******************************************************************************
     *  Asks the AlertObject to output itself in email format.
     *
     *  This method tokenizes the 'model.mib.etc.etc.etc' string in order
     *  to produce text for the $SPECIAL_TOKENS. These tokens are then parsed
     *  and replaced with their respective static data and/or values.  The final
     *  message can then be produced for an email.
     *
     *  @param  notice    AlertObject         The AlertObject to transform and display.
     *  @param  output    Writer              The Writer that will output the information to the client.
     *  @param  language  String              The user's language.
     *  @param  user      MxUser              The user who is making the request.
     *  @param  dev       Device              The device the notice is shown for.
     *  @return   none.
     ********************************************************************/
    public void getEmailText( AlertObject notice, Writer output, String language, MxUser user, Device dev) {


	String  sTrapText = "";
	String devString = "";
	String sectionTitle = "";
	// The section titles come from the default-locale bundle even though the email body uses
	// language.
	setRB();
	//	Declare the Trap Display Object
	displayObj = new TrapDisplayObject();
	//	  Initialize the contents of the display object
	//	  using our parent class's method		
	boolean trapObjectOK = initializeTrapDisplayObject(displayObj, notice, language); 

	// Only enclosures and racks get a device line, which ends in a newline and is placed after the
	// trap text.
	if (dev != null ) {
	    if (dev.getProductType() == 14) {
		sectionTitle = rb.getString("ServersInEncl")+" ";
	    	devString = sectionTitle+getDeviceString(dev)+"\n"; 
	    }
	    else if (dev.getProductType() == 13) {
	    	sectionTitle = rb.getString("EnclInRack")+" ";
		devString = sectionTitle+getDeviceString(dev)+"\n"; 
	    }
	}
	 
	//	Get the keywords used by the Message Tokenizer
	globalEmailKeywords = GlobalSettings.getProperty("EmailKeywords", "");

	//  Model.Mib.Etc.Etc string used by parser
	String mibKeywords = "";
	//  Calculate locale of the user
	Locale[] allLocales = Locale.getAvailableLocales();
	// Falls back to the JVM default locale when no available locale matches language; the first
	// match by language code wins.
	Locale def = Locale.getDefault();
	//  Declare loop control variable
	int localPos = 0;

	//  Loop through the number of different locales
	for(localPos=0; localPos<allLocales.length; localPos++) {
	    //  Check the Locale that is being looped through
	    //  against the Locale associated with the trap
	    if(allLocales[localPos].getLanguage().equalsIgnoreCase(language)) {
		//  Set the Locale with what we found
		def = allLocales[localPos];
		//  break out of the loop
		break;
	    }
	}

	//  Try to get the AlertType variable that is associated with 
	//  the Notice object that was passed into this method
	try {
	    //  Try to get the Alerttype
	    AlertTypeObject alType = AlertController.getDefaultController().getAlertType(notice.getType(), def);
	    //  Set the Parser keywords with what we found
	    mibKeywords = alType.getFormattingString();
	} catch ( Exception ex ) {
	    // Any failure to find the alert type, including a null result, leaves the formatting
	    // string empty.
	    mibKeywords = "";
	}

	//  Only build a text email message if we are able to 
	//  initialize the trap display object, meaning the base
	//  trap parser was able to parse the AlertObject into 
	//  data (OIDs/Values) that we can work with
	if (trapObjectOK) {
	    
	    //  Build the email text from the initialized display object
	    //  and append the contained devices
	    sTrapText = getEmailTrapText(notice, mibKeywords, output, language, user) + "\n" + devString; 

	    // for debugging...
            DebugOutput.log(TrapDisplayObject.snmpTrapDebug, 15, "Assembled trap email message\n " + sTrapText);

	    //  Write out the results 											
	    try { 
		// Nothing is written when the trap could not be parsed, so the output stays empty.
		output.write(sTrapText);
	    } catch ( IOException e ) { 
		e.printStackTrace(); 
	    }
	}    
    }	//	END  public void getEmailText( AlertObject notice, Writer output, String language, MxUser user, Device dev)


    /******************************************************************************
     *  Asks the AlertObject to output itself in paging format.
     *
     *  This method tokenizes the 'model.mib.etc.etc.etc' string in order
     *  to produce text for the $SPECIAL_TOKENS. These tokens are then parsed
     *  and replaced with their respective static data and/or values.  The final
     *  message can then be produced for a page.
     *
     *  @param  notice    AlertObject        The AlertObject to transform and display.
     *  @param  output    Writer             The Writer that will output the information to the client.
     *  @param  maxLength int                The maximum length of the paging message.
     *  @param  language  String             The user's language preference
     *  @return   none.
     ********************************************************************/
    public void getPagingText(AlertObject notice, String operationName, Writer output, int maxLength, String language, MxUser user) {


	//  String object used by parser
	String  sTrapText = "";

	//	Declare the Trap Display Object
	TrapDisplayObject displayObj = new TrapDisplayObject();
	//	Initialize the contents of the display object
	//	using our parent class's method		
	boolean trapObjectOK = initializeTrapDisplayObject(displayObj, notice, language); 

	 
	//	Get the keywords used by the Message Tokenizer
	String globalPagingKeywords = GlobalSettings.getProperty("PagingKeywords", "");
	//	Model.Mib.Etc.Etc string used by parser
	String mibKeywords = "";
	//	Calculate locale of the user
	Locale[] allLocales = Locale.getAvailableLocales();
	// Same locale choice as the email path: first available locale with a matching language code,
	// else the default.
	Locale def = Locale.getDefault();
	//	Declare loop control variable
	int localPos = 0;

	//	Loop through the number of different locales
	for(localPos=0; localPos<allLocales.length; localPos++) {
	    //	Check the Locale that is being looped through
	    //	against the Locale associated with the trap
	    if(allLocales[localPos].getLanguage().equalsIgnoreCase(language)) {
		//	Set the Locale with what we found
		def = allLocales[localPos];
		//	break out of the loop
		break;
	    }
	}

	//	Try to get the AlertType variable that is associated with 
	//	the Notice object that was passed into this method
	try {
	    //	Try to get the Alerttype
	    AlertTypeObject alType = AlertController.getDefaultController().getAlertType(notice.getType(), def);
	    //	Set the Parser keywords with what we found
	    mibKeywords = alType.getFormattingString();
	} catch ( Exception ex ) {
	    // An empty formatting string leaves only the global paging keywords for the tokenizer.
	    mibKeywords = "";
	}

	//	Only build a paging message if we are able to 
	//	initialize the trap display object, meaning the base
	//	trap parser was able to parse the AlertObject into 
	//	data (OIDs/Values) that we can work with
	if (trapObjectOK) {

	    //	before we produce 'them' - remove duplicates
	    displayObj.removeRedundantData();
	    //	Tokenize the paging and mib/agent keywords
	    MsgTokenizer tokens = new MsgTokenizer(globalPagingKeywords, mibKeywords);

	    //	String object used by parser
	    String  temp = "";
	    
	    // Tokens that would push the message over maxLength are skipped, not truncated, so later
	    // shorter tokens may still fit. The +1 counts the comma added after each token; with
	    // maxLength 20 and 12 characters already written, a 7-character token is accepted
	    // (7+12+1=20) but an 8-character one is skipped.
	    try {
		//	Loop until the tokenizer has no more tokens....
		while ( tokens.hasMoreTokens() ) {
		    //	Get the next token that will be parsed
		    temp = tokens.nextToken();
		    //	Check to make sure we have something....
		    if (temp == null) continue;

		    //	Create a parser object to parse our tokens
		    MsgParser parsedToken = new MsgParser();
			
		    //	Send the token to parse it...
		    String s = parsedToken.parseToken( temp, notice, displayObj, language );
							
		    //	Check to make sure the parser returned something, if it
		    //	did, then we can append it to the result string...
		    if ( (s != null) && ( s.length() > 0 ) ) {
			//	Check to ensure we don't exceed the user specified length
			if ( (s.length() + sTrapText.length() + 1) > maxLength) continue;
			//	Append the token - which is comma delimited
			sTrapText += s + pagingTokenSeparator;
		    }	//	END if ( (s != null) && ( s.length() > 0 ) )
		}	//	END while ( tokens.hasMoreTokens() )

		//	Fall through...knock off the trailing delimiter
		if ( sTrapText.endsWith( pagingTokenSeparator )) {
		    // Removes only the single trailing comma left by the last appended token.
		    sTrapText = sTrapText.substring(0, sTrapText.length()-1);
		}	//	END if ( sTrapText.endsWith( pagingTokenSeparator ) )
	     } 
	     catch ( Exception ex ) 
	     {
	         // A token failure stops parsing, but the text built so far is still written below.
	         DebugOutput.log(displayObj.snmpTrapDebug,5,"Exception parsing token "+temp+" "+ex);
			if (displayObj.snmpTrapDebug.check(5)) ex.printStackTrace();
	     }
	}	//	END if (trapObjectOK) 

	try { 
	    // Runs even when the trap was not parsed, so an empty string is written in that case.
	    output.write(sTrapText);
	} 
	catch ( IOException e ) 
	{
	    e.printStackTrace(); 
	}	 

    }	//	END public void getPagingText(AlertObject notice, String operationName, Writer output, int maxLength, String language, MxUser user) 


    /******************************************************************************
     *  Asks the AlertObject to output itself as raw data.
     *  @param  notice  AlertObject        The AlertObject to transform and display.
     *  @param  raw     Hashtable          The Hashtable that will be filled with information.
     *  @param  dev     Device             The device the notice is shown for.
     *  @return   none.
     ********************************************************************/
    public void getRaw( AlertObject notice, Hashtable raw, Device dev ) {


	//	Set all known raw data that came from AlertObject
	raw.put( "NOTICE_ID", notice.getAlertId() );
	// The notice fields are always added, even when the trap cannot be parsed.
	raw.put( "NOTICE_STATE", new Integer( notice.getState() ));
	raw.put( "NOTICE_TYPE", new Integer( notice.getType() ));
	raw.put( "GENERATED", notice.getGenerated() );
	if (dev != null) {
	    raw.put( "DEVICE", dev );
	}

	//	Declare the Trap Display Object
	TrapDisplayObject displayObj = new TrapDisplayObject();
	//	Initialize the contents of the display object
	//	using our parent class's method, with English as language
	boolean trapObjectOK = initializeTrapDisplayObject(displayObj, notice, "en"); 

	//	Only build a raw data hashtable if we are able to 
	//	initialize the trap display object, meaning the base
	//	trap parser was able to parse the AlertObject into 
	//	data (OIDs/Values) that we can work with
	if (trapObjectOK) {
	    //	Get how many varbinds were associated with this trap
	    int iTotalVarBinds = displayObj.getTrapVbCount();
	    //	Grab the associated enterprise OID
	    raw.put("TRAP_ENT_OID", displayObj.getEnterpriseOid());
	 
	    //	Trap VB and Instance objects
	    //	For each varbind found in this trap.... process it...
	    //	Keep an offset to the Instance table so that we 
	    //	can access it linearly...
	    int iInstanceTableOffset = 0;

	    // Instance objects for all varbinds sit in one flat table; the offset advances by each
	    // varbind's instance count so every varbind reads its own slice. For example, counts 2 and
	    // 3 read entries 0-1 and then 2-4.
	    for (int iNdx = 0; iNdx < iTotalVarBinds; iNdx++) {

		// Set the varbind OID
		String sVarBindOid = displayObj.getTrapVbOid(iNdx);
		// Set the varbind value
		String sVarBindValue = displayObj.getTrapVbValue(iNdx);

		// Add the OID and OID value to the Hashtable
		if ((sVarBindOid != null) && (sVarBindValue != null)) {
		    // Keys and values are trimmed; a later varbind or instance with the same OID
		    // overwrites an earlier entry.
		    raw.put( sVarBindOid.trim(), sVarBindValue.trim() );
		}

		// Get the number of instances for this VB
		int iVbInstanceCount = displayObj.getVbInstanceCount(iNdx);

		//	Process the instances for this varbind
		for (int iNdx2 = 0; iNdx2 < iVbInstanceCount; iNdx2++) {

		    //	  Get the TrapInstanceObject
		    TrapDisplayObject.TrapInstanceObject TDOIO = 	
             displayObj.getVbInstanceObject((iNdx2 + iInstanceTableOffset));

		    // Get the VarBind OID
		    sVarBindOid = TDOIO.getVarbindOid();
		    if (sVarBindOid != null) {
			// Get the VarBind Value
			sVarBindValue = TDOIO.getValue();
			// Add the OID and OID value to the Hashtable
			if (sVarBindValue != null) {
			    raw.put( sVarBindOid.trim(), sVarBindValue.trim() );	
			}	//	END if (sVarBindValue != null)
		    }	//	END if (sVarBindOid != null)
		}	//	END process the instances for this varbind

		//	Increment the table offset
		iInstanceTableOffset += iVbInstanceCount;

	    }	//	END For each varbind found in this trap.... process it...
	}	//	END if (trapObjectOK) 
    }	//	END public void getRaw(AlertObject notice, Hashtable raw, Device dev)
}
