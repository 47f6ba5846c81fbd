/*
 * Works out a device's type, subtype, model and a confidence level over SNMP by reading its system
 * object ID and matching it against rules from SnmpDeviceIdentifyTable. identifyNode is the entry
 * point: after global, address and per-device SNMP checks it fills in a serial number, reads the
 * system OID and asks findSysTypMgrRule for the best rule. That lookup tries exact-OID rules
 * first, then rules for ever shorter OID prefixes, and may issue further SNMP GETs through
 * checkMibOidMatch on the same request object. The chosen rule's URL, OS data, type, subtype and
 * name are then written into the DeviceIdentificationData passed in.
 */
package com.hp.mx.core.tools.identification;

import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.nodemanager.NodeSubTypeMapper;
import com.hp.mx.core.nodemanager.NodeTypeMapper;
import com.hp.mx.core.protocol.snmp.SnmpHelperMethods;
import com.hp.mx.core.protocol.snmp.SnmpRequest;
import com.hp.mx.core.protocol.snmp.SnmpResponse;
import com.hp.mx.core.protocol.snmp.SnmpResponseVarBind;
import com.hp.mx.core.tools.identification.systypmgr.SNMPRule;
import com.hp.mx.core.tools.identification.systypmgr.STMUtil;
import com.hp.mx.database.GlobalSettings;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.enum_.MxEnum;

import java.util.List;
import java.util.ListIterator;

public class SnmpSTMIdentifier extends BaseIdentifier {
    private String timeout;
    private String numberOfRetries;
    private String cpqMibStatusArray = SNMP_ERROR_STRING;
    /**
     * Set only by the one-argument constructor; otherwise stays empty.
     */
    public String identifier = "";
    public static String SNMP_ERROR_STRING = "ERROR";
    private DeviceIdentificationData idInfo;
    private static Object lockUrlObj = new Object();
    /**
     * Same text that identifyNode stores as the product model when no rule matches.
     */
    public static final String UNKNOWN_SNMP_DEVICE = "(Unknown SNMP Device)";

    public SnmpSTMIdentifier() {
    }

    public SnmpSTMIdentifier(String id) {
        identifier = id;
    }

