package com.hp.mx.core.objectmodel;

import com.hp.mx.core.utilities.TableIndexer;
import com.hp.mx.utilities.MxServerProperty;
import com.hp.mx.utilities.MxUndefinedPropertyException;
import com.hp.mx.utilities.debug.MxTracer;

import java.io.Serializable;
import java.text.MessageFormat;

/**
 * Manages unique Ids for objects. A GUID object is instantiated with the objects GUID string value.
 */

public final class MxGUID implements Serializable, Comparable {
    static final long serialVersionUID = -1972357579043843515L;

    /**
     * The number of hexadecimal digits needed to represent a GUID.
     */
    public static final int MAX_GUID_HEX_DIGITS = 32;

    // trace statics
    private static final String TRACER_NAME = "MxGUID";
    private final static MxTracer DEBUG = new MxTracer(TRACER_NAME);

    // this is the number of bits to shift the class id to get the upper
    // 32 bits of the GUID.
    private static final int CLASS_ID_SHIFT_FACTOR = 32;

    // GUID is non-legacy format; it is stored as hexadecimal values.
    private final static int GUID_RADIX = 16;

    // default value for use when creating key.
    private final static int NO_PREFFERED_KEY = -1;

    //default value for mac address if undefined
    private static final long DEFAULT_MAC_ADDR_LONG = Long.parseLong("0000000000000000", 16);

    // message format for ClassCastException thrown in compareTo() method
    private static final String CLASS_CAST_EXCEPTION_MESSAGE =
        "Expected class type com.hp.mx.object.MxGUID but got {0}.";

    ////////////
    //
    // Member Variable Declaration
    //
    ///////////    

    //static so we don't have to keep reading from property
    private static long ourMacAddr;

    // Program GUID attributes
    private long myUpperPart = ourMacAddr;
    private int myClassID;
    private int myKey;

	////////////
	  //
	  // Static Initialization
	  //
	  ///////////  
	  
	static {
	  String MACAddressString = null;
	  try {
		 MxServerProperty properties = new MxServerProperty();

		 // The property is read once per class load as a hex string and kept for every new GUID.
		 MACAddressString = properties.getProperty("MX_MAC_ADDRESS");
           
	  } catch (MxUndefinedPropertyException e) {
		 // XXX This should never happen, so we need to take a little
		 // XXX time with this error and we should support localization.
		 assert(false);
		 MACAddressString = "0000000000000000";
	  } catch (java.lang.NullPointerException n)  {
		// Zeros equal DEFAULT_MAC_ADDR_LONG, so new instances then throw MxInvalidGUIDError while
		// parsing existing GUID strings still works.
		MACAddressString = "0000000000000000";
	  // ignore, we have a value
	  }
	  // At most 16 hex digits; a value past Long.MAX_VALUE such as one starting with 8 to F throws
	  // NumberFormatException here and the class fails to load.
	  ourMacAddr = Long.parseLong(MACAddressString, 16);
	}

    ////////////
    //
    // Constructors
    //
    ///////////  

    /**
     * Factory method to create a new GUID instance for the given object.
     * @param object the object for which to create a new MxGUID instance.
     * @return the new MxGUID instance.
     */

    // factory method which uses the default entry.
    public static MxGUID getNewInstance(MxIdentifiable object) {
        return new MxGUID(object, NO_PREFFERED_KEY);
    }

    /**
     * Factory method to create a new GUID instance for the given object and key.
     * @param object the object for which to create a new MxGUID instance.
     * @param preferredKey the key value to use instead of looking up a 
     *   new value from the object.
     * @return the new MxGUID instance.
     */

    // factory method which intializes with a caller specified 
    // value to be used for key.
    public static MxGUID getNewInstance(MxIdentifiable object, int preferredKey) {
        return new MxGUID(object, preferredKey);
    }

