package com.hp.mx.core.protocol.snmp.trap.components;

import com.hp.mx.core.alertmanager.AlertSeverity;
import com.hp.mx.core.protocol.snmp.trap.TrapInfo;

/**
 * A trap rule handler named in a trap definition (trapItems.trap_handler). The trap processor
 * hands it each matching trap; it returns 0 when it made no alert, 1 when it made one and 2 when
 * the trap was a suppressed duplicate.
 */
public abstract class GenericTrapRuleHandler
{
  /**
   * processTrap passes a null severity and bService true. The first forwarding, possibly null, is
   * pushed only if the handler does it.
   */
  public abstract int filterTrap(TrapInfo trap, AlertSeverity severity_id, boolean bService,
                                 TrapProcessor trapProc, TrapProcessor.TrapDbData dbData,
                                 TrapForwarding trapForwarding);
}
