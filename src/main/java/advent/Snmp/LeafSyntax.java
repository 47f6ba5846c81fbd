package advent.Snmp;

import java.util.Enumeration;
import java.util.Vector;

/**
* Implements LEAF level syntax definitions.
* Leaf level syntaxes include strings of various types, as well
* as simple integers. The enumeration types contain an array of
* enumeration mappings, from labels to integer.
**/

public class LeafSyntax {
		
	public String			name		= null;
	public String			description;
	public byte			type;
	public String			equivName;
	public String[]		enumLabel;
	public int[]				enumInt;
	/**
	 * Maximum string length for checkValue(String); Integer.MAX_VALUE means no practical limit.
	 */
	public int				size		= Integer.MAX_VALUE;
	/**
	 * These are long so the unsigned 32-bit ranges set below fit; the default is the signed int
	 * range.
	 */
	public long				MIN			= Integer.MIN_VALUE;
	public long				MAX			= Integer.MAX_VALUE;

	/**
	Create a leaf level syntax object of specified name and type.
	All common leaf types are handled except the enumerated type.
	* @param newName name of syntax
	* @param leafType byte value of defined leaf type
	**/

	public LeafSyntax(
		String			newName,
		byte			leafType) {
		
		name = newName;
		type = leafType;

		// IpAddress: lets keep this sane
		if ( leafType == 64 ) {
			size = 4;
		}
		// default unsigned integer range
		if ( leafType == 66 ) {
			MIN = 0;
			// 0x0ffffffffL is 4294967295, the largest unsigned 32-bit value.
			MAX = 0x0ffffffffL;
		}
		// default counter integer range
		if ( leafType == 65 ) {
			MIN = 0;
			MAX = 0x0ffffffffL;
		}
		// default timeticks integer range
		if ( leafType == 67 ) {
			MIN = 0;
			MAX = 0x0ffffffffL;
		}
	}
	/**
	Create a leaf level syntax object of specified name and tokens.
	Includes parsing of size and enumeration values.
	* @param newName name of syntax
	* @param toks vector of tokens representing syntax information
	* @param syntax pointer to leaf in dictionary; could be null
	**/

