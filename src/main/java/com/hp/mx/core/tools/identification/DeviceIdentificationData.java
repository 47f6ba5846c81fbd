/*
 * Holds the results that identification plugins gather for one device: serial number, timeout
 * flag, OS fields, a vendor flag and a list of device-type guesses. Plugins read a field, fill it
 * if it is empty and append guesses through addIdStateInfo. Each guess is an IdStateInfo stamped
 * with the plugin name set by the most recent setCurrentPluginId call. Adding to the guess list
 * and reading it are synchronized on this object; the plain fields are not.
 */
package com.hp.mx.core.tools.identification;

import java.util.ArrayList;
import java.util.List;

/***************************************************************************
 *      Class to contain identification data about/for a device.
 * 		Only Identification Plugins should manipulate this
 **************************************************************************/
public class DeviceIdentificationData {

        /**
         * Empty-string defaults mean a plugin's "null or empty" test finds these fields unset
         * until one is written.
         */
        private String theSerialNumber = "";
        private boolean hadTimeout = false;
        
        private String myOSVersion = "";
        private String myOSDescription = "";
        private String myOSType = "";
        private String myOSName = "";
        private String myOSVendor = "";
        
        /*
         * simple boolean value to indicate a Compaq or HP device
         */
        private boolean myIsCompaqOrHpDevice = false;
        private boolean leaveTypeAsIs = false;
    	
        
        
        /*
         * array of objects representing guessed device types
         */
        private ArrayList myIdConfidenceList = new ArrayList();
        /**
         * Copied into each IdStateInfo when it is created, so it must be set before a plugin adds
         * its guesses.
         */
        private String curPluginName = "";
        /*
         * the level of confidence the identifier
         * has in its assertion
         */
 
        public static final int ID_CONFIDENCE_NONE = 0;
        /**
         * The confidence levels rise from none (0) to absolute (100); plugins pass one of them to
         * addIdStateInfo.
         */
        protected static final int ID_CONFIDENCE_DEFAULT = 1;   
        public static final int ID_CONFIDENCE_LOW = 5;		    
        public static final int ID_CONFIDENCE_MEDIUM = 25;
        public static final int ID_CONFIDENCE_HIGH = 50;    
        public static final int ID_CONFIDENCE_ABSOLUTE = 100;
        
        
        public DeviceIdentificationData() {
                super();
        }
        /**
         * Get Serial Number String
         *
         * @return the serial number
         */
        public String getSerialNumber() {
                return theSerialNumber;
        }
        public void setSerialNumber(String serialNumber) {
                theSerialNumber = serialNumber;
        }
        public void setTimeOutOccurred(boolean toOccurred) {
                hadTimeout  = toOccurred;
        }
        public boolean getTimeOutOccurred() {
                return hadTimeout;
        }
        
        protected void setCurrentPluginId(String pluginIdName) {
        	curPluginName = pluginIdName;
        }
        public void setIsCompaqAndHpDevice(boolean isCompaqAndHp) {
        	myIsCompaqOrHpDevice = isCompaqAndHp;
        }
        public boolean getIsCompaqAndHpDevice() {
        	return myIsCompaqOrHpDevice;	
        }
        /**
         * Creates the guess with the current plugin name and appends it; a guess with the same
         * values as an earlier one is still added as a separate entry.
         */
        public synchronized IdStateInfo addIdStateInfo 
        			(String devType, String devSubType, String modelName, int confidence) {
        	IdStateInfo stateData = new IdStateInfo(devType, devSubType, modelName, confidence, curPluginName);
        	myIdConfidenceList.add(stateData);
        	return stateData;
        }
        
        /**
         * Returns the internal list itself rather than a copy, so callers see guesses added later.
         */
        protected synchronized List getIdStateList() { 
        	return this.myIdConfidenceList;
        }
        
        /**
         * @return Returns the OSVersion.
         */
        public String getOSVersion() {
            return myOSVersion;
        }
        /**
         * @param OSVersion The OSVersion to set.
         */
        public void setOSVersion(String OSVersion) {
            this.myOSVersion = OSVersion;
        }
        /**
         * @return Returns the OSDescription.
         */
        public String getOSDescription() {
            return myOSDescription;
        }
        /**
         * @param OSDescription The OSDescription to set.
         */
        public void setOSDescription(String OSDescription) {
            this.myOSDescription = OSDescription;
        }
        /**
         * @return Returns the OSName.
         */
        public String getOSName() {
            return myOSName;
        }
        /**
         * @param OSName The OSName to set.
         */
        public void setOSName(String OSName) {
            this.myOSName = OSName;
        }
        /**
         * @return Returns the OSType.
         */
        public String getOSType() {
            return myOSType;
        }
        /**
         * @param OSType The OSType to set.
         */
        public void setOSType(String OSType) {
            this.myOSType = OSType;
        }
        /**
         * @return Returns the OSVendor.
         */
        public String getOSVendor() {
            return myOSVendor;
        }
        /**
         * @param OSVendor The OSVendor to set.
         */
        public void setOSVendor(String OSVendor) {
            this.myOSVendor = OSVendor;
        }
        
        /**
         * A non-static inner class, so it can only be created through an enclosing instance, which
         * is what addIdStateInfo does.
         */
        public class IdStateInfo { 
        	
        	
        	/*
         	* holds the internal device type name
         	*/
        	private String myDevTypeId;
			/*
         	* subtype 
         	*/
			private String myDevSubTypeId;
			
			private String myModelName;

			/**
			 * Set by the constructor, so this default applies only until that runs.
			 */
			private int myConfidenceLevel = ID_CONFIDENCE_NONE;
			
			private String myPluginName;
			
			/**
			 * Goes through the setters so that null arguments are replaced with defaults; the
			 * plugin name is stored without that check.
			 */
			public IdStateInfo(String devType, 
					String devSubType,
					String modelName,
					int confidence,
					String pluginId) { 
				setDevTypeId(devType);
				setDevSubTypeId(devSubType);
				setModelName(modelName);
				setConfidenceLevel(confidence);
				myPluginName = pluginId;
		    }
        	
			public String getDevTypeId() {
				return myDevTypeId;
			}
			/**
			 * A null type becomes "Unknown", so getDevTypeId never returns null.
			 */
			protected void setDevTypeId(String devTypeId) {
				if (devTypeId != null) {
					this.myDevTypeId = devTypeId;
				}
				else {
					this.myDevTypeId = "Unknown";
				}
			}
			public String getDevSubTypeId() {
				return myDevSubTypeId;
			}
			/**
			 * A null sub-type becomes an empty string; CpqMifDmiIdentifier always passes null
			 * here.
			 */
			protected void setDevSubTypeId(String devSubTypeId) {
				if (devSubTypeId != null) {
					this.myDevSubTypeId = devSubTypeId;
				}
				else {
					this.myDevSubTypeId = "";
				}
			}
			
			public String getModelName() {
				return myModelName;
			}
			
			/**
			 * A null model name becomes an empty string, so callers can test its length without a
			 * null check.
			 */
			protected void setModelName(String modelName) {
				if (modelName != null) {
					this.myModelName = modelName;
				}
				else {
					this.myModelName = "";
				}
				
			}
			public int getConfidenceLevel() {
				return myConfidenceLevel;
			}
			/**
			 * Stores the value without a range check, so values between the named levels are kept
			 * as passed.
			 */
			protected void setConfidenceLevel(int confidenceLevel) {
				this.myConfidenceLevel = confidenceLevel;
			}
			
			public String getPluginName() {
				return myPluginName;
			}
        	
			
        	
        }

 }
