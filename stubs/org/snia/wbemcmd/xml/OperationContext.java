// Replacement of the unavailable SNIA CIM client API: the context handed to indication consumers.
package org.snia.wbemcmd.xml;

/** The context of a received export operation; it carries nothing the consumers read. */
public class OperationContext {
}