	public LeafSyntax(
		String			newName,
		Vector			toks,
		LeafSyntax		syntax)
		throws MibException {

		String			first,token;
		Vector			ints;
		Vector			labels;

		// if we have a parent node, separate tokens are concatenated
		if ( newName.equals("Node") ) {
			// Tokens are joined with a trailing space, and a leading "0." is rewritten as "..".
			// For example ["INTEGER", "0.5"] gives the name "INTEGER ..5 ".
			StringBuffer s = new StringBuffer();
			Enumeration e = toks.elements();
			while ( e.hasMoreElements() ) {
				token = (String)e.nextElement();
				if (token.startsWith("0.")) {
					s.append(".." + token.substring(2) + " ");
				} else {
					s.append(token + " ");
				}
			}
			name = s.toString();

		} else {
			name = newName;
		}	

		// if syntax is null then we have an unknown new leaf of
		// unspecified "type". Only the name is important. In these
		// cases we don't know what the length is, etc. We just treat
		// this as a new primitive type with no additional parameters.

		if ( syntax == null ) {
			// With no parent, type stays 0, so createVariable returns null for this syntax, and
			// MIN, MAX and size keep their defaults.
			return;
		}

		// fill in from the existing leaf
		equivName = syntax.name; 
		// The parent's fields are inherited first, so anything not overridden below matches it.
		// The enum arrays are the parent's own array objects; parsing a new enumeration assigns
		// fresh arrays rather than writing into them.
		type  = syntax.type;
		size  = syntax.size;
		MIN   = syntax.MIN;
		MAX   = syntax.MAX; 
		enumLabel   = syntax.enumLabel;
		enumInt   = syntax.enumInt; 

		// if more than one token left, then we are doing to inner
		// level of parameter parsing. Check for enumerated.
		if ( toks.size() <= 1 ) {
			return;
		}
		Enumeration e = toks.elements();
		e.nextElement();
		// remove first
		first = (String)e.nextElement();
		if ( first.equals("{") ) {	
			labels = new Vector();
			ints   = new Vector();
			// Labels and numbers must alternate once separators are dropped; a label with no
			// number throws. Numbers are truncated through Double, so "2.0" maps to 2. An empty
			// list yields zero-length arrays, and checkValue(int) then rejects everything.
			for (;;) {
				token = nextUsefulToken(e);
				if ( token == null ) {
					break;
				}
				labels.addElement(token);			
				token = nextUsefulToken(e);
				if ( token == null ) {
					throw  new MibException("Cannot parse enumerated: "+name);
				}
				ints.addElement(new Integer(new Double(token).intValue()));
			}

			enumInt = new int[ints.size()];
			enumLabel = new String[labels.size()];
			for ( int j=0; j<ints.size(); j++ ) {
				enumInt[j] = ((Integer)ints.elementAt(j)).intValue();
				enumLabel[j] = (String)labels.elementAt(j);
			}
		// a new SIZE parameter
		} else {
			// The token held in first is not examined in this branch. An optional SIZE keyword may
			// come next, then the lower bound.
			token = nextUsefulToken(e);
			if ( token == null ) {
				throw new MibException("Cannot parse Size (?): "+name);
			}
			if ( token.equals("SIZE") ) {
				token = nextUsefulToken(e);
				if ( token == null ) {
					throw new MibException("Cannot parse Size SIZE(?): "+name);
				} 
			}
			try {
				// The bound goes through Double so forms like "1.0" or "1e3" parse, truncated
				// toward zero. A non-numeric token is only reported, and MIN keeps the value
				// inherited from the parent syntax.
				MIN = Long.parseLong(String.valueOf(new Double(token).longValue()));
			} catch ( NumberFormatException nfe ) {
				System.err.println("Cannot parse MIN value: " + nfe );
			}
			// octet string, opaque or IpAddress
			if ( type == 4 ||
				type == 68 ||
				type == 64 ) {
				size = (int)MIN;
			}
			token = nextUsefulToken(e);
			if ( token == null ) {
				// A single bound such as SIZE(4) becomes the upper bound. MIN is reset to
				// Integer.MIN_VALUE and size takes that value whatever the type, giving MAX=4 and
				// size=4.
				MAX = MIN;
				MIN = Integer.MIN_VALUE;
				size = (int)MAX;
			} else {
				if ( token.startsWith("0.") ) {
					token = token.substring(2);
				}
				try {
					// Unlike MIN, this parses the digits directly, so "255.0" is rejected and MAX
					// keeps its inherited value.
					MAX = Long.parseLong(token);
				} catch ( NumberFormatException nfe ) {
					System.err.println("Cannot parse MAX value: " + nfe );
				}
				if ( type == 4 ||
					type == 68 ||
					type == 64 ) {
					// For string-like types, size follows the upper bound; the int cast truncates
					// values beyond int range.
					size = (int)MAX;
				}
			}
		}
	}
	/**
	Create specified SNMP variable of this syntax with given value.
	Returns new variable of proper type and value.
	* @param value string representation of value to be stored in variable
	**/

