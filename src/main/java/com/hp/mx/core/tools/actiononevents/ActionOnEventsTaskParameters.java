/*
 * Holds the settings for what to do when an event arrives: seven on/off switches (page, mail,
 * launch an application, clear, assign, forward a trap, log), each with its own details such as
 * pager text, mode and users, mail recipients, subject, format and language, tool and task names,
 * an assignee and trap recipients. It extends TaskUserParameters. writeXeXmlDataString turns every
 * field into one XML text, and readXeXmlData fills the same fields back from a DOM node by
 * property name. The two methods must therefore use the same property names for a saved setting to
 * load again.
 */
package com.hp.mx.core.tools.actiononevents;

import com.hp.mx.core.taskmanager.TaskUserParameters;
import com.hp.mx.core.utilities.xmlserialize.XeXmlException;
import com.hp.mx.core.utilities.xmlserialize.XeXmlHelper;

import java.util.List;
import java.util.Vector;

import org.w3c.dom.Node;

public class ActionOnEventsTaskParameters extends TaskUserParameters
{
    /**
     * Fixed so that Java serialization keeps accepting stored instances of this class while the
     * field layout stays compatible.
     */
    static final long serialVersionUID = 6135115105027910070L;
    /**
     * All seven action switches start off, so a new instance triggers no action until a setter or
     * readXeXmlData turns one on.
     */
    private boolean sendPage = false;
    private boolean sendMail = false;
    private boolean launchApp = false;
    private boolean clearEvent = false;
    private boolean assignEvent =false;
    private boolean forwardTrap = false;
    private boolean logEvent = false;
    /**
     * Allowed values for pagerMode; the default below is the alphanumeric mode.
     */
    public static final int PAGER_ALPHA_NUMERIC_MODE = 1;
    public static final int PAGER_NUMERIC_MODE = 0;
    private String pagerMessage = "";
    /**
     * Starts as an empty Vector; setPagingUsers and readXeXmlData replace the whole list rather
     * than adding to it.
     */
    private List pagingUsers = new Vector();
    private int pagerMode = PAGER_ALPHA_NUMERIC_MODE;
    /**
     * Allowed values for mailFormat; the default below is EMAIL_FORMAT_STD.
     */
    public static final int EMAIL_FORMAT_STD = 1;
    public static final int EMAIL_FORMAT_PAGER = 2;
    public static final int EMAIL_FORMAT_HTML = 3;
    public static final int EMAIL_FORMAT_ENHANCED = 4;
    private String mailTo = "";
    private String mailCC = "";
    private String mailSubject = "";
    private String mailLanguage = "";
    private int mailFormat = EMAIL_FORMAT_STD;

    private String appLaunchTool = "";
    private String assignee = "";
    /**
     * Same handling as pagingUsers: an empty Vector at first, replaced as a whole by its setter or
     * by readXeXmlData.
     */
    private List trapRecepients = new Vector();

    /**
     * Unlike the other string fields, this one has no initial value and stays null until it is set
     * or read from XML.
     */
    private String appLaunchTaskName;
	
    public void setSendPage(boolean sendPage) {
        this.sendPage = sendPage;
    }

    public void setSendMail(boolean sendMail) {
        this.sendMail = sendMail;
    }

    public void setLaunchApp(boolean launchApp) {
        this.launchApp = launchApp;
    }

    public void setClearEvent(boolean clearEvent) {
        this.clearEvent = clearEvent;
    }
    
    public boolean isAssignEvent() {
        return assignEvent;
    }
    
    public void setAssignEvent(boolean assignEvent) {
        this.assignEvent = assignEvent;
    }
    public void setForwardTrap(boolean forwardTrap) {
        this.forwardTrap = forwardTrap;
    }
    
    public boolean isLogEvent() {
        return logEvent;
    }
    
    public void setLogEvent(boolean logEvent) {
        this.logEvent = logEvent;
    }
    public boolean isSendPage()
    {
        return sendPage;
    }

    public boolean isSendMail()
    {
        return sendMail;
    }

    public boolean isLaunchApp()
    {
        return launchApp;
    }

    public boolean isClearEvent()
    {
        return clearEvent;
    }

    public boolean isForwardTrap()
    {
        return forwardTrap;
    }

    public String getAppLaunchTool() {
        return appLaunchTool;
    }

    public void setAppLaunchTool(String appLaunchTool) {
        this.appLaunchTool = appLaunchTool;
    }

    public String getAssignee() {
        return assignee;
    }

    public void setAssignee(String assignee) {
        this.assignee = assignee;
    }

    public String getMailCC() {
        return mailCC;
    }

    public int getMailFormat() {
       	return mailFormat;
    }

    public String getMailLanguage()
    {
   	return mailLanguage;
    }

    public String getMailSubject()
    {
   	return mailSubject;
    }

    public String getMailTo()
    {
        return mailTo;
    }

    public String getPagerMessage()
    {
        return pagerMessage;
    }

    public int getPagerMode()
    {
        return pagerMode;
    }

    /**
     * Returns the stored list itself, so a caller who adds to or removes from it changes this
     * object's settings directly.
     */
    public List getPagingUsers()
    {
        return pagingUsers;
    }

    /**
     * Returns the stored list itself; changes made by the caller show up in later calls to
     * writeXeXmlDataString.
     */
    public List getTrapRecepients()
    {
        return trapRecepients;
    }

    /**
     * Stores the given reference as it is, without copying it, so later changes to the caller's
     * list are seen here.
     */
    public void setTrapRecepients(List trapRecepients) {
        this.trapRecepients = trapRecepients;
    }

    public void setPagingUsers(List pagingUsers) {
        this.pagingUsers = pagingUsers;
    }

    public void setPagerMode(int pagerMode) {
        this.pagerMode = pagerMode;
    }

