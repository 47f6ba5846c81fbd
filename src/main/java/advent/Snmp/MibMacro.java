package advent.Snmp;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.util.Vector;

/**
* Holds a MIB macro definition.
* Macros are a small set of strings included in the file
* which help to define relationships of types to the
* MIB tree and to the agent (e.g. OBJECT-TYPE) machinery.
* Later references to a macro are parsed by parseMacro,
* which handles OBJECT-TYPE and TRAP-TYPE.
**/

public class MibMacro {

	public String			name	= null;

	/**
	Contructor for a macro definition.
	Just saves the name.
	* @param macroName Printable name of macro (used for access)
	* @param tokens contains module attributes and reference data
	**/

	public MibMacro(
		String			macroName,
		Vector			tokens) {

		// The token vector is not stored; only the name is kept.
		name = macroName;
	}
	/**
	Parses out a macro during later references.
	Object and trap have different formats.
	* @param label Name of object or variable 
	* @param otherName name of the macro being referenced
	* @param module the module in which macro used  
	* @param tok tokenizer  
	**/

	public Object parseMacro(
		String			label,
		String			otherName,
		MibModule		module,
		StreamTokenizer	tok )
		throws MibException, IOException {

		// Returns null unless the referenced macro is this one and is OBJECT-TYPE or TRAP-TYPE.
		if ( !name.equals(otherName) ) {
			return null;
		}
		if ( name.equals("OBJECT-TYPE") ) {
			return (parseObjectType(label,module,tok));
		}
		if ( name.equals("TRAP-TYPE") ) {
			return (parseTrapType(label,module,tok));
		}
		return null;
	}
	/**
	Parses out a object list macro during later references.
	* @param label Name of object or variable 
	* @param module the module in which macro used  
	* @param tok tokenizer  
	**/

	public MibNode parseObjectType(
		String			label,
		MibModule		module,
		StreamTokenizer	tok )
		throws MibException, IOException {

		MibNode			node;
		String			currentToken;
		Vector			oid;

		node = new MibNode();
		node.label = label;
		node.moduleName = module.name;
		oid = new Vector();
		currentToken = null;

		// check read
		if ( (currentToken = module.getToken(tok)) == null ) {
			module.errorToken("OBJECT-TYPE: Unexpected end of data",tok);
		} 
	
		// Clauses may appear in any order. Each branch consumes its own operands, and the read at
		// the bottom fetches the next clause keyword or "::=".
		while ( ! currentToken.equals("::=") ) { 
			if ( currentToken.equals("SYNTAX") ) {
				parseOTSyntax(module,tok,node);
			} else if ( currentToken.equals("ACCESS") ) {
				if ( (currentToken = module.getToken(tok)) == null ) {
					module.errorToken("OBJECT-TYPE: Unexpected end of data",tok);
				} 
				node.access = parseACCESS(module,currentToken);
				if ( node.access == -1 ) {
					module.errorToken("OBJECT-TYPE, ACCESS, unrecognized.",tok);
				}
			} else if ( currentToken.equals("STATUS") ) {
				if ( (currentToken = module.getToken(tok)) == null ) {
					module.errorToken("OBJECT-TYPE: Unexpected end of data",tok);
				} 
				node.status = currentToken;
			} else if ( currentToken.equals("DESCRIPTION") ) {
				if ( (currentToken = module.getToken(tok)) == null ) {
					module.errorToken("OBJECT-TYPE: Unexpected end of data",tok);
				} 
				node.description = currentToken;
				// Newlines are flattened so the description stays on one line.
				node.description = node.description.replace('\n',' ');
			} else if ( currentToken.equals("REFERENCE") ) {
				if ( (currentToken = module.getToken(tok)) == null ) {
					module.errorToken("OBJECT-TYPE: Unexpected end of data",tok);
				} 
				node.reference = currentToken;
			} else if ( currentToken.equals("INDEX") ) {
				// for array row definitions
				node.indexNames = parseINDEX(module,tok);
			} else if ( currentToken.equals("DEFVAL") ) {
				// get default value
				node.defval = parseDEFVAL(module,tok); 
			} else {
				// should't happen
				module.errorToken("OBJECT-TYPE: Unexpected word in macro", tok); 
			} 
			
			if ( (currentToken = module.getToken(tok)) == null ) {
				module.errorToken("OBJECT-TYPE: Unexpected end of data",tok);
			} 
		}
		// get OID and SUBID
		oid = module.parseOID(tok); 
		if ( oid == null ) {
			module.errorToken("Unable to parse OBJECT IDENTIFIER.",tok); 
		}
		// remove subid
		try {
			// The last OID component is this node's sub-identifier and must be numeric; the
			// remaining components locate the parent.
			node.subid = new Long((String)oid.lastElement());
		} catch ( NumberFormatException ex ) {
			module.errorToken("OID: Cannot parse Sub-ID",tok); 
		} 
		oid.removeElementAt(oid.size()-1);
		node.parent = module.getNode(oid);
		if ( node.parent == null ) {
			module.errorToken("MIB node has no parent",tok);
		} else {
			// add now? could be children already with same name
			int i;
			// The same label under this parent means another module defines the same object. That
			// module name is appended, so "A" becomes "A B", and null is returned instead of a
			// second node.
			for ( i=0; i < node.parent.childList.size(); i++ ) {
				// matching children for multiple modules ?
				if ( ((MibNode)node.parent.childList.elementAt(i)).
					label.equals(label) ) {
					((MibNode)node.parent.childList.elementAt(i)).
						moduleName = ((MibNode)node.parent.childList.elementAt(i)).
						moduleName + " " + module.name;
					return null;
				}
			}
	
			if ( i == node.parent.childList.size() ) {
				node.parent.childList.addElement(node);
			}
		}	
		return node;
	}
	/**
	Parses out a TRAP-TYPE macro during future references.
	* @param label name of object or variable 
	* @param module the module in which macro used  
	* @param tok parser 
	**/

