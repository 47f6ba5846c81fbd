package com.hp.mx.core.nodemanager;

import com.hp.mx.core.objectmodel.MxObjectName;
import com.hp.mx.utilities.debug.MxTracer;

/**
 * This class extends MxObjectName<br>
 * MxNodeName's can only be defined with <br>
 * alphanumeric,<br>
 * hyphen,apostrophe, tilde,underscore, period<br>
 * 1 &lt;= length &lt;= 256 chars */
public class MxNodeName extends MxObjectName {
	public static final String UNINITIALIZED_NODE_NAME = "undefined";
	public static final int MAXIMUM_NODE_NAME_LENGTH = 256;

	private static final String TRACER_NAME = "MxNodeName";
	private static final MxTracer DEBUG = new MxTracer(TRACER_NAME);
	

	/** Serial version UID for the MxNodeName class. */
	static final long serialVersionUID = 226834843071217260L;
	
	/**
	 * Creates a new instance of MxNodeName
	 *  
	 */
	public MxNodeName(MxNodeName nodeName) {
		// The copy constructor skips validate(), so the source name is taken as already checked; a
		// null argument fails at the log line after super runs.
		super(nodeName);

         	final String METHOD_NAME = "MxNodeName( MxNodeName )";
         	
         	DEBUG.enter(METHOD_NAME);
         	DEBUG.log("New node name: " + nodeName.toString());
         	DEBUG.exit(METHOD_NAME);
    
	}

	/**
	 * Creates a new instance of MxNodeName
	 */
	public MxNodeName(String nodeName) throws MxInvalidNodeNameException {
		// Validation runs inside the super call because nothing may precede it; an invalid string
		// never reaches MxObjectName.
		super(validate(nodeName));

         	final String METHOD_NAME = "MxNodeName( String )";
         	
         	DEBUG.enter(METHOD_NAME);
         	DEBUG.log("New node name: " + nodeName);
         	DEBUG.exit(METHOD_NAME);

	}

    /** The length of the name. */
    public int length() {
        return (toString() == null) ? 0 : toString().length();
    }

    /**
     * Rules are checked in this order: null (code 0), bad character (code 4), empty after trim
     * (code 1), longer than 256 (code 2). The untrimmed input is returned.
     */
    private static String validate(String nodeName) throws MxInvalidNodeNameException 
    {
        final String METHOD_NAME = "validate(String)";
        DEBUG.enter(METHOD_NAME);
        
        if (null == nodeName) {

        	MxInvalidNodeNameException e = new MxInvalidNodeNameException(0, nodeName);
            DEBUG.exception(e);
        	DEBUG.exit(METHOD_NAME);
        	throw e;
        }


		// ensure that the specified nodeName contains only valid characters

		final int nodeNameLength = nodeName.length();
		// The character check runs before the empty check, so a space fails here with code 4; ""
		// passes the loop and fails as empty.
		for (int i = 0; i < nodeNameLength; ++i) {
			char c = nodeName.charAt(i);

			// we allow:
			//	letters
			//	digits
			//  ~ (tilde)
			//	- (dash)
			//	_ (underscore)
			//  . (period: used for hosts that are specified in FQDN form, such as "www.host.example")
			//  ' (apostrophe)

			if (   !Character.isLetterOrDigit(c)
				&& c != '~'
				&& c != '-'
				&& c != '_' 
				&& c != '.'
				&& c != '\'' ) 
            {
				MxInvalidNodeNameException e = new MxInvalidNodeNameException(4, nodeName);
	            DEBUG.exception(e);
				DEBUG.exit(METHOD_NAME);
				throw e;
			}

		}

		

        // Whitespace is already rejected above, so trim never shortens a name that gets this far;
        // the trimmed length equals the input length.
        String trimmedName = nodeName.trim();
        if (0 == trimmedName.length()) {
            MxInvalidNodeNameException e =  
                new MxInvalidNodeNameException(1, nodeName);
            DEBUG.exception(e);
            DEBUG.exit(METHOD_NAME);
            throw e;
        }

        // Exactly 256 characters is accepted; 257 fails with code 2.
        if (trimmedName.length() > MAXIMUM_NODE_NAME_LENGTH) {
            MxInvalidNodeNameException e =  
                new MxInvalidNodeNameException(2, nodeName,MAXIMUM_NODE_NAME_LENGTH);
            DEBUG.exception(e);
        	DEBUG.exit(METHOD_NAME);
        	throw e;
        }

        DEBUG.exit(METHOD_NAME);
        return nodeName;
    }

}
