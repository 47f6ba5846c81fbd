/*
 * Logs a user in by looking up the account, checking that the caller's address is allowed, and
 * then, when authentication is enabled, checking the password through a native library loaded once
 * per class. Each outcome posts a security notice, and the method returns the user on success or
 * null.
 */
package com.hp.mx.security;

import com.hp.mx.core.subjects.usermanager.MxUser;
import com.hp.mx.portal.alerts.handlers.SecurityLoggingNoticeHandler;

import java.net.InetAddress;

public class UnixLoginManager extends BaseLoginManager implements LoginManager
{
  /**
   * A load failure is printed and recorded instead of thrown, so the class still loads. With
   * authentication enabled, every later login then fails.
   */
  static
  {
    try
    {
      System.loadLibrary("MxPAMAuthRealm");
      bLibraryLoaded = true;
    }
    catch (UnsatisfiedLinkError e)
    {
      bLibraryLoaded = false;
      e.printStackTrace(System.out);
    }
  }
  /**
   * Implemented by the native library and returns true when the operating system accepts the
   * credentials.
   */
  public static native boolean OSNativeAuthentication(String username, String password);

  
  /**
   * Sets the shared m_user field rather than a local, so calls on one instance share it.
   */
  public MxUser loginUser(String domain, String username, String password, InetAddress whoFrom)
  {
    boolean loginResult = false;
    //
    // look up the user
    //
    m_user = getUserByName(username);
    
    //
    // check that the user exists and may log in from the current ip address
    //
    if (m_user == null)
    {
      SecurityLoggingNoticeHandler.addNewSecurityNotice
        ("compaq.security.LoginByInvalidUser", username,
          whoFrom.getHostAddress(), whoFrom.getHostName());
      return null;
    }
    else
    {
      // The address check runs before the password check, so a disallowed address is logged as
      // such even when the password is correct.
      if (m_user.inIPRange(whoFrom) == false)
      {
        SecurityLoggingNoticeHandler.addNewSecurityNotice
        ("compaq.security.LoginFromDisallowedIP", username,
          whoFrom.getHostAddress(), whoFrom.getHostName());
        return null;
      }
    }
    //
    // authenticate the password against the operating system
    //

    if (szEnableAuthentication.equalsIgnoreCase("true"))
    {
      if (bLibraryLoaded)
      {
        // Native calls are serialized on jniSemaphore, so at most one OS authentication runs
        // through this lock at a time.
        synchronized (jniSemaphore)
        {
          loginResult = OSNativeAuthentication(username, password);
        }
        if (loginResult == false)
        {
          m_user = null;
        }
      }
      else
      {
        m_user = null;
      }
    }
    // Null here means either a rejected password or a missing library; both log the same failure
    // notice.
    if (m_user == null)
    {
      SecurityLoggingNoticeHandler.addNewSecurityNotice
      ("compaq.security.LoginFailedAuthentication", username,
        whoFrom.getHostAddress(), whoFrom.getHostName());
    }
    else
    {
      SecurityLoggingNoticeHandler.addNewSecurityNotice
      ("compaq.security.SuccessfulLogin", username,
        whoFrom.getHostAddress(), whoFrom.getHostName());
    } 
    return m_user;
    
  }


}
