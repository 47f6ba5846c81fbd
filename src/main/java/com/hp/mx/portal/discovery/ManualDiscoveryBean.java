/*
 * Backs the manual discovery form: the page fills the bean through its setters, reads values back
 * through its getters and option-tag writers, and triggers addSystem on submit. addSystem first
 * runs validateSystemProps, which calls every field validator so all form problems are collected
 * as error messages at once. Only if validation passes does it build an MxNode from the form
 * fields and hand it to the discovery client from the login bean. Each "DefaultOrCustom" field
 * gates its paired value: only when it equals "custom", ignoring case, is that value validated and
 * copied onto the node. The bean keeps its form state between calls, and the login bean set up
 * through initialize is used by the discovery, lookup and locale calls.
 */
package com.hp.mx.portal.discovery;

import com.hp.mx.core.client.DiscoveryClient;
import com.hp.mx.core.client.MxNodeClient;
import com.hp.mx.core.controllers.DiscoveryController;
import com.hp.mx.core.daemon.MxInvalidTransactionException;
import com.hp.mx.core.nodemanager.MxInvalidIPAddressException;
import com.hp.mx.core.nodemanager.MxInvalidNodeNameException;
import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.nodemanager.MxNodeName;
import com.hp.mx.core.nodemanager.NodeSubTypeMapper;
import com.hp.mx.core.nodemanager.NodeTypeMapper;
import com.hp.mx.core.protocol.dns.InetXe;
import com.hp.mx.core.subjects.usermanager.MxUndefinedUserException;
import com.hp.mx.exceptions.MxFailedAuthenticationException;
import com.hp.mx.portal.ui.MxBean;
import com.hp.mx.portal.ui.MxLoginBean;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;
import com.hp.mx.utilities.enum_.MxDisplayableEnum;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.servlet.jsp.JspWriter;

/**
 * This class manages the Manual Discovery interface for the GUI.  It is used as
 * a JavaBean.  Getters and setters are provided for the many properties of
 * interest on the page.
 */
public class ManualDiscoveryBean extends MxBean
{

    //
    //  Debug support
    //
    private static final DebugSubsystem myDebug =
            DebugOutput.getDebugSubsystem("ManualDiscoveryBean", "Debug setting for the ManaulDiscovery Bean");

    /**
     * Holds "ip" or "name"; validateSystemProps compares it to "ip" exactly, so any other value,
     * including "IP", sends validation down the system-name path.
     */
    private String ipOrName;
    private String sysName;
    private String sysIp;
    private String productType;
    private String productSubType;
    private String productModel;
    /**
     * Each xxxDefaultOrCustom field enables its paired value only when it equals "custom" ignoring
     * case; any other value, such as the initial "default", leaves the node setting unset in
     * addSystem and skips that value's validation.
     */
    private String wbemUserDefaultOrCustom;
    private String wbemUser;
    private String wbemPwdDefaultOrCustom;
    private String wbemPassword;
    private String wbemPasswordVerify;
    private String snmpTimeoutDefaultOrCustom;
    private String snmpTimeout;
    private String snmpRetriesDefaultOrCustom;
    private String snmpRetries;
    private String snmpReadStringDefaultOrCustom;
    private String snmpReadCommunityString;
    private String snmpWriteStringDefaultOrCustom;
    private String snmpWriteCommunityString;
    /**
     * Kept as a string and shown in the debug dump; addSystem does not send it to the discovery
     * call.
     */
    private String verbose;

    /**
     * Starts with the name path selected, empty name and address, type "Unmanaged", subtype "None"
     * and every credential and SNMP choice on "default", so a fresh form passes all custom-value
     * checks and only needs a name.
     */
    public ManualDiscoveryBean()
    {
        ipOrName = "name";

        // Initialize pointers
        sysName = "";
        sysIp = "";

        // The returned mappers are not stored here; the option-tag writers fetch the default
        // mappers again each time they run.
        NodeTypeMapper.getDefaultMapper();

        // TBD:  Probably not the best place to set the default
        productType = "Unmanaged";

        NodeSubTypeMapper.getDefaultMapper();

        productSubType = "None";
        productModel = "";
        wbemUserDefaultOrCustom = "default";
        wbemUser = "";
        wbemPwdDefaultOrCustom = "default";
        wbemPassword = "";
        wbemPasswordVerify = "";
        snmpTimeoutDefaultOrCustom = "default";
        snmpTimeout = "";
        snmpRetriesDefaultOrCustom = "default";
        snmpRetries = "";
        snmpReadStringDefaultOrCustom = "default";
        snmpReadCommunityString = "";
        snmpWriteStringDefaultOrCustom = "default";
        snmpWriteCommunityString = "";
        verbose = "false";
    }

