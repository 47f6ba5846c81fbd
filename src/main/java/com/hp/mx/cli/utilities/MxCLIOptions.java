package com.hp.mx.cli.utilities;

/**
 * This interface defines constants representing CLI options.
 * Note that the option_ prefix indicates a character option
 * is expected (i.e. '-m' or '-?'). 
 */
public interface MxCLIOptions
{
   /**
    * Action Description
    */
   char OPTION_ACTION = 'a';
   
   /**
    * Add option.
    */
   char OPTION_ADD = 'a';
   
   /**
    * Argument value option.
    */
   char OPTION_ARGVALUE = 'A';

   /**
    * Encoding mode
    */
   char OPTION_ENCODING = 'b';

   /**
    * Add edit file option.
    */
   char OPTION_ADD_EDITFILE = 'C';

   /**
    * Duplicate option.
    */
   char OPTION_DUPLICATE = 'C';

   /**
    * Category option.
    */
   char OPTION_CATEGORY = 'c';

   /**
    * Check option.
    */
   char OPTION_CHECK = 'c';

   /**
    * Create option.
    */
   char OPTION_CREATE = 'c';

   /**
    * Where credential is stored
    */
   char OPTION_CREDENTIAL = 'c';

   /**
    * Cluster name option.
    */
   char OPTION_CLUSTER_NAME = 'c';

   /**
    * Create mode option.
    */
   char OPTION_CREATE_MODE = 'c';

   /**
    * Cancel option.
    */
   char OPTION_CANCEL = 'c';

   /**
    * Assigned to credential username and password
    */
   char OPTION_USERNAME_PASSWORD = 'c';

   /**
    * Description option.
    */
   char OPTION_DESCRIPTION = 'd';

   /**
    * Mibs option.
    */
   char OPTION_DELETE_MIB = 'd';

   /**
    * Represents the date option character.
    */
   char OPTION_DATE = 'd';

   /**
    * Enablement option.
    */
   char OPTION_ENABLEMENT = 'e';

   /**
    * Event option.
    */
   char OPTION_EVENT = 'e';

   /**
    * Execute option.
    */
   char OPTION_EXECUTE = 'e';

   /**
    * Instruct the command to use the contents of a
    * disk file as the option argument.
    */
   char OPTION_FILE = 'f';

   /**
    * Process mibs list option.
    */
   char OPTION_PROCESS_MIBLIST = 'f';

   /**
    * To fix an "error" state
    */
   char OPTION_FIX = 'f';

   /**
    * Force option.
    */
   char OPTION_FORCE = 'F';

   /**
    * Create edit file option.
    */
   char OPTION_CREATE_EDITFILE = 'g';

   /**
    * Specify the option character used to instruct a command
    * to display or not display the help GUI
    */
   char OPTION_GUI = 'g';

   /**
    * Assigned to the character representing the option argument
    * for the GroupName option.
    */
   char OPTION_GROUPNAME = 'g';

   /**
    * Assigned to character representing Headers.
    */
   char OPTION_HEADER = 'h';

   /**
    * Instruct a command to identify the given IP Address,
    * Node Name, or Host Name.
    */
   char OPTION_IDENTIFY = 'i';

   /**
    * Itemlist option.
    */
   char OPTION_ITEMLIST = 'i';

   /**
    * Task option.
    */
   char OPTION_TASK = 'i';

   /**
    * Time filter name option.
    */
   char OPTION_TIMEFILTERNAME = 'i';

   /**
    * Specify the initialize option.
    */
   char OPTION_INITIALIZE = 'I';

   /**
    * Assigned to the character representing the option for infile.
    */
   char OPTION_INFILE = 'I';

   /**
    * Ignore Toolboxes
    */
   char OPTION_IGNORE_TOOLBOXES = 'i';

   /**
    * Ignore Repository
    */
   char OPTION_IGNORE_REPOSITORY = 'z';

   /**
    * Represents the job file option character.
    */
   char OPTION_JOB = 'j';

   /**
    * Assigned to the character for the property kill.
    */
   char OPTION_KILL = 'k';

   /**
    * Specify the list option.
    */
   char OPTION_LIST = 'l';

   /**
    * Specify the log/no-log option.
    */
   char OPTION_LOG = 'l';

   /**
    * Level option.
    */
   char OPTION_LEVEL = 'L';

   /**
    * Toolbox option.
    */
   char OPTION_TOOLBOX = 'R';

   /**
    * Message option.
    */
   char OPTION_MESSAGE = 'm';

   /**
    * Modify option.
    */
   char OPTION_MODIFY = 'm';

    /**
     * Represents the new name
     */
   char OPTION_NEW_NAME = 'N';

   /**
    * Member option.
    */
   char OPTION_MEMBER = 'n';

   /**
    * Add notice handler option.
    */
   char OPTION_ADD_NOTICEHANDLER = 'n';

   /**
    * Assigned to Type Name
    */
   char OPTION_TYPENAME = 'n';

   /**
    * Assigned to New certificate
    */
   char OPTION_NEW_CERTIFICATE = 'n';

   /**
    * Node option.
    */
   char OPTION_NODE = 'n';

   /**
    * Assigned to product Name
    */
   char OPTION_PRODUCT_NAME = 'n';

   /**
    * File to read results
    */
   char OPTION_OUTFILE = 'O';

   /**
    * Output Dir characters.
    */
   char OPTION_OUTDIR = 'o';

   /**
    * A type option value
    */
   char OPTION_TYPE = 'o';

