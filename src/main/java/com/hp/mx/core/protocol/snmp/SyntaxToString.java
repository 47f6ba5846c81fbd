/*
 * Converts one SNMP VariableBinding into three strings: a type name, an encoded value and a
 * length. processResponse picks the encoding from the binding's syntax code. Integers, counters,
 * gauges and timeticks become 8-digit uppercase hex. IP addresses and OID sub-identifiers are
 * written with their bytes reversed. Octet strings stay as text when printable and otherwise
 * become hex. Each converter catches its own exceptions, prints a message and falls back to the
 * variable's toString or an empty string.
 */
package com.hp.mx.core.protocol.snmp;

import com.netaphor.snmp.Counter;
import com.netaphor.snmp.Gauge;
import com.netaphor.snmp.Integer32;
import com.netaphor.snmp.IpAddress;
import com.netaphor.snmp.OID;
import com.netaphor.snmp.OctetString;
import com.netaphor.snmp.TimeTicks;
import com.netaphor.snmp.UnsignedInteger32;
import com.netaphor.snmp.Variable;
import com.netaphor.snmp.VariableBinding;

import java.net.InetAddress;

public class SyntaxToString {
	
	private String stringType;		// the value type
	private String stringValue;   	// cooked value of the string
	private String stringLength;	// length of the string

	// constants for error code
	private static final String syntaxErrorCode = "E5";
	private static final String errorText = "ERROR";
	private static final int ALLPRINTCHARS = 0;
	private static final int ALLPRINTCHARSPLUSCRLF = 1;
	private static final int CONTAINSCONTROLCHARS = 2;

	public SyntaxToString(VariableBinding variableBinding) 
		{
		this.processResponse(variableBinding);
		}

	/**
	 * The cases match the ASN.1/SNMP tags: 2 INTEGER, 4 OCTET STRING, 5 NULL, 6 OBJECT IDENTIFIER,
	 * 0x40–0x43 IpAddress, Counter, Gauge and TimeTicks. NULL gives type "E5", an empty value and
	 * length "0". An unknown code gives "E5", "ERROR" and length "5".
	 */
	private void processResponse(VariableBinding vb)
		{
		StringBuffer tmp = new StringBuffer();
		int syntax = vb.getSyntax();
		switch (syntax) {
			case 2: stringType = "INTEGER";
				stringValue = calcIntValue(vb.getVariable());
			    stringLength = calcIntLength(stringValue);
				break;

			case 3: stringType = "BOOLEAN";
				stringValue = calcIntValue(vb.getVariable());
				stringLength = calcIntLength(stringValue);
				break;

			case 4: stringType = "OCTETSTRING";
				stringValue = calcStringValue(vb.getVariable());
				stringLength = calcStringLength(vb.getVariable());
				break;

			case 5: stringType = syntaxErrorCode;
				stringValue = "";
				stringLength = "0";
				break;

			case 6: stringType = "OBJECTIDENTIFIER";
				stringValue = calcOIDStringValue(vb.getVariable());
				stringLength = calcOIDStringLength(vb.getVariable());
				break;
			case 64: stringType = "IPADDRESS";
				stringValue = calcIPAddressValue(vb.getVariable());
				stringLength = this.calcIntLength(stringValue);
				break;
			case 65: stringType = "COUNTER";
				stringValue = calcCounterValue(vb.getVariable());
				stringLength = this.calcIntLength(stringValue);
				break;
			case 66: stringType = "GAUGE";
				stringValue = calcGaugeValue(vb.getVariable());
				stringLength = this.calcIntLength(stringValue);
				break;
			case 67: stringType = "TIMETICKS";
				stringValue = calcTimeTickValue(vb.getVariable());
				stringLength = this.calcIntLength(stringValue);
				break;
			default: stringType = this.syntaxErrorCode;
				stringValue = this.errorText;
				stringLength = Integer.toString(stringValue.length());
				break;

		}
	}

