/*
 * An MxException for an alert that is not defined.
 */
package com.hp.mx.core.alertmanager;

import com.hp.mx.exceptions.MxException;

public class UndefinedAlertException extends MxException {

    public UndefinedAlertException() {
        super();
    }

    public UndefinedAlertException(String msg) {
        super(msg);
    }
}