    //
    //  Getters
    //
    public String getIpOrName()
    {
        return ipOrName;
    }

    /**
     * Returns the trimmed stored name passed through htmlSafe so the page can echo it back into
     * the form markup.
     */
    public String getSysName()
    {
        return htmlSafe(sysName);
    }

    public String getSysIp()
    {
        return htmlSafe(sysIp);
    }

    public String getProductType()
    {
        return htmlSafe(productType);
    }

    public String getProductSubType()
    {
        return htmlSafe(productSubType);
    }

    public String getProductModel()
    {
        return htmlSafe(productModel);
    }

    public String getWbemUserDefaultOrCustom()
    {
        return wbemUserDefaultOrCustom;
    }

    public String getWbemUser()
    {
        return wbemUser;
    }

    public String getWbemPwdDefaultOrCustom()
    {
        return wbemPwdDefaultOrCustom;
    }

    public String getWbemPassword()
    {
        return htmlSafe(wbemPassword);
    }

    public String getWbemPasswordVerify()
    {
        return htmlSafe(wbemPasswordVerify);
    }

    public String getSnmpTimeoutDefaultOrCustom()
    {
        return htmlSafe(snmpTimeoutDefaultOrCustom);
    }

    public String getSnmpTimeout()
    {
        return htmlSafe(snmpTimeout);
    }

    public String getSnmpRetriesDefaultOrCustom()
    {
        return htmlSafe(snmpRetriesDefaultOrCustom);
    }

    public String getSnmpRetries()
    {
        return htmlSafe(snmpRetries);
    }

    public String getSnmpReadStringDefaultOrCustom()
    {
        return snmpReadStringDefaultOrCustom;
    }

    public String getSnmpReadCommunityString()
    {
        return htmlSafe(snmpReadCommunityString);
    }

    public String getSnmpWriteStringDefaultOrCustom()
    {
        return snmpWriteStringDefaultOrCustom;
    }

    public String getSnmpWriteCommunityString()
    {
        return htmlSafe(snmpWriteCommunityString);
    }

    public String getVerbose()
    {
        return verbose;
    }

    //
    //  Setters
    //
    public void setIpOrName(String ipOrName)
    {
        this.ipOrName = ipOrName;
    }

    /**
     * Trims surrounding blanks, so "  host1 " is stored as "host1" and a name of only spaces
     * becomes "", which validateSystemName rejects; a null argument throws NullPointerException
     * here.
     */
    public void setSysName(String sysName)
    {
        this.sysName = sysName.trim();
    }

    /**
     * Trimmed like the name, so the exact-match duplicate check in isDuplicateIpAddress compares
     * without leading or trailing blanks.
     */
    public void setSysIp(String sysIp)
    {
        this.sysIp = sysIp.trim();
    }

    /**
     * Trimmed so that displaySystemTypeTags can match it against the localized display text and
     * mark the current choice as selected.
     */
    public void setProductType(String productType)
    {
        this.productType = productType.trim();
    }

    public void setProductSubType(String productSubType)
    {
        this.productSubType = productSubType.trim();
    }

    public void setProductModel(String productModel)
    {
        this.productModel = productModel.trim();
    }

    public void setWbemUserDefaultOrCustom(String wbemUserDefaultOrCustom)
    {
        this.wbemUserDefaultOrCustom = wbemUserDefaultOrCustom;
    }

    public void setWbemUser(String wbemUser)
    {
        this.wbemUser = wbemUser;
    }

    public void setWbemPwdDefaultOrCustom(String wbemPwdDefaultOrCustom)
    {
        this.wbemPwdDefaultOrCustom = wbemPwdDefaultOrCustom;
    }

