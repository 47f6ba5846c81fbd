/*
 * Expands alert-message placeholders of the form "designator#label" into text taken from an alert,
 * its device, a trap's variable bindings or a fixed header. parseToken drives the flow:
 * separateTokens splits the token into instance fields, processDesignator picks a handler by the
 * designator's first letter, and the label is put in front of the handler's result. The
 * designator, label and result are kept in fields between calls, so an instance holds the state of
 * its last call. Each handler looks up its lowercased designator in its own table and returns null
 * for names it does not know.
 */
package com.hp.mx.portal.alerts.handlers;

import com.hp.mx.core.alertmanager.AlertObject;
import com.hp.mx.core.alertmanager.AlertSeverity;
import com.hp.mx.core.alertmanager.AlertTypeObject;
import com.hp.mx.core.controllers.AlertController;
import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.nodemanager.DeviceUrl;
import com.hp.mx.core.nodemanager.DeviceUrlType;
import com.hp.mx.core.nodemanager.NodeUrlManager;
import com.hp.mx.core.nodemanager.NodeUrlTypeManager;
import com.hp.mx.utilities.XeDateAndTime;

import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;

public class MsgParser {
    private String tokenToParse, finalString;
    private String delimiter = "#";
    private String tokenDesignator, tokenLabel;

    /**
     * Trap designator names mapped to the T* constants; filled once in the constructor and only
     * read afterwards.
     */
    private Hashtable tHash = new Hashtable();
    private Hashtable cHash;
    private Hashtable dHash;
    private Hashtable hHash;

    // token constants
    private static final int TID = 1;
    private static final int TDESC = 2;
    private static final int TSDESC = 3;
    private static final int TNAME = 4;
    private static final int TNOTENUM = 5;
    private static final int TRCVD = 6;
    private static final int TADDR = 7;
    private static final int TENTOID = 8;
    private static final int TNOTSEV = 9;
    private static final int TASSIGNTO = 10;
    private static final int TCOMMENT = 11;
    
    private static final int DNAME = 1;
    private static final int DDISCOV = 2;
    private static final int DURL = 3;
    
    private static final int HDR = 1;


    public MsgParser() {
	// initialize trap level tokens
	tHash.put("tid", new Integer(TID));
	tHash.put("tdesc", new Integer(TDESC));
	tHash.put("tsdesc", new Integer(TSDESC));
	tHash.put("tname", new Integer(TNAME));
	tHash.put("tnotenum", new Integer(TNOTENUM));
	tHash.put("trcvd", new Integer(TRCVD));
	tHash.put("taddr", new Integer(TADDR));
	tHash.put("tentoid", new Integer(TENTOID));
	tHash.put("tnotsev", new Integer(TNOTSEV));
	tHash.put("tassignto", new Integer(TASSIGNTO));
	tHash.put("tcomment", new Integer(TCOMMENT));

    
	// initialize device level tokens 
	dHash = new Hashtable();
	dHash.put("dname", new Integer(DNAME));
	dHash.put("ddiscov", new Integer(DDISCOV));
	dHash.put("durl", new Integer(DURL));

	// initialize header token definition
	hHash = new Hashtable();
	hHash.put("hdr", new Integer(HDR));
    }

    /**
     * Returns label followed by value, e.g. "tnotenum#Alert " gives "Alert " plus the alert id.
     * When the handler returns null, the label is dropped too and the result is null; when there
     * is no label, the result is just the value.
     */
    public String parseToken(String token, AlertObject noticeObj, TrapDisplayObject TrapDisplayObj, String language) {
	String s=null;
	separateTokens(token);
	finalString = gettokenLabel();
	s = processDesignator(gettokenDesignator(), noticeObj, TrapDisplayObj, language);
	if((s != null) && (finalString != null))
	    finalString = finalString+s;
	else
	    finalString = s;
	
	return finalString;
    }
    
    /**
     * Only the first two pieces are kept and the rest are ignored. The label is reset for each
     * call, so a call with one piece has no label; an empty input keeps the previous designator.
     */
    public boolean separateTokens(String tok) {
	boolean gotOne = false;
	tokenLabel = null;
	StringTokenizer toks = new StringTokenizer(tok, delimiter);
	int j = toks.countTokens();
	for(int i=0; i<j; i++) {
	    if(i==0)
		tokenDesignator = toks.nextToken();
	    else if(i==1) 
		tokenLabel = toks.nextToken();
	}

	// Returns true whenever either field is set, including a designator left over from an earlier call.
	if((tokenDesignator != null) || (tokenLabel != null))
	    gotOne = true;
	
	return gotOne;
    }
    
    public String gettokenDesignator() {
	return tokenDesignator;
    }

    public String gettokenLabel() {
	return tokenLabel;
    }

