/*
 * Reports an unknown toolbox, passing its name both in the text and as the message parameter.
 */
package com.hp.mx.core.toolboxmanager;

import com.hp.mx.exceptions.MxException;

public class MxUndefinedToolBoxException extends MxException {

    public MxUndefinedToolBoxException(String name) {
        super("The toolbox is not defined: " + name, "TOOLBOX_UNDEFINED_MESSAGE", DEFAULT_EXIT_CODE);
        setMessageParameterList(new String[] {name});
    }
}
