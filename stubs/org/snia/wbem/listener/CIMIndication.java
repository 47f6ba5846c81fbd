// Replacement of the unavailable SNIA CIM client API (org.snia.wbem), a small CIM-XML over HTTP client of its own.
package org.snia.wbem.listener;

import org.snia.wbem.cim.CIMInstance;

/** A received indication. */
public class CIMIndication {
    private final CIMInstance indication;

    public CIMIndication(CIMInstance indication) { this.indication = indication; }
    public CIMInstance getIndication() { return indication; }
}