	public MibTrap parseTrapType(
		String			label,
		MibModule		module,
		StreamTokenizer	tok )
		throws MibException, IOException {

		String			currentToken;
		MibTrap			trap;
		Vector			oid;
		boolean			entBraced; 

		trap = new MibTrap();
		trap.name = label;
		trap.moduleName = module.name;
		oid = new Vector();
		currentToken = null;

		// check read
		if ( (currentToken = module.getToken(tok)) == null ) {
			module.errorToken("TRAP-TYPE: Unexpected end of data",tok);
		} 
	 	while ( !currentToken.equals("::=") ) {
	//trapWithSID:TRAP-TYPE 
	//	ENTERPRISE linkUp
	//	VARIABLES  { ifIndex,  ifAdminStatus, ifOperStatus }
	//	DESCRIPTION	"A linkUp trap signifies that the SNMP entity, acting in 
	// 	an agent role, recognizes that one of the communication links 
	//	represented in its configuration has come up."
	//	REFERENCE	"RFC1214 OSI NM Management: The Internet, OSI and the ...Model"
	//	--#SUMMARY "Network %s Interface %d state change: %s"
	//	--#ATTRIBUTES	
	//	--		"node",
	//	--		"NaAddress",
	//	--		"ifName",
	//	--		"ifIndex",
	//	--		"ifOperStatus"
	//	--#ENDATTR
	//	::= 0
			if ( currentToken.equals("VARIABLES") ) {
				parseTrapVariables(module,tok,trap);
			} else if ( currentToken.equals("ENTERPRISE") ) {
				if ( (currentToken = module.getToken(tok)) == null ) {
					module.errorToken("TRAP-TYPE: Unexpected end of data",tok);
				} 
			 	entBraced = false;
				// process enterprise oid string
				if ( currentToken.equals("{") ) {
					entBraced = true;
					if ( (currentToken = module.getToken(tok)) == null ) {
						module.errorToken("TRAP-TYPE: Unexpected end of data",tok);
					} 
				}
				// look up in this module first, then in INIT
				MibNode node = (MibNode)module.nodeList.get(
					module.name+"::="+currentToken);
				if ( node == null ) {
					node = (MibNode)module.nodeList.get(
						"INIT"+"::="+currentToken);
				}
						
				// The name "snmp" always gets this fixed OID. An unresolved name leaves enterprise
				// unset, but enterpriseString is still kept.
				if ( currentToken.equals("snmp") ) {
					trap.enterprise = new SnmpOID("1.2.0");
				} else if ( node != null ) {
					trap.enterprise = new SnmpOID(node.getNumberedOIDString());
				} 
				// save string 
				trap.enterpriseString = currentToken;
				// skip closing brace
				if ( entBraced && (currentToken = module.getToken(tok)) == null ) {
					module.errorToken("TRAP-TYPE: Unexpected end of data",tok);
				} 
			} else if ( currentToken.equals("DESCRIPTION") ) {
				if ( (currentToken = module.getToken(tok)) == null ) {
					module.errorToken("TRAP-TYPE: Unexpected end of data",tok);
				} 
				trap.description = currentToken;
				trap.description = trap.description.replace('\n',' ');
			} else if ( currentToken.equals("REFERENCE") ) {
				if ( (currentToken = module.getToken(tok)) == null ) {
					module.errorToken("TRAP-TYPE: Unexpected end of data",tok);
				} 
				trap.reference = currentToken;
			} else if ( currentToken.equalsIgnoreCase("#MSG_FORMATTER") ) {
				if ( (currentToken = module.getToken(tok)) == null ) {
					module.errorToken("TRAP-MSG_FORMATTER: Unexpected end of data",tok);
				} 
				trap.msgFormatString = currentToken;
			} else if ( currentToken.equalsIgnoreCase("#TYPE") ) {
				if ( (currentToken = module.getToken(tok)) == null ) {
					module.errorToken("TRAP-TYPE: Unexpected end of data",tok);
				} 
				trap.mapleType = currentToken;
			} else if ( currentToken.equalsIgnoreCase("#CATEGORY") ) {
				if ( (currentToken = module.getToken(tok)) == null ) {
					module.errorToken("TRAP-CATEGORY: Unexpected end of data",tok);
				} 
				trap.mapleCategory = currentToken;
			} else if ( currentToken.equalsIgnoreCase("#SEVERITY") ) {
				if ( (currentToken = module.getToken(tok)) == null ) {
					module.errorToken("TRAP-SEVERITY: Unexpected end of data",tok);
				} 
				// check what alarm severity we've got
				if ( currentToken.equalsIgnoreCase("CRITICAL")
					|| currentToken.equalsIgnoreCase("MAJOR")
					|| currentToken.equalsIgnoreCase("MINOR")
					|| currentToken.equalsIgnoreCase("INFORMATIONAL") ) {
					trap.mapleSeverity = currentToken;
				} else if ( currentToken.equalsIgnoreCase("WARNING") ) {
					// WARNING is stored as INFORMATIONAL; any severity outside the listed names is
					// reported.
					trap.mapleSeverity = "INFORMATIONAL";
				} else {
					module.errorToken("TRAP-TYPE: Invalid severity",tok);
				} 
			} else if ( currentToken.equalsIgnoreCase("#RULE_HANDLER") ) {
				if ( (currentToken = module.getToken(tok)) == null ) {
					module.errorToken("TRAP-RULE_HANDLER: Unexpected end of data",tok);
				} 
				trap.ruleHandler = currentToken;
			} else if ( currentToken.equalsIgnoreCase("#NOTICE_HANDLER") ) {
				if ( (currentToken = module.getToken(tok)) == null ) {
					module.errorToken("TRAP-NOTICE_HANDLER: Unexpected end of data",tok);
				} 
				trap.noticeHandler = currentToken;
			} else if ( currentToken.equalsIgnoreCase("#ENABLE") ) {
				if ( (currentToken = module.getToken(tok)) == null ) {
					module.errorToken("TRAP-ENABLE: Unexpected end of data",tok);
				} 
				trap.trapEnable = currentToken;
			} else {
				// should't happen
				module.errorToken("TRAP-TYPE: Unexpected word in macro", tok); 
			} 
			
			if ( (currentToken = module.getToken(tok)) == null ) {
				module.errorToken("TRAP-TYPE: Unexpected end of data",tok);
			} 
		}

		if ( (currentToken = module.getToken(tok)) == null ) {
			module.errorToken("TRAP-TYPE: Unexpected end of data",tok);
		} 
		// save as integer
		trap.value = new Integer(currentToken);
		return trap;
	}
	/*
	* Parses out a possible SEQUENCE OF or SYNTAX OF at
	* along for an OBJECT-TYPE.
	* @param module containing parser for subsections
	* @param tok string tokenizer for input range information
	* @param node node containing syntax description
	*/

