package com.hp.mx.core.nodemanager;

import com.hp.mx.core.alertmanager.AlertSeverity;
import com.hp.mx.portal.applet.view.StatusColorModel;
import com.hp.mx.portal.res.MxResourceBean;

import java.awt.Color;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;

/**
 * Used for status values.
 */
public final class DeviceStatusType implements Serializable {
  private String id;
  private int statusValue;
  private AlertSeverity sevMapping;
  /**
   * These maps must be declared before the constants at the bottom of the class. Static
   * initializers run top to bottom, so the constants' constructors need the maps to exist already.
   */
  private static HashMap ourTypesById = new HashMap();
  private static HashMap ourTypesByName = new HashMap();
  private static HashMap ourResourceBeans = new HashMap();

  // add static StatusColorModel
  private static StatusColorModel theStatusColorModel = new StatusColorModel();

  static final long serialVersionUID = 1425058459155088113L;
  
//Register static label...
  private DeviceStatusType(String anID, int value, AlertSeverity mapVal ) {
    id=anID;
    statusValue=value;
    sevMapping=mapVal;
    // A later constant with the same number or name replaces the earlier entry in the lookup.
    ourTypesById.put(new Integer(value),this);
    ourTypesByName.put(anID.toUpperCase(),this);
  }
  
  // lookup
  public static DeviceStatusType getStatusTypeByVal(int searchVal) {
    // Returns null for numbers that have no constant, for example 16 or -1.
    DeviceStatusType val=(DeviceStatusType)ourTypesById.get(new Integer(searchVal));
    return val;
  }

  // (new) lookup
  public static DeviceStatusType getStatusTypeByNumVal(int searchVal) {
    DeviceStatusType val = getStatusTypeByVal(searchVal);
    return val;
  }

  // (new) lookup the name
  public static DeviceStatusType fetchDeviceStatusType(String name) {
    // Lookup ignores case: "critical" and "Critical" both give CRITICAL. A null or unrecognized
    // name gives UNKNOWN, never null.
    DeviceStatusType retVal = null;
    
    // do not attempt to check null
    // simply return UNKNOWN
    if (null == name)
      return UNKNOWN;
    
    // hashmap of values stored w/ uppercase keys
    // so always uppercase the value
    retVal = (DeviceStatusType) ourTypesByName.get(name.toUpperCase());
    
    if (null == retVal)
      retVal = UNKNOWN;
    
    return retVal;
  }
  
  // getNoticeSevMap
  public AlertSeverity getNoticeSevMap() {
    return sevMapping;
  }

  // [toString]
  public String toString() {
    return id;
  }
  
  /**
   * Equality is by numeric value only; the id string is not compared.
   */
  public boolean equals(Object o)
  {   if (!(o instanceof DeviceStatusType)) return false;
      DeviceStatusType t = (DeviceStatusType)o;
      if (t.statusValue == this.statusValue) return true;
      else return false;
  } // of equals

  public int hashCode() {
    return statusValue;
  } // of hashCode

  /**
   * Resource beans are cached per locale on first use. If no translation is found, the id itself
   * is used as the label.
   */
  public String getLabel(Locale locale) {
	    MxResourceBean theResourceBean;
	    synchronized (ourResourceBeans) {
	    theResourceBean=(MxResourceBean)ourResourceBeans.get(locale);
	    if(theResourceBean==null) {
	      theResourceBean=new MxResourceBean(locale, "DeviceStatusType");
	      ourResourceBeans.put(locale,theResourceBean);
	    }
	    }
	    return theResourceBean.getString(id,id);
	}

  /**
   * Returns the color of this status from the status color model.
   */
  public Color getColor() {
    return theStatusColorModel.getStatusColor(getStatusValue());
  } // of getColor

