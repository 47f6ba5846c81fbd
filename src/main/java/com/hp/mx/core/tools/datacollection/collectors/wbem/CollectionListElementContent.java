package com.hp.mx.core.tools.datacollection.collectors.wbem;

import java.util.ArrayList;

/**
 * One column of a collection list element: the CIM property it is read from, the table column it
 * is written to, and the attribute names (mapper codes) it serves.
 */
public class CollectionListElementContent {
    /**
     * Every field stays null until its setter is called.
     */
    private CollectionAttribute collectionAttribute;
    private String targetColumnName;
    /**
     * Stored as given; one column may serve several attribute names.
     */
    private ArrayList originalAttributes;
    private String attributeName;

    public CollectionAttribute getCollectionAttribute() { return collectionAttribute; }
    public void setCollectionAttribute(CollectionAttribute ca) { collectionAttribute = ca; }
    public String getTargetColumnName() { return targetColumnName; }
    public void setTargetColumnName(String s) { targetColumnName = s; }
    public ArrayList getOriginalAttributes() { return originalAttributes; }
    public void setOriginalAttributes(ArrayList l) { originalAttributes = l; }
    public String getAttributeName() { return attributeName; }
    public void setAttributeName(String s) { attributeName = s; }
}
