package com.hp.mx.utilities;

import com.hp.mx.database.GlobalSettings;

import java.util.Locale;

/**
 * MxTargetLocale.java determines various mappings for TargetLocale, TargetCodePage, TargetLangEncoding property.  
 * These values used to translate from Java to Mx.
 */

public class MxTargetLocale
{
   // this class specifies constants with names beginning with OS_
   // those names represent valid os_platform values

 
  private static final String  OS_HPUX = "HPUX";
  private static final String  OS_LINUX = "LINUX";
  private static final String  OS_WINDOWS = "WINNT";

  // This locale string is used when the default TCME property is not defined in the global settings.
  private static final String DEFAULT_LOCALE = "en_US";

  private static final String DEFAULT_TCP = "437";
  private static final String DEFAULT_TCME_HPUX = "ISO-8859-1";
  private static final String DEFAULT_TCME_LINUX = "UTF-8";
  private static final String DEFAULT_TCME_WINDOWS = "windows-1252";


  private static final String DEFAULT_LANG_ENCODING_HPUX = "iso88591";
  private static final String DEFAULT_LANG_ENCODING_LINUX = "UTF-8";
  private static final String DEFAULT_LANG_ENCODING_WINDOWS = "1252";

  private static final String SEP = "_";
  private static final String ENCODING_PROP_PREFIX = "TargetCharacterMapEncoding_";
  private static final String CODEPAGE_PROP_PREFIX = "TargetCodePage_";
  private static final String LANG_PROP_PREFIX = "TargetLangEncoding_";
  private static final String LOCALE_DEFAULT_PROP = ENCODING_PROP_PREFIX + "DefaultLocale";
  
  /**
   * Any platform other than HPUX or LINUX, including spellings such as "windows" or "hp-ux", gets
   * the Windows default here.
   */
  private static String getDefaultTCME(final String os_platform)
  {
    // convert to upper case so we can do case-insensitive compares and return value
    final String platform = os_platform.toUpperCase();
    final String def;
    if (platform.equals(OS_HPUX))
      def = DEFAULT_TCME_HPUX;
    else if (platform.equals(OS_LINUX))
      def = DEFAULT_TCME_LINUX;
    else
      def = DEFAULT_TCME_WINDOWS;
    return def;
  }
  private static String getDefaultLangEncoding(final String os_platform)
  {
    // convert to upper case so we can do case-insensitive compares and return value
    final String platform = os_platform.toUpperCase();
    final String def;

    if (platform.equals(OS_HPUX))
      def = DEFAULT_LANG_ENCODING_HPUX;
    else if (platform.equals(OS_LINUX))
      def = DEFAULT_LANG_ENCODING_LINUX;
    else
      def = DEFAULT_LANG_ENCODING_WINDOWS;
    return def;
  }

  public static String getMxTargetCharacterMapEncoding(final Locale locale, final String os_platform)
  {
    return getMxTargetCharacterMapEncoding(locale.getLanguage(), os_platform); 
  }
  
  private static synchronized String getMxTargetCharacterMapEncoding(final String language, final String os_platform)
  {
    // initialize default os
    // convert to upper case so we can do case-insensitive compares
    final String platform = os_platform.toUpperCase();

    // The key has the form "TargetCharacterMapEncoding_" + language + "_" + upper-cased platform,
    // for example "TargetCharacterMapEncoding_ja_LINUX".
    String prop = ENCODING_PROP_PREFIX + language + SEP + platform;

    // find target character map encoding for the given locale

    String tcme = GlobalSettings.getProperty(prop, "");
    // An empty string counts as "not configured", since it is also the default passed to the
    // lookup above.
    if (tcme.equals(""))
    {
      // backup to the default if the above renders nothing
      String localeString = GlobalSettings.getProperty(
          LOCALE_DEFAULT_PROP, DEFAULT_LOCALE);
      // lang is the first two characters of the default locale
      String lang = localeString.substring(0,2); 
      prop = ENCODING_PROP_PREFIX + lang + SEP + platform;
      // The second lookup falls back to the built-in encoding for the platform, so this method
      // never returns an empty string unless the settings hold one.
      tcme =  GlobalSettings.getProperty(prop, getDefaultTCME(platform));
      
    }
    return tcme;
  }

  public static synchronized String getMxTargetCharacterMapEncodingLocaleString(final Locale locale, final String os_platform)
  {
    // initialize default os
    String prop = ENCODING_PROP_PREFIX + locale.getLanguage() + SEP +os_platform.toUpperCase();
    String tcme = GlobalSettings.getProperty(prop, "");
    String localeString = "";

    // The language and country are used only when the language-specific encoding entry exists.
    // Otherwise the configured default locale string is used, or "en_US" if none is set.
    if (!tcme.equals(""))   
      localeString = locale.getLanguage()+SEP+locale.getCountry();
    else
      localeString = GlobalSettings.getProperty(LOCALE_DEFAULT_PROP, DEFAULT_LOCALE);

    return localeString;
  }
  /**
   *  getMxTargetCodePage
   *
   *  Translate Java Locale value (e.g. en_US) into a TargetCharacterMapEncoding
   *  (e.g. ISO-8859-1) and look up the TargetCodePage for that encoding
   *  in the global settings.
   *
   */
  public static String getMxTargetCodePage(final Locale locale, final String os_platform)
  {
    // initialize default os
    // convert to upper case so we can do case-insensitive compares
    final String platform = os_platform.toUpperCase();
    final String tcme = getMxTargetCharacterMapEncoding(locale, platform);
    
    // For example, "UTF-8" on LINUX gives the key "TargetCodePage_UTF-8_LINUX", with "437" used
    // when it is absent.
    final String prop = CODEPAGE_PROP_PREFIX + tcme + SEP + platform;
    final String tcp =  GlobalSettings.getProperty(prop, DEFAULT_TCP);

    return tcp;
  }

  /**
   *  getMxLANG
   *
   *  Translate Java Locale value (e.g. en_US) into a TargetLangEncoding
   *  parameter (e.g. en_US.iso88591) using the values in the global settings.
   */
  public static String getMxLANG(final Locale locale, final String os_platform)
  {
    // initialize default os, convert to upper case so we can do case-insensitive compares
    final String platform = os_platform.toUpperCase();
    final String tcme = getMxTargetCharacterMapEncoding(locale, platform);
    
    final String localeString = getMxTargetCharacterMapEncodingLocaleString(locale, platform);

    final String prop = LANG_PROP_PREFIX + tcme + SEP +platform;
    final String langEncoding =  GlobalSettings.getProperty(prop, getDefaultLangEncoding(platform));

    // With no global settings on LINUX this gives "en_US" + "." + "UTF-8" = "en_US.UTF-8".
    return (localeString + "." + langEncoding);
  }

  /**
   * This exercises upper and lower case names and platform names outside the three constants,
   * which all take the Windows defaults.
   */
  public static void main( String[] args )
    {
      test("en", OS_HPUX);
      test("en", "windows");
      test("en", OS_WINDOWS);
      test("en", OS_LINUX);
      test("ja", OS_HPUX);
      test("ja", OS_WINDOWS);
      test("ja", OS_LINUX);
      test("ja", "hp-ux");
      test("ja", "windows");
    }
  public static void test(String lang, String os)
  {
    System.out.println("Lang: "+lang+"  OS: "+os+"\t "+MxTargetLocale.getMxTargetCharacterMapEncoding(lang, os));
  }
  
}
