package com.hp.mx.core.taskmanager;

import com.hp.mx.utilities.debug.MxTracer;
import com.hp.mx.utilities.enum_.MxBasicEnum;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Responsible for classifying tokens parsed from a parameterized string. For each
 * type of token, the character that identifies the token (following the percent
 * sign in the string representation) is specified as well as the name of the
 * token.
 */
public final class MxParamStringToken extends MxBasicEnum
{
	private static MxTracer DEBUG = new MxTracer("MxParamStringToken");

	final String myTokenChar;
	final String myTokenString;
	private static Map ourTokenValues = new HashMap(25);

	static
	{
		// Loading Values registers every token in ourTokenValues before any lookup
		Object values = Values.PST_END_OF_STRING;
	}

	interface Values
	{
		public final static char INITIAL_TOKEN = '%';
		public final static MxParamStringToken PST_IP_ADDRESS = new MxParamStringToken("PST_IP_ADDRESS", "a");
		public final static MxParamStringToken PST_TYPE = new MxParamStringToken("PST_TYPE", "b");
		public final static MxParamStringToken PST_SUBTYPE = new MxParamStringToken("PST_SUBTYPE", "c");
		public final static MxParamStringToken PST_EXEC_USER = new MxParamStringToken("PST_EXEC_USER", "e");
		public final static MxParamStringToken PST_TARGET_NAME = new MxParamStringToken("PST_TARGET_NAME", "f");
		public final static MxParamStringToken PST_TARGET_GUID = new MxParamStringToken("PST_TARGET_GUID", "g");
		public final static MxParamStringToken PST_TARGET_INDEX = new MxParamStringToken("PST_TARGET_INDEX", "i");
		public final static MxParamStringToken PST_LINK_NAME = new MxParamStringToken("PST_LINK_NAME", "l");
		public final static MxParamStringToken PST_HOSTNAME = new MxParamStringToken("PST_HOSTNAME", "n");
		public final static MxParamStringToken PST_WMI_PROXY_ADDR = new MxParamStringToken("PST_WMI_PROXY_ADDR", "p");
		public final static MxParamStringToken PST_CURR_USER = new MxParamStringToken("PST_CURR_USER", "u");
		public final static MxParamStringToken PST_CMS_HOSTNAME = new MxParamStringToken("PST_CMS_HOSTNAME", "s");
		public final static MxParamStringToken PST_TASK_ID = new MxParamStringToken("PST_TASK_ID", "t");
		public final static MxParamStringToken PST_USE_RAW_TARGETS = new MxParamStringToken("PST_USE_RAW_TARGETS", "x");
		public final static MxParamStringToken PST_SOAP_LOGON_TOKEN = new MxParamStringToken("PST_SOAP_LOGON_TOKEN", "y");
		public final static MxParamStringToken PST_NEXT_TARGET = new MxParamStringToken("PST_NEXT_TARGET", "z");
		public final static MxParamStringToken PST_PERCENT = new MxParamStringToken("PST_PERCENT", "%");
		public final static MxParamStringToken PST_TOOL_NAME = new MxParamStringToken("PST_TOOL_NAME", "0");
		/**
		 * The only multi-character token char; getByTokenChar maps each single digit 1 to 9 onto
		 * this instance.
		 */
		public final static MxParamStringToken PST_PARAMETER = new MxParamStringToken("PST_PARAMETER", "123456789");
		public final static MxParamStringToken PST_PARAMETER10 = new MxParamStringToken("PST_PARAMETER10", "#");
		public final static MxParamStringToken PST_PARAM_DECOR = new MxParamStringToken("PST_PARAM_DECOR", "|");
		public final static MxParamStringToken PST_REPEAT_START = new MxParamStringToken("PST_REPEAT_START", "(");
		public final static MxParamStringToken PST_REPEAT_END = new MxParamStringToken("PST_REPEAT_END", ")");
		public final static MxParamStringToken PST_ATTRIBUTE_START = new MxParamStringToken("PST_ATTRIBUTE_START", "{");
		public final static MxParamStringToken PST_ATTRIBUTE_END = new MxParamStringToken("PST_ATTRIBUTE_END", "}");
		public final static MxParamStringToken PST_PROPERTY_START = new MxParamStringToken("PST_PROPERTY_START", "[");
		public final static MxParamStringToken PST_PROPERTY_END = new MxParamStringToken("PST_PROPERTY_END", "]");
		/**
		 * The empty token char marks the end of the string and has no printable token text.
		 */
		public final static MxParamStringToken PST_END_OF_STRING = new MxParamStringToken("PST_END_OF_STRING", "");
	}

	private MxParamStringToken(String name, String tokenChar)
	{
		super(name);
		myTokenChar = tokenChar;
		// Any token char longer than one character is shown as "%1-9", which only holds while
		// PST_PARAMETER is the only such token.
		if (tokenChar.length() > 1)
		{
			// A multi-character token stands for the parameter digits 1 to 9
			myTokenString = "%1-9";
		}
		else if (tokenChar.length() > 0)
		{
			myTokenString = new StringBuffer().append("%").append(tokenChar).toString();
		}
		else
		{
			myTokenString = null;
		}
		// A duplicate token char would silently replace the earlier entry in this map.
		ourTokenValues.put(tokenChar, this);
	}

	/**
	 * Returns the MxParamStringToken whose tokenChar field matches the specified parameter.
	 * The purpose is to provide an abstract method (other than ordinal()) to get the instance
	 * of MxParamStringToken from a parameterized string token (eg, %a). The token char is so
	 * named because in a parameterized string, the token that identifies the token type is
	 * always a single character, typically prefixed by the percent sign. 
	 */
	static MxParamStringToken getByTokenChar(String tokenChar)
	{
		MxParamStringToken token = (MxParamStringToken)ourTokenValues.get(tokenChar);
		if (null == token)
		{
			// A digit is not a key of its own, so it is found by searching "123456789". Passing an
			// empty string would also match here, but "" is already a key and is returned earlier
			// for PST_END_OF_STRING.
			if (Values.PST_PARAMETER.myTokenChar.indexOf(tokenChar) != -1)
			{
				token = Values.PST_PARAMETER;
			}
		}
		return token;
	}
	
	/**
	 * Returns all the token characters for all MxParamStringToken instances.
	 */
	static String getTokenChars()
	{
		// The order follows HashMap iteration, so it is not defined. The result includes
		// "123456789" as one entry and "" for end of string, which adds nothing.
		final String METHOD_NAME = "getTokenChars()";
		DEBUG.enter(METHOD_NAME);
		Iterator iter = ourTokenValues.values().iterator();
		StringBuffer buffer = new StringBuffer();
		while (iter.hasNext())
		{
			MxParamStringToken token = (MxParamStringToken)iter.next();
			buffer.append(token.myTokenChar);
		}
		DEBUG.exit(METHOD_NAME);
		return buffer.toString();
	}

}
