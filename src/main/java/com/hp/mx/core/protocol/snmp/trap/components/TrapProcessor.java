/*
 * Receives SNMP notifications through one shared listener and turns each into a TrapInfo that is
 * processed on its own daemon thread. Processing runs in a fixed order: find or discover the
 * sending device, look up or create the trap definition, build the forwarding copies, make sure an
 * alert type exists, then either hand the trap to the definition's rule handler or raise an alert
 * and write the trap and its varbinds. New definition ids and trap record ids are computed as max
 * plus one while holding the class lock. The static helpers at the end are public so rule handlers
 * can use them.
 */
package com.hp.mx.core.protocol.snmp.trap.components;

import com.hp.mx.core.alertmanager.AlertSeverity;
import com.hp.mx.core.alertmanager.AlertState;
import com.hp.mx.core.alertmanager.AlertTypeObject;
import com.hp.mx.core.alertmanager.UndefinedAlertTypeException;
import com.hp.mx.core.controllers.AlertController;
import com.hp.mx.core.controllers.DiscoveryController;
import com.hp.mx.core.nodemanager.AddressableDevice;
import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.nodemanager.MxNodeName;
import com.hp.mx.core.protocol.snmp.trap.TrapInfo;
import com.hp.mx.core.daemon.MxCoreTransaction;
import com.hp.mx.utilities.MxDefaultUser;
import com.hp.mx.core.subjects.usermanager.MxUser;
import com.hp.mx.core.subjects.usermanager.MxUserManager;
import com.hp.mx.database.DatabaseManager;
import com.hp.mx.database.GlobalSettings;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.net.InetAddress;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.MessageException;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * The SNMP trap listener and the processing of one received trap. startTrapListener() listens on
 * the UDP port of the setting SnmpTrapPort (162) for v1 and v2c traps. Each trap is matched to its
 * definition in trapItems (enterprise, generic and specific id; a trap with no definition gets one
 * named after its ids, with its alert type "Trap.&lt;name&gt;"); a definition naming a trap rule
 * handler hands the trap to it, any other trap becomes an alert on the device that sent it, with
 * the trap and its varbinds stored in trapData and trapVarBindData. Traps from unknown systems
 * start a discovery when discovery by traps is on. Traps are forwarded to the addresses of the
 * setting SnmpTrapForwardAddresses.
 */
public class TrapProcessor implements Runnable
{
  public static DebugSubsystem snmpTrapDebug = DebugOutput.getDebugSubsystem("SNMPTraps");

  /**
   * The one running listener. It is null until started and again after a stop; start and stop both
   * use the class lock.
   */
  private static Snmp ourListener = null;
  /**
   * Names of generic ids 0 to 5, indexed by the id, used to name the definitions created for
   * generic traps.
   */
  private static final String[] GENERIC_NAMES = { "coldStart", "warmStart", "linkDown", "linkUp",
      "authenticationFailure", "egpNeighborLoss" };

  private TrapInfo myTrap;
  /**
   * -1 means no alert has been made; processTrap sets it from addNewAlert.
   */
  private int myNoticeId = -1;
  /**
   * Set by processTrap to the {oid, value} pairs of the varbinds it stored.
   */
  private Vector myVarBindList = null;

  /** One trap definition of trapItems. */
  public static class TrapDbData
  {
    private int trapId;
    private String trapName;
    private int severity;
    private String handler;

    public TrapDbData(int trapId, String trapName, int severity, String handler)
    {
      this.trapId = trapId;
      this.trapName = trapName;
      this.severity = severity;
      this.handler = handler;
    }

    public int getTrapId() { return trapId; }
    public String getTrapName() { return trapName; }
    public String getTrapHandler() { return handler; }
    public AlertSeverity getNoticeSeverity()
    {
      // Numbers that getSeverity does not know fall back to Informational.
      AlertSeverity s = AlertSeverity.getSeverity(severity);
      return s == null ? AlertSeverity.INFORMATIONAL : s;
    }
  }

  public TrapProcessor(TrapInfo trap)
  {
    myTrap = trap;
  }

  public void setNoticeId(int id) { myNoticeId = id; }
  public int getNoticeId() { return myNoticeId; }
  public void setVarBindList(Vector v) { myVarBindList = v; }
  public Vector getVarBindList() { return myVarBindList; }

