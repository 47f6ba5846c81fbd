/*
 * Holds one device association: the two device keys, the association type and a two-way flag. It
 * also holds a product type, subtype, model and handler name, which only the setters fill in.
 * Fields that no constructor sets keep their defaults.
 */
package com.hp.mx.core.nodemanager;

import java.io.Serializable;

/**
 * One association of a device (a row of device_associations seen from one end), or, when built by
 * the relationships plug-in parser, the description of an association handler.
 */
public class DeviceAssociationObject implements Serializable {
    static final long serialVersionUID = 2884616519000436931L;

    private int myDeviceKey;
    private int myAssociatedDeviceKey;
    private String myAssociationType;
    private boolean myTwoWay;
    private String myProductType;
    private String myProductSubType;
    private String myProductModel;
    private String myHandlerName;

    /**
     * For callers that fill the fields through setters; the keys stay 0 and the strings stay null.
     */
    public DeviceAssociationObject() {
    }

    /**
     * The associated key stays 0 and the two-way flag stays false.
     */
    public DeviceAssociationObject(int deviceKey, String associationType) {
        myDeviceKey = deviceKey;
        myAssociationType = associationType;
    }

    public DeviceAssociationObject(int deviceKey, int associatedDeviceKey, String associationType, boolean isTwoWay) {
        myDeviceKey = deviceKey;
        myAssociatedDeviceKey = associatedDeviceKey;
        myAssociationType = associationType;
        myTwoWay = isTwoWay;
    }

    public int getDeviceKey() { return myDeviceKey; }
    public int getAssociatedDeviceKey() { return myAssociatedDeviceKey; }
    public String getAssociationType() { return myAssociationType; }
    public void setAssociationType(String type) { myAssociationType = type; }
    public boolean isThisTwoWay() { return myTwoWay; }
    public String getProductType() { return myProductType; }
    public void setProductType(String type) { myProductType = type; }
    public String getProductSubType() { return myProductSubType; }
    public void setProductSubType(String subType) { myProductSubType = subType; }
    public String getProductModel() { return myProductModel; }
    public void setProductModel(String model) { myProductModel = model; }
    public String getHandlerName() { return myHandlerName; }
    public void setHandlerName(String name) { myHandlerName = name; }

    /**
     * Gives "3->7 Parent" for keys 3 and 7 and type "Parent"; the product and handler fields are
     * left out.
     */
    public String toString() {
        return myDeviceKey + "->" + myAssociatedDeviceKey + " " + myAssociationType;
    }
}
