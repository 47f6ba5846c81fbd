package com.hp.mx.core.tools.datacollection.persistencelayer.databean;

import com.hp.mx.core.objectmodel.MxIdentifiable;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Base of the data-collection beans. A bean's table is its simple class name and its columns are
 * the fields the bean class itself declares (public, wrapper types), so this class declares none.
 * Surrogate keys (the *_LUID column) come from MxGUID through this class's identity.
 */
public abstract class DataBean implements MxIdentifiable, Serializable {

    /** GUID class id of the data-collection beans. */
    public static final int DATABEAN_CLASS_ID = 40;

    /** Names of the columns that identify a row, used by the update statement. */
    public abstract ArrayList getPrimaryKeys();

    /**
     * Copied into a new ArrayList because Arrays.asList is fixed-size; each call returns a fresh,
     * resizable list a caller may change.
     */
    protected static ArrayList keys(String... names) {
        return new ArrayList(Arrays.asList(names));
    }

    public int getClassID() {
        return DATABEAN_CLASS_ID;
    }

    /** One key sequence per table. */
    public String getClassIndexId() {
        // CIM_Rack yields "CIM_RackKeys", so renaming a bean class changes its key sequence name.
        return getClass().getSimpleName() + "Keys";
    }

    /**
     * Sets the column (field) named fieldName, case-insensitively, from its string form.
     * @return false when the bean has no such column or the value does not convert.
     */
    public boolean populateBean(String fieldName, String value) {
        // Only fields declared by the concrete class are searched, and the first case-insensitive
        // name match wins.
        Field[] f = getClass().getDeclaredFields();
        for (int i = 0; i < f.length; i++) {
            if (!f[i].getName().equalsIgnoreCase(fieldName))
                continue;
            try {
                f[i].set(this, convert(f[i].getType(), value));
                return true;
            } catch (Exception e) {
                // Any conversion or access failure leaves the field as it was.
                return false;
            }
        }
        return false;
    }

    static Object convert(Class type, String v) {
        // Null passes through for every type and clears the field; strings are neither trimmed nor
        // parsed.
        if (v == null || type == String.class)
            return v;
        v = v.trim();
        if (type == Long.class) return Long.valueOf(v);
        if (type == Integer.class) return Integer.valueOf(v);
        if (type == Short.class) return Short.valueOf(v);
        if (type == Float.class) return Float.valueOf(v);
        if (type == Double.class) return Double.valueOf(v);
        // Never fails: "1" or "true" in any case gives true, everything else false.
        if (type == Boolean.class)
            return Boolean.valueOf(v.equals("1") || v.equalsIgnoreCase("true"));
        return v;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer(getClass().getSimpleName()).append('[');
        Field[] f = getClass().getDeclaredFields();
        for (int i = 0; i < f.length; i++) {
            try {
                if (f[i].get(this) != null)
                    sb.append(f[i].getName()).append('=').append(f[i].get(this)).append(' ');
            } catch (IllegalAccessException e) {
            }
        }
        return sb.append(']').toString();
    }
}
