package com.hp.mx.core.tools.identification;

import com.hp.mx.utilities.DebugSubsystem;

/**
 * The name under which the identifiers and SNMP helpers reach the identification debug
 * subsystem; the component itself is IdentificationDiscoverComponent.
 */
public class IdentificationComponent
{
    /**
     * The same object as IdentificationDiscoverComponent.identificationDebug, read once when this
     * class is initialized.
     */
    public static DebugSubsystem identificationDebug = IdentificationDiscoverComponent.identificationDebug;
}