  // ------------------------------------------------------------------ the listener

  /** Starts the trap listener on the port of the setting SnmpTrapPort (default 162). */
  public static void startTrapListener() throws java.io.IOException
  {
    startTrapListener(GlobalSettings.getPropertyAsInt("SnmpTrapPort", 162));
  }

  public static synchronized void startTrapListener(int port) throws java.io.IOException
  {
    // While a listener exists a second start does nothing, and the port argument is then ignored.
    if (ourListener != null)
      return;
    // Binds the port on all local interfaces.
    Snmp snmp = new Snmp(new DefaultUdpTransportMapping(new UdpAddress("0.0.0.0/" + port)));
    snmp.addCommandResponder(new CommandResponder() {
      public void processPdu(CommandResponderEvent ev)
      {
        TrapInfo trap = toTrapInfo(ev);
        if (trap != null)
        {
          // Each trap gets its own daemon thread, so processing never holds up the receiving
          // thread and pending threads do not keep the JVM alive.
          Thread t = new Thread(new TrapProcessor(trap), "TrapProcessor");
          t.setDaemon(true);
          t.start();
        }
        PDU pdu = ev.getPDU();
        // An inform expects an acknowledgement, so the request is echoed back as a RESPONSE with
        // no error; this happens after the trap thread has been started.
        if (pdu != null && pdu.getType() == PDU.INFORM)
        {
          PDU response = (PDU)pdu.clone();
          response.setType(PDU.RESPONSE);
          response.setErrorStatus(PDU.noError);
          response.setErrorIndex(0);
          try
          {
            ev.getMessageDispatcher().returnResponsePdu(ev.getMessageProcessingModel(), ev.getSecurityModel(),
                ev.getSecurityName(), ev.getSecurityLevel(), response, ev.getMaxSizeResponsePDU(),
                ev.getStateReference(), new StatusInformation());
          }
          catch (MessageException e)
          {
            DebugOutput.log(snmpTrapDebug, 5, "Cannot acknowledge inform: " + e);
          }
        }
        // Marked processed whether or not it became a trap, so later responders skip the event.
        ev.setProcessed(true);
      }
    });
    snmp.listen();
    // Assigned only after listen succeeds, so a failed listen records no listener and a later
    // start tries again.
    ourListener = snmp;
    DebugOutput.log(snmpTrapDebug, 2, "SNMP trap listener started on port " + port);
  }

  public static synchronized void stopTrapListener()
  {
    // Close errors are ignored, and the field is cleared in any case so that start can open a new
    // listener.
    try { if (ourListener != null) ourListener.close(); } catch (java.io.IOException e) { }
    ourListener = null;
  }

