package com.hp.mx.core.subjects;

import java.io.Serializable;

/**
 * A privilege a user may hold. The code is stored with users (a bit mask of 1 << code) and as
 * the user class of URL types; code 0 is the privilege every user holds.
 */
public class MxSubjectPrivilege implements Serializable {
    static final long serialVersionUID = -3161426766419342806L;

    /**
     * Codes 0 to 6 take bits 0 to 6, so ALL_PRIVILEGES_MASK 0x7f (1+2+...+64) covers them all; a
     * code 7 would need 0xff.
     */
    public static final MxSubjectPrivilege NO_PRIVILEGE = new MxSubjectPrivilege(0);
    public static final MxSubjectPrivilege NODE_MODIFICATION_PRIVILEGE = new MxSubjectPrivilege(1);
    public static final MxSubjectPrivilege TASK_MODIFICATION_PRIVILEGE = new MxSubjectPrivilege(2);
    public static final MxSubjectPrivilege TOOL_AUTHORIZATION_PRIVILEGE = new MxSubjectPrivilege(3);
    public static final MxSubjectPrivilege SECURITY_MODIFICATION_PRIVILEGE = new MxSubjectPrivilege(4);
    public static final MxSubjectPrivilege SUBJECT_MODIFICATION_PRIVILEGE = new MxSubjectPrivilege(5);
    public static final MxSubjectPrivilege REPORT_VIEW_SECURED_DATA_PRIVILEGE = new MxSubjectPrivilege(6);

    /** The mask of every privilege above. */
    public static final int ALL_PRIVILEGES_MASK = 0x7f;

    private int myCode;

    public MxSubjectPrivilege(int code) {
        myCode = code;
    }

    public int getPrivilegeCode() {
        return myCode;
    }

    /**
     * Equality and hash depend on the code alone, so a deserialized instance equals the constant
     * of the same code.
     */
    public boolean equals(Object o) {
        return (o instanceof MxSubjectPrivilege) && ((MxSubjectPrivilege) o).myCode == myCode;
    }

    public int hashCode() {
        return myCode;
    }

    public String toString() {
        return "MxSubjectPrivilege[" + myCode + "]";
    }
}
