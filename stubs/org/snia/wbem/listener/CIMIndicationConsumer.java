// Replacement of the unavailable SNIA CIM client API (org.snia.wbem), a small CIM-XML over HTTP client of its own.
package org.snia.wbem.listener;

import org.snia.wbemcmd.xml.OperationContext;

/** Receives the indications a CIMHTTPListener takes in. */
public interface CIMIndicationConsumer {
    void consumeIndication(OperationContext context, String url, CIMIndication indication);
}
