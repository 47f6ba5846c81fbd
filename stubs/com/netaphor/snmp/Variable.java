// Replacement of the unavailable com.netaphor.snmp API, on snmp4j.
package com.netaphor.snmp;

/** An SNMP value; every value class is also the snmp4j variable of its syntax. */
public interface Variable extends org.snmp4j.smi.Variable {
}
