package com.hp.mx.core.querymanager;

import com.hp.mx.exceptions.MxException;

/**
 * Thrown when a query is not found in the repository.
 */
public class UndefinedQueryException extends MxException {
    static final long serialVersionUID = -5818239307416219640L;

    public UndefinedQueryException(String queryName) {
        // The name is passed again as the message parameter so the localized text can show it.
        super("The query " + queryName + " does not exist.", "QUERY_UNDEFINED_MESSAGE", 247);
        setMessageParameterList(new String[] { queryName });
    }
}