    public void setWbemPassword(String wbemPassword)
    {
        this.wbemPassword = wbemPassword;
    }

    public void setWbemPasswordVerify(String wbemPasswordVerify)
    {
        this.wbemPasswordVerify = wbemPasswordVerify;
    }

    public void setSnmpTimeoutDefaultOrCustom(String snmpTimeoutDefaultOrCustom)
    {
        this.snmpTimeoutDefaultOrCustom = snmpTimeoutDefaultOrCustom;
    }

    /**
     * Stored untrimmed; validateSnmpTimeout later parses it with Integer, so " 5" fails as an
     * invalid number.
     */
    public void setSnmpTimeout(String snmpTimeout)
    {
        this.snmpTimeout = snmpTimeout;
    }

    public void setSnmpRetriesDefaultOrCustom(String snmpRetriesDefaultOrCustom)
    {
        this.snmpRetriesDefaultOrCustom = snmpRetriesDefaultOrCustom;
    }

    /**
     * Stored untrimmed and parsed later by validateSnmpRetries and addSystem, so surrounding
     * blanks make the value invalid.
     */
    public void setSnmpRetries(String snmpRetries)
    {
        this.snmpRetries = snmpRetries;
    }

    public void setSnmpReadStringDefaultOrCustom(String snmpReadStringDefaultOrCustom)
    {
        this.snmpReadStringDefaultOrCustom = snmpReadStringDefaultOrCustom;
    }

    public void setSnmpReadCommunityString(String snmpReadCommunityString)
    {
        this.snmpReadCommunityString = snmpReadCommunityString;
    }

    public void setSnmpWriteStringDefaultOrCustom(String snmpWriteStringDefaultOrCustom)
    {
        this.snmpWriteStringDefaultOrCustom = snmpWriteStringDefaultOrCustom;
    }

    public void setSnmpWriteCommunityString(String snmpWriteCommunityString)
    {
        this.snmpWriteCommunityString = snmpWriteCommunityString;
    }

    public void setVerbose(String verbose)
    {
        this.verbose = verbose;
    }

    /**
     *  Call this function to initialize a page backed by ManualDiscoveryBean.
     *  This function will call the inherited initialize method with the
     *  page name.
     */
    public void initialize(MxLoginBean loginBean)
    {

        // Delegates to the inherited two-argument initialize with the page name "ManualDiscovery";
        // the login bean passed here supplies the controllers and locale used by the rest of this
        // class.
        final String METHOD_NAME = "initialize()";
        myDebug.enter(METHOD_NAME);

        // Call parent remaining initialization logic
        initialize(loginBean, "ManualDiscovery");

        myDebug.exit(METHOD_NAME);
    }