  /** A v1 trap or a v2c notification as a TrapInfo (RFC 3584 mapping for v2c); null for other PDUs. */
  static TrapInfo toTrapInfo(CommandResponderEvent ev)
  {
    PDU pdu = ev.getPDU();
    if (pdu == null)
      return null;
    TrapInfo trap = new TrapInfo();
    String peer = "";
    if (ev.getPeerAddress() instanceof IpAddress)
      peer = ((IpAddress)ev.getPeerAddress()).getInetAddress().getHostAddress();
    trap.setTrapStackAddress(peer);
    trap.setTrapCommunity(new String(ev.getSecurityName()));
    int first = 0;
    if (pdu.getType() == PDU.V1TRAP)
    {
      PDUv1 v1 = (PDUv1)pdu;
      trap.setTrapEnterprise(v1.getEnterprise().toDottedString());
      trap.setTrapGenericId("" + v1.getGenericTrap());
      trap.setTrapSpecificId("" + v1.getSpecificTrap());
      trap.setTrapTime("" + v1.getTimestamp());
      String agent = v1.getAgentAddress() == null ? null : v1.getAgentAddress().toString();
      if (agent != null && !agent.equals("0.0.0.0") && !agent.startsWith("127."))
        trap.setTrapStackAddress(agent);
    }
    else if (pdu.getType() == PDU.TRAP || pdu.getType() == PDU.INFORM)
    {
      OID trapOid = null;
      for (int i = 0; i < pdu.size(); i++)
      {
        VariableBinding vb = pdu.get(i);
        if (vb.getOid().equals(SnmpConstants.sysUpTime))
          trap.setTrapTime("" + vb.getVariable().toLong());
        else if (vb.getOid().equals(SnmpConstants.snmpTrapOID) && vb.getVariable() instanceof OID)
          trapOid = (OID)vb.getVariable();
      }
      // A v2 notification without a snmpTrapOID varbind holding an OID is not treated as a trap.
      if (trapOid == null)
        return null;
      first = 2;
      OID std = new OID("1.3.6.1.6.3.1.1.5");
      // An OID exactly one arc longer than the prefix becomes a generic trap with generic id equal
      // to the last arc minus one, so prefix.3 gives generic 2. In this case the whole trap OID is
      // kept as the enterprise.
      if (trapOid.startsWith(std) && trapOid.size() == std.size() + 1)
      {
        trap.setTrapEnterprise(trapOid.toDottedString());
        trap.setTrapGenericId("" + (trapOid.last() - 1));
        trap.setTrapSpecificId("0");
      }
      else
      {
        // Otherwise the enterprise is the OID without its last arc, also dropping a trailing 0
        // arc, and the last arc becomes the specific id under generic 6. For example, 1.2.3.0.5
        // gives enterprise 1.2.3 and specific 5.
        OID ent = new OID(trapOid.getValue(), 0, trapOid.size() - 1);
        if (ent.size() > 1 && ent.last() == 0)
          ent = new OID(ent.getValue(), 0, ent.size() - 1);
        trap.setTrapEnterprise(ent.toDottedString());
        trap.setTrapGenericId("6");
        trap.setTrapSpecificId("" + trapOid.last());
      }
    }
    else
      return null;
    int n = 0;
    for (int i = 0; i < pdu.size(); i++)
    {
      VariableBinding vb = pdu.get(i);
      // The v2 header varbinds are skipped, so in both versions varbind index 0 is the first
      // payload varbind.
      if (pdu.getType() != PDU.V1TRAP && (vb.getOid().equals(SnmpConstants.sysUpTime) || vb.getOid().equals(SnmpConstants.snmpTrapOID)))
        continue;
      trap.setTrapVarbindName(vb.getOid().toDottedString(), n);
      trap.setTrapVarbindType(vb.getVariable().getSyntaxString(), n);
      trap.setTrapVarbindValue(vb.getVariable().toString(), n);
      n++;
    }
    return trap;
  }

  // ------------------------------------------------------------------ processing one trap

  public void run()
  {
    try
    {
      // Every failure is caught and logged here, so one bad trap ends only its own thread.
      processTrap();
    }
    catch (Exception e)
    {
      DebugOutput.log(snmpTrapDebug, 3, "Trap processing failed for " + myTrap + ": " + e);
      snmpTrapDebug.exception(e);
    }
  }

