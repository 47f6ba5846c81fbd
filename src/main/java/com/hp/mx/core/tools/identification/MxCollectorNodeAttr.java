package com.hp.mx.core.tools.identification;

import java.util.Vector;

/**
 * A node attribute that a collected value is written to: its name, its type (1 software, 2
 * hardware attribute) and the values mapped to it (an empty first value keeps the collected one).
 */
public class MxCollectorNodeAttr
{
    public static final int SW_ATTR = 1;
    public static final int HW_ATTR = 2;

    private String m_name;
    private int m_type;
    private Vector m_values = new Vector();

    public MxCollectorNodeAttr(String name, int type, String mappedValue)
    {
        m_name = name;
        m_type = type;
        // A null map is stored as "", so the values always hold at least one element and the first
        // is never null.
        m_values.add(mappedValue == null ? "" : mappedValue);
    }

    public String getAttrName() { return m_name; }
    public int getAttrType() { return m_type; }
    /**
     * Returned as is, so changes through it change this attribute.
     */
    public Vector getAttrValues() { return m_values; }

    public void dump()
    {
        System.out.println("\t\tattr " + m_name + " type " + m_type + " values " + m_values);
    }
}
