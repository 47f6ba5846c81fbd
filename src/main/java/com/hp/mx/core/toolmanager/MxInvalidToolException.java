package com.hp.mx.core.toolmanager;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Exception thrown when an invalid tool is passed to a method.
 * 
 * @see MxToolException
 */
public class MxInvalidToolException extends MxToolException {

    /** The required field missing exception error code */
    public static final int REQUIRED_FIELD_MISSING = 0;
    /** The required tool category field empty exception error code */
    public static final int REQUIRED_TOOL_GROUP_FIELD_EMPTY = 1;
    /** The required shell field empty exception error code */
    public static final int REQUIRED_SHELL_FIELD_EMPTY = 2;
    /** The required multi-system aware field missing exception error code */
    public static final int REQUIRED_MSA_FIELD_MISSING = 3;
    /** The required local tool field missing exception error code */
    public static final int REQUIRED_LOCAL_FIELD_MISSING = 4;
    /** The required files field empty exception error code */
    public static final int REQUIRED_FILES_FIELD_EMPTY = 5;
    /** The required command field empty exception error code */
    public static final int REQUIRED_COMMAND_FIELD_EMPTY = 6;
    /** The multi-system aware manager node name not defined exception error code */
    public static final int REQUIRED_MSA_NODE_NAME_MISSING = 7;
    /** The illegal toolbox specified error code */
    public static final int INVALID_TOOLBOX_NAME = 8;
    /** The changed tool type exception error code */
    public static final int CHANGED_TOOL_TYPE = 9;
    /** The parameter indexing error code */
    public static final int INVALID_PARAMETER_INDEX = 10;
    /** The empty environment variable name error code */
    public static final int INVALID_ENVIRONMENT_VARIABLE = 11;
    /** The duplicate environment variable name error code */
    public static final int DUPLICATE_ENVIRONMENT_VARIABLE = 12;
    /** Generic string field too long exception */
    public static final int TEXT_FIELD_TOO_LONG = 13;

    /** The index of the main url attribute. */
    public static final int MAIN_URL = 0;
    /** The index of the current url attribute. */
    public static final int CURRENT_URL = 1;
    /** The index of the small url attribute. */
    public static final int SMALL_URL = 2;
    /** The index of the status url attribute. */
    public static final int STATUS_URL = 3;
    /** The index of the target format attribute. */
    public static final int TARGET_FORMAT = 4;

    /** The String name used for the tool object, used in text fields too long */
    private static final String DEFAULT_OBJECT_NAME = "tool";

    /** The default strings to use in case the resource bundle is missing them. */
    public static final String[] DEFAULT_MESSAGE_LIST = {
            "A required tool field is missing. (default)",
            "The required tool category field is empty. (default)",
            "The required shell field is empty. (default)",
            "A multi-system aware tool is missing either a manager node name or a command line. The tool must contain both. (default)",
            "A local tool is missing either the command line or a file copy pair. It must contain one of the two. (default)",
            "A local tool contains an empty file copy pair list and an empty command line. (default)",
            "A local tool contains a parameter list with an empty command line. (default)",
            "The specified multi-system aware manager node name is not defined. (default)",
            "A toolbox in this tool's toolbox list is invalid. (default)",
            "Attempted to change an existing tool's type. (default)",
            "A tool's parameters' indexes must be consecutive. (default)",
            "A tool's environment variables must have non-empty names. (default)",
            "A tool's environment variables must have unique names. (default)",
            /*
             * used when a text field is longer than the maximum allowed
             */
            "The {0} {1} has field {2} with a length exceeding the maximum allowed ({3}). (default)" };

    /** The public static final message keys used to look up the messages in the resource bundle. */
    public static final String MESSAGE_KEY_LIST[] = { "TOOL_INVALID_REQUIRED_FIELD_MISSING_MESSAGE",
            "TOOL_INVALID_REQUIRED_TOOL_GROUP_FIELD_EMPTY_MESSAGE", "TOOL_INVALID_REQUIRED_SHELL_FIELD_EMPTY_MESSAGE",
            "TOOL_INVALID_REQUIRED_MSA_FIELD_MISSING_MESSAGE", "TOOL_INVALID_REQUIRED_LOCAL_FIELD_MISSING_MESSAGE",
            "TOOL_INVALID_REQUIRED_FILES_FIELD_EMPTY_MESSAGE", "TOOL_INVALID_REQUIRED_COMMAND_FIELD_EMPTY_MESSAGE",
            "TOOL_INVALID_MSA_NODE_NAME_NOT_DEFINED_MESSAGE", "TOOL_INVALID_INVALID_TOOLBOX_NAME_MESSAGE",
            "TOOL_INVALID_CHANGED_TOOL_TYPE_MESSAGE", "TOOL_INVALID_PARAMETER_INDEX_MESSAGE",
            "TOOL_INVALID_ENVIRONMENT_VARIABLE_MESSAGE", "TOOL_INVALID_DUPLICATE_ENVIRONMENT_VARIABLE_MESSAGE",
            "OBJECT_INVALID_FIELD_TOO_LONG_MESSAGE" };

