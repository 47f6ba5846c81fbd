/*
 * Holds one SOAP logon session: the user name, a lazily created random hex token, a validated
 * flag, an SSL-mutual-authentication flag and an absolute expiry time. The password constructor
 * checks the credentials against the operating system, using the caller's address from the current
 * Axis message context. On success it marks the session validated and not needing mutual
 * authentication. The name-only constructor leaves it unvalidated and requiring mutual
 * authentication. Both constructors set the expiry to now plus a timeout that is read from a
 * server property and cached in a static field shared by every session, and callers push it
 * forward with extendExpirationTime.
 */
package com.hp.mx.soap.v4_1.server;

import com.hp.mx.core.objectmodel.MxInvalidObjectNameException;
import com.hp.mx.core.subjects.usermanager.MxInvalidUserException;
import com.hp.mx.core.subjects.usermanager.MxUser;
import com.hp.mx.core.subjects.usermanager.MxUserName;
import com.hp.mx.security.MxOsAuthenticate;
import com.hp.mx.utilities.MxServerProperty;
import com.hp.mx.utilities.XERand;

import java.security.SecureRandom;

import org.apache.axis.MessageContext;
import org.apache.catalina.util.HexUtils;

public class MxpiLogonSession
{
  //
  // The username associated with the logon session
  //
  private String username = null;

  //
  // The logon token associated with the logon session
  //
  private String logonToken = null;

  //
  // The flag indicating if SSL Mutual Authentication is required in this session
  //
  private boolean sslMutualAuthenticationRequired = true;

  //
  // The flag indicating if the user has been validated
  //
  private boolean validated = false;
  

  //
  // The timeout time for the logon session
  //
  private long expirationTime;

  //
  // Timeout duration in milliseconds
  //
  private static long timeoutMillis = 0;


 /**
  * The session starts unvalidated with mutual authentication required, and only the setters change
  * these flags afterward.
  */
 MxpiLogonSession(String username) 
  {
    this.username = username;
    this.validated = false;
    this.sslMutualAuthenticationRequired = true;
    extendExpirationTime();
  }
  
  MxpiLogonSession(String username, String password) throws MxInvalidUserException
  {
    this.username = username;
    // Needs an active Axis request whose "remoteaddr" property is set, since toString is called on
    // it directly.
    MessageContext msgContext = MessageContext.getCurrentContext();
    assert msgContext != null;
    // credential format is "<remote address>;<password>"
    StringBuffer login = new StringBuffer(msgContext.getProperty("remoteaddr").toString());
    login.append(";");
    login.append(password);
    MxOsAuthenticate osAuth = new MxOsAuthenticate();
    // A null result means the credentials were rejected. The constructor then throws, so the
    // caller gets no session.
    if (osAuth.authenticate(username, login.toString()) == null)
    {
      throw new MxInvalidUserException(username);
    }
    this.validated = true;
    this.sslMutualAuthenticationRequired = false;
    extendExpirationTime();
  }
  
  public String getUsername() 
  {
    return username;
  }

 
  /**
   * The token is created on the first call, and the same value is returned on every later call.
   */
  public String getLogonToken() 
  {
    if (logonToken == null)
    {
      logonToken = createNewLogonToken();
    }
    return logonToken;
  }
 
  public boolean getSSLMutualAuthenticationRequired() 
  {
    return sslMutualAuthenticationRequired;
  }

  public void setSSLMutualAuthenticationRequired(boolean sslMutualAuthenticationRequired) 
  {
    this.sslMutualAuthenticationRequired = sslMutualAuthenticationRequired;
  }
  
  public boolean getValidated() 
  {
    return validated;
  }

  public void setValidated(boolean validated) 
  {
    this.validated = validated;
  }

  public MxUser getMxUser() throws MxInvalidObjectNameException
  {
    return new MxUser(new MxUserName(username));
  }
  
  public long
  getExpirationTime()
  {
    return expirationTime;
  }

  public void
  extendExpirationTime()
  {
    // The expiry is in absolute milliseconds; with a 30-minute timeout it is now plus 1,800,000.
    // With a zero timeout the session expires at the moment it is set.
    expirationTime = System.currentTimeMillis() + getTimeoutMillis();
  }
  
  private long
  getTimeoutMillis()
  {
    // Zero is both the not-yet-read marker and the result of a failed read, so a missing or bad
    // property is read again on every call. For example, "15" gives 15 * 60 * 1000 = 900000. The
    // product is computed in int arithmetic, which stays exact up to 35791 minutes.
    if (timeoutMillis == 0)
    {
      try
      {
        MxServerProperty basePath = new MxServerProperty();
        String time = basePath.getProperty("MX_SOAP_LOGON_SESSION_TIMEOUT_MINUTES");
        timeoutMillis = Integer.parseInt(time) * 60 * 1000;
      }
      catch (Exception e)
      {
        // the timeout stays zero when the property is missing or invalid
      }
    }
    return timeoutMillis;
  }
  
  private String
  createNewLogonToken()
  {
    // 16 random bytes are hex-encoded into a 32-character token.
    SecureRandom rand = XERand.newRNG(false);
    byte[] data = new byte[16];
    rand.nextBytes(data);
    return HexUtils.convert(data);
  }
}
