/*
 * Stores an IPv4 address as dotted text after checking that it has exactly four numeric octets in
 * the range 0 to 255, or the literal "undefined" for an address that has no value yet. The String
 * constructor runs validate before keeping the text, and the copy constructor takes the text of an
 * existing instance. getRawBytes parses the stored text again into four bytes. Each rejection is
 * reported as an MxInvalidIPAddressException that carries a message key describing the cause.
 */
package com.hp.mx.core.nodemanager;

import com.hp.mx.utilities.debug.MxTracer;

import java.io.Serializable;
import java.util.StringTokenizer;

/**
 * Holds a validated IPv4 address in dotted form, or the value "undefined".
 */

public class MxIPAddress implements Serializable {

    /**
     * This sentinel skips all checks in validate, and getRawBytes turns it into four zero bytes.
     */
    private static final String UNINITIALIZED_IP_ADDRESS = "undefined";
    private static final String OCTET_SEPARATOR = ".";
    private static final int MINIMUM_OCTET_VALUE = 0;
    private static final int MAXIMUM_OCTET_VALUE = 255;
    private static final int IPV4_OCTET_COUNT = 4;

    public static final String TRACER_NAME = "MxIPAddress";

    private static final MxTracer DEBUG = new MxTracer(TRACER_NAME);

    /**
     * Unique serial ID
     */
    static final long serialVersionUID = -8944393508951963095L;

    /**
     * Holds either the sentinel or text that passed validate; toString returns it as is.
     */
    private String myData;

    public MxIPAddress(MxIPAddress ipAddress) {
        // The text is copied from an instance that was itself built through one of these
        // constructors, so it is not validated again.
        myData = ipAddress.toString();
        DEBUG.enter("MxIPAddress( MxIPAddress )");
        DEBUG.log("New IP address: " + ipAddress.toString());
        DEBUG.exit("MxIPAddress( MxIPAddress )");
    }

    public MxIPAddress(String ipAddress) throws MxInvalidIPAddressException {
        // Validation happens before the field is set, so a rejected address throws and no instance
        // is created. A null argument fails at the equals call inside validate.
        myData = validate(ipAddress);
        DEBUG.enter("MxIPAddress( String )");
        DEBUG.log("New IP address: " + ipAddress);
        DEBUG.exit("MxIPAddress( String )");
    }

    public String toString() {
        return myData;
    }

    private static String validate(String ipAddress) throws MxInvalidIPAddressException {
        DEBUG.enter("validate( String )");

        if (ipAddress.equals(UNINITIALIZED_IP_ADDRESS)) {
            // Do nothing
        } else {
            StringTokenizer st = new StringTokenizer(ipAddress, OCTET_SEPARATOR);

            int tokens = st.countTokens();

            if (IPV4_OCTET_COUNT > tokens || IPV4_OCTET_COUNT < tokens) {
                MxInvalidIPAddressException e =
                new MxInvalidIPAddressException(ipAddress, "IP_ADDRESS_INVALID_OCTET_COUNT_MESSAGE");

                DEBUG.exception(e);
                DEBUG.exit("validate( String )");
                throw e;
            }

            int octetAsInt = 0;

            while (st.hasMoreTokens()) {
                String currentToken = st.nextToken();

                try {
                    // parseInt accepts an optional sign, so "-1" parses to -1 and is then rejected
                    // by the range check rather than here.
                    octetAsInt = Integer.parseInt(currentToken);
                } catch (NumberFormatException e) {
                    MxInvalidIPAddressException iipae =
                    new MxInvalidIPAddressException(ipAddress, "IP_ADDRESS_INVALID_OCTET_MESSAGE");
                    DEBUG.exception(iipae);
                    DEBUG.exit("validate( String )");
                    throw iipae;
                }

                if (octetAsInt < MINIMUM_OCTET_VALUE || octetAsInt > MAXIMUM_OCTET_VALUE) {
                    MxInvalidIPAddressException e =
                    new MxInvalidIPAddressException(ipAddress, "IP_ADDRESS_OCTET_OUT_OF_RANGE_MESSAGE");
                    DEBUG.exception(e);
                    DEBUG.exit("validate( String )");
                    throw e;
                }
            }
        }

        DEBUG.exit("validate( String )");
        return ipAddress;
    }

    public byte[] getRawBytes() throws MxInvalidIPAddressException {
        DEBUG.enter("getRawBytes()");

        // Starts as zeros, so the "undefined" sentinel comes back as 0.0.0.0.
        byte[] bytes = { 0, 0, 0, 0 };

        if (this.toString().equals(UNINITIALIZED_IP_ADDRESS)) {
            // Do nothing
        } else {
            StringTokenizer st = new StringTokenizer(this.toString(), OCTET_SEPARATOR);

            int octetAsInt = 0;

            int i = 0;
            for (i = 0; i < IPV4_OCTET_COUNT; i++) {
                // The stored text passed validate, which required exactly four tokens, so four
                // nextToken calls are expected to succeed.
                assert st.hasMoreTokens();

                String currentToken = st.nextToken();

                try {
                    octetAsInt = Integer.parseInt(currentToken);
                } catch (NumberFormatException e) {
                    MxInvalidIPAddressException iipae =
                    new MxInvalidIPAddressException(this.toString(), "IP_ADDRESS_INVALID_OCTET_MESSAGE");
                    DEBUG.exception(iipae);
                    DEBUG.exit("getRawBytes()");
                    throw iipae;
                }

                if (octetAsInt < MINIMUM_OCTET_VALUE || octetAsInt > MAXIMUM_OCTET_VALUE) {
                    MxInvalidIPAddressException e =
                    new MxInvalidIPAddressException(this.toString(), "IP_ADDRESS_OCTET_OUT_OF_RANGE_MESSAGE");
                    DEBUG.exception(e);
                    DEBUG.exit("getRawBytes()");
                    throw e;
                }

                bytes[i] = (byte) octetAsInt;
            }
        }

        DEBUG.exit("getRawBytes()");
        return bytes;
    }

}
