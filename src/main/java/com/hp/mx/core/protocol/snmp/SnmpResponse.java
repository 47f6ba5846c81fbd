/*
 * Holds the variable bindings parsed from one SNMP response text and lets callers walk them or
 * look them up. The constructor runs parseBResponse, a character-by-character state machine that
 * reads records shaped like oid[id]=type[len], a newline, then VALUE=value and a newline. Each
 * finished record becomes an SnmpResponseVarBind in SnmpValuesVector. parseAResponse reads the
 * same layout with a tokenizer. Both parsers replace the vector, and a failure sets the error
 * flag. getFirst and getNext share cursorPos, so callers should start with getFirst. findResponse
 * and findById return the first stored match in parse order.
 */
package com.hp.mx.core.protocol.snmp;

import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/* ======================================================================== */

public class SnmpResponse
	{
	private Vector SnmpValuesVector;
	private int cursorPos=0;
	/**
	 * Set when the input is null or empty, or when a parse throws. Bindings added before the
	 * failure stay in the vector.
	 */
	private boolean errorInResponse = false;
	
	public static DebugSubsystem SnmpDebug = DebugOutput.getDebugSubsystem("Snmp");
	private static final int STATE_BASE 	 	= 0;
	private static final int STATE_OID 		 	= 1;
	private static final int STATE_OID_ID 	 	= 2;
	private static final int STATE_TYPE 	 	= 3;
	private static final int STATE_TYPE_LEN  	= 4;
	private static final int STATE_VAL_TAG   	= 5;
	private static final int STATE_VAL 		 	= 6;
	private static final int STATE_OID_DONE  	= 7;
	private static final int STATE_TYPE_DONE 	= 8;
	private static int STATE_ERROR 				= 99;


	/**
	 * Null or empty input leaves an empty vector, so the cursor and lookup methods return null or
	 * zero rather than throwing.
	 */
	public SnmpResponse(String responseBuff)
		{
		if(responseBuff == null || responseBuff.length() == 0) {
			SnmpValuesVector = new Vector();
			errorInResponse=true;
			return;
		}
		parseBResponse(responseBuff);
		}

// -----------------------------------------------------------------------//		
	public void parseAResponse(String responseBuff)
		{
		StringTokenizer myTokenizer;
		StringTokenizer myOidTokenizer;
		StringTokenizer myTypeTokenizer;
		
		String oid="", type="", length="", value="";
		String theId=null;
		
		myTokenizer=new StringTokenizer(responseBuff, "=\n");
		SnmpValuesVector = new Vector();
				
		while(myTokenizer.hasMoreTokens()) 
			{
			try {
				String tmpOid =	myTokenizer.nextToken();
				String tmpType =	myTokenizer.nextToken();
				// The bracket contents are optional. Without them, theId is null.
				myOidTokenizer = new StringTokenizer(tmpOid, "[]") ;
				oid = myOidTokenizer.nextToken();
				if(myOidTokenizer.hasMoreTokens())
					theId = myOidTokenizer.nextToken();
				else
					theId = null;
					
				myOidTokenizer = null;
				myTypeTokenizer = new StringTokenizer(tmpType, "[]") ;
				type = myTypeTokenizer.nextToken();
				length = myTypeTokenizer.nextToken();
				// skip the value tag
				myTokenizer.nextToken();
				
				// value is null if null length so don't just get the next token just because
				if(length.equals("0"))
					value="";
				else
					value = myTokenizer.nextToken();
  			} catch (Exception e) {
  				errorInResponse = true;
  				DebugOutput.log(SnmpDebug,5,"Parse ERROR "+e+" OID "+oid+" id "+theId+" type "+type+" Len "+length);
  				DebugOutput.log(SnmpDebug,5,"Response "+responseBuff);
				SnmpDebug.exception(e);
  				return;
  				}
			myTypeTokenizer = null;
			SnmpResponseVarBind vb = new SnmpResponseVarBind(oid, type, length, theId, value);
			SnmpValuesVector.addElement(vb);
			if (SnmpDebug.check(30))
				DebugOutput.log(SnmpDebug,30,"parsing response VB "+SnmpValuesVector.size()+" is "+vb);
			}
		myTokenizer = null;
		}
		
// -----------------------------------------------------------------------//		
	public void parseBResponse(String responseBuff)
		{
		StringBuffer workStr = new StringBuffer();
		String oid="", type="", length="", value="";
		String theId=null;
		int sp=0, ep=0;
		char c;
		int state=STATE_BASE;
				
		SnmpValuesVector = new Vector(10);
			
		for( int pos = 0; pos < responseBuff.length(); pos++)
			{
			try{
				c = responseBuff.charAt(pos);
			
				if(c == '[')
					{
					switch(state)
						{
						case STATE_BASE:
							oid = new String(workStr.toString());
							state=STATE_OID;
							workStr.setLength(0);
							break;
							
						case STATE_OID_DONE:	
							type = new String(workStr.toString());
							state=STATE_TYPE;
							workStr.setLength(0);
							break;
					
						// Inside a value, brackets and '=' are ordinary text. Only a newline ends
						// the value, so values cannot contain newlines.
						case STATE_VAL_TAG:
							workStr.append(c);
							break;
							
						default:
							SnmpDebug.log(5,"ERROR IN PARS "+state+" char "+c);
							}
					}
				else if(c == ']')
					{
					switch(state)
						{
						case STATE_OID:
							theId = new String(workStr.toString());
							state=STATE_OID_ID;
							workStr.setLength(0);
							break;
	
						case STATE_TYPE:
							length = new String(workStr.toString());;
							state=STATE_TYPE_LEN;
							workStr.setLength(0);
							break;

						case STATE_VAL_TAG:
							workStr.append(c);
							break;
														
						default:
							SnmpDebug.log(5,"ERROR IN PARSR Snmp - state "+state+" char "+c);
							}
					}
					
				else if ( c == '=')
					{
						switch(state)
						{
						// An OID with no [id] goes straight to OID_DONE, so theId keeps its
						// earlier value.
						case STATE_BASE:
							oid = new String(workStr.toString());
							state=STATE_OID_DONE;
							workStr = new StringBuffer();
							break;
							
						case STATE_OID_ID:
							state=STATE_OID_DONE;
							break;
							
						case STATE_VAL_TAG:
							workStr.append(c);
							break;
							
						// The text between the type line and '=' should be the tag VALUE. A
						// different tag is logged but parsing continues.
						case STATE_TYPE_DONE:
							state=STATE_VAL_TAG;
							if(!( workStr.toString().equalsIgnoreCase("VALUE") ) )
								{
								SnmpDebug.log(5,"ERROR IN PARSE state "+state+" char "+c+" VALUE STRING TAG WAS EXPECTED");
								}
							
							workStr = new StringBuffer();
							break;

						default:
							SnmpDebug.log(5,"ERROR IN PARSE "+state+" char "+c);
							}
					}

				else if(c == '\n')
					{
					switch(state)
						{
						case STATE_VAL_TAG:
							state=STATE_BASE;
							value = new String(workStr.toString());
							workStr = new StringBuffer();

							// value is null if null length so don't just get the next token just because
							if(length.equals("0"))
								value="";
								
							SnmpResponseVarBind vb = new SnmpResponseVarBind(oid, type, length, theId, value);
							SnmpValuesVector.addElement(vb);
							if (SnmpDebug.check(30))
								DebugOutput.log(SnmpDebug,30,"parsing response VB "+SnmpValuesVector.size()+" is "+vb);
							// These are reset so that fields from one record cannot leak into the
							// next.
							oid="";
							type="";
							length="";
							theId="";
							value="";
							break;
						
						// The newline after type[len] ends the type line. STATE_TYPE is accepted
						// too, so a line ending before ']' still moves on.
						case STATE_TYPE:
						case STATE_TYPE_LEN:
							state=STATE_TYPE_DONE;
							
							if(workStr.length() > 0)
								SnmpDebug.log(5,"ERROR IN PARSE "+state+" char "+c+" EOL AND > buffer "+workStr);
							workStr.setLength(0);
							break;
							
						default:
							SnmpDebug.log(5,"ERROR IN PARSE cr "+state+" char "+c);
							}
					}
					
				else 
					{
					workStr.append(c);
					}
				} catch (Exception e) {
					errorInResponse=true;
					DebugOutput.log(SnmpDebug,5,"Parse ERROR "+e+" OID "+oid+" id "+theId+" type "+type+" Len "+length);
					DebugOutput.log(SnmpDebug,5,"Response "+responseBuff);
					SnmpDebug.exception(e);
					return;
					}
				
			}
					
		}
		
// -----------------------------------------------------------------------//		
		
	public SnmpResponseVarBind getFirst()
		{
		// Resets the shared cursor. Calling getNext without this first starts at index 1, because
		// cursorPos begins at 0.
		cursorPos=0;
		if(cursorPos>=SnmpValuesVector.size())
			return((SnmpResponseVarBind)null);
		else 
			return((SnmpResponseVarBind)SnmpValuesVector.elementAt(cursorPos));
		}
		
// -----------------------------------------------------------------------//		
					
	public SnmpResponseVarBind getNext()
		{
		// cursorPos keeps growing past the end, so every later call returns null until getFirst is
		// called.
		cursorPos++;
		if(cursorPos>=SnmpValuesVector.size())
			return((SnmpResponseVarBind)null);
		else 
			return((SnmpResponseVarBind)SnmpValuesVector.elementAt(cursorPos));
		}
		
// -----------------------------------------------------------------------//		

	public Enumeration getItems()
		{
		return( SnmpValuesVector.elements() );
		}

// -----------------------------------------------------------------------//		
		
	public int getResponseCount()
		{
		return( SnmpValuesVector.size() );
		}

// -----------------------------------------------------------------------//		
		
	public boolean getIsError()
		{
		return(errorInResponse);
		}

// -----------------------------------------------------------------------//		
		
	public SnmpResponseVarBind findResponse(String OID)
		{
		Enumeration e;
		String terminatedRequestID;
		SnmpResponseVarBind curItem;

		e = SnmpValuesVector.elements();
		// The trailing dot makes a request for "1.3.6" match a stored "1.3.6.1.2" but not
		// "1.3.61". Whichever matches first in parse order is returned, even if an exact match
		// appears later.
		terminatedRequestID = OID+".";
		
		while(e.hasMoreElements())
			{
			curItem = (SnmpResponseVarBind)e.nextElement();
			if(curItem.getOid().equals(OID))
					return( curItem );

			// if Table - Would be stored with OID prepended in response received
			// check if we find a matching prefix
			else if(curItem.getOid().startsWith(terminatedRequestID))
					return( curItem );
			}
		return((SnmpResponseVarBind)null);
		}

// -----------------------------------------------------------------------//		
		
	public SnmpResponseVarBind findById(int userId)
		{
		Enumeration e = SnmpValuesVector.elements();
			
		while(e.hasMoreElements())
			{
			SnmpResponseVarBind curItem = (SnmpResponseVarBind)e.nextElement();
			if(curItem.getUserOidId() == userId)
					return( curItem );
			}
		
		return((SnmpResponseVarBind)null);
		}

// -----------------------------------------------------------------------//		

	protected void finalize() throws Throwable 
		{
		SnmpValuesVector = null;
		super.finalize();
		}

// -----------------------------------------------------------------------//				
	} // end of SnmpResponse	

/* ======================================================================== */
