/*
 * Signals a rejected IP address. It builds an English default message from the message key and the
 * address, passes that message, the key and the code 254 to MxException, and stores the address as
 * the only message parameter. A key that matches none of the known ones gets a generic message.
 */
package com.hp.mx.core.nodemanager;

import com.hp.mx.exceptions.MxException;

public class MxInvalidIPAddressException extends MxException {
    public MxInvalidIPAddressException(String invalidIPAddress, String messageKey) {
        super(getDefaultMessage(invalidIPAddress, messageKey), messageKey, 254);
        setMessageParameterList(new String[] { invalidIPAddress });
    }

    /**
     * For example, the key IP_ADDRESS_INVALID_OCTET_COUNT_MESSAGE with the address "1.2.3"
     * produces the octet-count sentence ending in "1.2.3". The key must be non-null because equals
     * is called on it.
     */
    private static String getDefaultMessage(String invalidIPAddress, String messageKey) {
        if (messageKey.equals("IP_ADDRESS_NULL_MESSAGE"))
            return "The IP address was null.";
        else if (messageKey.equals("IP_ADDRESS_INVALID_OCTET_COUNT_MESSAGE"))
            return "The following IP address contains an invalid number of octets: " + invalidIPAddress;
        else if (messageKey.equals("IP_ADDRESS_OCTET_OUT_OF_RANGE_MESSAGE"))
            return "The following IP address contains at least one octet that is out of range: " + invalidIPAddress;
        else if (messageKey.equals("IP_ADDRESS_INVALID_FIRST_OCTET_MESSAGE"))
            return "The following IP address contains an illegal first octet: " + invalidIPAddress;
        else if (messageKey.equals("IP_ADDRESS_INVALID_OCTET_MESSAGE"))
            return "The following IP address contains at least one non-numeric octet: " + invalidIPAddress;
        else
            return "The IP address was invalid.";
    }
}