    /**
     * The clickhandler for ADD.  This function will validate all the formdata
     * on the ADD page, and then call the backend logic to discover the actual
     * server.
     */
    public boolean addSystem()
    {
        // Returns true only when validation passed and the discovery call returned without an
        // exception; any failure leaves one or more messages in the error list for the page to
        // show.
        boolean retVal = true;

        // Remove any error messages that might be left from before
        clearAllErrorMessages();
        // Error messages are cleared first so that only this submission's problems are reported;
        // validation then adds to the fresh list.
        retVal = validateSystemProps();

        if (retVal) { // pass form validation
            try {
                MxNode theNewNode = new MxNode();
                if ((sysName != null) && (sysName.length() > 0)) {
                    theNewNode.setHostName(sysName);
                } else if ((sysIp != null) && (sysIp.length() > 0)) {
                    theNewNode.setHostName(sysIp);
                } else {
                    // Neither name nor ip supplied?!?!?!
                    addErrorMessage(getResourceString("mdAdd.error.noNameorIp"));
                    myDebug.log(5, "[ManualDiscoveryBean] ERROR! " +
                                   getResourceString("mdAdd.error.noNameorIp"));
                    return false;
                }

                // validate for this happens in the initial tests
                if ((sysIp != null) && (sysIp.length() > 0)) {
                    // The address is added whenever it is non-empty, even on the name path, so a
                    // form with both a name and an address sends both.
                    theNewNode.addIPAddress(sysIp);
                }
                if ((productType != null) && (productType.length() > 0)) {
                    theNewNode.setDeviceType(productType);
                }

                if ((productSubType != null) && (productSubType.length() > 0)) {
                    theNewNode.setDeviceSubType(productSubType);
                }
                if ((productModel != null) && (productModel.length() > 0)) {
                    theNewNode.setModel(productModel);
                }
                // The custom password is copied only when the password choice is custom;
                // validateWbemPassword has already required it to be non-empty and equal to its
                // verify copy.
                if (wbemPwdDefaultOrCustom.equalsIgnoreCase("custom")) {
                    theNewNode.setWbemPass(wbemPassword);
                }
                if (wbemUserDefaultOrCustom.equalsIgnoreCase("custom")) {
                    theNewNode.setWbemUser(wbemUser);
                }
                if (snmpTimeoutDefaultOrCustom.equalsIgnoreCase("custom")) {
                    // validateSnmpTimeout already rejected an unparsable or negative custom value,
                    // so this parse runs only on a value that passed those checks; with "default"
                    // the node keeps its own timeout.
                    theNewNode.setSnmpTimeOut(Integer.parseInt(snmpTimeout));
                }
                if (snmpRetriesDefaultOrCustom.equalsIgnoreCase("custom")) {
                    // Same pairing as the timeout: validateSnmpRetries has checked this value, and
                    // "default" leaves the node's retry count untouched.
                    theNewNode.setSnmpRetry(Integer.parseInt(snmpRetries));
                }
                if (snmpReadStringDefaultOrCustom.equalsIgnoreCase("custom")) {
                    theNewNode.setReadComm(snmpReadCommunityString);
                }

                if (snmpWriteStringDefaultOrCustom.equalsIgnoreCase("custom")) {
                    theNewNode.setWriteComm(snmpWriteCommunityString);
                }

                // TBD:  Need to pass down the value 'verbose'
                DiscoveryClient dc = myLoginBean.getDiscoveryCtlr();
                try {
                    // Trace output runs only at debug level 10 or higher and prints the password
                    // and community strings as asterisks instead of their values.
                    if (myDebug.check(10)) {
                        System.out.println("[ManualDiscoveryBean] Attempting to add single system named: " + sysName);
                        System.out.println("\tHost Name = " + theNewNode.getHostName());
                        System.out.println("\tsysIp = " + sysIp);
                        System.out.println("\tproductType = " + productType);
                        System.out.println("\tproductSubType = " + productSubType);
                        System.out.println("\tproductModel = " + productModel);
                        System.out.println("\twbemUser = " + wbemUser);
                        System.out.println("\twbemPassword = " + "********");
                        System.out.println("\tsnmpTimeout = " + snmpTimeout);
                        System.out.println("\tsnmpRetries = " + snmpRetries);
                        System.out.println("\tsnmpReadCommunityString = " + "********");
                        System.out.println("\tsnmpWriteCommunityString = " + "********");
                    }
                    // The four exception types caught below each map to their own resource message
                    // and make the method return false; other exceptions fall through to the outer
                    // handlers.
                    dc.discoverASystem(theNewNode, true, DiscoveryController.DISC_SOURCE_MAN);
                } catch (MxInvalidNodeNameException ex) {
                    addErrorMessage(getResourceString("mdAdd.error.discovery.invalidNodeName"));
                    myDebug.log(5,
                                "[ManualDiscoveryBean] ERROR! MxInvalidNodeNameException when attempting to discover system");
                    retVal = false;
                } catch (MxUndefinedUserException ex) {
                    addErrorMessage(
                            getResourceString("mdAdd.error.discovery.undefinedUserException"));
                    myDebug.log(5,
                                "[ManualDiscoveryBean] ERROR! MxUndefinedUserException when attempting to discover system");
                    retVal = false;
                } catch (MxInvalidTransactionException ex) {
                    addErrorMessage(getResourceString("mdAdd.error.discovery.invalidTransaction"));
                    myDebug.log(5,
                                "[ManualDiscoveryBean] ERROR! MxInvalidTransactionException when attempting to discover system");
                    retVal = false;
                } catch (MxFailedAuthenticationException ex) {
                    addErrorMessage(getResourceString("mdAdd.error.discovery.authFailed"));
                    myDebug.log(5,
                                "[ManualDiscoveryBean] ERROR! MxFailedAuthenticationException when attempting to discover system");
                    retVal = false;
                }
            } catch (MxInvalidIPAddressException ex) {
                // This handler covers MxInvalidIPAddressException thrown anywhere in the outer
                // block and reports it with the name and address mismatch message.
                ex.printStackTrace();
                addErrorMessage(getResourceString("mdAdd.error.nameIpMismatch"));
                myDebug.log(5,
                            "[ManualDiscoveryBean] ERROR! " + getResourceString("mdAdd.error.nameIpMismatch") + "\n" + ex);
                retVal = false;
            } catch (Exception ex) {
                ex.printStackTrace();
                addErrorMessage(getResourceString("mdAdd.msg.failure") + " (" + sysName + " )");
                myDebug.log(5,
                            "[ManualDiscoveryBean] ERROR! " + getResourceString("mdAdd.msg.failure") + " (" + sysName + " )" +
                            "\n" + ex);
                retVal = false;
            }
        }
        // Return boolean indicating if there were errors or not
        return retVal;
    }

