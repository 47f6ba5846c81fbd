/*
 * An MxException for an alert that is not valid.
 */
package com.hp.mx.core.alertmanager;

import com.hp.mx.exceptions.MxException;

public class InvalidAlertException extends MxException {

    public InvalidAlertException() {
        super();
    }

    public InvalidAlertException(String msg) {
        super(msg);
    }
}
