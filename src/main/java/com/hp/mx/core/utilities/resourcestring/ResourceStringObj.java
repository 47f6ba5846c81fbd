package com.hp.mx.core.utilities.resourcestring;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A resource string of the database string table: class, subclass, name and its values by
 * language (langList entries).
 */
public class ResourceStringObj implements Serializable
{
    /**
     * Together with subclass and name, identifies the string.
     */
    private String myResourceClass;
    private String mySubClass;
    private String myResourceName;
    /**
     * Holds langList entries, one value per language.
     */
    private ArrayList myLocoList;

    public String getResourceClass() { return myResourceClass; }

    public void setResourceClass(String resourceClass) { myResourceClass = resourceClass; }

    public String getSubClass() { return mySubClass; }

    /**
     * The lower-case s is part of the name callers use.
     */
    public void setsubClass(String subClass) { mySubClass = subClass; }

    public String getResourceName() { return myResourceName; }

    public void setResourceName(String name) { myResourceName = name; }

    public ArrayList getLocoList() { return myLocoList; }

    public void setLocoList(ArrayList list) { myLocoList = list; }
}