    /**
     * This function will display all known system types as allowable choices in
     * a selector field.
     */
    public void displaySystemTypeTags(JspWriter out)
    {

        // Options come from the type mapper's list localized for the logged-in user's locale, so
        // the visible text changes with language while the submitted value does not.
        List allSystemTypes = NodeTypeMapper.getDefaultMapper().getLocalizedList(this.myLoginBean.getLocale());

        Iterator i = allSystemTypes.iterator();

        while (i.hasNext()) {
            MxDisplayableEnum item = (MxDisplayableEnum) i.next();
            String displayableSystemType = item.getDisplayStrValue();

            StringBuffer sbHtml = new StringBuffer();
            sbHtml.append("\t\t\t<option");

            // If this is the current selection indicate it with the " selected" tag
            if (displayableSystemType.equals(this.productType)) {
                sbHtml.append(" selected");
            }

            // The option value is the item's toString form, so the browser submits that rather
            // than the display text shown to the user.
            sbHtml.append(" value=\"" + item.toString() + "\">");

            sbHtml.append(displayableSystemType);
            sbHtml.append("</option>");

            try {
                // A write failure is printed and the loop continues with the next option, so the
                // rest of the options are still attempted.
                out.println(sbHtml.toString());
            } catch (IOException ex) {
                System.out.println("[ManualDiscoveryBean] ERROR in displaySystemTypeTags(): " + ex);
            }

        }

    }

    /**
     * This function will display all known system sub types as allowable choices in
     * a selector field.
     */
    public void displaySystemSubTypeTags(JspWriter out)
    {

        // Subtype options are built from the localized subtype list in the same way as the type
        // options.
        List allSystemSubTypes = NodeSubTypeMapper.getDefaultMapper().getLocalizedList(this.myLoginBean.getLocale());
        Iterator i = allSystemSubTypes.iterator();

        while (i.hasNext()) {
            MxDisplayableEnum item = (MxDisplayableEnum) i.next();
            String displayableSystemSubType = item.getDisplayStrValue();

            // If this is the current selection indicate it with the " selected" tag

            StringBuffer sbHtml = new StringBuffer();
            sbHtml.append("\t\t\t<option");
            if (displayableSystemSubType.equals(this.productSubType)) {
                sbHtml.append(" selected");
            }
            // These options carry no value attribute, so under HTML form rules the browser submits
            // the option's display text, and productSubType holds localized text after a post.
            sbHtml.append(">");
            sbHtml.append(displayableSystemSubType);
            sbHtml.append("</option>");

            try {
                out.println(sbHtml.toString());
            } catch (IOException ex) {
                System.out.println("[ManualDiscoveryBean] ERROR in displaySystemSubTypeTags(): " + ex);
            }

        }

    }

