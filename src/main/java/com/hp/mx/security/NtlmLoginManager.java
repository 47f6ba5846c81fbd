/*
 * Logs a domain user in by looking the account up, checking the client address against the user's
 * allowed range, and then, when authentication is enabled, verifying the password through a native
 * library. Each outcome, failure or success, is recorded as a security notice with the client's
 * address and host name. The method returns the found user on success and null otherwise.
 */
package com.hp.mx.security;

import com.hp.mx.core.subjects.usermanager.MxUser;
import com.hp.mx.portal.alerts.handlers.SecurityLoggingNoticeHandler;
import com.hp.mx.utilities.DebugOutput;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class NtlmLoginManager extends BaseLoginManager
    implements LoginManager
{

    /**
     * Runs once per class; if loading fails the flag stays false, so the native check is skipped
     * and, while authentication is enabled, every login fails.
     */
    static 
    { 
        try { 
            System.loadLibrary("ssplogon"); 
            bLibraryLoaded = true;
        } 
        catch (UnsatisfiedLinkError e) { 
            bLibraryLoaded = false;
            System.out.println("Failed to load SSPLOGON library " + e);
        } 
  
    }  
      
    /**
     * Returns 0 when the password check succeeds; any other value counts as failure and is logged.
     */
    private native int ntlmLoginUser(String domainname, String username, String password); 

    public NtlmLoginManager()
    {
    }

    public MxUser loginUser(String domainname, String username, String password, 
                             InetAddress whoFrom)
    {

        
        
        // A null or empty domain is replaced by the local host name, so local machine accounts are
        // checked; if that lookup fails the domain stays as given.
        if (domainname == null || domainname.length() <= 0)
        {
            try
            {
                String cmsServer = InetAddress.getLocalHost().getHostName();
                domainname = cmsServer;
            }
            catch(UnknownHostException uhe)
            {
                DebugOutput.log(LoginParser.processDebug, 1, "[NtlmLoginManager] Error getting local machine name " + uhe);
            }
            catch(SecurityException se)
            {
                DebugOutput.log(LoginParser.processDebug, 1, "[NtlmLoginManager] Error getting local machine name " + se);
            }
            DebugOutput.log(LoginParser.processDebug, 25, "[NtlmLoginManager] New domain name: " + domainname);
        }
        DebugOutput.log(LoginParser.processDebug, 25, "[NtlmLoginManager] Checking account: " + domainname + "/" + username);
        String tmpFullName = MxUser.createFullNameFromUserAndDomain(domainname, username);
        // getUserByName also stores the result in m_user, so this instance keeps the outcome of
        // its latest login.
        m_user = getUserByName(tmpFullName);
        if(m_user == null)
        {
            DebugOutput.log(LoginParser.processDebug, 15, "[NtlmLoginManager] Invalid user account: " + domainname + "/" + username);
            SecurityLoggingNoticeHandler.addNewSecurityNotice("compaq.security.LoginByInvalidUser", MxUser.createFullNameFromUserAndDomain(domainname, username), whoFrom.getHostAddress(), whoFrom.getHostName());
            return null;
        }
        if(!m_user.inIPRange(whoFrom))
        {
            DebugOutput.log(LoginParser.processDebug, 15, "[NtlmLoginManager] failed ip range : " + domainname + "/" + username);
            SecurityLoggingNoticeHandler.addNewSecurityNotice("compaq.security.LoginFromDisallowedIP", MxUser.createFullNameFromUserAndDomain(domainname, username), whoFrom.getHostAddress(), whoFrom.getHostName());
            return null;
        }
        // With the setting anything but true in any case, the password is not checked and a found
        // user within range logs in.
        if(szEnableAuthentication.equalsIgnoreCase("true"))
        {
            // Starts at -1 so an unloaded library counts as a failed check.
            int loginResult = -1;
            if (bLibraryLoaded)
            {
                loginResult = ntlmLoginUser(domainname, username, password); 
            }
            if(loginResult != 0)
            {
                DebugOutput.log(LoginParser.processDebug, 15, "[NtlmLoginManager] failed NT login check: " + domainname + "/" + username + " error " + loginResult);
                m_user = null;
            }
        }
        if(m_user == null)
            SecurityLoggingNoticeHandler.addNewSecurityNotice("compaq.security.LoginFailedAuthentication", MxUser.createFullNameFromUserAndDomain(domainname, username), whoFrom.getHostAddress(), whoFrom.getHostName());
        else
            SecurityLoggingNoticeHandler.addNewSecurityNotice("compaq.security.SuccessfulLogin", MxUser.createFullNameFromUserAndDomain(domainname, username), whoFrom.getHostAddress(), whoFrom.getHostName());
        return m_user;
    }

}
