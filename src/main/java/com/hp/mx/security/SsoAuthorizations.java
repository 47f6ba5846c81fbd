package com.hp.mx.security;

import com.hp.mx.utilities.DebugOutput;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Consolidation of a user's SMH Authorizations for use by the SSO Controller.
 */
class SsoAuthorizations {

  /**
   * Entries are written as "webapp=access" and joined by ";"; the same separators are used when
   * calculate() builds the webappAuths string.
   */
  public static final String PARAM_ASSIGN = "=";
  public static final String PARAM_SEPARATE = ";";

  /** List of authorizations */
  private HashMap authList = new HashMap(10);
  /** Global authorization */
  private int allAccessLevel = 0;
  /** Whether or not the authList has changed and will need to be recalculated */
  private boolean isDirty = false;
  /** Access auth string */
  private String webappAuths = null;
  /** Access global auth */
  private int globalAuth = 0;
  /** Whether the authorizations came from a tool's smh-access attribute; only then
      are webapp-specific authorizations handed out. */
  private boolean toolBased = false;


  /**
  * Default constructor, initializes internal vars.
  */
  SsoAuthorizations() {
    // The field initializers already set these values; assigning them again here changes nothing.
    authList = new HashMap(10);
    allAccessLevel = 0;
    webappAuths = null;
    globalAuth = 0;
  }


  /**
  * Adds an authorization to the object, where access can be optionally assigned to a webapp.
  * @param smhAccess string of "webapp=access" entries separated by ";" or ":", e.g. "smh-all=admin;smh-inventory=uSeR"
  */
  synchronized void addAccess(String smhAccess) {
    // split into individual params
    String[] accesses = smhAccess.split("[" + PARAM_SEPARATE + ":]");
    // String.split never returns null, so this is a guard only. An input of "" gives a single
    // empty entry, and the loop below skips it.
    if (accesses==null) {
      return;
    }

    for (int i=0 ; i < accesses.length; i++) {
      if (accesses[i] == null || accesses[i].length()<=0) {
        continue;
      }
      // split the param into its <name, value>
      DebugOutput.log(SsoManager.ssoDebug, 30, "[SsoAuth] access #" + i + ": " + accesses[i]);
      // If an entry has no "=", indexOf returns -1 and substring throws
      // StringIndexOutOfBoundsException, which ends the whole call. Inside
      // determineSsoAuthorizations that exception is caught and logged.
      String webappName = accesses[i].substring(0, accesses[i].indexOf(PARAM_ASSIGN));
      // The level is matched by prefix after lowercasing, so "uSeR" and "administrator" both
      // match. Any unrecognised level stays 0.
      String webappAccessName = accesses[i].substring(accesses[i].indexOf(PARAM_ASSIGN)+PARAM_ASSIGN.length()).toLowerCase();
      int webappAccess = 0;
      if (webappAccessName.startsWith(SsoManager.WEBAPP_ACCESS_USER)) {
        webappAccess = 2;
      }
      else if (webappAccessName.startsWith(SsoManager.WEBAPP_ACCESS_OPER)) {
        webappAccess = 3;
      }
      else if (webappAccessName.startsWith(SsoManager.WEBAPP_ACCESS_ADMIN)) {
        webappAccess = 4;
      }
      // see if it applies to all
      if (webappName.equalsIgnoreCase(SsoManager.WEBAPP_ALL)) {
        // Only a strictly higher level replaces the current one. For "smh-all=user;smh-all=admin"
        // the result is 4, and a later "smh-all=oper" leaves it at 4.
        if (allAccessLevel < webappAccess) {
          DebugOutput.log(SsoManager.ssoDebug, 30, "[SsoAuth] updating global access: " + webappAccess);
          allAccessLevel = webappAccess;
          isDirty = true;
        }
      }
      // else it applies to just the specified webapp
      else {
        Integer accessObj = (Integer) authList.get(webappName);
        // The webapp name keeps its case and is the map key, so "Foo" and "foo" are stored as two
        // entries. A level of 0 is still stored the first time a name is seen.
        if (accessObj == null || accessObj.intValue() < webappAccess) {
          DebugOutput.log(SsoManager.ssoDebug, 30, "[SsoAuth] updating webapp access list for " + webappName + ":" + webappAccess);
          authList.put(webappName, new Integer(webappAccess));
          isDirty = true;
        }
      }
    }

  }

