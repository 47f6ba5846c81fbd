/*
 * Holds one audit log entry as a serializable record with defaults for every field except the
 * action and type, which the constructors set. The string setters turn null into an empty string,
 * so user, type name and message never print as "null". toString builds one space-separated line:
 * timestamp, level, user, category, action, type, type name and result, with the constant-like
 * fields translated by MxLogBundle_t, then the message only when it is not empty.
 */
package com.hp.mx.core.logmanager;

import com.hp.mx.core.daemon.MxTransaction;
import com.hp.mx.core.objectmodel.MxObject;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One entry of the audit log: when, who, what was done to which object, and with what result.
 * toString gives the line MxLoggingThread writes, its words taken from MxLogBundle.
 */
public class MxLog implements Serializable
{
    static final long serialVersionUID = 1L;

    /**
     * Defaults to the moment the entry object is created, not when it is written.
     */
    private Date myTimeStamp = new Date();
    private String myUserName = "";
    /**
     * Transient: the transaction is dropped when the entry is serialized and reads back as null.
     */
    private transient MxTransaction myTransaction;
    /**
     * Unless set otherwise, an entry is an MX_OPERATION with result MX_SUCCESS at level MX_NOTE.
     */
    private MxLogCategory_t myLogCategory = MxLogCategory_t.MX_OPERATION;
    private MxLogAction_t myLogAction;
    private MxLogType_t myLogType;
    private String myTypeName = "";
    private MxLogResult_t myLogResult = MxLogResult_t.MX_SUCCESS;
    private MxLogLevel_t myLogLevel = MxLogLevel_t.MX_NOTE;
    private String myMessage = "";

    public MxLog(MxLogAction_t action, MxLogType_t type)
    {
        myLogAction = action;
        myLogType = type;
    }

    public MxLog(String userName, MxLogAction_t action, MxLogType_t type, String typeName)
    {
        this(action, type);
        setUserName(userName);
        setTypeName(typeName);
    }

    public Date getTimeStamp() { return myTimeStamp; }

    public void setTimeStamp(Date time) { myTimeStamp = time; }

    public String getUserName() { return myUserName; }

    public void setUserName(String userName) { myUserName = userName == null ? "" : userName; }

    /** Takes the user name of the user object (an MxUser). */
    public void setUser(MxObject user)
    {
        // A null user gives an empty user name through setUserName.
        setUserName(user == null ? null : user.getNameString());
    }

    public MxTransaction getTransaction() { return myTransaction; }

    public void setTransaction(MxTransaction transaction) { myTransaction = transaction; }

    public MxLogCategory_t getLogCategory() { return myLogCategory; }

    public void setLogCategory(MxLogCategory_t category) { myLogCategory = category; }

    public MxLogAction_t getLogAction() { return myLogAction; }

    public void setLogAction(MxLogAction_t action) { myLogAction = action; }

    public MxLogType_t getLogType() { return myLogType; }

    public void setLogType(MxLogType_t type) { myLogType = type; }

    public String getTypeName() { return myTypeName; }

    public void setTypeName(String typeName) { myTypeName = typeName == null ? "" : typeName; }

    public MxLogResult_t getLogResult() { return myLogResult; }

    public void setLogResult(MxLogResult_t result) { myLogResult = result; }

    public MxLogLevel_t getLogLevel() { return myLogLevel; }

    public void setLogLevel(MxLogLevel_t level) { myLogLevel = level; }

    public String getMessage() { return myMessage; }

    public void setMessage(String message) { myMessage = message == null ? "" : message; }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        // A new SimpleDateFormat on each call, in the JVM's default time zone, with year-month-day
        // and 24-hour time.
        sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(myTimeStamp));
        sb.append(' ').append(MxLogBundle_t.toLocaleMessage(String.valueOf(myLogLevel)));
        sb.append(' ').append(myUserName);
        sb.append(' ').append(MxLogBundle_t.toLocaleMessage(String.valueOf(myLogCategory)));
        sb.append(' ').append(MxLogBundle_t.toLocaleMessage(String.valueOf(myLogAction)));
        sb.append(' ').append(MxLogBundle_t.toLocaleMessage(String.valueOf(myLogType)));
        sb.append(' ').append(myTypeName);
        sb.append(' ').append(MxLogBundle_t.toLocaleMessage(String.valueOf(myLogResult)));
        // With an empty message the line ends at the result, with no trailing space.
        if (myMessage.length() > 0) {
            sb.append(' ').append(myMessage);
        }
        // Each line ends with the platform line separator, so it can be written to the log as it
        // is.
        sb.append(System.getProperty("line.separator"));
        return sb.toString();
    }
}