    /**
     * Checks that the string has the length of a GUID and contains only
     * hex digits. The first 16 hex digits are the upper part, the last 16
     * hex digits are made up of two values indicating the object type and
     * the sequence number assigned to that object type.
     * @param guid string in the hex format
     * @return true if the format is acceptable.
     */

    public static boolean isValidFormat(String guid) {
        boolean result = false;
        if (guid.length() == MAX_GUID_HEX_DIGITS) {
            // Both checks are needed: the length is fixed at 32 and the pattern allows any case of
            // hex digits.
            result = (guid.matches("[0-9a-fA-F]*"));
        }
        return result;
    }

    // constructor
    public MxGUID(String guidValue) {
        createGUID(guidValue);
    }

    // private constructor.
    private MxGUID(MxIdentifiable object, int preferredKey) {
        String METHOD_NAME = "MxGUID(MxObject, key)";
        DEBUG.enter(METHOD_NAME);

        // New GUIDs are only created when a real upper part was configured.
        if (DEFAULT_MAC_ADDR_LONG == ourMacAddr) {
    	 
        	MxInvalidGUIDError e = new MxInvalidGUIDError(0);
        	DEBUG.log(e.getClass().getName() + ":" + e.getMessage());

        	DEBUG.exit(METHOD_NAME);

        	throw e; 	 
       }
        createLUID(object, preferredKey);

        DEBUG.exit(METHOD_NAME);

    } // MxGUID (constructor)

    ////////////
    //
    // Methods
    //
    ///////////

    //========================= Public Methods ==========================//

    /**
     * Returns the class ID of this GUID (non-legacy format).
     * @return the class ID of this GUID.
     */
    public int getClassID() {
        return myClassID;
    }

    /**
     * Returns the key ID of this GUID (non-legacy format).
     * @return the key value of this GUID.
     */
    public int getKey() {
        return myKey;
    }

    /**
     * Returns the class ID and key of this instance combined into a long.
     * @return the LUID of this instance.
     */

    public long getLUID() {
        long luid = myClassID;
        luid <<= CLASS_ID_SHIFT_FACTOR;
        // myKey is sign-extended when widened, so a negative key sets all upper 32 bits and hides
        // the class ID.
        luid |= myKey;
        return luid;
    }

    /**
     * Returns the upper part of the GUID.
     * @return the upper part of the GUID.
     */

    public long getUpperPart() {
        return myUpperPart;
    }

    /**
     * Returns a String form of the GUID.
     * @return a String representation of the GUID.
     */

    // toString method overridden.
    // always forces the size to be 32, it's gonna be
    // the major part of an XML guid. good for append().
    public String toString() {
        // sets capacity at 33 so that separator can be added.
        StringBuffer sb = new StringBuffer(MAX_GUID_HEX_DIGITS + 1);
        sb.append(asPaddedString(myUpperPart));
        sb.append(asPaddedString(getLUID()));
        return sb.toString();
    }

    private String asPaddedString(long number) {
        String initString = Long.toHexString(number);
        StringBuffer padString = new StringBuffer();
        // Pads each half to 16 hex digits, e.g. 0x1F gives fourteen zeros then "1f", so the whole
        // string is always 32 digits.
        for ( int i = 0 ; i < MAX_GUID_HEX_DIGITS/2 - initString.length() ; i++ ) {
            padString.append("0");
        }
        padString.append(initString);
        return padString.toString();
    }
    /**
     * overridden equals that returns an affirmative result only of two 
     * instances of guid have same guid value.
     * @param obj the GUID instance to compare to this one.
     * @return true if the GUIDs are equal.
     */

    public boolean equals(Object obj) {
        boolean result = true;
        // avoids NPEs when obj is null.
        if (null == obj) {
            result = false;
        } else if (getClass() != obj.getClass()) {
            result = false;
        } else {

            MxGUID object = (MxGUID) obj;
            result =
                (myClassID == object.myClassID
                && myKey == object.myKey
                && myUpperPart == object.myUpperPart);
        }
        return result;
    }

