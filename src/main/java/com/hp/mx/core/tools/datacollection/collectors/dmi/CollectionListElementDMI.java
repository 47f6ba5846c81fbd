/*
 * Collects the column contents read from one DMI component into one target table. Contents are
 * kept in the order they were added. Each helper scans that list from the start: one lists the
 * distinct groups, one the ids within a group, and one finds a single content by group and id.
 */
package com.hp.mx.core.tools.datacollection.collectors.dmi;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * What to read from one DMI component into one target table: its columns by group and id.
 */
public class CollectionListElementDMI {
    private String targetTableName;
    private String componentName;
    private String categoryName;
    /**
     * getElementContent returns this live list, so changes made through it show up in every helper
     * below.
     */
    private ArrayList elementContent = new ArrayList();

    public CollectionListElementDMI(String targetTableName, String componentName, String categoryName) {
        this.targetTableName = targetTableName;
        this.componentName = componentName;
        this.categoryName = categoryName;
    }

    public String getTargetTableName() { return targetTableName; }
    public String getComponentName() { return componentName; }
    public String getCategoryName() { return categoryName; }
    public ArrayList getElementContent() { return elementContent; }

    public void addElementContent(CollectionListElementContentDMI c) {
        elementContent.add(c);
    }

    /** @return the groups of the contents, each once, in order */
    public ArrayList getUniqueGroupNames() {
        ArrayList names = new ArrayList();
        for (Iterator i = elementContent.iterator(); i.hasNext();) {
            String g = ((CollectionListElementContentDMI) i.next()).getGroupName();
            // The contains check keeps each group's first position; for example, groups A, B, A
            // give [A, B].
            if (!names.contains(g))
                names.add(g);
        }
        return names;
    }

    /** @return the attribute ids (Strings, 1 based) read from the group */
    public ArrayList getALLIdsinArrayForGroup(String groupName) {
        ArrayList ids = new ArrayList();
        for (Iterator i = elementContent.iterator(); i.hasNext();) {
            CollectionListElementContentDMI c = (CollectionListElementContentDMI) i.next();
            // Ids come in insertion order and may repeat if the same id was added twice for the
            // group.
            if (c.getGroupName().equals(groupName))
                ids.add(c.getAttributeId());
        }
        return ids;
    }

    public CollectionListElementContentDMI lookup(String groupName, String attributeId) {
        for (Iterator i = elementContent.iterator(); i.hasNext();) {
            CollectionListElementContentDMI c = (CollectionListElementContentDMI) i.next();
            // Both names must match exactly. The first match is returned, and null means no
            // content has that group and id.
            if (c.getGroupName().equals(groupName) && c.getAttributeId().equals(attributeId))
                return c;
        }
        return null;
    }
}
