package com.hp.mx.core.objectmodel;

import com.hp.mx.exceptions.MxException;

/**
 * Base of the object model's exceptions. The message parameters are the object type key, the
 * object name and, where given, an attribute name key and value.
 */
public class MxObjectException extends MxException
{
    /**
     * Sets no message parameters.
     */
    public MxObjectException(String defaultMessage, String messageKey, int exitCode)
    {
        super(defaultMessage, messageKey, exitCode);
    }

    public MxObjectException(String defaultMessage, String messageKey, String objectTypeKey, int exitCode)
    {
        super(defaultMessage, messageKey, exitCode);
        // Parameter positions are fixed in every constructor: type key, name, attribute key,
        // value; message texts refer to them in that order.
        setMessageParameterList(new String[] { objectTypeKey });
    }

    public MxObjectException(String defaultMessage, String messageKey, String objectTypeKey,
                             String objectName, int exitCode)
    {
        super(defaultMessage, messageKey, exitCode);
        setMessageParameterList(new String[] { objectTypeKey, objectName });
    }

    public MxObjectException(String defaultMessage, String messageKey, String objectTypeKey,
                             String objectName, String attributeNameKey, String attributeValue,
                             int exitCode)
    {
        super(defaultMessage, messageKey, exitCode);
        setMessageParameterList(new String[] { objectTypeKey, objectName, attributeNameKey, attributeValue });
    }
}