    /**
     * compareTo method for comparing GUIDs.
     * @param obj the GUID instance to compare to this one.
     * @return an int indicating the difference between the two GUIDs.
     */

    public int compareTo(Object obj) {
        int result = 0;

        if (getClass() != obj.getClass()) {
            String message =
                MessageFormat.format(
                    CLASS_CAST_EXCEPTION_MESSAGE,
                    new Object[] { obj.getClass().getName()});
            throw new ClassCastException(message);
        }

        MxGUID thatGUID = (MxGUID) obj;

        // compares upper parts of the GUID
        long longResult = myUpperPart - thatGUID.myUpperPart;

        // if they're the same, we need to check out the LUIDs
        if (0 == longResult) {
            longResult = getLUID() - thatGUID.getLUID();
        }

        // compresses the result into -1, 0 or 1.
        if (longResult < 0) {
            result = -1;
        } else if (longResult > 0) {
            result = 1;
        }

        // returns an int for the comparison.
        return result;

    }

    /**
     * Overridden to return a useable hashcode.
     */

    public int hashCode() {
        // Only the class ID and key are hashed; GUIDs that differ only in the upper part share a
        // hash code, which still agrees with equals().
        int hashcode = (new Long(getLUID())).hashCode();
        return hashcode;
    }

    //========================= private Methods ==========================//

    ////////////
    //
    // Helper Methods
    //
    ///////////           

    private void createLUID(MxIdentifiable object, int preferredKey) {
        String METHOD_NAME = "createLUID()";

        DEBUG.enter(METHOD_NAME);

        if (DEFAULT_MAC_ADDR_LONG == ourMacAddr) {
        	 
        	MxInvalidGUIDError e = new MxInvalidGUIDError(1);
        	DEBUG.log(e.getClass().getName() + ":" + e.getMessage());

        	DEBUG.exit(METHOD_NAME);

        	throw e; 	 
		}



        // gets the class ID of the current object.
        myClassID = object.getClassID();
        // uses the value obtained through TableIndexer as the key.
        if (preferredKey == NO_PREFFERED_KEY) {
        	// Locks the class object so that only one thread at a time takes a key from
        	// TableIndexer through this path.
        	synchronized(getClass()) {
	            myKey = TableIndexer.getNextIndex(object.getClassIndexId());
	        }
        }
        else {
            myKey = preferredKey;
        }

        DEBUG.exit(METHOD_NAME);

    }

    private void createGUID(String guidString) {
        String METHOD_NAME = "createGUID(String)";
        DEBUG.enter(METHOD_NAME);

        // if our guidString param is non-null and it matches our maximum size, process.
        if (guidString != null && guidString.length() == MAX_GUID_HEX_DIGITS) {
            int halfGUIDBits = MAX_GUID_HEX_DIGITS / 2;
            // gets the two parts of the guid out, just to keep things clear.
            String macString = guidString.substring(0, halfGUIDBits);
            String luidString = guidString.substring(halfGUIDBits);
            // parses the MAC address portion of the guid.
            myUpperPart = Long.parseLong(macString, halfGUIDBits);

            // get the long equivalent of the old guid format
            long guidLSB = Long.parseLong(luidString, halfGUIDBits);
            // The low 32 bits are the key; myKey starts at 0, so the OR stores them as given.
            myKey |= (int) guidLSB;

            // shifts the right 32 bits to obtain and write the class id.
            myClassID = (int) (guidLSB >> CLASS_ID_SHIFT_FACTOR);
        } else {

        	MxInvalidGUIDError e = new MxInvalidGUIDError(2);
        	DEBUG.log(e.getClass().getName() + ":" + e.getMessage());

        	DEBUG.exit(METHOD_NAME);

        	throw e; 	 
        }

        DEBUG.exit(METHOD_NAME);

    }

} //MxGUID
