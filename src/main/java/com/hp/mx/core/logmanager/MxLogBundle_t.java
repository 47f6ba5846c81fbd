/*
 * Loads a resource bundle into a static field that every instance shares, and translates message
 * keys through it. Constructing an instance is what fills that field, so one must be built before
 * toLocaleMessage is called.
 */
package com.hp.mx.core.logmanager;

import java.io.Serializable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class MxLogBundle_t implements Serializable
{
   static final long serialVersionUID = -5807013297010607619L;

   /* ----- static Data Members ----- */

   /**
    * File name of Resource Bundle.
    */
   private static final String OUR_BUNDLE_FILE = new String("com/hp/mx/core/logmanager/MxLogBundle");

   private static ResourceBundle ourRB;

   // Default Constructor

   public MxLogBundle_t()
               throws MissingResourceException
   {
      ourRB = this.getRB(OUR_BUNDLE_FILE);
   }

   // Assorted 'get' methods

   public static String toLocaleMessage(String msg)
               throws MissingResourceException
   {
      String retMsg = msg;
      try
      {
         retMsg = ourRB.getString(msg);
      }
      catch (MissingResourceException aException)
      {
         // A key with no entry in the bundle is returned unchanged as the message.
         retMsg = msg;
      }

      return retMsg;
   }

   public static ResourceBundle getRB()
   {
      return ourRB;
   }

   public static ResourceBundle getRB(String rbname)
   {
      // The US-locale bundle is loaded first as a fallback, so it is returned if the
      // default-locale lookup below fails.
      ResourceBundle rb = ResourceBundle.getBundle(rbname, Locale.US);

      try
      {
         rb = ResourceBundle.getBundle(rbname);
      }
      catch (MissingResourceException e)
      {
         System.err.println("Warning: No Resource Bundle for your Locale -- Using default US English properties.");
      }

      return rb;

   } // end static public getRB(String)
}