  /** Returns 0 when no alert was made, 1 when one was, 2 for a suppressed duplicate. */
  public int processTrap() throws SQLException
  {
    DebugOutput.log(snmpTrapDebug, 10, "Received " + myTrap);
    // Looked up by the source address. When the address is unknown, a discovery is requested and
    // the lookup is repeated once, so this same trap can still become an alert.
    Device sourceDev = AddressableDevice.getDeviceByIpAddress(myTrap.getTrapStackAddress());
    if (sourceDev == null)
    {
      discoverTrapSource();
      sourceDev = AddressableDevice.getDeviceByIpAddress(myTrap.getTrapStackAddress());
    }
    // This lookup may insert a trapItems row, so even a trap that is later dropped leaves its
    // definition behind.
    TrapDbData dbData = findTrapDbData(myTrap);
    TrapForwarding forwarding = null;
    String fwd = GlobalSettings.getProperty("SnmpTrapForwardAddresses", "");
    // Addresses may be separated by commas, semicolons or spaces, and each one gets its own copy
    // of the trap. The first copy is held back, to be passed to a rule handler or queued at the
    // end; the others are queued at once.
    StringTokenizer st = new StringTokenizer(fwd, ",; ");
    while (st.hasMoreTokens())
    {
      TrapInfo copy = copyTrap(myTrap);
      copy.setTrapAddress(st.nextToken());
      if (forwarding == null)
        forwarding = new TrapForwarding(copy);
      else
        pushTrapFwdQueue(new TrapForwarding(copy));
    }

    String noticeStr = "Trap." + dbData.getTrapName();
    // The alert type is ensured even when a rule handler then takes over.
    ensureAlertType(noticeStr, dbData);
    String handler = dbData.getTrapHandler();
    if (handler != null && handler.trim().length() > 0)
    {
      try
      {
        // The handler class is loaded by name and built with its no-argument constructor for every
        // trap, and its result is returned as it is. Any failure to load, cast or run it is logged
        // and the trap falls through to the default alert path.
        GenericTrapRuleHandler h = (GenericTrapRuleHandler)Class.forName(handler.trim()).newInstance();
        return h.filterTrap(myTrap, null, true, this, dbData, forwarding);
      }
      catch (Exception e)
      {
        DebugOutput.log(snmpTrapDebug, 3, "Cannot use trap rule handler " + handler + ": " + e);
      }
    }
    // With no device no alert can be raised, but the held-back forwarding copy is still queued.
    if (sourceDev == null)
    {
      DebugOutput.log(snmpTrapDebug, 5, "Trap from an unknown system " + myTrap.getTrapStackAddress() + " dropped");
      if (forwarding != null)
        pushTrapFwdQueue(forwarding);
      return 0;
    }
    try
    {
      // On failure myNoticeId stays -1, so nothing is stored and 0 is returned, but the trap is
      // still forwarded.
      myNoticeId = AlertController.getDefaultController().addNewAlert(noticeStr, AlertState.ACTIVE,
          dbData.getNoticeSeverity(), sourceDev);
    }
    catch (Exception e)
    {
      DebugOutput.log(snmpTrapDebug, 3, "Notice Exception on " + noticeStr + " " + e);
      snmpTrapDebug.exception(e);
    }
    if (myNoticeId != -1)
    {
      Connection con = null;
      try
      {
        con = DatabaseManager.getDefaultDatabase().getConnection("TrapProcessor.processTrap");
        Vector list = new Vector();
        int recId = addTrapData(con, dbData.getTrapId(), myNoticeId, myTrap);
        // Varbinds are stored in order and storing stops at the first one that fails, so
        // myVarBindList holds only the varbinds that were stored.
        for (int i = 0; i < myTrap.getTrapVarbindCount(); i++)
          if (addVarbindData(con, recId, i, 0, list, myTrap) == -1)
            break;
        myVarBindList = list;
      }
      finally
      {
        // Released in finally. An SQLException from addTrapData still leaves processTrap, but only
        // after the connection has been released.
        DatabaseManager.getDefaultDatabase().releaseConnection(con);
      }
    }
    if (forwarding != null)
      pushTrapFwdQueue(forwarding);
    return myNoticeId != -1 ? 1 : 0;
  }

  private void discoverTrapSource()
  {
    try
    {
      MxNode node = new MxNode();
      // The trap's address serves as both node name and primary IP. Discovery runs under a core
      // transaction of the default full-rights user, and any failure is only logged.
      node.setName(new MxNodeName(myTrap.getTrapStackAddress()));
      node.setPrimaryIPAddress(myTrap.getTrapStackAddress());
      MxUser admin = MxDefaultUser.getDefaultUser(MxUserManager.DEFAULT_FULL_RIGHTS_USER_NAME);
      DiscoveryController.getDefaultController().discoverASystem(new MxCoreTransaction(admin.getObjectID()), node,
          true, true, null, DiscoveryController.DISC_SOURCE_TRAP);
    }
    catch (Exception e)
    {
      DebugOutput.log(snmpTrapDebug, 10, "No discovery for trap source " + myTrap.getTrapStackAddress() + ": " + e);
    }
  }

  private static TrapInfo copyTrap(TrapInfo t)
  {
    // Copies every field except the destination address, which the caller sets for each forward
    // target.
    TrapInfo c = new TrapInfo();
    c.setTrapStackAddress(t.getTrapStackAddress());
    c.setTrapCommunity(t.getTrapCommunity());
    c.setTrapEnterprise(t.getTrapEnterprise());
    c.setTrapGenericId(t.getTrapGenericId());
    c.setTrapSpecificId(t.getTrapSpecificId());
    c.setTrapTime(t.getTrapTime());
    for (int i = 0; i < t.getTrapVarbindCount(); i++)
    {
      c.setTrapVarbindName(t.getTrapVarbindName(i), i);
      c.setTrapVarbindType(t.getTrapVarbindType(i), i);
      c.setTrapVarbindValue(t.getTrapVarbindValue(i), i);
    }
    return c;
  }

