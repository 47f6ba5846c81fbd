/*
 * An MxException for an alert type name that is not valid.
 */
package com.hp.mx.core.alertmanager;

import com.hp.mx.exceptions.MxException;

public class InvalidAlertTypeNameException extends MxException {

    public InvalidAlertTypeNameException() {
        super();
    }

    public InvalidAlertTypeNameException(String msg) {
        super(msg);
    }
}
