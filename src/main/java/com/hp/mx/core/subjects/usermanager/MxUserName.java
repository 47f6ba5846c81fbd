package com.hp.mx.core.subjects.usermanager;

import com.hp.mx.core.objectmodel.MxInvalidObjectNameException;
import com.hp.mx.core.objectmodel.MxObjectName;

/**
 * The name of a user, "user" or "domain\\user". Names compare without regard to case, as the
 * operating system logins they stand for do.
 */
public class MxUserName extends MxObjectName {
    static final long serialVersionUID = -1042418926366738813L;

    public MxUserName(String userName) throws MxInvalidObjectNameException {
        // Surrounding blanks are trimmed before storing; a null or blank name throws
        // MxInvalidObjectNameException.
        super(validate(userName));
    }

    private static String validate(String userName) throws MxInvalidObjectNameException {
        if (userName == null || userName.trim().length() == 0) {
            throw new MxInvalidObjectNameException(userName);
        }
        return userName.trim();
    }

    /** The name without its "domain\\" part. */
    public String getSimpleName() {
        String name = String.valueOf(this);
        // "NT\bob" gives "bob"; without a '\' lastIndexOf gives -1 and the whole name is returned.
        return name.substring(name.lastIndexOf('\\') + 1);
    }

    /** A user name equals another one, or the plain name (as a request's remote user gives it), of any case. */
    public boolean equals(Object obj) {
        return (obj instanceof MxUserName || obj instanceof String) && String.valueOf(this).equalsIgnoreCase(String.valueOf(obj));
    }

    public int hashCode() {
        // Lower-cased to agree with the case-blind equals.
        return String.valueOf(this).toLowerCase().hashCode();
    }
}