  /**
  * Calculates the global authorization and builds the access auth string.
  */
  synchronized void calculate () {
    // When there are no auths at all, webappAuths and globalAuth keep their previous values, which
    // are null and 0 unless set before.
    if (authList.isEmpty() && allAccessLevel <= 0) {
      // no permissions at all
    }
    else {
      // recalculate
      DebugOutput.log(SsoManager.ssoDebug, 30, "[SsoAuth] Calculating auth list");
      StringBuffer sb = new StringBuffer();
      // HashMap iteration order is unspecified, so the order of webapps in the string varies.
      // Values are written as numbers, e.g. {foo=3, bar=2} gives "foo=3;bar=2" or "bar=2;foo=3".
      Iterator keysIt = authList.keySet().iterator();
      while (keysIt.hasNext()) {
        String webapp = (String) keysIt.next();
        int access = ((Integer) authList.get(webapp)).intValue();
        sb.append(webapp).append(PARAM_ASSIGN).append(access).append(PARAM_SEPARATE);
        if (SsoManager.ssoDebug.check(30)) {
          DebugOutput.log(SsoManager.ssoDebug, 30, "[SsoAuth] So far, auth list is: " + sb.toString());
        }
      }
      // the extra work on the webappAuths is to get rid of the final ";"
      webappAuths = sb.toString();
      if (webappAuths.endsWith(PARAM_SEPARATE)) {
        webappAuths = webappAuths.substring(0, webappAuths.length() - PARAM_SEPARATE.length());
      }
      globalAuth = allAccessLevel;
    }

    // Clearing the flag here means getters recalculate only after addAccess has actually raised a
    // level.
    isDirty = false;
  }

  /**
  * Whether or not this object has any authorizations.
  * @return true if there are authorizations (global or webapp-specific).
  */
  boolean hasAuths() {
    // getWebappAuths returns null unless the auths are tool-based, so for group-based auths only
    // the global level counts.
    if (getGlobalAuth(true) > 0 || getWebappAuths() != null) {
      return true;
    }
    return false;
  }

  /**
  * Gets the concatenated list of non-global auths, in the format "foo=2;bar=1".
  * Each webapp appears only once, with its highest access.
  * Only returned if the authorizations are tool-based.
  * @return string of specific webapp authorizations
  */
  String getWebappAuths() {
    // getWebappAuths and getGlobalAuth are not synchronized, but they call the synchronized
    // calculate() when the data is dirty.
    if (isDirty) {
      calculate();
    }
    if (webappAuths != null && webappAuths.length() > 0) {
      // only returns if tool-based
      if (toolBased) {
        return webappAuths;
      }
    }
    return null;
  }

  /**
   * Gets the global authorization, from smh-all attribute. If there is
   * no global authorization, or if there are any webapp-specific auths
   * for this object, the value is automatically changed to zero.
   * To get the actual "smh-all=n" auth, use getGlobalAuth(true).
   * @return the global authorization
   */
  int getGlobalAuth() {
    return getGlobalAuth(false);
  }

  /**
   * Gets the global authorization, from smh-all attribute. If there is
   * no global authorization, or if there are any webapp-specific auths
   * for this object, the value is automatically changed to zero.
   * To get the actual "smh-all=n" auth, use getGlobalAuth(true).
   * @param include_auth boolean, set to true to get the true smh-all
   * @return the global authorization
   */
  int getGlobalAuth(boolean include_auth) {
    if (isDirty) {
      calculate();
    }
    // A global level is reported as 0 whenever webapp-specific auths are handed out. For example,
    // "smh-all=oper;foo=admin" with toolBased set gives 0 here and 3 from getGlobalAuth(true).
    if (include_auth || getWebappAuths() == null) {
      return globalAuth;
    } else {
      return 0;
    }
  }

  /**
   * Set if the auth originated from tool or the user's group 
   * @param tb true if the auth came from the tool
   */
  void setToolBased(boolean tb) {
    toolBased = tb;
  }

  /**
   * Get if the auth originated from tool or the user's group 
   * @return true if the auth came from the tool
   */
  boolean getToolBased() {
    return toolBased;
  }
  
/** Output SsoAuthorizations in human-readable string.
    @return string in the form: smh-all=0[0][G]
                                smh-all=0[0];foo=3[T]
  */
  public String toString() {
    // The first number is the effective global level and the one in brackets is the raw smh-all
    // level. [T] means tool-based and [G] means group-based.
    StringBuffer sb = new StringBuffer(SsoManager.WEBAPP_ALL + PARAM_ASSIGN + getGlobalAuth() + "[" + getGlobalAuth(true) + "]");
    String waAuths = getWebappAuths();
    if (waAuths != null) {
      sb.append(PARAM_SEPARATE).append(waAuths);
    }
    if (toolBased) {
      sb.append("[T]");
    } else {
      sb.append("[G]");
    }
    return sb.toString();
  }

}