    public void setPagerMessage(String pagerMessage) {
        this.pagerMessage = pagerMessage;
    }

    public void setMailTo(String mailTo) {
        this.mailTo = mailTo;
    }
    
    public void setMailSubject(String mailSubject) {
        this.mailSubject = mailSubject;
    }
    
    public void setMailLanguage(String mailLanguage) {
        this.mailLanguage = mailLanguage;
    }
    
    public void setMailFormat(int mailFormat) {
        this.mailFormat = mailFormat;
    }
    
    public void setMailCC(String mailCC) {
        this.mailCC = mailCC;
    }
    
    /**
     * Builds the XML in a fixed order: class header, then the pager, mail, application, trap,
     * assign, clear and log groups, then the class trailer. A property added to this class must be
     * appended here and read in readXeXmlData under the same name.
     */
    public String writeXeXmlDataString() {
		StringBuffer sb = new StringBuffer( "");
        // The header records the runtime class name and the version string "1.0", so a subclass
        // instance is written under its own class name.
        sb.append( XeXmlHelper.classHeader( this.getClass().getName(), "1.0"));
        sb.append( XeXmlHelper.simpleBooleanProperty( "sendPage", this.sendPage));
        sb.append( XeXmlHelper.simpleIntProperty( "pagerMode", this.pagerMode));
        sb.append( XeXmlHelper.simpleStringProperty( "pagerMessage", this.pagerMessage));
        // The two list fields are written as string lists; their elements are expected to be
        // strings.
        sb.append( XeXmlHelper.stringListProperty( "pagingUsers", this.pagingUsers));
        sb.append( XeXmlHelper.simpleBooleanProperty( "sendMail", this.sendMail));
        sb.append( XeXmlHelper.simpleStringProperty( "mailTo", this.mailTo));
        sb.append( XeXmlHelper.simpleStringProperty( "mailCC", this.mailCC));
        sb.append( XeXmlHelper.simpleStringProperty( "mailSubject", this.mailSubject));
        sb.append( XeXmlHelper.simpleIntProperty( "mailFormat", this.mailFormat));
        sb.append( XeXmlHelper.simpleStringProperty( "mailLanguage", this.mailLanguage));
        sb.append( XeXmlHelper.simpleBooleanProperty( "launchApp", this.launchApp));
        sb.append( XeXmlHelper.simpleStringProperty( "appLaunchTool", this.appLaunchTool));
        sb.append( XeXmlHelper.simpleStringProperty( "appLaunchTaskName", this.appLaunchTaskName));
        sb.append( XeXmlHelper.simpleBooleanProperty( "forwardTrap", this.forwardTrap));
        sb.append( XeXmlHelper.stringListProperty( "trapRecepients", this.trapRecepients));
        sb.append( XeXmlHelper.simpleBooleanProperty( "assignEvent", this.assignEvent));
        sb.append( XeXmlHelper.simpleStringProperty( "assignee", this.assignee));
        sb.append( XeXmlHelper.simpleBooleanProperty( "clearEvent", this.clearEvent));
        sb.append( XeXmlHelper.simpleBooleanProperty( "logEvent", this.logEvent));
        sb.append( XeXmlHelper.classTrailer());
        return sb.toString();
    }
    
    /**
     * Overwrites every field with the value stored under its property name in the node, including
     * the two lists, which are replaced and not merged.
     */
    public void readXeXmlData(Node n) throws XeXmlException
    {
        XeXmlHelper.getAttribute( "classVersion", n);
        
        this.sendPage = XeXmlHelper.getSimplebooleanPropertyByName( "sendPage", n);
        this.pagerMode = XeXmlHelper.getSimpleIntPropertyByName( "pagerMode", n);
        this.pagerMessage = XeXmlHelper.getSimplePropertyByName( "pagerMessage", n);
        // The list returned by the helper becomes the stored list and replaces any earlier Vector.
        this.pagingUsers = XeXmlHelper.getStringListByName( "pagingUsers", n);
        this.sendMail = XeXmlHelper.getSimplebooleanPropertyByName( "sendMail", n);
        this.mailTo = XeXmlHelper.getSimplePropertyByName( "mailTo", n);
        this.mailCC = XeXmlHelper.getSimplePropertyByName( "mailCC", n);
        this.mailSubject = XeXmlHelper.getSimplePropertyByName( "mailSubject", n);
        this.mailFormat = XeXmlHelper.getSimpleIntPropertyByName( "mailFormat", n);
        this.mailLanguage = XeXmlHelper.getSimplePropertyByName( "mailLanguage", n);
        this.launchApp = XeXmlHelper.getSimplebooleanPropertyByName( "launchApp", n);
        this.appLaunchTool = XeXmlHelper.getSimplePropertyByName( "appLaunchTool", n);
        this.appLaunchTaskName = XeXmlHelper.getSimplePropertyByName( "appLaunchTaskName", n);
        this.forwardTrap =  XeXmlHelper.getSimplebooleanPropertyByName( "forwardTrap", n);
        this.trapRecepients = XeXmlHelper.getStringListByName( "trapRecepients", n);
        this.assignEvent = XeXmlHelper.getSimplebooleanPropertyByName( "assignEvent", n);
        this.assignee = XeXmlHelper.getSimplePropertyByName( "assignee", n);
        this.clearEvent = XeXmlHelper.getSimplebooleanPropertyByName( "clearEvent", n);
        this.logEvent = XeXmlHelper.getSimplebooleanPropertyByName( "logEvent", n);		
    }

	public String getAppLaunchTaskName() {
		return appLaunchTaskName;
	}

	public void setAppLaunchTaskName(String appLaunchTaskName) {
		this.appLaunchTaskName = appLaunchTaskName;
	}
}
