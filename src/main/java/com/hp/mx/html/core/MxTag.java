package com.hp.mx.html.core;

/**
 * The attributes of an element the HTML views draw (a tree node, a tab): id, label, url, target,
 * title, img, and flags such as "separator", "html" or "disabled".
 */
public interface MxTag
{
    /** @return the attribute as text, or null when it is not set */
    String getAttr(String name);

    /**
     * The raw value that getAttr gives as text; null when unset.
     */
    Object getAttrObject(String name);

    void setAttr(String name, Object value);
}
