package com.hp.mx.core.protocol.dmi;

import java.util.Vector;

/**
 * The parsed answer of a DmiRequest: its attribute values in request order. Part of the DMI
 * stand-in (see DmiRequest): an empty or missing response is an error with no attributes.
 */
public class DmiResponse
{
    private Vector attrs = new Vector();
    private int cursor = 0;
    private boolean isError;

    public DmiResponse(String responseBuff)
    {
        // Null and "" are both errors. The text is not otherwise read, so attrs always stays
        // empty.
        isError = responseBuff == null || responseBuff.length() == 0;
    }

    public boolean getIsError() { return isError; }

    public DmiResponseAttr getFirst()
    {
        cursor = 0;
        return attrs.isEmpty() ? null : (DmiResponseAttr)attrs.elementAt(0);
    }

    public DmiResponseAttr getNext()
    {
        // Without a getFirst call, getNext starts at the second element. Past the end, it keeps
        // returning null.
        cursor++;
        return cursor < attrs.size() ? (DmiResponseAttr)attrs.elementAt(cursor) : null;
    }
}