    /**
     * The designator must be non-empty, since its first character is read without a check; letters
     * other than T, D, H or V give null.
     */
    public String processDesignator(String desigTok, AlertObject notice, TrapDisplayObject TDObj, String language) {
	String designatorInfo=null;
	
	switch(desigTok.charAt(0)) {
	case 'T': // Trap token
	case 't':
	    designatorInfo = processTrapInfo(desigTok, notice, TDObj, language);
	    break;
	case 'D': // device token
	case 'd':
	    designatorInfo = processDeviceInfo(desigTok, notice, TDObj);
	    break;
	case 'H': // header token
	case 'h':
	    designatorInfo = processHdrInfo(desigTok);
	    break;
	case 'V': // varbind token
	case 'v':
	    designatorInfo = processVarbind(desigTok, TDObj);
	    break;
	default:
	    break;
	}
	return designatorInfo;
    }

    /**
     * A designator such as "v12o" names varbind 12 (counting from 1) and selects its OID. An index
     * above the trap's varbind count, or a missing digit after the first letter, gives null.
     */
    public String processVarbind(String desigTok, TrapDisplayObject trapDObj) {
	int vbIndex = -1;
	String desigString=null;
	

	if(trapDObj == null) {
	    return null;
	}

	parseDesignator pDesig = new parseDesignator();

	if((vbIndex = pDesig.getDesignator(desigTok)) == -1)  {
	    return desigString;
	}

	if(vbIndex > trapDObj.getTrapVbCount()) {
	    return desigString;
	}

	// Example: "v3d" yields index 3, which becomes 2 here, the zero-based position used by the
	// TrapDisplayObject getters.
	vbIndex--; //subtract one since the token values start at 1

	switch(pDesig.getThirdArg()) {
	case 'd': // varbind description
	case 'D':
	    desigString = getVbDescription(trapDObj, vbIndex);
	    break;
	case 'O': // varbind oid
	case 'o':
	    desigString = getVbOid(trapDObj, vbIndex);
	    break;
	case 'V': // varbind value
	case 'v': desigString = calcVbValue(trapDObj, vbIndex);
	    break;

	default:
	    break;
	}
	return desigString;
    }

    /**
     * With instances present, the varbind's first instance in the flat instance table is used.
     */
    public String calcVbValue(TrapDisplayObject trapDObj, int idx) {
	String retString=null;

	if(trapDObj == null) 
	    return null;
	
	Integer IVbInstanceCount = trapDObj.getVbInstanceCount(idx);
	int iVbInstanceCount = IVbInstanceCount.intValue();
	if(iVbInstanceCount == 0) {
	    // varbind does not have instances -- 
	    retString = trapDObj.getTrapVbValue(idx);
	}
	else {
	    // varbind has instances; its first one follows those of the varbinds before it
	    int first = 0;
	    // Sums the instance counts of all earlier varbinds to find this one's offset; with counts
	    // 2, 0 and 3 and idx 2, first is 2 + 0 = 2.
	    for (int i = 0; i < idx; i++) first += trapDObj.getVbInstanceCount(i);
	    TrapDisplayObject.TrapInstanceObject iInsObj = trapDObj.getVbInstanceObject(first);
	    retString = iInsObj.getValue();
	}
	return retString;
    }


    public String getVbDescription(TrapDisplayObject trapDObj, int idx) {
	String retString = null;

	if(trapDObj == null) 
	    return null;
	
	Integer IVbInstanceCount = trapDObj.getVbInstanceCount(idx);
	int iVbInstanceCount = IVbInstanceCount.intValue();
	if(iVbInstanceCount == 0) {
	    // varbind does not have instances -- 
	    retString = trapDObj.getTrapVbDesc(idx);
	}
	else {
	    // varbind has instance; its first one follows those of the varbinds before it
	    int first = 0;
	    // Same offset rule as calcVbValue: the instances of earlier varbinds are counted to reach
	    // this varbind's first instance.
	    for (int i = 0; i < idx; i++) first += trapDObj.getVbInstanceCount(i);
	    TrapDisplayObject.TrapInstanceObject iInsObj = trapDObj.getVbInstanceObject(first);
	    retString = iInsObj.getDescription();
	}
	return retString;
    }

    public String getVbOid(TrapDisplayObject trapDObj, int idx) {
	if(trapDObj == null) {
	    return null;
	}
	
	return trapDObj.getTrapVbOid(idx);
    }
	

