/*
 * Builds SNMP requests for one device, sends them over a single shared SNMP4J session and turns
 * the answer into the text buffer that SnmpResponse parses. Community, timeout and retries start
 * from the global settings; an AddressableDevice replaces them with its own values. Callers set
 * the OIDs, call SnmpGet or SnmpGetNext, then read getResponseBuffer or getResponseVarbinds.
 * SnmpSendTrap uses the same session to send a v1 trap without waiting for an answer.
 */
package com.hp.mx.core.protocol.snmp;

import com.hp.mx.core.nodemanager.AddressableDevice;
import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.protocol.snmp.trap.TrapInfo;
import com.hp.mx.database.GlobalSettings;
import com.hp.mx.utilities.DebugOutput;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * An SNMP get / get-next / trap sender for one device. The OIDs to ask for are set with
 * setAsn1Numbers("oid[id],oid[id]") or addSnmpGetVarbind; each SnmpGet or SnmpGetNext sends them
 * in one PDU (SNMP v2c, the device's community, timeout in seconds and retries) and keeps the answer
 * as a response buffer in the form SnmpResponse parses. A timeout gives each requested OID an error
 * varbind with REQUEST_TIMED_OUT_ERROR. The agent's UDP port is the setting SnmpPort (161).
 */
public class SnmpRequest
	{
	public static final int GET_REQUEST = 1;
	public static final int GETNEXT_REQUEST = 2;

	/**
	 * Created on first use by getSnmp and shared by every request and trap of the process.
	 */
	private static Snmp ourSnmp = null;

	private String deviceAddress = null;
	private String communityName = null;
	private String controlCommunityName = null;
	private int timeoutSecs = 5;
	private int retries = 1;
	private int requestType = GET_REQUEST;
	private Vector oids = new Vector();     // String[]{oid, id or null}
	private String responseBuffer = null;

	public SnmpRequest()
		{
		communityName = getDefaultSystemMonitorCommunity();
		controlCommunityName = getDefaultSystemControlCommunity();
		setTimeout(getDefaultSystemTimeout());
		setNumberOfRetries(getDefaultNumberOfRetries());
		}

	public SnmpRequest(Device device)
		{
		this();
		if (device != null)
			{
			deviceAddress = device.getWorkingAddress();
			// A plain Device keeps the global community, timeout and retries; only an
			// AddressableDevice supplies its own.
			if (device instanceof AddressableDevice)
				{
				AddressableDevice ad = (AddressableDevice)device;
				communityName = ad.getSnmpMonitorCommunityString();
				controlCommunityName = ad.getSnmpControlCommunityString();
				timeoutSecs = ad.getSnmpNetworkTimeout();
				retries = ad.getSnmpRetries();
				}
			}
		}

	// ---------------------------------------------------------------- defaults (global settings)

	/** The communities of the setting SnmpCommunityString, separated by commas; the first is the default. */
	public static List getDefaultSystemMonitorCommunityList()
		{
		List l = new ArrayList();
		// Example: "public, mon ,,public" gives [public, mon]: tokens are trimmed, empty ones are
		// skipped and repeats are dropped.
		StringTokenizer st = new StringTokenizer(GlobalSettings.getProperty("SnmpCommunityString", "public"), ",");
		while (st.hasMoreTokens())
			{
			String c = st.nextToken().trim();
			if (c.length() > 0 && !l.contains(c)) l.add(c);
			}
		// A setting with no usable token still yields "public", so get(0) in
		// getDefaultSystemMonitorCommunity always finds an entry.
		if (l.isEmpty()) l.add("public");
		return l;
		}

	public static String getDefaultSystemMonitorCommunity()
		{
		return (String)getDefaultSystemMonitorCommunityList().get(0);
		}

	public static String getDefaultSystemControlCommunity()
		{
		return GlobalSettings.getProperty("SnmpControlCommunityString", "private");
		}

	public static String getDefaultSystemTimeout()
		{
		return GlobalSettings.getProperty("NetworkTimeout", "5");
		}

	public static String getDefaultNumberOfRetries()
		{
		return GlobalSettings.getProperty("NetworkRetries", "1");
		}

	// ---------------------------------------------------------------- settings

	public void setDeviceAddress(String address) { deviceAddress = address; }
	public void setCommunityName(String community) { communityName = community; }
	public void setControlCommunityName(String community) { controlCommunityName = community; }
	public void setRequestType(int type) { requestType = type; }

	public void setTimeout(String secs)
		{
		// A null or non-numeric string leaves the previous timeout; the NullPointerException from
		// trim is caught as well.
		try { timeoutSecs = Integer.parseInt(secs.trim()); } catch (Exception e) { }
		}

	public void setNumberOfRetries(String n)
		{
		try { retries = Integer.parseInt(n.trim()); } catch (Exception e) { }
		}

	/** Replaces the OID list with "oid[id],oid[id],..." (the [id] part is optional). */
	public void setAsn1Numbers(String asn1List)
		{
		clearSnmpReqInfo();
		StringTokenizer st = new StringTokenizer(asn1List, ",");
		while (st.hasMoreTokens())
			{
			String item = st.nextToken().trim();
			if (item.length() == 0) continue;
			int b = item.indexOf('[');
			// Example: "1.3.6.1.2.1.1.5.0[name]" gives OID 1.3.6.1.2.1.1.5.0 and id name; without
			// a closing bracket the id runs to the end of the item.
			int e = item.indexOf(']', b + 1);
			if (b >= 0)
				addSnmpGetVarbind(item.substring(0, b), item.substring(b + 1, e > b ? e : item.length()));
			else
				addSnmpGetVarbind(item);
			}
		}

	public void addSnmpGetVarbind(String oid) { addSnmpGetVarbind(oid, null); }

	public void addSnmpGetVarbind(String oid, String id)
		{
		oids.addElement(new String[] { oid.trim(), id });
		}

	public void clearSnmpReqInfo()
		{
		oids.removeAllElements();
		responseBuffer = null;
		}

	// ---------------------------------------------------------------- requests

	public boolean SnmpGet() { return send(PDU.GET); }
	public boolean SnmpGetNext() { return send(PDU.GETNEXT); }

	/** The raw response buffer of the last request, or null when none was sent. */
	public String getResponseBuffer() { return responseBuffer; }

	public SnmpResponse getResponseVarbinds() { return new SnmpResponse(responseBuffer); }

	static synchronized Snmp getSnmp() throws IOException
		{
		if (ourSnmp == null)
			{
			// One UDP transport listens for the answers of all requests; the lock keeps two first
			// callers from creating two sessions.
			ourSnmp = new Snmp(new DefaultUdpTransportMapping());
			ourSnmp.listen();
			}
		return ourSnmp;
		}

	static int getAgentPort()
		{
		try { return Integer.parseInt(GlobalSettings.getProperty("SnmpPort", "161").trim()); }
		catch (Exception e) { return 161; }
		}

	private boolean send(int pduType)
		{
		responseBuffer = null;
		// Without OIDs or an address nothing is sent and the buffer stays null.
		if (oids.isEmpty() || deviceAddress == null) return false;
		StringBuffer buf = new StringBuffer();
		PDU pdu = new PDU();
		pdu.setType(pduType);
		for (int i = 0; i < oids.size(); i++)
			pdu.add(new VariableBinding(new OID(((String[])oids.elementAt(i))[0])));
		PDU resp = null;
		try
			{
			CommunityTarget target = new CommunityTarget();
			target.setAddress(new UdpAddress(java.net.InetAddress.getByName(deviceAddress), getAgentPort()));
			target.setCommunity(new OctetString(communityName == null ? "public" : communityName));
			target.setVersion(SnmpConstants.version2c);
			// Seconds become milliseconds with a floor of one second, so a timeout of 0 or below
			// still waits 1000 ms; negative retries become 0.
			target.setTimeout(Math.max(1, timeoutSecs) * 1000L);
			target.setRetries(Math.max(0, retries));
			ResponseEvent ev = getSnmp().send(pdu, target);
			// A null response, which is SNMP4J's result on timeout, or any exception thrown above
			// leaves resp null, and that turns every OID into a time-out error.
			resp = ev == null ? null : ev.getResponse();
			}
		catch (Exception e)
			{
			DebugOutput.log(SnmpResponse.SnmpDebug, 5, "SnmpRequest to " + deviceAddress + " failed: " + e);
			}
		// Answers are matched to requests by position: varbind i of the response belongs to OID i
		// of the request.
		for (int i = 0; i < oids.size(); i++)
			{
			String[] req = (String[])oids.elementAt(i);
			String id = req[1] == null ? "" : "[" + req[1] + "]";
			if (resp == null)
				{ appendError(buf, req[0], id, SnmpResponseVarBind.REQUEST_TIMED_OUT_ERROR); continue; }
			int status = resp.getErrorStatus();
			// A nonzero error status covers the whole PDU, so every OID gets that status as its
			// error code; a response shorter than the request gives the missing OIDs
			// NO_SUCH_NAME_ERROR.
			if (status != 0 || i >= resp.size())
				{
				appendError(buf, req[0], id, status != 0 ? status : SnmpResponseVarBind.NO_SUCH_NAME_ERROR);
				continue;
				}
			VariableBinding vb = resp.get(i);
			if (vb.isException())
				{
				// For GET-NEXT the error is filed under the OID the agent returned, showing where
				// the walk stopped; for GET it stays under the requested OID.
				appendError(buf, pduType == PDU.GETNEXT ? vb.getOid().toDottedString() : req[0], id, SnmpResponseVarBind.NO_SUCH_NAME_ERROR);
				continue;
				}
			SyntaxToString sts = new SyntaxToString(new com.netaphor.snmp.VariableBinding(vb));
			// Entry format: oid[id]=TYPE[length], a newline, VALUE=value, a newline; for GET-NEXT
			// the oid is the one the agent returned, not the one asked for.
			buf.append(vb.getOid().toDottedString()).append(id).append('=').append(sts.getType())
				.append('[').append(sts.getLength()).append("]\nVALUE=").append(sts.getValue()).append('\n');
			}
		responseBuffer = buf.toString();
		if (SnmpResponse.SnmpDebug.check(30))
			DebugOutput.log(SnmpResponse.SnmpDebug, 30, "SnmpRequest " + deviceAddress + " response " + responseBuffer);
		// True whenever the agent answered, even if every entry in the buffer is an error.
		return resp != null;
		}

	private static void appendError(StringBuffer buf, String oid, String id, int code)
		{
		buf.append(oid).append(id).append("=E").append(code).append("[5]\nVALUE=ERROR\n");
		}

	// ---------------------------------------------------------------- traps

	/** Sends the trap as an SNMP v1 trap to its trap address ("host" or "host:port"). */
	public boolean SnmpSendTrap(TrapInfo trap)
		{
		try
			{
			String dest = trap.getTrapAddress().trim();
			int port = 162;
			int c = dest.lastIndexOf(':');
			if (c > 0 && dest.indexOf(':') == c)
				{
				port = Integer.parseInt(dest.substring(c + 1));
				dest = dest.substring(0, c);
				}
			PDUv1 pdu = new PDUv1();
			pdu.setType(PDU.V1TRAP);
			pdu.setEnterprise(new OID(trap.getTrapEnterprise()));
			pdu.setGenericTrap(Integer.parseInt(trap.getTrapGenericId().trim()));
			pdu.setSpecificTrap(Integer.parseInt(trap.getTrapSpecificId().trim()));
			if (trap.getTrapStackAddress() != null && trap.getTrapStackAddress().length() > 0)
				pdu.setAgentAddress(new IpAddress(trap.getTrapStackAddress()));
			// The trap time is divided by ten into the v1 timestamp, which counts hundredths of a
			// second; a missing or non-numeric time leaves the timestamp unset.
			try { pdu.setTimestamp(Long.parseLong(trap.getTrapTime()) / 10L); } catch (Exception e) { }
			for (int i = 0; i < trap.getTrapVarbindCount(); i++)
				{
				String type = trap.getTrapVarbindType(i);
				String val = trap.getTrapVarbindValue(i);
				org.snmp4j.smi.Variable v;
				// Types are matched by case-insensitive substring: "Integer32" becomes Integer32
				// and "OBJECT IDENTIFIER" an OID; anything else, or null, becomes an octet string.
				if (type != null && type.toUpperCase().indexOf("INTEGER") >= 0)
					v = new Integer32(Integer.parseInt(val.trim()));
				else if (type != null && type.toUpperCase().indexOf("OBJECT") >= 0)
					v = new OID(val.trim());
				else
					v = new OctetString(val == null ? "" : val);
				pdu.add(new VariableBinding(new OID(trap.getTrapVarbindName(i)), v));
				}
			CommunityTarget target = new CommunityTarget();
			target.setAddress(new UdpAddress(java.net.InetAddress.getByName(dest), port));
			target.setCommunity(new OctetString(trap.getTrapCommunity() == null ? "public" : trap.getTrapCommunity()));
			target.setVersion(SnmpConstants.version1);
			// Traps get no answer, so true means only that the PDU was handed to the session.
			getSnmp().send(pdu, target);
			return true;
			}
		catch (Exception e)
			{
			DebugOutput.log(SnmpResponse.SnmpDebug, 5, "SnmpSendTrap failed: " + e);
			return false;
			}
		}
	}
