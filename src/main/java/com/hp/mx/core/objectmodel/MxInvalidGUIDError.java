package com.hp.mx.core.objectmodel;

/**
 * A GUID cannot be made or parsed: 0 and 1 when no MX_MAC_ADDRESS is configured, 2 for a string
 * that is not 32 hex digits.
 */
public class MxInvalidGUIDError extends Error
{
    private static final String[] MESSAGES = {
        "Cannot create a GUID: MX_MAC_ADDRESS is not configured.",
        "Cannot create a LUID: MX_MAC_ADDRESS is not configured.",
        "The GUID string is not 32 hexadecimal digits."
    };

    private final int myCode;

    /**
     * The code indexes MESSAGES, so only 0 to 2 are valid. As an Error it passes handlers that
     * catch Exception.
     */
    public MxInvalidGUIDError(int code)
    {
        super(MESSAGES[code]);
        myCode = code;
    }

    public int getCode() { return myCode; }
}