    /** The default names used for the attributes when localized names not available. */
    public static final String[] DEFAULT_ATTRIBUTE_NAME_LIST = { "Main URL", "Current URL", "Small URL", "Status URL",
            "Target Format" };

    /** The resource keys used to look up the localized attribute names. */
    public static final String[] ATTRIBUTE_NAME_KEY_LIST = { "MAIN_URL_ATTRIBUTE_NAME",
            "CURRENT_URL_ATTRIBUTE_NAME", "SMALL_URL_ATTRIBUTE_NAME", "STATUS_URL_ATTRIBUTE_NAME",
            "TARGET_FORMAT_ATTRIBUTE_NAME" };

    /**
     * Create the exception with the given error code.
     * 
     * @param errorCode The exception's error code.
     */
    public MxInvalidToolException(int errorCode) {
        // errorCode indexes both DEFAULT_MESSAGE_LIST and MESSAGE_KEY_LIST, so the two arrays must
        // stay parallel with the codes 0 to 13; any other code throws
        // ArrayIndexOutOfBoundsException.
        super(DEFAULT_MESSAGE_LIST[errorCode], MESSAGE_KEY_LIST[errorCode]);
    }

    /**
     * Create the exception with the given error code and associated causal exception.
     * 
     * @param errorCode The exception's error code.
     * @param e The causal exception.
     */
    public MxInvalidToolException(int errorCode, Throwable e) {
        super(DEFAULT_MESSAGE_LIST[errorCode], MESSAGE_KEY_LIST[errorCode], null, e);
    }

    /**
     * Construct the exception with multiple parameters to pass to the localized text.
     * 
     * @param errorCode The exception's error code.
     * @param toolName The name of the tool present in the text.
     * @param fieldErrorCode The error code for the URL index.
     * @param maximum The maximum allowed size of the field.
     */
    public MxInvalidToolException(int errorCode, String toolName, int fieldErrorCode, int maximum) {
        // fieldErrorCode must be one of MAIN_URL to TARGET_FORMAT (0 to 4) and indexes
        // DEFAULT_ATTRIBUTE_NAME_LIST and ATTRIBUTE_NAME_KEY_LIST, which must stay parallel. The
        // message key is always TEXT_FIELD_TOO_LONG, whatever errorCode is passed.
        super(getDefaultMessage(errorCode, toolName, DEFAULT_ATTRIBUTE_NAME_LIST[fieldErrorCode], maximum),
                MxInvalidToolException.MESSAGE_KEY_LIST[MxInvalidToolException.TEXT_FIELD_TOO_LONG]);
        // The localized parameters are built after the default message, since super(...) must be
        // the first statement and cannot use instance helpers.
        ResourceBundle resourceBundle = getResourceBundle();
        String objectChoice = getString(resourceBundle, "TOOL_OBJECT_TYPE", DEFAULT_OBJECT_NAME);
        Integer[] value = new Integer[1];
        // Passes 1 as the format argument, so a choice pattern in the bundle text can select its
        // singular form.
        value[0] = new Integer(1);
        String objectType = MessageFormat.format(objectChoice, value);
        String fieldName = getString(resourceBundle, ATTRIBUTE_NAME_KEY_LIST[fieldErrorCode],
                DEFAULT_ATTRIBUTE_NAME_LIST[fieldErrorCode]);

        // The order matches the placeholders {0} to {3} of the too-long message; for example an
        // object type of "tool", tool "Ping", field "Main URL" and maximum 255 fill all four.
        setMessageParameterList(new String[] { objectType, toolName, fieldName, Integer.toString(maximum) });

    }

    /**
     * Get the default message from the list.
     * 
     * @param errorCode The error code.
     * @param toolName The tool name.
     * @param attrName The attribute name.
     * @param maxValue The maximum field size.
     * @return the message
     */
    public static String getDefaultMessage(int errorCode, String toolName, String attrName, int maxValue) {
        String message;
        // Only TEXT_FIELD_TOO_LONG has placeholders; every other code returns its default text
        // unchanged.
        switch (errorCode) {
        case TEXT_FIELD_TOO_LONG:
            // The default message always uses the plain object name "tool", since no resource
            // bundle is available in this static method.
            message = MessageFormat.format(DEFAULT_MESSAGE_LIST[errorCode], new String[] {
                    DEFAULT_OBJECT_NAME, toolName, attrName, Integer.toString(maxValue) });
            break;
        default:
            message = DEFAULT_MESSAGE_LIST[errorCode];
        }
        return message;
    }

    /**
     * Get the string from the resource bundle, using the given default string if there is no localized string based on
     * the given key.
     * 
     * @param bundle The bundle to get the string from.
     * @param stringKey The string key.
     * @param defaultString The default string to fall back on.
     * @return The string read from the resource bundle or the default string if nothing in bundle.
     */
    private String getString(ResourceBundle bundle, String stringKey, String defaultString) {
        /* get the string from the resource bundle */
        String returnString;
        try {
            // Only a missing key falls back to the default; a null bundle throws
            // NullPointerException here.
            returnString = bundle.getString(stringKey);
        } catch (MissingResourceException e) {
            // not found, use default
            returnString = defaultString;
        }
        return returnString;
    }
}
