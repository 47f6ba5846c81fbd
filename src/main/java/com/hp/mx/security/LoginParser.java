package com.hp.mx.security;

import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

/**
 * The trace of the login process (realm and login managers).
 */
public class LoginParser
{
    /**
     * One subsystem, named "LoginProcess", serves the whole login trace.
     */
    public static final DebugSubsystem processDebug =
        DebugOutput.getDebugSubsystem("LoginProcess", "Traces the checks of a login: user, address and OS authentication");
}
