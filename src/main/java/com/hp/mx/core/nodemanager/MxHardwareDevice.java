/*
 * Holds six fixed hardware attributes of a device (type, subtype, model, overall status, serial
 * number and product id) next to the open set of client attributes it inherits from MxObject, and
 * routes name-based access to one store or the other. Each of the generic HW-attribute methods
 * checks the name against the six name constants in the same order, acts on the matching field,
 * and otherwise hands the call to the inherited client-attribute methods. The fixed attributes
 * hold a single value each. Asking for a list on one of them throws, and removing one resets it to
 * an empty string or the no-status value instead of deleting it. Every setter except setProductId
 * locks on the instance, while the getters and the direct field reads in removeHWAttributeValue
 * and getHWAttributeSize do not.
 */
package com.hp.mx.core.nodemanager;

import com.hp.mx.core.objectmodel.MxNameValuePair;
import com.hp.mx.core.objectmodel.MxObject;
import com.hp.mx.utilities.debug.MxTracer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MxHardwareDevice extends MxObject {

    /**
     * Used both as the tracer name and as the value returned by getClassIndexId.
     */
    private static final String TRACER_NAME = "MxHardwareDevice";
    private static final MxTracer DEBUG = new MxTracer(TRACER_NAME);
    /**
     * The value returned by getCategoryName.
     */
    private static final String CATEGORY_NAME = "hpmxHardwareDevice";

    /**
     * These strings are the keys that every HW-attribute method compares against, and the names
     * used in the pairs built by getXMLHWAttributes.
     */
    public static final String DEVICE_TYPE_ATTR = "DeviceType";
    public static final String DEVICE_SUBTYPE_ATTR = "DeviceSubType";
    public static final String MODEL_ATTR = "Model";
    public static final String OVERALL_STATUS_ATTR = "OverallStatus";

    /**
     * These two names are private, but they go through the same name dispatch as the public ones,
     * and both are listed as persistent.
     */
    private static final String SERIAL_NUMBER_ATTR = "SerialNumber";
    private static final String PRODUCT_ID_ATTR = "ProductID";

    /**
     * Fields start as empty strings, so the equals calls in isEquivalent and the length checks in
     * addHWAttribute and getHWAttributeSize find a value from the start.
     */
    private String mySerialNumber = "";
    private String myProductId = "";


    /**
     * OverallStatus is not in this array, so getPersistentAttrs returns five of the six fixed
     * attribute names.
     */
    private static final String[] PERSISTENT_ATTRIBUTES = {
        DEVICE_TYPE_ATTR, DEVICE_SUBTYPE_ATTR, MODEL_ATTR, SERIAL_NUMBER_ATTR, PRODUCT_ID_ATTR
    };

    /**
     * Unique serial ID
     */
    static final long serialVersionUID = 4949106175915578699L;

    // Fields
    private String myDeviceType = "";

    private String myDeviceSubType = "";

    private String myModel = "";

    /**
     * Starts at the NOSTATUS value, which is the same value the remove methods restore.
     * setOverallStatus ignores null, so the shown methods keep this field non-null, and the
     * toString calls in getXMLHWAttributes and getHWAttribute depend on that.
     */
    private Integer myOverallStatus = new Integer(DeviceStatusType.NOSTATUS.getStatusValue());

    /**
     * Sets the deviceType.
     *
     * @param theDeviceType The deviceType to set
     */
    public void setDeviceType(String theDeviceType) {
        // A null argument leaves the current value in place. To clear the value, removeHWAttribute
        // passes an empty string instead.
        synchronized (this) {
            if (theDeviceType != null) {
                myDeviceType = theDeviceType;
            }
        }
    }

    /**
     * Sets the deviceSubType.
     *
     * @param theDeviceSubType The deviceSubType to set
     */
    public void setDeviceSubType(String theDeviceSubType) {
        synchronized (this) {
            if (theDeviceSubType != null) {
                myDeviceSubType = theDeviceSubType;
            }
        }
    }

    /**
     * Sets the model.
     *
     * @param model The model to set
     */
    public void setModel(String model) {
        synchronized (this) {
            if (model != null) {
                myModel = model;
            }
        }
    }

    /**
     * Sets the overallStatus.
     *
     * @param overallStatus The overallStatus to set
     */
    public void setOverallStatus(Integer overallStatus) {
        // A null status is ignored like the null strings in the other setters, so the last
        // non-null status stays.
        synchronized (this) {
            if (overallStatus != null) {
                myOverallStatus = overallStatus;
            }
        }
    }

    /**
     * Returns the deviceType.
     *
     * @return String
     */
    public String getDeviceType() {
        return myDeviceType;
    }

    /**
     * Returns the deviceSubType.
     *
     * @return String
     */
    public String getDeviceSubType() {
        return myDeviceSubType;
    }

    /**
     * Returns the model.
     *
     * @return String
     */
    public String getModel() {
        return myModel;
    }

    /**
     * Returns the overallStatus.
     *
     * @return Integer
     */
    public Integer getOverallStatus() {
        return myOverallStatus;
    }


    //************************************//
    // Primary Hardware Functions//
    //************************************//


    /**
     * This method retrieves the serial number from the node.
     *
     * @return A string that contains the serial number for the server.
     */
    public String getSerialNumber() {
        return mySerialNumber;
    }


    /**
     * This method sets the serial number for the node. A null value is ignored.
     *
     * @param serNum The server serial number.
     */
    public void setSerialNumber(String serNum) {
        synchronized (this) {
            if (null != serNum) {
                mySerialNumber = serNum;
            }
        }
    }


    //***********************************************************//
    // Hardware Attribute Update Methods
    //***********************************************************//


    /**
     * This method sets the product id for the node. A null value is stored as an empty string.
     *
     * @param nodeProductId The node's product id.
     */
    public void setProductId(String nodeProductId) {
        // Unlike the other setters, a null argument is stored as an empty string rather than
        // ignored, and the write takes no lock.
        if (nodeProductId == null) {
            myProductId = "";
        } else {
            myProductId = nodeProductId;
        }
    }


    /**
     * This method retrieves the product id from the node.
     *
     * @return A string that contains the product id for the node.
     */
    public String getProductId() {
        return myProductId;
    }


    /**
     * Builds a flat array of name/value pairs: the six fixed attributes first, in fixed order,
     * followed by each pair from getClientAttributes. The status is stored as an Integer and
     * turned into text, so a status of 2 gives the pair ("OverallStatus", "2").
     */
    public MxNameValuePair[] getXMLHWAttributes() {
        String METHOD_NAME = "getXMLHWAttributes()";
        DEBUG.enter(METHOD_NAME);

        // The client attributes are fetched first so their count can size the list before anything
        // is added.
        MxNameValuePair[] clientAttributes = getClientAttributes();

        ArrayList pairs = new ArrayList(clientAttributes.length + 3);

        // add all the hardware attributes
        pairs.add(new MxNameValuePair(DEVICE_TYPE_ATTR, this.getDeviceType()));
        pairs.add(new MxNameValuePair(DEVICE_SUBTYPE_ATTR, this.getDeviceSubType()));
        pairs.add(new MxNameValuePair(MODEL_ATTR, this.getModel()));
        pairs.add(new MxNameValuePair(OVERALL_STATUS_ATTR, this.getOverallStatus().toString()));

        pairs.add(new MxNameValuePair(SERIAL_NUMBER_ATTR, this.getSerialNumber()));
        pairs.add(new MxNameValuePair(PRODUCT_ID_ATTR, this.getProductId()));

        // add the client attributes
        for (int i = 0; i < clientAttributes.length; i++) {
            pairs.add(clientAttributes[i]);
        }

        DEBUG.exit(METHOD_NAME);

        // Passing a typed zero-length array makes toArray return an MxNameValuePair[] of the right
        // length, where the raw ArrayList would otherwise give Object[].
        return (MxNameValuePair[]) pairs.toArray(new MxNameValuePair[0]);
    } // end getXMLHWAttributes()


    /**
     * Writes one attribute by name, and does nothing when the name is null. The six fixed names go
     * to their own setters, and any other name becomes a client attribute through
     * setClientAttribute.
     */
    public void setHWAttribute(String name, String value) throws MxInvalidNodeNameException {
        String METHOD_NAME = "setHWAttribute(String,String)";
        DEBUG.enter(METHOD_NAME);
        if (null != name) {
            if (DEVICE_TYPE_ATTR.equals(name)) {
                setDeviceType(value);
            } else if (DEVICE_SUBTYPE_ATTR.equals(name)) {
                setDeviceSubType(value);
            } else if (MODEL_ATTR.equals(name)) {
                setModel(value);
            } else if (OVERALL_STATUS_ATTR.equals(name)) {
                // The status text is parsed with new Integer(value), so "3" stores 3, while a
                // non-numeric value such as "ok" throws NumberFormatException.
                setOverallStatus(new Integer(value));
            } else if (SERIAL_NUMBER_ATTR.equals(name)) {
                setSerialNumber(value);
            } else if (PRODUCT_ID_ATTR.equals(name)) {
                setProductId(value);
            } else {
                this.setClientAttribute(name, value);
            }
        }
        DEBUG.exit(METHOD_NAME);
    } // end setHWAttribute()

    /**
     * Returns null for a null name. Otherwise it returns the matching field, with the status
     * converted to decimal text, or whatever getClientAttribute gives for any other name.
     */
    public String getHWAttribute(String name) {
        String METHOD_NAME = "getHWAttribute(String)";
        DEBUG.enter(METHOD_NAME);
        String value = null;
        if (null != name) {
            if (DEVICE_TYPE_ATTR.equals(name)) {
                value = getDeviceType();
            } else if (DEVICE_SUBTYPE_ATTR.equals(name)) {
                value = getDeviceSubType();
            } else if (MODEL_ATTR.equals(name)) {
                value = getModel();
            } else if (OVERALL_STATUS_ATTR.equals(name)) {
                value = getOverallStatus().toString();
            } else if (SERIAL_NUMBER_ATTR.equals(name)) {
                value = getSerialNumber();
            } else if (PRODUCT_ID_ATTR.equals(name)) {
                value = getProductId();
            } else {
                value = this.getClientAttribute(name);
            }
        }
        DEBUG.exit(METHOD_NAME);
        return value;
    } // end getHWAttribute()

    /**
     * Fills a fixed attribute only while it is empty and returns true in that case. For example,
     * adding Model "X" when the model is "" stores "X" and returns true, but adding "Y" afterwards
     * leaves "X" in place and returns false. Any other name is passed to addClientAttribute and
     * returns true.
     */
    public boolean addHWAttribute(String name, String value) throws MxInvalidNodeNameException {
        String METHOD_NAME = "addHWAttribute(String,String)";
        DEBUG.enter(METHOD_NAME);
        boolean result = false;
        if (null != name) {
            if (DEVICE_TYPE_ATTR.equals(name)) {
                String temp = getDeviceType();
                if (null == temp || temp.length() == 0) {
                    setDeviceType(value);
                    result = true;
                }
            } else if (DEVICE_SUBTYPE_ATTR.equals(name)) {
                String temp = getDeviceSubType();
                if (null == temp || temp.length() == 0) {
                    setDeviceSubType(value);
                    result = true;
                }
            } else if (MODEL_ATTR.equals(name)) {
                String temp = getModel();
                if (null == temp || temp.length() == 0) {
                    setModel(value);
                    result = true;
                }
            } else if (OVERALL_STATUS_ATTR.equals(name)) {
                Integer temp = getOverallStatus();
                if (null == temp) {
                    setOverallStatus(new Integer(value));
                    result = true;
                }
            } else if (SERIAL_NUMBER_ATTR.equals(name)) {
                String temp = getSerialNumber();
                if (null == temp || temp.length() == 0) {
                    setSerialNumber(value);
                    result = true;
                }
            } else if (PRODUCT_ID_ATTR.equals(name)) {
                String temp = getProductId();
                if (null == temp || temp.length() == 0) {
                    setProductId(value);
                    result = true;
                }
            } else {
                addClientAttribute(name, value);
                result = true;
            }
        }

        DEBUG.exit(METHOD_NAME);
        return result;
    } // end addHWAttribute()


    public List getHWAttributeList(String name) throws MxInvalidNodeOperationException {
        String METHOD_NAME = "getHWAttributeList(String)";
        DEBUG.enter(METHOD_NAME);

        List result = null;

        // Only client attributes can hold lists, so the six fixed names are refused with the
        // GET_LIST code. A null name matches none of the constants and goes on to
        // getClientAttributeList.
        if (DEVICE_TYPE_ATTR.equals(name) || DEVICE_SUBTYPE_ATTR.equals(name) || MODEL_ATTR.equals(name) ||
        OVERALL_STATUS_ATTR.equals(name) || SERIAL_NUMBER_ATTR.equals(name) || PRODUCT_ID_ATTR.equals(name)) {

            MxInvalidNodeOperationException e =
            new MxInvalidNodeOperationException(MxInvalidNodeOperationException.GET_LIST_FROM_SVA_OPERATION);
            DEBUG.exception(e);
            throw e;
        } else {
            result = this.getClientAttributeList(name);
        }

        DEBUG.exit(METHOD_NAME);
        return result;
    } // end getHWAttributeList()

    public void setHWAttributeList(String name, List values) throws MxInvalidNodeOperationException {
        String METHOD_NAME = "setHWAttributeList(String, List)";
        DEBUG.enter(METHOD_NAME);

        // Same rule as getHWAttributeList: a list can't be written to a fixed attribute, so those
        // names are refused with the SET_LIST code before anything changes.
        if (DEVICE_TYPE_ATTR.equals(name) || DEVICE_SUBTYPE_ATTR.equals(name) || MODEL_ATTR.equals(name) ||
        OVERALL_STATUS_ATTR.equals(name) || SERIAL_NUMBER_ATTR.equals(name) || PRODUCT_ID_ATTR.equals(name)) {

            MxInvalidNodeOperationException e =
            new MxInvalidNodeOperationException(MxInvalidNodeOperationException.SET_LIST_TO_SVA_OPERATION);
            DEBUG.exception(e);
            throw e;
        } else {
            setClientAttributeList(name, values);
        }

        DEBUG.exit(METHOD_NAME);
    } // end setHWAttributeList()


    /**
     * Fixed attributes can't be deleted, so they are reset instead: strings become "" and the
     * status becomes NOSTATUS. For a client name, both the list removal and the single-value
     * removal are called on it.
     */
    public void removeHWAttribute(String name) {
        String METHOD_NAME = "removeHWAttribute(String)";
        DEBUG.enter(METHOD_NAME);

        if (DEVICE_TYPE_ATTR.equals(name)) {
            setDeviceType("");
        } else if (DEVICE_SUBTYPE_ATTR.equals(name)) {
            setDeviceSubType("");
        } else if (MODEL_ATTR.equals(name)) {
            setModel("");
        } else if (OVERALL_STATUS_ATTR.equals(name)) {
            setOverallStatus(new Integer(DeviceStatusType.NOSTATUS.getStatusValue()));
        } else if (SERIAL_NUMBER_ATTR.equals(name)) {
            setSerialNumber("");
        } else if (PRODUCT_ID_ATTR.equals(name)) {
            setProductId("");
        } else {
            removeClientAttributeList(name);
            removeClientAttribute(name);
        }


        DEBUG.exit(METHOD_NAME);
    } // end removeHWAttribute()


    /**
     * Clears a fixed attribute only when its current value equals the given text, and returns true
     * then. The status is compared as text, so "2" matches a status of 2 but "02" does not. When
     * the name is a fixed one but the value differs, control reaches the else branch and
     * removeClientAttributeValue is called with that name. A null name or value returns false.
     */
    public boolean removeHWAttributeValue(String name, String value) {
        String METHOD_NAME = "removeHWAttributeValue(String,String)";
        DEBUG.enter(METHOD_NAME);

        boolean result = false;

        if (null != name && null != value) {
            if ((DEVICE_TYPE_ATTR.equals(name)) && (value.equals(myDeviceType))) {
                setDeviceType("");
                result = true;
            } else if ((DEVICE_SUBTYPE_ATTR.equals(name)) && (value.equals(myDeviceSubType))) {
                setDeviceSubType("");
                result = true;
            } else if ((MODEL_ATTR.equals(name)) && (value.equals(myModel))) {
                setModel("");
                result = true;
            } else if ((OVERALL_STATUS_ATTR.equals(name)) && (value.equals(myOverallStatus.toString()))) {
                setOverallStatus(new Integer(DeviceStatusType.NOSTATUS.getStatusValue()));
                result = true;
            } else if ((SERIAL_NUMBER_ATTR.equals(name)) && (value.equals(mySerialNumber))) {
                setSerialNumber("");
                result = true;
            } else if ((PRODUCT_ID_ATTR.equals(name)) && (value.equals(myProductId))) {
                setProductId("");
                result = true;
            } else {
                result = removeClientAttributeValue(name, value);
            }
        }

        DEBUG.exit(METHOD_NAME);
        return result;
    } // end removeHWAttributeValue()


    /**
     * Counts the values held under a name. A fixed string attribute counts 1 when it is non-empty
     * and 0 otherwise, for example a serial of "" gives 0 and "ABC" gives 1. The status counts 1
     * when it is non-null. Any other name returns the size of its client list.
     */
    public int getHWAttributeSize(String name) {
        String METHOD_NAME = "getHWAttributeSize(String)";
        DEBUG.enter(METHOD_NAME);

        int result = 0;

        if (DEVICE_TYPE_ATTR.equals(name)) {
            if ((null != myDeviceType) && (myDeviceType.length() > 0)) {
                result = 1;
            }
        } else if (DEVICE_SUBTYPE_ATTR.equals(name)) {
            if ((null != myDeviceSubType) && (myDeviceSubType.length() > 0)) {
                result = 1;
            }
        } else if (MODEL_ATTR.equals(name)) {
            if ((null != myModel) && (myModel.length() > 0)) {
                result = 1;
            }
        } else if (OVERALL_STATUS_ATTR.equals(name)) {
            if (null != myOverallStatus) {
                result = 1;
            }
        } else if (SERIAL_NUMBER_ATTR.equals(name)) {
            if ((null != mySerialNumber) && (mySerialNumber.length() > 0)) {
                result = 1;
            }
        } else if (PRODUCT_ID_ATTR.equals(name)) {
            if ((null != myProductId) && (myProductId.length() > 0)) {
                result = 1;
            }
        } else // otherwise it is a client attribute
         {
            result = this.getClientAttributeList(name).size();
        }

        DEBUG.exit(METHOD_NAME);

        return result;
    } // end getHWAttributeSize()

    /**
     * Only DeviceType and DeviceSubType values are translated, through the default type and
     * subtype mappers for the given locale. Any other attribute returns the value unchanged. The
     * attribute must be non-null because equals is called on it.
     */
    public static String getLocalizedAttributeValue(String attribute, String value, Locale locale) {
        String result = value;
        if (attribute.equals(DEVICE_TYPE_ATTR)) {
            NodeTypeMapper typeMap = NodeTypeMapper.getDefaultMapper();
            result = typeMap.getLocalizedDisplayString(value, locale);
        } else if (attribute.equals(DEVICE_SUBTYPE_ATTR)) {
            NodeSubTypeMapper subTypeMap = NodeSubTypeMapper.getDefaultMapper();
            result = subTypeMap.getLocalizedDisplayString(value, locale);
        }
        return result;
    }


    // ========================================================================== //
    // Method:          isEquivalent()
    //
    // Method Type:     Public
    //
    // Description:     This method is used to determine if two hardware device
    // objects are equal.
    // ========================================================================== //
    public boolean isEquivalent(MxObject obj) {
        String METHOD_NAME = "isEquivalent(MxObject)";
        DEBUG.enter(METHOD_NAME);

        boolean results = false;
        if (this == obj) {
            results = true;
        } else {
            // The cast requires obj to be an MxHardwareDevice, otherwise a ClassCastException is
            // thrown. A null obj passes the cast but fails at the first method call on it.
            MxHardwareDevice hwDevice = (MxHardwareDevice) obj;

            // Two devices are equivalent only when their client attribute maps and all six fixed
            // fields are equal. The fields are compared with equals directly, which relies on
            // their non-null starting values and on setters that never store null.
            if ((this.getClientAttributesMap().equals(hwDevice.getClientAttributesMap())) &&
            (myDeviceType.equals(hwDevice.myDeviceType)) && (myDeviceSubType.equals(hwDevice.myDeviceSubType)) &&
            (myModel.equals(hwDevice.myModel)) && (myOverallStatus.equals(hwDevice.myOverallStatus)) &&
            (mySerialNumber.equals(hwDevice.mySerialNumber)) && (myProductId.equals(hwDevice.myProductId))) {

                results = true;
            }
        }

        DEBUG.exit(METHOD_NAME);
        return results;
    } // end isEquivalent()

    /*
     * (non-Javadoc)
     *
     * @see com.hp.mx.core.objectmodel.MxObject#getClassID()
     */
    public int getClassID() {
        return 8;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.hp.mx.core.objectmodel.MxObject#getClassIndexId()
     */
    public String getClassIndexId() {
        // Reuses the tracer name as the index id, so both return "MxHardwareDevice".
        return TRACER_NAME;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.hp.mx.core.objectmodel.RegistryPersistentObject#getPersistentAttrs()
     */
    public String[] getPersistentAttrs() {
        return PERSISTENT_ATTRIBUTES;
    }

    /**
     * (non-Javadoc)
     *
     * @see com.hp.mx.core.objectmodel.MxObject#getCategoryName()
     */
    public String getCategoryName() {
        return CATEGORY_NAME;
    }
}