	void parseOTSyntax(
		MibModule		module,
		StreamTokenizer	tok,
		MibNode			node)
		throws MibException, IOException {
		
		String			currentToken;
		Vector			toks;
		LeafSyntax		syntax;
		String			first;
	
		toks = module.parseSyntax(tok);
		first = (String)toks.firstElement();	
		if ( first.equals("SEQUENCE OF") ) {
			// sequence
			if ( (currentToken = module.getToken(tok)) == null ) {
				module.errorToken("OBJECT-TYPE: Unexpected end of data",tok);
			} 
			node.tableSequence = currentToken;
		} else {
			// have name of actual data type, or table row name
			syntax = (LeafSyntax)module.syntaxList.get(first);
			if ( syntax == null ) {
				node.rowName = first;
			} else {
				// Extra tokens carry a size or enumeration refinement, so a per-node LeafSyntax is
				// built from the dictionary entry. Otherwise the shared dictionary object is used
				// directly, and changing it would affect every node of that type.
				if ( toks.size() > 1 ) {
					node.syntax = new LeafSyntax("Node",toks,syntax);
				} else {
					node.syntax = syntax;
				}
			}
		}
	}
	/*
	* Maps an ACCESS clause to an access mask; -1 if unrecognized.
	*/

	protected int parseACCESS(
		MibModule		module,
		String			access) {
		// read-only and write-only yield the same mask, and not-accessible yields 0. An unknown
		// keyword returns -1, which the caller reports.
		if ( access.equals("read-only") ) {
			return 0xaaaa;
		}
		if ( access.equals("write-only") ) {
			return 0xaaaa;
		}
		if ( access.equals("read-write") ) {
			return 0xaaba;
		}
		if ( access.equals("not-accessible") ) {
			return 0;
		}
		return -1;
	}
	/*
	* Parses the braced list of INDEX names.
	*/

