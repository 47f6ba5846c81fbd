// Replacement of the unavailable SNIA CIM client API (org.snia.wbem), a small CIM-XML over HTTP client of its own.
package org.snia.wbem.cim;

/** A CIM error: its ID (CIM_ERR_... from the server, CIMCLIENT_ERR_... from the client) and parameters, the first a message. */
public class CIMException extends Exception {
    private static final String[] CODES = { null, "CIM_ERR_FAILED", "CIM_ERR_ACCESS_DENIED", "CIM_ERR_INVALID_NAMESPACE",
        "CIM_ERR_INVALID_PARAMETER", "CIM_ERR_INVALID_CLASS", "CIM_ERR_NOT_FOUND", "CIM_ERR_NOT_SUPPORTED",
        "CIM_ERR_CLASS_HAS_CHILDREN", "CIM_ERR_CLASS_HAS_INSTANCES", "CIM_ERR_INVALID_SUPERCLASS", "CIM_ERR_ALREADY_EXISTS",
        "CIM_ERR_NO_SUCH_PROPERTY", "CIM_ERR_TYPE_MISMATCH", "CIM_ERR_QUERY_LANGUAGE_NOT_SUPPORTED", "CIM_ERR_INVALID_QUERY",
        "CIM_ERR_METHOD_NOT_AVAILABLE", "CIM_ERR_METHOD_NOT_FOUND" };
    private final String id;
    private final Object[] params;

    public CIMException(String id, Object... params) {
        super(id + (params.length > 0 ? ": " + params[0] : ""));
        this.id = id;
        this.params = params;
    }
    public String getID() { return id; }
    public Object[] getParams() { return params; }

    /** the ID of a DMTF status code, as the CODE of a CIM-XML ERROR */
    public static String idOf(int code) { return code > 0 && code < CODES.length ? CODES[code] : CODES[1]; }
    /** the DMTF status code of an ID; 1 (failed) for the client's own IDs */
    public static int codeOf(String id) {
        for (int i = 1; i < CODES.length; i++) if (CODES[i].equals(id)) return i;
        return 1;
    }
}