    /**
     * Returns early, recording nothing, when SNMP is off globally, the device has no working
     * address, its SNMP flag is 0, or the system OID GET fails or returns an error.
     */
    public void identifyNode(Device deviceObject, DeviceIdentificationData stateObject) {
        int hpNetServerModelId = -1;
        String hpNetServerModelName = "";
        String deviceTypeStr = null;
        dbgIdStr = "ID#" + myThreadIdentifier + " " + deviceObject.getDeviceName();
        String theSysOid = null;
        boolean exactMatch = false;
        // An unset setting defaults to "checked", so identification runs unless the property holds
        // some other value.
        String snmpEnabled = GlobalSettings.getProperty("snmp_check_state", "checked");
        if (!snmpEnabled.equals("checked")) {
            myDebug.log(20, "SNMP STM Device Identification skiped (SNMP DISABLED GLOBALLY) on " + dbgIdStr);
            return;
        }
        String workingAddress = deviceObject.getWorkingAddress();
        if (workingAddress == null) {
            myDebug.log(20, "SNMP STM Device Identification skiped no address for " + dbgIdStr);
            return;
        }
        if (deviceObject.getSnmpEnabled() == 0) {
            DebugOutput.log(IdentificationComponent.identificationDebug, 20, "SNMP STM Device Identification skiped snmp not detected on " + dbgIdStr);
            return;
        }
        // Runs before the system OID is read, so a serial number may be stored even when no rule
        // matches later.
        getGenericSerialNumber(deviceObject, stateObject);
        SnmpRequest snmpReq = new SnmpRequest();
        snmpReq.setDeviceAddress(workingAddress);
        snmpReq.setCommunityName(deviceObject.getSnmpMonitorCommunityString());
        snmpReq.setTimeout("" + deviceObject.getSnmpNetworkTimeout());
        snmpReq.setNumberOfRetries("" + deviceObject.getSnmpRetries());
        snmpReq.clearSnmpReqInfo();
        DebugOutput.log(IdentificationComponent.identificationDebug, 15, "Starting SNMP STM Device Identification on " + dbgIdStr);
        String productType = "Unmanaged";
        String productModel = "";
        // The "[1]" suffix tags this varbind with id 1, which findById(1) below uses to pick it
        // out of the response.
        snmpReq.setAsn1Numbers("1.3.6.1.2.1.1.2.0[1]");
        snmpReq.SnmpGet();
        SnmpResponse curResp = snmpReq.getResponseVarbinds();
        SnmpResponseVarBind vb = curResp.findById(1);
        if (vb != null && !vb.isError()) {
            theSysOid = vb.getOidValue();
            int confLevel = 0;
            SNMPRule rule = null;
            try {
                rule = findSysTypMgrRule(snmpReq, theSysOid);
            } catch (Exception ex) {
                rule = null;
                myDebug.log(20, "STM exception; sysoid=" + theSysOid);
                myDebug.exception(ex);
            }
            // productType is still "Unmanaged" here, so it always becomes "Unknown", stored with
            // confidence 0 and no subtype.
            if (null == rule) {
                if (productType.equals("Unmanaged")) {
                    productType = "Unknown";
                }
                productModel = "(Unknown SNMP Device)";
                stateObject.addIdStateInfo(productType, null, productModel, confLevel);
                return;
            }
            myDebug.log(20, "Found a System Type Manager rule match!; productModel=" + rule.getDevName());
            String stm_url = rule.getUrl();
            String stm_url_desc = rule.getUrl_desc();
            // A failure to add the rule's URL is only logged; identification still goes on.
            try {
                STMUtil.addUrl(deviceObject, stm_url, stm_url_desc);
            } catch (Exception e) {
                myDebug.exception(e);
                myDebug.log(15, "could not add stm url");
            }
            // Confidence: rule kind 3 with override flag "Y" gives 100, kind 3 otherwise gives 50,
            // and any other kind gives 25.
            if (3 == rule.getSysOIDRule()) {
                if (rule.getOverride_flag().equalsIgnoreCase("Y")) {
                    confLevel = 100;
                } else {
                    confLevel = 50;
                }
                // OS data is written only for kind-3 rules and only when no OS type is already
                // known, so an earlier identifier's OS values are kept; an OS name of "HPUX" is
                // shown as "HP-UX" while the OS type keeps the raw rule value.
                if (stateObject.getOSType() == null || stateObject.getOSType().length() == 0) {
                    if (rule.getOSName() != null && rule.getOSName().equals("HPUX")) {
                        stateObject.setOSName("HP-UX");
                    } else {
                        stateObject.setOSName(rule.getOSName());
                    }
                    stateObject.setOSType(rule.getOSName());
                    stateObject.setOSVendor(rule.getOSVendor());
                }
            } else {
                confLevel = 25;
            }
            MxEnum curEnum = null;
            try {
                // If the type ordinal cannot be mapped, the type falls back to "Unmanaged" and the
                // rule's model and subtype are still recorded.
                curEnum = NodeTypeMapper.getDefaultMapper().getByOrdinal(rule.getDevType());
                productType = curEnum.toString();
            } catch (Exception ex1) {
                productType = "Unmanaged";
                myDebug.log(20, "Bad pdct type from STM; sysoid=" + theSysOid);
                myDebug.exception(ex1);
            }
            String productSubType = null;
            try {
                curEnum = NodeSubTypeMapper.getDefaultMapper().getByOrdinal(rule.getDevSubType());
                productSubType = curEnum.toString();
            } catch (Exception ex2) {
                productSubType = null;
                myDebug.log(20, "Bad pdct sub type from STM; sysoid=" + theSysOid);
                myDebug.exception(ex2);
            }
            productModel = rule.getDevName();
            stateObject.addIdStateInfo(productType, productSubType, productModel, confLevel);
            return;
        }
    }

    /**
     * Does nothing when a non-empty serial number is already set; otherwise it tries the first MIB
     * OID and then the second, storing the first non-null answer, and leaves the serial unset if
     * both return null.
     */
    private void getGenericSerialNumber(Device deviceObject, DeviceIdentificationData stateObject) {
        if (stateObject.getSerialNumber() != null && stateObject.getSerialNumber().length() > 0) {
            return;
        }
        SnmpRequest snmpReq = new SnmpRequest();
        snmpReq.setDeviceAddress(deviceObject.getWorkingAddress());
        snmpReq.setCommunityName(deviceObject.getSnmpMonitorCommunityString());
        snmpReq.setTimeout("" + deviceObject.getSnmpNetworkTimeout());
        snmpReq.setNumberOfRetries("" + deviceObject.getSnmpRetries());
        String serNum = SnmpHelperMethods.getStringValueFromMib("1.3.6.1.2.1.43.5.1.1.17.1[1]", deviceObject, snmpReq);
        if (serNum != null) {
            stateObject.setSerialNumber(serNum);
            return;
        }
        serNum = SnmpHelperMethods.getStringValueFromMib("1.3.6.1.4.1.1588.2.1.1.1.1.10.0[1]", deviceObject, snmpReq);
        if (serNum != null) {
            stateObject.setSerialNumber(serNum);
            return;
        }
    }

