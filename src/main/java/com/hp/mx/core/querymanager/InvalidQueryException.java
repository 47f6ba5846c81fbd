package com.hp.mx.core.querymanager;

import com.hp.mx.exceptions.MxException;

/**
 * Thrown when a query or one of its criteria is invalid. Codes: 0 invalid query,
 * 1 unknown criteria, 2 criteria value not found, 3 invalid SQL.
 */
public class InvalidQueryException extends MxException {
    static final long serialVersionUID = 6064319521840870154L;

    /**
     * The two arrays are parallel: entry i of each belongs to error code i.
     */
    private static final String[] DEFAULT_MESSAGE_LIST = {
        "The query is invalid: ", "The query criteria is unknown: ",
        "The criteria value was not found: ", "The query could not be run: " };

    private static final String[] MESSAGE_KEY_LIST = {
        "QUERY_INVALID_MESSAGE", "QUERY_UNKNOWN_CRITERIA_MESSAGE",
        "QUERY_VALUE_NOT_FOUND_MESSAGE", "QUERY_SQL_FAILED_MESSAGE" };

    public InvalidQueryException(int errorCode, String name) {
        // errorCode indexes both arrays, so it must be 0 to 3 or the constructor throws. The name
        // is appended to the default text and is also the only message parameter.
        super(DEFAULT_MESSAGE_LIST[errorCode] + name, MESSAGE_KEY_LIST[errorCode], 248);
        setMessageParameterList(new String[] { name });
    }
}
