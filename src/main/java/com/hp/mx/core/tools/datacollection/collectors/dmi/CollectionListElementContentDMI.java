package com.hp.mx.core.tools.datacollection.collectors.dmi;

import java.util.ArrayList;

/**
 * One column of a DMI collection list element: the DMI group and attribute id it is read from,
 * the table column it goes to and the attribute names (mapper codes) it serves.
 */
public class CollectionListElementContentDMI {
    private String groupName;
    /**
     * The id is a String matched with equals, so "1" and " 1" are different ids to lookup.
     */
    private String attributeId;
    private String targetColumnName;
    private ArrayList originalAttributes;

    public CollectionListElementContentDMI(String groupName, String attributeId, String targetColumnName, ArrayList originalAttributes) {
        this.groupName = groupName;
        this.attributeId = attributeId;
        this.targetColumnName = targetColumnName;
        // The list is stored as given; it may be null, and the inserters then skip this column.
        this.originalAttributes = originalAttributes;
    }

    public String getGroupName() { return groupName; }
    public String getAttributeId() { return attributeId; }
    public String getTargetColumnName() { return targetColumnName; }
    public ArrayList getOriginalAttributes() { return originalAttributes; }
}