    /**
     * Dump the contents of this bean in HTML form - for debugging purposes.
     */
    public void displayBeanPropsHtml(JspWriter out) throws IOException
    {

        // Each error message is escaped and wrapped as a list item so the whole list fits in a
        // single table row.
        StringBuffer sb = new StringBuffer();
        Iterator i = errorMessageList.iterator();
        while (i.hasNext()) {
            sb.append("<LI>" + escapeForHtml((String) i.next()) + "<BR>");
        }
        debugTableStart(out, "BEAN PROPERTIES FOR ManualDiscoveryBean");
        // Every row value is escaped first and then passed through fixBlankHtmlString, so an empty
        // field still yields a visible table cell.
        displayDebugTableRow(out, "errorMessageList", fixBlankHtmlString(sb.toString()));
        displayDebugTableRow(out, "ipOrName", fixBlankHtmlString(escapeForHtml(this.ipOrName)));
        displayDebugTableRow(out, "sysName", fixBlankHtmlString(escapeForHtml(this.sysName)));
        displayDebugTableRow(out, "sysIp", fixBlankHtmlString(escapeForHtml(this.sysIp)));
        displayDebugTableRow(out, "productType", fixBlankHtmlString(escapeForHtml(this.productType)));
        displayDebugTableRow(out, "productSubType", fixBlankHtmlString(escapeForHtml(this.productSubType)));
        displayDebugTableRow(out, "productModel", fixBlankHtmlString(escapeForHtml(this.productModel)));
        displayDebugTableRow(out, "wbemUserDefaultOrCustom", fixBlankHtmlString(escapeForHtml(this.wbemUserDefaultOrCustom)));
        displayDebugTableRow(out, "wbemUser", fixBlankHtmlString(escapeForHtml(this.wbemUser)));
        displayDebugTableRow(out, "wbemPwdDefaultOrCustom", fixBlankHtmlString(escapeForHtml(this.wbemPwdDefaultOrCustom)));
        displayDebugTableRow(out, "wbemPassword", fixBlankHtmlString(escapeForHtml(this.wbemPassword)));
        displayDebugTableRow(out, "wbemPasswordVerify", fixBlankHtmlString(escapeForHtml(this.wbemPasswordVerify)));
        displayDebugTableRow(out, "snmpTimeoutDefaultOrCustom", fixBlankHtmlString(escapeForHtml(this.snmpTimeoutDefaultOrCustom)));
        displayDebugTableRow(out, "snmpTimeout", fixBlankHtmlString(escapeForHtml(this.snmpTimeout)));
        displayDebugTableRow(out, "snmpRetriesDefaultOrCustom", fixBlankHtmlString(escapeForHtml(this.snmpRetriesDefaultOrCustom)));
        displayDebugTableRow(out, "snmpRetries", fixBlankHtmlString(escapeForHtml(this.snmpRetries)));
        displayDebugTableRow(out, "snmpReadStringDefaultOrCustom", fixBlankHtmlString(escapeForHtml(this.snmpReadStringDefaultOrCustom)));
        displayDebugTableRow(out, "snmpReadCommunityString", fixBlankHtmlString(escapeForHtml(this.snmpReadCommunityString)));
        displayDebugTableRow(out, "snmpWriteStringDefaultOrCustom", fixBlankHtmlString(escapeForHtml(this.snmpWriteStringDefaultOrCustom)));
        displayDebugTableRow(out, "snmpWriteCommunityString", fixBlankHtmlString(escapeForHtml(this.snmpWriteCommunityString)));
        displayDebugTableRow(out, "verbose", fixBlankHtmlString(escapeForHtml(this.verbose)));
        debugTableFinish(out);
    } // end displayBeanPropsHtml()

    /**
     * Guards htmlSafe against null, returning null unchanged for fields a setter set to null.
     */
    private String escapeForHtml(String value)
    {
        return (value == null) ? null : htmlSafe(value);
    }

    //
    //   Utilities for form validation
    //
    private boolean validateSystemProps()
    {
        // Uses non-short-circuit &= so every validator runs and adds its own message; bad retries
        // together with mismatched passwords yield two messages and false.
        boolean retVal = true;
        // Only the chosen identifier is checked here: "ip" validates the address, anything else
        // validates the name.
        if (this.ipOrName.equals("ip")) {
            retVal = validateIpAddress();
        } else {
            retVal = validateSystemName();
        }
        retVal &= validateWbemUser();
        retVal &= validateWbemPassword();
        retVal &= validateSnmpReadComm();
        retVal &= validateSnmpWriteComm();
        retVal &= validateSnmpRetries();
        retVal &= validateSnmpTimeout();
        return retVal;
    }

