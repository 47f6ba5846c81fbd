/*
 * Exception for a target outside its job; the no-argument form uses a fixed message.
 */
package com.hp.mx.dtf;

import com.hp.mx.exceptions.MxException;

public class MxInvalidTargetException extends MxException {

    public MxInvalidTargetException() {
        super("The target is not part of the job.");
    }

    public MxInvalidTargetException(String msg) {
        super(msg);
    }
}