  /** Creates the alert type of a trap that has none yet. */
  private static void ensureAlertType(String typeName, TrapDbData dbData)
  {
    try
    {
      // Existence is tested by fetching the type. Only UndefinedAlertTypeException leads to
      // creating one; other errors are only traced.
      AlertController.getDefaultController().getAlertType(typeName);
    }
    catch (UndefinedAlertTypeException e)
    {
      try
      {
        AlertTypeObject alertType = new AlertTypeObject();
        // A new type uses the generic trap notice handler class and the trap name as both of its
        // descriptions.
        alertType.setHandlerClassName("com.hp.mx.portal.alerts.handlers.GenericTrapNoticeHandler");
        alertType.setTypeIdStr(typeName);
        alertType.setShortDescription(dbData.getTrapName());
        alertType.setLongDescription(dbData.getTrapName());
        alertType.setLocale(Locale.getDefault());
        AlertController.getDefaultController().addAlertType(alertType);
      }
      catch (Exception ex)
      {
        snmpTrapDebug.exception(ex);
      }
    }
    catch (Exception e)
    {
      snmpTrapDebug.exception(e);
    }
  }

  /** The trapItems definition of the trap; one is added when there is none. */
  static synchronized TrapDbData findTrapDbData(TrapInfo trap) throws SQLException
  {
    // Ids that cannot be parsed default to generic 6 and specific 0.
    int generic = parseInt(trap.getTrapGenericId(), 6);
    int specific = parseInt(trap.getTrapSpecificId(), 0);
    String enterprise = trap.getTrapEnterprise() == null ? "" : trap.getTrapEnterprise().trim();
    Connection con = null;
    try
    {
      con = DatabaseManager.getDefaultDatabase().getConnection("TrapProcessor.findTrapDbData");
      PreparedStatement ps;
      // Generic traps 0 to 5 are looked up by generic id alone, whatever their enterprise; only
      // generic 6 also matches on enterprise and specific id.
      if (generic < 6)
      {
        ps = con.prepareStatement("select trap_id, trap_name, severity, trap_handler from trapItems where generic_id = ?");
        ps.setInt(1, generic);
      }
      else
      {
        ps = con.prepareStatement("select trap_id, trap_name, severity, trap_handler from trapItems"
            + " where generic_id = 6 and enterprise = ? and specific_id = ?");
        ps.setString(1, enterprise);
        ps.setInt(2, specific);
      }
      ResultSet rs = ps.executeQuery();
      // The first matching row wins, and its name is trimmed.
      if (rs.next())
      {
        TrapDbData d = new TrapDbData(rs.getInt(1), rs.getString(2).trim(), rs.getInt(3), rs.getString(4));
        rs.close();
        ps.close();
        return d;
      }
      rs.close();
      ps.close();
      // Generic 3 gives linkUp; enterprise 1.2.3 with specific 5 gives 1.2.3.5.
      String name = generic < 6 ? GENERIC_NAMES[generic] : enterprise + "." + specific;
      // Generic 2 and 4 (linkDown and authenticationFailure) get Major by default; all others get
      // Informational.
      int severity = generic == 2 || generic == 4 ? AlertSeverity.MAJOR.getNoticeSeverity()
          : AlertSeverity.INFORMATIONAL.getNoticeSeverity();
      // The next id is the current maximum plus one, or 1 for an empty table. Because the method
      // is synchronized, two trap threads in this process cannot take the same id.
      ps = con.prepareStatement("select coalesce(max(trap_id), 0) + 1 from trapItems");
      rs = ps.executeQuery();
      rs.next();
      int id = rs.getInt(1);
      rs.close();
      ps.close();
      ps = con.prepareStatement("insert into trapItems (trap_id, trap_name, enterprise, generic_id, specific_id, severity, trap_handler)"
          + " values (?, ?, ?, ?, ?, ?, NULL)");
      ps.setInt(1, id);
      ps.setString(2, name);
      ps.setString(3, enterprise);
      ps.setInt(4, generic);
      ps.setInt(5, specific);
      ps.setInt(6, severity);
      ps.executeUpdate();
      ps.close();
      return new TrapDbData(id, name, severity, null);
    }
    finally
    {
      DatabaseManager.getDefaultDatabase().releaseConnection(con);
    }
  }