    /**
     * Returns null for an unknown trap name and an empty string when the alert type cannot be
     * loaded. Because that empty string is not null, parseToken still keeps the label in that
     * case.
     */
    public String processTrapInfo(String desigTok, AlertObject notice, TrapDisplayObject trapDObj, String language) {
	
	String desigString = null;
	int i=0;
	String tempString = desigTok.toLowerCase();
	Integer tempInteger = (Integer)tHash.get(tempString);
	if(tempInteger == null)
	    return desigString;
	
	i =  tempInteger.intValue();
	
	// Find locale which matches passed in language
	Locale allLocales [] = Locale.getAvailableLocales();
	Locale def = Locale.getDefault();
	int localPos=0;
	for(localPos = 0; localPos < allLocales.length; localPos++) {
	    if(allLocales[localPos].getLanguage().equalsIgnoreCase(language)) {
		def = allLocales[localPos];
		break;
	    }
	}
	
	AlertTypeObject curAlertType=null;
	try {
	    curAlertType = AlertController.getDefaultController().getAlertType(notice.getType(),def);
	} catch(Exception ex) {
	    return "";
	}

	switch(i) {
	case TID:
	    // Trap id and enterprise OID need a trap object; without one they stay null.
	    if(trapDObj != null) {
		tempInteger = new Integer(trapDObj.getTrapId());
		desigString = tempInteger.toString();
	    }
	    break;
	case TDESC:
	    desigString  = curAlertType.getLongDescription();
	    break;
	case TSDESC:
	    desigString = curAlertType.getShortDescription();
	    break;
	case TNAME:
	    desigString = curAlertType.getTypeIdStr();
	    break;
	case TNOTENUM:
	    tempInteger = notice.getAlertId();
	    desigString = tempInteger.toString();
	    break;
	case TRCVD:
	    Date dateTime = notice.getGenerated().getTime();
	    if (dateTime != null) {
		desigString = XeDateAndTime.getXeDateAndTime(dateTime);
	    }
	break;
	case TADDR:
	    Device device = notice.getDevice();
	    desigString = device.getIpAddress(0);
	    break;
	case TENTOID:
	    if(trapDObj != null)
		desigString = trapDObj.getEnterpriseOid();
	    break;
	case TNOTSEV:
	    // severity as a display string
	    AlertSeverity noticeSeverity = notice.getSeverity();
	    // Uses the JVM default locale rather than the locale matched above.
	    desigString = noticeSeverity.getNoticeSeverityStr(Locale.getDefault());
	    break;
	case TASSIGNTO:
	    desigString = notice.getAssignedTo();
	    // A missing assignee or comment is replaced by a fixed English phrase, so these two tokens
	    // never produce null.
	    if(desigString == null)
		desigString = "Not Assigned";
	    break;
	case TCOMMENT:
	    desigString = notice.getComments();
	    if(desigString == null)
		desigString = "No Comments Entered";
	    break;
	default:
	    break;
	}
	
	return desigString;

    }



    

    /**
     * Device tokens read the alert's device; only the names dname, ddiscov and durl are mapped.
     */
    public String processDeviceInfo(String desigTok, AlertObject notObj, TrapDisplayObject trapDObj) {

	String desigString = null;
	DeviceUrlType dUrlType=null;
	DeviceUrl dUrl=null;
	int i=0;

	String tempString = desigTok.toLowerCase();
	Device device = notObj.getDevice();

	Integer tempInteger = (Integer)dHash.get(tempString);

	if(tempInteger == null)
	    return desigString;

	i =  tempInteger.intValue();
	
	switch(i) {
	case DNAME:
	    desigString = device.getDeviceName();
	    break;
	case DDISCOV:
	    desigString = XeDateAndTime.getXeDateAndTime(device.getDiscoveredDateAndTime().getTime(),true);
	    break;
	case DURL:
	    // A link is built only when the device has a URL of this named type registered. It is then
	    // made from the device's working address on port 2381 over https, and it is null when the
	    // device has no working address.
	    dUrlType = NodeUrlTypeManager.getDefaultManager().getUrlTypeByName("compaq.hmmo.webagent");
	    if(dUrlType != null) {
		dUrl = NodeUrlManager.getDefaultManager().getDeviceUrl(device.getDeviceDbKey(), dUrlType);
		if(dUrl != null) {
		    desigString = "https://";
		    String temp = device.getWorkingAddress();
		    if (temp == null) {
			desigString = null;
		    }
		    else {
			desigString += temp;
			desigString += ":2381/";
		    }
		}
	    }
	    break;
	default:
	    desigString = null;
	    break;
	}
	return desigString;
    }
 

    /**
     * Only "hdr" is mapped; it expands to a single space, which lets a label be shown on its own.
     */
    public String processHdrInfo(String desigTok) {
	String desigString = null;
	int i=0;

	String tempString = desigTok.toLowerCase();

	Integer tempInteger = (Integer)hHash.get(tempString);

	if(tempInteger == null)
	    return desigString;

	i =  tempInteger.intValue();

	switch(i) {
	case HDR: desigString=" ";
	    break;
	default: break;
	}

	return desigString;
    }
    

    /**
     * Reads a varbind designator: the index is one digit at position 1, or two digits at positions
     * 1 and 2, and the character after the digits selects what to return.
     */
    public class parseDesignator {
	int vbIndex = 0;
	char thirdArg;

	public int getDesignator(String desig) {
	    StringBuffer s = new StringBuffer();

	    // A non-digit here gives -1, which processVarbind treats as "no varbind".
	    char c = desig.charAt(1);
	    if(Character.isDigit(c)) 
		s.append(c);
	    else
		return -1;
	    
	    // get second digit of number
	    c = desig.charAt(2);
	    if(Character.isDigit(c))
		s.append(c);
	    
	    int vbIndex = Integer.parseInt(s.toString());
	    
	    // Example: "v7d" gives 7 with 'd' read from position 2, and "v12o" gives 12 with 'o' read
	    // from position 3.
	    if(vbIndex < 10) 
		thirdArg = desig.charAt(2);
	    else
		thirdArg = desig.charAt(3);
	    
	    return vbIndex;
	}

	public char getThirdArg() {
	    return thirdArg;
	}
    }
}
