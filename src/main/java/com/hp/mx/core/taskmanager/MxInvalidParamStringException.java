/*
 * Builds the error raised for a malformed parameterized string, recording an error code, a column
 * and the offending token text. Each constructor formats an English fallback message from
 * ourDefaultErrorMessages and hands the superclass a resource key from ourErrorMessageKeys along
 * with the arguments {column, token}. The error code indexes both arrays, so the constants 0 to 10
 * and both arrays must stay in the same order. The shorter constructors delegate to the
 * token-character form with an empty character and, if absent, a column of -1.
 */
package com.hp.mx.core.taskmanager;

import com.hp.mx.core.toolmanager.MxToolException;

import java.text.MessageFormat;

public class MxInvalidParamStringException extends MxToolException
{
	// Error codes
	public final static int STRING_EMPTY = 0;
	public final static int INVALID_TOKEN = 1;
	public final static int MISSING_PARAM_END_TOKEN = 2;
	public final static int MISSING_ATTRIBUTE_END_TOKEN = 3;
	public final static int MISSING_PROPERTY_END_TOKEN = 4;
	public final static int MISSING_REPEAT_END_TOKEN = 5;
	public final static int MISSING_MATCHING_BEGIN_TOKEN = 6;
	public final static int TOKEN_UNALLOWED_IN_CONTEXT = 7;
	public final static int MISSING_TARGET = 8;
	public final static int MISSING_PARAMETER_TOKEN = 9;
	public final static int MISPLACED_RAW_TARGETS_TOKEN = 10;

	// Default error messages if error isn't in resource bundle
	private final static String[] ourDefaultErrorMessages = {
		"The parameterized string is empty. (default)",
		"Invalid \"{1}\" token found in the parameterized string at column {0}. (default)",
		"The %| token to end a parameter decor block is missing. (default)",
		"The %} token to end a node attribute block is missing. (default)",
		"The %] token to end a tool property block is missing. (default)",
		"The %) token to end a repeat block is missing. (default)",
		"The \"{1}\" token at column {0} has no matching begin token in the parameterized string. (default)",
		"The \"{1}\" token at column {0} is not allowed in this context in the parameterized string. (default)",
		"The \"{1}\" token at column {0} references a target that doesn''t exist. (default)",
		"No task parameter token (%1-%9) found inside the parameter block ending at column {0}. (default)",
		"The %x (found at column {0}) token must preceed all target reference tokens and can only be specified once. (default)",
	};
	
	/**
	 * Parallel to ourDefaultErrorMessages. An error code outside 0 to 10 makes every constructor
	 * throw ArrayIndexOutOfBoundsException before the object exists.
	 */
	public final static String[] ourErrorMessageKeys = new String[]
	{
		"TOOL_STRING_EMPTY_MESSAGE",
		"TOOL_INVALID_TOKEN_MESSAGE",
		"TOOL_MISSING_PARAM_END_TOKEN_MESSAGE",
		"TOOL_MISSING_ATTRIBUTE_END_TOKEN_MESSAGE",
		"TOOL_MISSING_PROPERTY_END_TOKEN_MESSAGE",
		"TOOL_MISSING_REPEAT_END_TOKEN_MESSAGE",
		"TOOL_MISSING_MATCHING_BEGIN_TOKEN_MESSAGE",
		"TOOL_TOKEN_UNALLOWED_IN_CONTEXT_MESSAGE",
		"TOOL_MISSING_TARGET_MESSAGE",
		"TOOL_MISSING_PARAMETER_TOKEN_MESSAGE",
		"TOOL_MISPLACED_RAW_TARGETS_TOKEN_MESSAGE"
	};
	
	private int myErrorCode;
	/**
	 * Stays -1 when no column is known; the one-argument constructor passes -1 explicitly.
	 */
	private int myColumn = -1;
	private String myTokenString;

	MxInvalidParamStringException(int errorCode, int column, MxParamStringToken token)
	{
		// The fallback message has to be built by a static helper because nothing may run before
		// super; the same column and token text are passed both for formatting and as resource
		// arguments.
		super(getDefaultMessage(errorCode, token.myTokenString, column), ourErrorMessageKeys[errorCode],
				new String[] {String.valueOf(column), token.myTokenString});
		myErrorCode = errorCode;
		myColumn = column;
		myTokenString = token.myTokenString;
	}

	MxInvalidParamStringException(int errorCode, int column, String tokenChar)
	{
		// The bare token character gets a '%' prefix, so "z" becomes "%z". The shorter
		// constructors pass "", which yields just "%".
		super(getDefaultMessage(errorCode, new StringBuffer().append('%').append(tokenChar).toString(), column),
				ourErrorMessageKeys[errorCode],
				new String[] {String.valueOf(column), new StringBuffer().append('%').append(tokenChar).toString()});
		myErrorCode = errorCode;
		myColumn = column;
		myTokenString = new StringBuffer().append('%').append(tokenChar).toString();
	}

	MxInvalidParamStringException(int errorCode, int column)
	{
		this(errorCode, column, "");
	}

	MxInvalidParamStringException(int errorCode)
	{
		this(errorCode, -1, "");
	}

	public int getErrorCode()
	{
		return myErrorCode;
	}

	/**
	 * Only the codes whose default text has placeholders go through MessageFormat. The others are
	 * returned verbatim.
	 */
	private static String getDefaultMessage(int errorCode, String token, int column)
	{
		String message;
		switch (errorCode)
		{
			case INVALID_TOKEN:
			case MISSING_MATCHING_BEGIN_TOKEN:
			case TOKEN_UNALLOWED_IN_CONTEXT:
			case MISSING_TARGET:
				// Example: INVALID_TOKEN, column 5 and token "%q" give "Invalid "%q" token found
				// in the parameterized string at column 5. (default)". The doubled apostrophe in
				// the MISSING_TARGET text becomes a single one only through this formatting, so
				// that code must stay in a formatted branch.
				message = MessageFormat.format(ourDefaultErrorMessages[errorCode],
					new String[] {Integer.toString(column), token});
				break;
			case MISSING_PARAMETER_TOKEN:
			case MISPLACED_RAW_TARGETS_TOKEN:
				// These messages use only {0}, so the token is not passed.
				message = MessageFormat.format(ourDefaultErrorMessages[errorCode],
					new String[] {Integer.toString(column)});
				break;
			default:
				message = ourDefaultErrorMessages[errorCode];
				break;
		}
		return message;
	}
}