	/**
	 * Two's-complement hex, zero-padded to 8 digits: 255 gives "000000FF" and -1 gives "FFFFFFFF".
	 * If the cast fails, the result is "", so the length becomes "0".
	 */
	private String calcIntValue(Variable var)
		{
		String r = new String();
		int i,j;
		try {
			Integer32 ival = (Integer32) (Object) var;
			int ii = ival.getValue();
			String s = Integer.toHexString(ii);
			i = s.length();
			for ( j = 0 ; j < 8-i ; j++) {
				r += "0";
			}
			r += s;
		}
		catch(Exception e) {
            System.out.println("SyntaxToString int problem:var->"+var.toString());
		}
		return r.toUpperCase();
		}

	/**
	 * The length is the character count of the encoded value, so it is normally "8" for the 32-bit
	 * types.
	 */
	private String calcIntLength(String s)
		 {
		 int i = s.length();
	 	 return Integer.toString(i);
	 	}

	private String calcStringValue(Variable var)
		{
		try {
			OctetString o = new OctetString((OctetString) var);
			if (  o.length() <= 0) return "";
			int i = isPrint(o);
			if (  i==ALLPRINTCHARS ) {
				return o.toString(); }
			else if (  i==ALLPRINTCHARSPLUSCRLF ) {
				return replaceCRLFwithSpace(o); }
			else {
				return convertToHex(o); }
			}
		catch(Exception e) {
            System.out.println("SyntaxToString OctetString problem:"+var.toString());
            return var.toString();
		   }
		}

	/**
	 * Reports the byte count, with a "B" suffix when the value was hex-encoded. For bytes 01 02 03
	 * the value is "010203" and the length is "3B".
	 */
	private String calcStringLength(Variable var)
		{
		OctetString o = new OctetString((OctetString) var);
		int i = isPrint(o);
		if (  i==CONTAINSCONTROLCHARS ) {
			return Integer.toString(o.length())+"B"; }
		else
			return Integer.toString(o.length());
		}

	/**
	 * Each sub-identifier is padded to 8 hex digits and its four bytes are written low byte first.
	 * For 1.3.6 this gives "010000000300000006000000", and the length is "12B".
	 */
	private String calcOIDStringValue(Variable var)
		{
		try {
			StringBuffer retString = new StringBuffer();
			OID o = (OID) (Object) var;
			int j,i,byteLoop;
			int[] iArray = o.getValue();
            for (i=0;i<o.length();i++) {
				String t = Integer.toHexString(iArray[i]);
				String s = new String();
			    for (j=0;j<8-t.length();j++){
			  	  s+="0";
			    }
			    s+=t;
			    // emit the four bytes of each sub-identifier in reverse order
			    for (byteLoop=0;byteLoop<8;byteLoop+=2) {
			    	retString.append(s.charAt(6-byteLoop));
			    	retString.append(s.charAt(7-byteLoop));
			    }
			}
			return retString.toString();
		}
		catch(Exception e) {
            System.out.println("SyntaxToString OID problem"+var.toString());
            return var.toString();
		   }
		}

	private String calcOIDStringLength(Variable var)
		{
		OID o = (OID) (Object) var;
		return Integer.toString(o.length()*4)+"B";
		}

	public String calcTimeTickValue(Variable var)
		{
		String st = new String();
	  	try{
		  // getValue is a long, so the unsigned 32-bit range prints without a sign. Values up to
		  // FFFFFFFF fill exactly 8 digits.
		  UnsignedInteger32 u = (TimeTicks) (Object) var;
		  long l = u.getValue();
		  int i,j;
		  String s = Long.toHexString(l).toUpperCase();
		  i = s.length();
		  for (j=0 ; j<8-i; j++) {
			st+="0";
		  }
		  st+=s;
		  return st;
		  } catch(Exception e) {
			System.out.println("SyntaxToString TimeTick problem: var -> "+var.toString());
			return var.toString();
		  }
		}

	public String calcGaugeValue(Variable var)
		{
		String st = new String();
	  	try{
		  UnsignedInteger32 u = (Gauge) (Object) var;
		  long l = u.getValue();
		  int i,j;
		  String s = Long.toHexString(l).toUpperCase();
		  i = s.length();
		  for (j=0 ; j < 8-i; j++) {
			st+="0";
		  }
		  st+=s;
		  return st;
			} catch(Exception e) {
				System.out.println("SyntaxToString Gauge problem: var -> "+var.toString());
                return var.toString();
				}
		}

