/*
 * Pairs a column name with its value, both fixed at construction. toString joins them as
 * key=value, so ("Name", "x") gives "Name=x", and a null shows as "null".
 */
package com.hp.mx.core.tools.datacollection.collectors;

import java.io.Serializable;

/**
 * A column name and the value to give it.
 */
public class KeyValuePair implements Serializable {
    private String key;
    private String value;

    public KeyValuePair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() { return key; }
    public String getValue() { return value; }

    public String toString() { return key + "=" + value; }
}