	protected Vector parseINDEX(
		MibModule		module,
		StreamTokenizer	tok)
		throws IOException, MibException {
		String			currentToken;
		Vector			toks;
				
		currentToken = null;
		toks = new Vector();

		if ( (currentToken = module.getToken(tok)) == null ) {
			module.errorToken("OID: Unexpected end of data",tok);
		} 
		if ( !currentToken.equals("{") ) {
			module.errorToken("OID: Bad parse, expecting { ",tok); 
		}
		// read first index name
		if ( (currentToken = module.getToken(tok)) == null ) {
			module.errorToken("INDEX: Unexpected end of data",tok);
		} 
		StringBuffer nbuf = new StringBuffer();
		while ( !currentToken.equals("}") ) { 
			if ( currentToken.equals(",") == false ) {
				// remove comma if there
				currentToken = currentToken.replace(',', ' ').trim();
				toks.addElement(currentToken);
			}
			if ( (currentToken = module.getToken(tok)) == null ) {
				module.errorToken("Sequence: Unexpected end of data",tok);
			} 
		}
		return toks;
	}
	/**
	* Handle DEFVAL parsing, including a braced '{'...'}' value list.
	* Return value or value list if present */

	String parseDEFVAL(
		MibModule		module,
		StreamTokenizer	tok )
		throws IOException, MibException {

		String			currentToken;
		StringBuffer	ret = new StringBuffer();

		currentToken = null;

		if ( (currentToken = module.getToken(tok)) == null ) {
			module.errorToken("OBJECT-TYPE,DEFVAL: Unexpected end of data",tok);
		} 
		if ( currentToken.equals("{") ) {
			if ( (currentToken = module.getToken(tok)) == null ) {
				module.errorToken("Trap Vars: Unexpected end of data",tok);
			}
		 	// List items are concatenated with no separator after stripping one trailing comma
		 	// each, so { a, b } gives "ab".
		 	while ( !currentToken.equals("}") ) {
				if ( currentToken.charAt(currentToken.length()-1) == ',' ) {
					currentToken = currentToken.substring(0,currentToken.length()-1);
				}	
				ret.append(currentToken);	
				if ( (currentToken = module.getToken(tok)) == null ) {
					module.errorToken("Trap Vars: Unexpected end of data",tok);
				} 
			}
		} else {	
			ret.append(currentToken);
		}
		String rs = ret.toString();
		// Surrounding double quotes are removed only when the value has at least two characters
		// and both ends are quotes.
		if ( rs.length() > 1 ) {
			if ( rs.startsWith("\"") && rs.endsWith("\"") ) {
				return rs.substring(1,rs.length()-1);
			}
		}	
			
		return rs;
	}
	/**
	* Handle the VARIABLES list of a TRAP-TYPE
	*/

	void parseTrapVariables(
		MibModule		module,
		StreamTokenizer	tok,
		MibTrap			trap)
		throws MibException, IOException {
		String			currentToken;
		
		currentToken = null;
		// A fresh list is made on each call, so a repeated VARIABLES clause keeps only the last
		// one.
		trap.variables = new Vector();		

		if ( (currentToken = module.getToken(tok)) == null ) {
			module.errorToken("Trap Vars: Unexpected end of data",tok);
		} 
		if ( !currentToken.equals("{") ) {
			module.errorToken("Trap Vars: Bad parse, expecting { ",tok); 
		}
		// read first variable name
		if ( (currentToken = module.getToken(tok)) == null ) {
			module.errorToken("Trap Vars: Unexpected end of data",tok);
		} 
		// One trailing comma per name is stripped, and a standalone "," after a name is skipped.
		while ( !currentToken.equals("}") ) { 
			// remove comma if there
			if ( currentToken.charAt(currentToken.length()-1) == ',' ) {
				currentToken = currentToken.substring(0,currentToken.length()-1);
			}	
			trap.variables.addElement(currentToken);
			if ( (currentToken = module.getToken(tok)) == null ) {
				module.errorToken("Trap Vars: Unexpected end of data",tok);
			} 
			if ( currentToken.equals(",") ) {
				if ( (currentToken = module.getToken(tok)) == null ) {
					module.errorToken("Trap Vars: Unexpected end of data",tok);
				} 
			}
		}
	}
}