    private boolean validateSystemName()
    {
        boolean retVal = true;
        // An empty name is rejected locally before any node lookup is made.
        if (this.sysName.equals("")) {
            retVal = false;
            addErrorMessage(getResourceString("mdAdd.error.noNameorIp"));
            myDebug.log(5, "[ManualDiscoveryBean] ERROR! Empty system name");
        } else {
            // Determine if the supplied System Name is invalid or duplicate
            try {
                MxNodeClient nodeCtlr = myLoginBean.getNodeCtlr();
                // A name already defined among nodes is reported as a duplicate; the lookup builds
                // an MxNodeName, whose rejection of the string is handled below as an invalid
                // name.
                if (nodeCtlr.isDefinedNodeName(new MxNodeName(sysName))) {
                    retVal = false;
                    addErrorMessage(getResourceString("mdAdd.error.duplicateNodeName"));
                    myDebug.log(5,
                                "[ManualDiscoveryBean] ERROR! Duplicate name: " + sysName);
                }
            } catch (MxFailedAuthenticationException ex) {
                // Ignored
            } catch (MxInvalidTransactionException ex) {
                // Ignored
            } catch (MxInvalidNodeNameException ex) {
                // Authentication and transaction failures above leave retVal true, so the name
                // passes; only an invalid node name fails here.
                retVal = false;
                addErrorMessage(getResourceString("mdAdd.error.invalidSystemName"));
                myDebug.log(5,
                            "[ManualDiscoveryBean] ERROR! Invalid system name: " + sysName);
            }
        }
        return retVal;
    }

    private boolean validateIpAddress()
    {
        boolean retVal = true;
        // The checks run in order and stop at the first failure, so the duplicate lookup runs only
        // for a non-empty address that InetXe accepts.
        if (this.sysIp.equals("")) {
            retVal = false;
            addErrorMessage(getResourceString("mdAdd.error.noNameorIp"));
            myDebug.log(5, "[ManualDiscoveryBean] ERROR! No IP address provided");
        } else if (!InetXe.isValidIp(this.sysIp)) {
            retVal = false;
            addErrorMessage(getResourceString("mdAdd.error.invalidIp"));
            myDebug.log(5, "[ManualDiscoveryBean] ERROR! Invalid IP address");
        } else if (isDuplicateIpAddress(this.sysIp)) {
            retVal = false;
            addErrorMessage(getResourceString("mdAdd.error.duplicateIpAddress"));
            myDebug.log(5, "[ManualDiscoveryBean] ERROR! Duplicate IP address");
        }
        return retVal;
    }

    private boolean validateWbemUser()
    {
        boolean retVal = true;
        // If you select the custom option you must enter a WBEM user name
        if (this.wbemUserDefaultOrCustom.equalsIgnoreCase("custom")
            && ((wbemUser == null) || (wbemUser.equals("")))) {
            addErrorMessage(getResourceString("mdAdd.error.wbem.customUserName"));
            myDebug.log(5,
                        "[ManualDiscoveryBean] ERROR! " + getResourceString("mdAdd.error.wbem.customUserName"));
            retVal = false;
        }
        return retVal;
    }

    private boolean validateWbemPassword()
    {
        boolean retVal = true;
        // If you select the custom option you must enter WBEM user passwords
        if (this.wbemPwdDefaultOrCustom.equalsIgnoreCase("custom")) {
            // Mismatch is checked first, and the empty check below runs only when the two entries
            // match, so one message at most is added: "abc" against "abd" gives the mismatch
            // message, "" against "" gives the empty-password message.
            if (!this.wbemPassword.equals(this.wbemPasswordVerify)) {
                addErrorMessage(getResourceString("mdAdd.error.passwordMismatch"));
                myDebug.log(5,
                            "[ManualDiscoveryBean] ERROR! " + getResourceString("mdAdd.error.passwordMismatch"));
                retVal = false;
            }
            if (retVal && ((wbemPassword == null) || (wbemPassword.equals("")) ||
                           (wbemPasswordVerify == null) || (wbemPasswordVerify.equals("")))) {
                addErrorMessage(getResourceString("mdAdd.error.wbem.customPassword"));
                myDebug.log(5,
                            "[ManualDiscoveryBean] ERROR! " + getResourceString("mdAdd.error.wbem.customPassword"));
                retVal = false;
            }
        }
        return retVal;
    }

