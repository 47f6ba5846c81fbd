/*
 * Contract for authenticating a domain user from a client address and returning that user.
 */
package com.hp.mx.security;

import com.hp.mx.core.subjects.usermanager.MxUser;

import java.net.InetAddress;

public interface LoginManager
{
    public abstract MxUser loginUser(String domainname, String username, String password, InetAddress whoFrom);
}
