package com.hp.mx.core.utilities.xmlserialize;

/**
 * XML written by XeXmlHelper lacks a property or holds a value of the wrong form.
 */
public class XeXmlException extends Exception
{
    /**
     * The message names the property or attribute that is missing or of the wrong form.
     */
    public XeXmlException(String message)
    {
        super(message);
    }
}
