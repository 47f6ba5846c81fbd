package com.hp.mx.core.objectmodel;

/**
 * A MxObjectException thrown when an object stored in the database
 *  has an attribute with the same value as the attribute value
 *  of an object being created or modified.
 */
public class MxDuplicateObjectException extends MxObjectException 
{
   /**
    * Used as the message text by the no-argument constructor.
    */
   static final String DEFAULT_MESSAGE = "The specified object already exists.";

   //////////
   //
   //  Constructors
   // 
   /////////

   /** Construct a MxDuplicateObjectException.
    */
   public MxDuplicateObjectException()
   {
      // Five arguments with no object name; the message key differs from the attribute variant
      // below, which also names the attribute and its value.
      super(DEFAULT_MESSAGE,
            "OBJECT_DUPLICATE_MESSAGE",
            "DEFAULT_OBJECT_TYPE",
            5);
   }

   protected MxDuplicateObjectException(String defaultMessage,
                              String objectTypeKey,
                              String objectName)
   {
      super(defaultMessage,
            "OBJECT_DUPLICATE_MESSAGE",
            objectTypeKey,
            objectName,
            5);
   }

   protected MxDuplicateObjectException(String defaultMessage,
                              String objectTypeKey,
                              String objectName,
                              String attributeNameKey,
                              String attributeValue)
   {
      // Adds the attribute name key and value so the message can name the conflicting attribute.
      super(defaultMessage,
            "OBJECT_DUPLICATE_ATTRIBUTE_MESSAGE",
            objectTypeKey,
            objectName,
            attributeNameKey,
            attributeValue,
            5);
   }

}