	public SnmpVar createVariable(
		String			value)
		throws SnmpException { 
		int				val;
		long			ltime;
		
		// octet string
		if ( type == 4 ) {
			// Each known type code maps to one variable class. Values are not range-checked here,
			// and other codes return null.
			return (SnmpVar) new SnmpString(value);
		}

		// IpAddress
		if ( type == 64 ) {
			return (SnmpVar) new SnmpIpAddress(value);
		}
		// opaque
		if ( type == 68 ) {
			return (SnmpVar) new SnmpOpaque(value);
		}
		// object identifier
		if ( type == 6 ) {
			return (SnmpVar) new SnmpOID(value);
		}
		// integer
		if ( type == 2 ) {
			try {
				val = (new Integer(value)).intValue();
			} catch ( NumberFormatException ex ) {
				throw new SnmpException("Invalid format for : " + value );
			}
			return (SnmpVar) new SnmpInt(val);
		}

		// timeticks
		if ( type == 67 ) {
			try {
				ltime = (new Long(value)).longValue();
			} catch ( NumberFormatException ex ) {
				throw new SnmpException("Invalid format for : " + value );
			}
			return (SnmpVar) new SnmpTimeticks(ltime);
		}

		// counter
		if ( type == 65 ) {
			long lnum;
			try {
				lnum = (new Long(value)).longValue(); 
			} catch ( NumberFormatException ex ) {
				throw new SnmpException("Invalid format for : " + value );
			}
			return (SnmpVar) new SnmpCounter(lnum);
		}

		// gauge
		if ( type == 66 ) {
			long lnum;
			try {
				lnum = (new Long(value)).longValue();
			} catch ( NumberFormatException ex ) {
				throw new SnmpException("Invalid format for : " + value );
			}
			return (SnmpVar) new SnmpGauge(lnum);
		}
		return (SnmpVar) null;
	}
	/**
	Print just the name of the syntax... no description
	**/

	public String toString() {
		return name;
	}
	/**
	Return the description of the syntax
	**/

	public String toTagString() {
		return description;
	}
	/**
	Return label matching given integer, if any
	* @param val integer value we are looking for in enum list
	**/

	public String getLabel(
		int				val) {
		
		if ( enumInt == null ) {
			return null;
		}
		for ( int i=0; i < enumInt.length; i++ ) {
			if ( enumInt[i] == val ) {
				return enumLabel[i];
			}	
		}
		return null;
	}
	/**
	Return integer matching given label, if any
	* @param label Label we are looking for in enum list
	**/

	public int getInt(
		String			label) {
		
		// -1 means no enumeration or no matching label.
		if ( enumInt == null ) {
			return -1;
		}
		for ( int i=0; i < enumInt.length; i++ ) {
			if ( enumLabel[i].equals(label) ) {
				return enumInt[i];
			}	
		}
		return -1;
	}
	/**
	Return TRUE if the argument falls within the declared range.
	For enumerated types, be sure it matches the enumerated range.
	This is also used for checking leaf values also.
	* @param value integer value to be placed in enclosing leaf
	**/

	public boolean checkValue(
		int				value) {

		// An enumeration overrides the range: only listed values pass. Otherwise both bounds are
		// inclusive.
		if ( enumInt != null ) {
			for ( int j=0; j<enumInt.length; j++ ) {
				if ( enumInt[j] == value )
					return true;
			}
			return false;
		}
		if ( value < MIN ) {
			return false;
		}
		if ( value > MAX ) {
			return false;
		}
		return true;
	}
	/**
	Return TRUE if the label argument falls matches values in enumerated list.
	For enumerated types, be sure it matches the enumerated range.
	This is also used for checking leaf values also.
	* @param label string value to be placed in enclosing leaf
	**/

	public boolean checkValue(
		String			label) {
		if ( enumLabel != null ) {
			for ( int j=0; j<enumInt.length; j++ ) {
				if ( label.equals(enumLabel[j]) )
					return true;
			}
			return false;
		}
		// Without an enumeration, strings are checked only by length against size, inclusive.
		if ( label.length() > size ) {
			return false;
		}
		return true;
	}
	/**
	Special token routine.
	* This parser wants to throw away unimportant separator tokens.
	* @param tokens enumeration of input range tokens
	**/

	String nextUsefulToken(
		Enumeration		tokens) {
		// Only single separator tokens are skipped, so ".." is returned. Null means the tokens ran
		// out.
		while ( tokens.hasMoreElements() ) {
			String s = (String)tokens.nextElement(); 
			if ( !(s.equals("{") ||
				s.equals("}") || s.equals("(") ||
				s.equals(")") ||
				s.equals(",") || s.equals("|") ||
				s.equals(".") ) ){
				return s; 	// return a token 
			}
		}
		return null;
	}
}