    private boolean validateSnmpRetries()
    {
        boolean retVal = true;
        // Make sure that SNMP retries was a non-negative number if custom is selected
        if (this.snmpRetriesDefaultOrCustom.equalsIgnoreCase("custom")) {
            try {
                // Parsing decides the outcome: "3" passes, "-1" gives the negative message, while
                // "three", "" or a value past int range such as "99999999999" throw
                // NumberFormatException and give the invalid message.
                int x = Integer.parseInt(snmpRetries);
                if (x < 0) {
                    addErrorMessage(getResourceString("mdAdd.error.snmp.retry.negative"));
                    myDebug.log(5,
                                "[ManualDiscoveryBean] ERROR! " + getResourceString("mdAdd.error.snmp.retry.negative"));
                    retVal = false;
                }
            } catch (NumberFormatException ex) {
                addErrorMessage(getResourceString("mdAdd.error.snmp.retry.invalid"));
                myDebug.log(5,
                            "[ManualDiscoveryBean] ERROR! " + getResourceString("mdAdd.error.snmp.retry.invalid"));
                retVal = false;
            }
        }
        return retVal;
    }

    private boolean validateSnmpTimeout()
    {
        boolean retVal = true;
        // Make sure that SNMP timeout was a non-negative number if custom is selected
        if (this.snmpTimeoutDefaultOrCustom.equalsIgnoreCase("custom")) {
            try {
                // Works like the retries check, converting through Integer: "0" passes, "-5" is
                // negative, and text or out-of-range numbers are invalid.
                Integer snmpTimeoutObj = new Integer(snmpTimeout);
                int x = snmpTimeoutObj.intValue();

                if (x < 0) {
                    addErrorMessage(getResourceString("mdAdd.error.snmp.timeout.negative"));
                    myDebug.log(5,
                                "[ManualDiscoveryBean] ERROR! " +
                                getResourceString("mdAdd.error.snmp.timeout.negative"));
                    retVal = false;
                }
            } catch (NumberFormatException ex) {
                addErrorMessage(getResourceString("mdAdd.error.snmp.timeout.invalid"));
                myDebug.log(5,
                            "[ManualDiscoveryBean] ERROR! " +
                            getResourceString("mdAdd.error.snmp.timeout.invalid"));
                retVal = false;
            }
        }
        return retVal;
    }

    /**
     * Always passes; it remains in the validateSystemProps chain alongside the other checks.
     */
    private boolean validateSnmpReadComm()
    {
        // Currently there is no apparent validation needed for this
        return true;
    }

    /**
     * Always passes, matching the read-community check.
     */
    private boolean validateSnmpWriteComm()
    {
        // Currently there is no apparent validation needed for this
        return true;
    }

    /**
     * This function will return true if the specified IP address is a
     * duplicate of some other IpAddress.
     */
    private boolean isDuplicateIpAddress(String ipAddress)
    {
        boolean isDupe = false;

        try {
            MxNodeClient nodeCtlr = myLoginBean.getNodeCtlr();
            // Only nodes visible to the current session user are searched, so the result depends
            // on that user's node list.
            List cmsSystems = nodeCtlr.getNodesForSessionUser();
            Iterator x = cmsSystems.iterator();

            while (x.hasNext()) {
                MxNode node = (MxNode) x.next();
                List ipAddresses = node.getIPAddressList();
                Iterator i = ipAddresses.iterator();
                while (i.hasNext()) {
                    String nextIpAddress = (String) i.next();
                    if (nextIpAddress.equals(ipAddress)) {
                        isDupe = true;
                        return isDupe;
                    }
                }
            }

        } catch (Throwable ex) {
            // There was some kind of problem getting cmsSystemList
            addErrorMessage(getResourceString("mdAdd.error.enumerateIPAddresses"));
            System.out.println(
                    "[ManualDiscoveryBean] Error!  Failed to get the list of systems needed to check for existing IP address\n" +
                    ex);
            ex.printStackTrace();
        }

        return isDupe;
    }

}
