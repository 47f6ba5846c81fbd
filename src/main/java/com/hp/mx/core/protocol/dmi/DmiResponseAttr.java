package com.hp.mx.core.protocol.dmi;

import java.util.Vector;

/**
 * One attribute of a DmiResponse: its value, row index and, for a table attribute, its rows. Part
 * of the DMI stand-in (see DmiRequest).
 */
public class DmiResponseAttr
{
    private String value;
    private int indexId;
    private Vector tableItems;
    private int cursor = 0;

    public DmiResponseAttr(String value, int indexId, Vector tableItems)
    {
        this.value = value;
        this.indexId = indexId;
        this.tableItems = tableItems;
    }

    public String getValue() { return value; }
    public int getIndexId() { return indexId; }
    /**
     * Only a null vector marks a plain attribute; an empty vector still counts as a table.
     */
    public boolean getIsTable() { return tableItems != null; }
    public boolean isEmpty() { return value == null || value.length() == 0; }

    public DmiResponseAttr getFirstTableItem()
    {
        cursor = 0;
        return getIsTable() && !tableItems.isEmpty() ? (DmiResponseAttr)tableItems.elementAt(0) : null;
    }

    public DmiResponseAttr getNextTableItem()
    {
        // Without a getFirstTableItem call, this skips the first row. Past the end, it returns
        // null.
        cursor++;
        return getIsTable() && cursor < tableItems.size() ? (DmiResponseAttr)tableItems.elementAt(cursor) : null;
    }
}
