/*
 * A serializable MxTag that keeps its attributes in a map from name to value, where a null value
 * is never stored.
 */
package com.hp.mx.html.core;

import java.io.Serializable;
import java.util.HashMap;

/**
 * An MxTag holding its attributes in a map.
 */
public class MxDefaultTag implements MxTag, Serializable
{
    static final long serialVersionUID = -3087216530190877718L;

    private final HashMap myAttrs = new HashMap();

    public MxDefaultTag() { }

    public MxDefaultTag(String id, String label, String url)
    {
        setAttr("id", id);
        setAttr("label", label);
        setAttr("url", url);
    }

    public String getAttr(String name)
    {
        Object o = myAttrs.get(name);
        // Values can be any object; getAttr returns their toString, and null when the attribute is
        // not set.
        return o == null ? null : o.toString();
    }

    public Object getAttrObject(String name) { return myAttrs.get(name); }

    public void setAttr(String name, Object value)
    {
        // Setting null removes the attribute rather than storing null.
        if (value == null) myAttrs.remove(name);
        else myAttrs.put(name, value);
    }

    public String toString()
    {
        String label = getAttr("label");
        // Shows the label, else the id; when neither is set, this gives "null".
        return label != null ? label : String.valueOf(getAttr("id"));
    }
}
