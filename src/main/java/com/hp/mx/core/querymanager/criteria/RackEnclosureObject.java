/*
 * Holds one container as a criteria value in six fields set by the constructor; of these only the
 * name and the parent pair can change later. Two objects are equal when both key and name match,
 * the hash comes from the name alone, and toString shows the name.
 */
package com.hp.mx.core.querymanager.criteria;

import java.io.Serializable;

/**
 * A container device (rack 13, enclosure 14, cluster 6) as a criteria value: its device key,
 * name, GUID and type, and the container it sits in, if any.
 */
public class RackEnclosureObject implements Serializable {
    static final long serialVersionUID = -1184458637190117426L;

    private Integer myContainerKey;
    private String myContainerName;
    private String myContainerId;
    private Integer myContainerType;
    private Integer myParentKey;
    private String myParentName;

    public RackEnclosureObject(Integer containerKey, String containerName, String containerId,
                               Integer containerType, Integer parentKey, String parentName) {
        myContainerKey = containerKey;
        myContainerName = containerName;
        myContainerId = containerId;
        myContainerType = containerType;
        myParentKey = parentKey;
        myParentName = parentName;
    }

    public Integer getContainerKey() { return myContainerKey; }
    public String getContainerName() { return myContainerName; }
    /**
     * Changing the name changes hashCode, so an object should not be renamed while it sits in a
     * hashed set or serves as a map key.
     */
    public void setContainerName(String name) { myContainerName = name; }
    public String getContainerId() { return myContainerId; }
    public Integer getContainerType() { return myContainerType; }
    public Integer getParentKey() { return myParentKey; }
    public String getParentName() { return myParentName; }

    /**
     * Package-private, so only code in this package can attach the container to another parent.
     */
    void setParent(Integer parentKey, String parentName) {
        myParentKey = parentKey;
        myParentName = parentName;
    }

    public boolean equals(Object o) {
        if (!(o instanceof RackEnclosureObject)) {
            return false;
        }
        RackEnclosureObject r = (RackEnclosureObject) o;
        // Key and name must be non-null; a null key or name here throws NullPointerException.
        return myContainerKey.equals(r.myContainerKey) && myContainerName.equals(r.myContainerName);
    }

    public int hashCode() {
        return myContainerName.hashCode();
    }

    public String toString() {
        return myContainerName;
    }
}