	public String calcCounterValue(Variable var)
		{
		String st = new String();
		try{
			UnsignedInteger32 u = (Counter) (Object) var;
			long l = u.getValue();
		    int i,j;
		    String s = Long.toHexString(l).toUpperCase();
			i = s.length();
			for (j=0 ; j < 8-i; j++) {
				st+="0";
			}
			st+=s;
			return st;
		  } catch(Exception e) {
			  System.out.println("SyntaxToString Counter problem: var -> "+var.toString());
			  return var.toString();
			}
		}

	private String calcIPAddressValue(Variable var)
		{
		String s = new String();
		String t = new String();
		try {
			IpAddress ipAddr = (IpAddress) (Object) var;
			InetAddress iNetAddr = ipAddr.getInetAddress();
			byte[] ba = iNetAddr.getAddress();
			int i = ba.length;
			int j,x;
			// address bytes are emitted in reverse order
			for (j=0; j<i; j++) {
				x = ba[i-1-j] & 0xFF;
				t = Integer.toHexString(x);
				if (t.length() == 1) {
					s += "0";
					s += t; }
	   			else {
					s += t; }
			}
			return s.toUpperCase();
		}
		catch (Exception e) {
			System.out.println("SyntaxToString IPAddress Problem: var -> "+var.toString());
		    return var.toString();
		}
		}

	/**
	 * Returns the first class found, in this order: a control byte stops the scan, while CR or LF
	 * alone only raises the result and scanning continues. A byte of 0x80 or above sign-extends to
	 * a char of 0xFF80 or more, so it also counts as a control character. On an exception, the
	 * result reached so far is returned.
	 */
	private int isPrint(OctetString o)
		{
		int j;
		j = ALLPRINTCHARS;
		try {
			byte[] ba = o.getValue();
	     	for(int i=0;i < ba.length;i++) {
			    char c = (char)ba[i];
			    if ( (c <= 0x1F) || (c >= 0x7F) ) {
				    if ( (c == 0x0A) || (c == 0x0D) ) {
					    j = ALLPRINTCHARSPLUSCRLF; }
				    else {
					    j = CONTAINSCONTROLCHARS;
					    break; }
		    	}
		    }
			return j;
		} 
		catch (Exception e) {
			System.out.println("SyntaxToString isPrint problem: o -> "+o.toString());
			return j;
		}
		} 

	/**
	 * Overwrites CR and LF bytes with spaces in the array from getValue and decodes it with the
	 * platform default charset. It returns "" on failure.
	 */
	private String replaceCRLFwithSpace(OctetString o)
		{
		String s = new String();
		try {
			byte[] ba = o.getValue();
			for(int i=0;i < ba.length;i++) {
				char c = (char)ba[i];
				if ( !Character.isLetterOrDigit(c) ) {
					if ( (c == 0x0A) || (c == 0x0D) ) { 
						ba[i] = (byte)0x20;
						}
		    	}
		    }
			s = new String(ba);
		} catch (Exception e) {
			System.out.println("SyntaxToString replaceCRLFwithSpace problem: o -> "+o.toString());
		    }
		return s;
		}

	/**
	 * Two uppercase hex digits per byte, with the leading zero kept, so 0x0A gives "0A".
	 */
	private String convertToHex(OctetString o)
		{
        String s = new String();
		try {
			byte[] ba = o.getValue();
			int i = ba.length;
			int j,x;
			for(j=0;j<i;j++) {
				x=(int)ba[j] & 0xFF;
				String t=Integer.toHexString(x);
				if (t.length() == 1) {
					s+="0";
					s+=t; }
				else {
					s+=t; }
			} 
			} catch (Exception e) {
				    System.out.println("SyntaxToString convertToHex problem: o -> "+o.toString());
				}
			return s.toUpperCase();
		}

	public String getType()
		{
		 return stringType;
		}

	public String getValue()
		{
		return stringValue;
		}

	public String getLength()
		{
		 return stringLength;
		}

}