   /**
    * Owner option.
    */
   char OPTION_OWNER = 'o';

   /**
    * Password option.
    */
   char OPTION_PASSWORD = 'p';

   /**
    * Port option.
    */
   char OPTION_PORT = 'p';

   /**
    * Privilege option.
    */
   char OPTION_PRIVILEGE = 'p';

   /**
    * This could be either:
    * Specifies the port  or 
    * the protocol being used.
    */
   char OPTION_PROTOCOL = 'p';

   /**
    * Specifies evaluating the command without performing any actions
    */
   char OPTION_PREVIEW = 'p';

   /**
    * Time filter protocol option.
    */
   char OPTION_STM_PROTOCOL = 'p';

   /**
    * Specify the query option.
    */
   char OPTION_QUERY = 'q';

   /**
    * Specifies quiet mode, in which only the basic data is output
    */
   char OPTION_QUIET = 'q';

   /**
    * A name option
    */
   char OPTION_QUERYNAME = 'q';

   /**
    * Remove option.
    */
   char OPTION_REMOVE = 'r';

   /**
    * Specify the option which will print the command result xml output to the console
    */
   char OPTION_RESULT = 'r';

   /**
    * Run option
    */
   char OPTION_RUN = 'r';

   /**
    * Scan
    */
   char OPTION_SCAN = 's';

   /**
    * Session Id option.
    */
   char OPTION_SESSIONID = 's';

    /**
     * Set up Security Context
     */
   char OPTION_SETUP = 's';

   /**
    * Start option.
    */
   char OPTION_START = 's';

   /**
    * Stop option.
    */
   char OPTION_STOP = 'x';

   /**
    * Transaction ID option.
    */
   char OPTION_TRANSACTIONID = 't';

   /**
    * Trap list option.
    */
   char OPTION_TRAP_LIST = 't';

   /**
    * Assigned to ToolName
    */
   char OPTION_TOOLNAME = 't';

   /**
    * User option.
    */
   char OPTION_USER = 'u';

    /**
     * Upgrade keystore option.
     */
   char OPTION_UPGRADE_KEYSTORE = 'u';

    /**
     * Reset Security Context
     */
   char OPTION_UNSETUP = 'u';

   /**
    * Provides the character option to increase verbosity
    */
   char OPTION_VERBOSITY = 'v';

   /**
    * Schedule option.
    */
   char OPTION_SCHEDULE = 'w';

   /**
    * Specify the argument for a view option.
    */
   char OPTION_VIEWOPTION = 'v';

    /**
     * Extended options.
     */
   char OPTION_EXTENDED_ARGS = 'x';

    /**
     * Criteria definitions 
     * 
     * these reference argument fields.
     */
    String LIST_ARGUMENT_CRITERIA = "crit";
    /**
     * These three keys, along with "crit" above, name argument fields of list criteria, not option
     * characters.
     */
    String LIST_ARGUMENT_CRITERIA_MODE = "mode";
    String LIST_ARGUMENT_CRITERIA_VALUE = "val";

    /**
     * Types of list to be performed.
     */
    String LIST_ARGUMENT_NAMES = "n";
    /**
     * Single-letter list kinds are strings and are separate from the char options, so "n" here and
     * 'n' for OPTION_NODE can't collide.
     */
    String LIST_ARGUMENT_TABULAR = "t";
    String LIST_ARGUMENT_DETAILED = "d";
    String LIST_ARGUMENT_FILE = "f";
    String LIST_ARGUMENT_MEMBERS = "m";
    String LIST_ARGUMENT_QUERY = "query";

    /**
     * Category list argument.
     */
    String LIST_ARGUMENT_CATEGORY = "cat";

    /**
     * Force argument.
     */
    String ADD_ARGUMENT_FORCE = "force";

   /**
    * Used to designate that non-options for the command be 
    * returned in order as if each was an argument to an option where the 
    * option came in the position within the command line of the argument.
    * GNUGetOpt is configured to return one for each non-option. 
    */
   String GETOPT_OPTION_RETURN_IN_ORDER = "-";

   /**
    * Value returned from GETOPT.getopt whenever a non-option is found.
    */
   int GETOPT_NON_OPTION = 1;

   /**
    * Value returned from GETOPT.getopt whenever an invalid option is found.
    */
   int GETOPT_INVALID_OPTION = '?';

   /**
    * Value returned from GETOPT.getopt whenever an option that requires an
    * argument is found but one was not provided.
    */
   char GETOPT_MISSING_ARG_VALUE = ':';

   /**
    * Value that GNUGetOpt will use for returning non-options (:)
    */
   char GETOPT_RETURN_CHAR_FOR_NON_OPTION = ':';

   /**
    * Designates that an option expects an argument directly after it.
    * For example, the "m:" would indicate that the "-m" option was
    * expecting to have an argument as well.
    */
   String GETOPT_ARGUMENT_DESIGNATOR = ":";

   /**
    * Optional argument designator.
    */
   String GETOPT_OPTIONAL_ARGUMENT_DESIGNATOR = "::";

   /**
    * Value returned from GNUGetOpt when parsing is complete.
    */
   int GETOPT_END_PARSING = -1;

   /**
    * String representing the posix gnu property
    */
   String GETOPT_POSIX_PROPERTY = "gnu.posixly_correct";

   /**
    * String used to interrupt continued getopt parsing.
    */
   String GETOPT_PARSING_INTERRUPT = "--";
}