  private static int parseInt(String s, int def)
  {
    // Null or non-numeric strings fall back to def, because the NullPointerException from trim is
    // caught as well.
    try { return Integer.parseInt(s.trim()); } catch (Exception e) { return def; }
  }

  // ------------------------------------------------------------------ helpers of the rule handlers

  /** The severity of a trap alert: the defined one, or Informational where it is unknown. */
  public static AlertSeverity severityChecked(int severity, boolean bService)
  {
    AlertSeverity s = AlertSeverity.getSeverity(severity);
    // Unknown becomes Informational unless bService is set; a number getSeverity does not
    // recognise always does.
    if (s == null || (!bService && s == AlertSeverity.UNKNOWN))
      s = AlertSeverity.INFORMATIONAL;
    return s;
  }

  /** Stores the trap of an alert in trapData; returns its rec_id. */
  public static int addTrapData(Connection con, int trapId, int noticeId, TrapInfo trap) throws SQLException
  {
    // The class lock serialises reading max(rec_id) plus one and the insert across trap threads;
    // findTrapDbData holds the same lock.
    synchronized (TrapProcessor.class)
    {
      PreparedStatement ps = con.prepareStatement("select coalesce(max(rec_id), 0) + 1 from trapData");
      ResultSet rs = ps.executeQuery();
      rs.next();
      int recId = rs.getInt(1);
      rs.close();
      ps.close();
      ps = con.prepareStatement("insert into trapData (rec_id, trap_id, notice_id, agent_address, community, enterprise,"
          + " generic_id, specific_id, trap_time) values (?, ?, ?, ?, ?, ?, ?, ?, ?)");
      ps.setInt(1, recId);
      ps.setInt(2, trapId);
      ps.setInt(3, noticeId);
      ps.setString(4, trap.getTrapStackAddress());
      ps.setString(5, trap.getTrapCommunity());
      ps.setString(6, trap.getTrapEnterprise());
      // Unparsable ids get the same defaults as in findTrapDbData.
      ps.setInt(7, parseInt(trap.getTrapGenericId(), 6));
      ps.setInt(8, parseInt(trap.getTrapSpecificId(), 0));
      ps.setString(9, trap.getTrapTime());
      ps.executeUpdate();
      ps.close();
      return recId;
    }
  }

  /**
   * Stores varbind index of the trap in trapVarBindData under recId and adds {oid, value} to
   * varBindList; returns 0, or -1 when it could not be stored.
   */
  public static int addVarbindData(Connection con, int recId, int index, int instance, Vector varBindList, TrapInfo trap)
  {
    try
    {
      PreparedStatement ps = con.prepareStatement("insert into trapVarBindData (trap_rec_id, vb_index, vb_instance, vb_oid,"
          + " vb_type, vb_value) values (?, ?, ?, ?, ?, ?)");
      ps.setInt(1, recId);
      ps.setInt(2, index);
      ps.setInt(3, instance);
      ps.setString(4, trap.getTrapVarbindName(index));
      ps.setString(5, trap.getTrapVarbindType(index));
      ps.setString(6, trap.getTrapVarbindValue(index));
      ps.executeUpdate();
      ps.close();
      // Added to the list only after the insert succeeds; each element is a two-string array.
      varBindList.addElement(new String[] { trap.getTrapVarbindName(index), trap.getTrapVarbindValue(index) });
      return 0;
    }
    catch (SQLException e)
    {
      DebugOutput.log(snmpTrapDebug, 5, "Cannot store varbind " + index + " of trap " + recId + ": " + e);
      // SQL errors turn into -1 so that processTrap can stop at the first failing varbind.
      return -1;
    }
  }

  public static void pushTrapFwdQueue(TrapForwarding fwd)
  {
    // Hands the copy to the shared forwarding queue.
    TrapForwardingQueue.getDefaultQueue().push(fwd);
  }
}
