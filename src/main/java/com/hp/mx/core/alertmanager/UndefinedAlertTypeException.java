/*
 * An MxException for an alert type that is not defined.
 */
package com.hp.mx.core.alertmanager;

import com.hp.mx.exceptions.MxException;

public class UndefinedAlertTypeException extends MxException {

    public UndefinedAlertTypeException() {
        super();
    }

    public UndefinedAlertTypeException(String msg) {
        super(msg);
    }
}