  /**
   * To simplify sorting these types test if the status value is a higher
   * value than the one being compared
   * @param cmpObj this is the other status to compare with
   * @return true only if this status is greater than the other status
   *         and is neither NOSTATUS nor UNKNOWN
   */
  public boolean greaterThan(DeviceStatusType cmpObj) {
    if (getStatusValue() > cmpObj.getStatusValue() &&
      getStatusValue() != DeviceStatusType.NOSTATUS.getStatusValue() &&
      getStatusValue() != DeviceStatusType.UNKNOWN.getStatusValue()){
      return true;
    }
    return false;
  } // of greaterThan
 
  public int getStatusValue() {
    return this.statusValue;
  } // of getStatusValue()

  public int getStatusNumValue() {
    return this.statusValue;
  } // of (new) getStatusNumValue()

  // Constants ... statusValue Unknown should always be 0
  /**
   * Indicates a status hasn't been determined for this item
   */
  public final static DeviceStatusType UNKNOWN = new DeviceStatusType("UNKNOWN",0,AlertSeverity.INFORMATIONAL );
  /**
   * Indicates this device is functioning normally
   */
  public final static DeviceStatusType NORMAL = new DeviceStatusType("NORMAL",1, AlertSeverity.OK);
  /**
   * Indicates this device may be having a Warning issue
   */
  public final static DeviceStatusType WARNING = new DeviceStatusType("WARNING",2,AlertSeverity.WARNING);
  /**
   * Indicates this device may be having a minor importance, and should be cleared soon
   */
  public final static DeviceStatusType MINOR = new DeviceStatusType("MINOR",3,AlertSeverity.MINOR);
  /**
   * Indicates this device may be having a major issue
   */
  public final static DeviceStatusType MAJOR = new DeviceStatusType("MAJOR",4,AlertSeverity.MAJOR);
  /**
   * Indicates this device is critical and needs to be cleared immediately
   */
  public final static DeviceStatusType CRITICAL = new DeviceStatusType("CRITICAL",5,AlertSeverity.CRITICAL);   
  /**
   * The device type is not a managed type and has no status source
   */
  public final static DeviceStatusType UNMANAGED = new DeviceStatusType("UNMANAGED",6,AlertSeverity.INFORMATIONAL);
  
  /**
   * Used when testing
   */
  public final static DeviceStatusType TESTING = new DeviceStatusType("TESTING",7,AlertSeverity.INFORMATIONAL);
  /**
   * Indicates that this device was function normal but has been restricted in some capacity or function
   */
  public final static DeviceStatusType RESTRICTED = new DeviceStatusType("RESTRICTED",8,AlertSeverity.INFORMATIONAL);
  /**
   * Indicates that this device is disabled
   */
  public final static DeviceStatusType DISABLED = new DeviceStatusType("DISABLED",9,AlertSeverity.INFORMATIONAL);
  /**
   * Indicates that this device does not have a configured status source
   */
  public final static DeviceStatusType NOSTATUS = new DeviceStatusType("NOSTATUS",10,AlertSeverity.INFORMATIONAL);
  
  /* The following statuses are only valid for Software/Component status */
  /**
   * The software does not have a trusted vca for upgrade/install
   */
  public final static DeviceStatusType SW_NOTRUST = new DeviceStatusType("SW_NOTRUST",11,AlertSeverity.INFORMATIONAL);
  /**
   * The software does not have a vca for upgrade/install
   */
  public final static DeviceStatusType SW_NOVCA = new DeviceStatusType("SW_NOVCA",12,AlertSeverity.INFORMATIONAL);
  /**
   * The CSV software has not been updated in the CVA database
   */
  public final static DeviceStatusType SW_NOPOLLDATA = new DeviceStatusType("SW_NOPOLLDATA",13,AlertSeverity.INFORMATIONAL);
  /**
   * The CSV software does not match the current SWSP
   */
  public final static DeviceStatusType SW_SWITCH = new DeviceStatusType("SW_SWITCH",14,AlertSeverity.INFORMATIONAL);
  
  public final static DeviceStatusType ENABLED = new DeviceStatusType("ENABLED",15,AlertSeverity.INFORMATIONAL);
} // of class DeviceStatusType
