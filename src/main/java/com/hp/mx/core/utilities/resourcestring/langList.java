/*
 * A serializable pair of language and value strings with unchecked bean accessors, so either may
 * be null; ResourceStringObj keeps such entries in its loco list.
 */
package com.hp.mx.core.utilities.resourcestring;

import java.io.Serializable;

/**
 * One language's value of a resource string.
 */
public class langList implements Serializable
{
    private String myLanguage;
    private String myValue;

    public String getLanguage() { return myLanguage; }

    public void setLanguage(String language) { myLanguage = language; }

    public String getValue() { return myValue; }

    public void setValue(String value) { myValue = value; }
}
