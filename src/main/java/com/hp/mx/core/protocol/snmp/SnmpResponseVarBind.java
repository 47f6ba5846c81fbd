package com.hp.mx.core.protocol.snmp;

/**
 * One varbind of an SnmpRequest response buffer, "oid[id]=TYPE[len]\nVALUE=value\n" (see
 * SyntaxToString). Numbers come as eight hex digits, object ids and IP addresses as reversed hex
 * bytes, binary strings as hex with a length ending in "B". An error varbind has the type
 * "E<code>", where the code is the SNMP error status or REQUEST_TIMED_OUT_ERROR.
 */
public class SnmpResponseVarBind
	{
	public static final int NO_SUCH_NAME_ERROR = 2;
	public static final int GEN_ERROR = 5;
	public static final int REQUEST_TIMED_OUT_ERROR = 99;

	private String oid, type, length, value;
	private int userOidId = -1;
	private int errorCode = 0;

	public SnmpResponseVarBind(String oid, String type, String length, String theId, String value)
		{
		// Every field is non-null, so the getters never return null.
		this.oid = oid == null ? "" : oid.trim();
		this.type = type == null ? "" : type.trim();
		this.length = length == null ? "" : length.trim();
		this.value = value == null ? "" : value;
		// A missing or non-numeric id gives -1.
		try { if (theId != null && theId.length() > 0) userOidId = Integer.parseInt(theId.trim()); }
		catch (NumberFormatException e) { userOidId = -1; }
		if (this.type.startsWith("E"))
			{
			// "E99" gives 99; "E" followed by something non-numeric gives GEN_ERROR.
			try { errorCode = Integer.parseInt(this.type.substring(1)); }
			catch (NumberFormatException e) { errorCode = GEN_ERROR; }
			}
		}

	public String getOid() { return oid; }
	public String getType() { return type; }
	public String getValue() { return value; }
	public int getUserOidId() { return userOidId; }
	public boolean isError() { return type.startsWith("E"); }
	public int getErrorCode() { return errorCode; }

	public int getValLength()
		{
		// "16B" gives 16 and marks the value binary. An unparsable length gives 0.
		String n = length.endsWith("B") ? length.substring(0, length.length() - 1) : length;
		try { return Integer.parseInt(n); } catch (NumberFormatException e) { return 0; }
		}

	public boolean isBinary() { return length.endsWith("B"); }

	/** The BER tag of the type: 2 INTEGER, 4 OCTET STRING, 6 OID, 64 IpAddress, 65 Counter...; 0 for an error. */
	public int getIntType()
		{
		if (type.equals("INTEGER")) return 2;
		if (type.equals("BOOLEAN")) return 3;
		if (type.equals("OCTETSTRING")) return 4;
		if (type.equals("OBJECTIDENTIFIER")) return 6;
		if (type.equals("IPADDRESS")) return 64;
		if (type.equals("COUNTER")) return 65;
		if (type.equals("GAUGE")) return 66;
		if (type.equals("TIMETICKS")) return 67;
		return 0;
		}

	/** Numbers from their hex form; an error varbind gives its error code, anything else -1. */
	public int getIntValue()
		{
		if (isError()) return errorCode;
		// The cast to int wraps large counters. For example, "FFFFFFFF" is 4294967295 as a long
		// but -1 here.
		return (int)getCounterValue();
		}

	public long getCounterValue()
		{
		try
			{
			switch (getIntType())
				{
				case 2: case 3: case 65: case 66: case 67:
					// For these types, "0000002A" gives 42. Other types parse as decimal, and any
					// failure gives -1.
					return Long.parseLong(value.trim(), 16);
				default:
					return Long.parseLong(value.trim());
				}
			}
		catch (NumberFormatException e) { return -1; }
		}

	/** The dotted form of an OBJECT IDENTIFIER value (four reversed hex bytes per sub-id). */
	public String getOidValue()
		{
		if (getIntType() != 6) return value;
		StringBuffer sb = new StringBuffer();
		// Each eight digits form one sub-id with the bytes reversed, so "01000000" gives 1. A
		// trailing partial group is ignored.
		for (int i = 0; i + 8 <= value.length(); i += 8)
			{
			long sub = 0;
			for (int b = 3; b >= 0; b--)
				sub = (sub << 8) | Integer.parseInt(value.substring(i + 2 * b, i + 2 * b + 2), 16);
			if (sb.length() > 0) sb.append('.');
			sb.append(sub);
			}
		return sb.toString();
		}

	/** The dotted form of an IpAddress value (bytes in reverse order). */
	public String getIPAddrValue()
		{
		if (getIntType() != 64) return value;
		StringBuffer sb = new StringBuffer();
		for (int i = value.length() - 2; i >= 0; i -= 2)
			{
			sb.append(Integer.parseInt(value.substring(i, i + 2), 16));
			if (i > 0) sb.append('.');
			}
		return sb.toString();
		}

	/** A binary string decoded from its hex pairs (NULs dropped), else the value itself. */
	public String getBinValue()
		{
		if (!isBinary()) return value;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i + 2 <= value.length(); i += 2)
			{
			// Each pair becomes one char in the range 0-255. NULs are dropped and the result is
			// trimmed.
			char c = (char)Integer.parseInt(value.substring(i, i + 2), 16);
			if (c != 0) sb.append(c);
			}
		return sb.toString().trim();
		}

	/** A six-byte address as "00-11-22-33-44-55"; a printable value is returned as it is. */
	public String getMACAddrValue()
		{
		if (!isBinary()) return value;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i + 2 <= value.length(); i += 2)
			{
			if (sb.length() > 0) sb.append('-');
			// Hex pairs are joined as given. For example, "001122334455" gives
			// "00-11-22-33-44-55".
			sb.append(value.substring(i, i + 2));
			}
		return sb.toString();
		}

	public String toString()
		{
		return oid + "[" + userOidId + "]=" + type + "[" + length + "] " + value;
		}
	}