    /**
     * Returns the matching rule with the lowest priority number, or null. Because bestPriority
     * starts at 9999, a rule with priority 9999 or higher can never be chosen, and among equal
     * priorities the earlier rule in the list wins.
     */
    private SNMPRule findSysTypMgrRule(SnmpRequest snmpReq, String theSysOid) {
        boolean sts = false;
        int bestPriority = 9999;
        if (myDebug.check(10)) {
            myDebug.log(10, "Checking device Snmp STM ID table: OID = " + theSysOid);
        }
        SNMPRule theRule = null;
        // Exact-match rules for the full system OID are tried first; when any of them matches, the
        // prefix search below is skipped.
        List match_rules = SnmpDeviceIdentifyTable.getRulesForMatch(theSysOid);
        if (null != match_rules) {
            ListIterator match_li = match_rules.listIterator();
            while (match_li.hasNext()) {
                SNMPRule rule = (SNMPRule) match_li.next();
                int rulePriority = rule.getRulePriority();
                // A rule with an empty MIB OID matches on the system OID alone; otherwise it needs
                // a live SNMP GET and comparison to succeed.
                if (0 == rule.getOid().length()) {
                    if (rulePriority < bestPriority) {
                        theRule = rule;
                        bestPriority = rulePriority;
                    }
                } else {
                    sts = checkMibOidMatch(snmpReq, rule.getOid(), rule.getOidVal(), rule.getDataType(), rule.getCompareRule());
                    if (sts && rulePriority < bestPriority) {
                        theRule = rule;
                        bestPriority = rulePriority;
                    }
                }
            }
            if (null != theRule) {
                return theRule;
            }
        }
        // Strip trailing OID components one at a time and look for "starts with" rules
        String sOID = theSysOid + ".";
        // The appended "." makes the first pass test the full OID as a prefix. For "1.3.6" the
        // passes use "1.3.6", "1.3" and "1", and the loop ends once no dot is left. bestPriority
        // is still 9999 here, since it changes only together with theRule.
        while (-1 != sOID.indexOf(".")) {
            sOID = sOID.substring(0, sOID.lastIndexOf("."));
            List startsWith_rules = SnmpDeviceIdentifyTable.getRulesForStartsWith(sOID);
            if (null != startsWith_rules) {
                ListIterator startsWith_li = startsWith_rules.listIterator();
                while (startsWith_li.hasNext()) {
                    SNMPRule rule = (SNMPRule) startsWith_li.next();
                    int rulePriority = rule.getRulePriority();
                    if (0 == rule.getOid().length()) {
                        if (rulePriority < bestPriority) {
                            theRule = rule;
                            bestPriority = rulePriority;
                        }
                    } else {
                        sts = checkMibOidMatch(snmpReq, rule.getOid(), rule.getOidVal(), rule.getDataType(), rule.getCompareRule());
                        if (sts && rulePriority < bestPriority) {
                            theRule = rule;
                            bestPriority = rulePriority;
                        }
                    }
                }
                // Stops at the longest prefix that yields a matching rule, so a more specific
                // prefix always beats a shorter one whatever their priorities.
                if (null != theRule) {
                    return theRule;
                }
            }
        }
        // Reached only when no exact or prefix rule matched, so theRule is null here.
        return theRule;
    }

    /**
     * Performs one SNMP GET on the shared request and compares the returned value with oidVal by
     * compareRule; a missing or error response always gives false.
     */
    private boolean checkMibOidMatch(SnmpRequest snmpReq, String mibOID, String oidVal, int oidDataType, int compareRule) {
        String valueStr;
        StringBuffer curOid = null;
        if (!mibOID.endsWith(".0")) {
            curOid = new StringBuffer();
            curOid.append(mibOID);
            curOid.append(".0");
            mibOID = curOid.toString();
        }
        // Overwrites the OID list of the request passed in, so every rule check reuses the same
        // request object.
        snmpReq.setAsn1Numbers(mibOID);
        snmpReq.SnmpGet();
        SnmpResponse curResp = snmpReq.getResponseVarbinds();
        SnmpResponseVarBind vb = curResp.findResponse(mibOID);
        if (vb != null && !vb.isError()) {
            valueStr = "Value=";
            valueStr.length();
            String mibValue = "";
            // Type 6 is read through getOidValue and 64 through getIPAddrValue; every other type
            // uses getValue.
            switch (vb.getIntType()) {
                case 6:
                    mibValue = vb.getOidValue();
                    break;
                case 64:
                    mibValue = vb.getIPAddrValue();
                    break;
                default:
                    mibValue = vb.getValue();
                    break;
            }
            if (myDebug.check(20)) {
                myDebug.log(20, "SNMP ID " + dbgIdStr + " Returned value is " + mibValue);
            }
            // Rules 1 to 4 mean starts-with, contains, equals and ends-with. For a value of
            // "abc-123" and oidVal "abc", rules 1 and 2 match while rules 3 and 4 do not.
            if (1 == compareRule && mibValue.startsWith(oidVal)) {
                return true;
            }
            if (2 == compareRule && -1 != mibValue.indexOf(oidVal)) {
                return true;
            }
            if (3 == compareRule && mibValue.equals(oidVal)) {
                return true;
            }
            if (4 == compareRule && mibValue.endsWith(oidVal)) {
                return true;
            }
            // Rule 5 matches any successful response whatever its value; any number outside 1 to 5
            // never matches.
            if (5 != compareRule) {
                return false;
            }
            return true;
        }
        return false;
    }
}
