package com.hp.mx.cli.parsers;

import com.hp.mx.cli.exceptions.MxMissingOptionException;
import com.hp.mx.cli.exceptions.MxUnexpectedArgumentException;
import com.hp.mx.cli.executors.MxWbemSubAddCLIExecutor;
import com.hp.mx.cli.executors.MxWbemSubDeleteCLIExecutor;
import com.hp.mx.cli.executors.MxWbemSubListCLIExecutor;
import com.hp.mx.cli.executors.MxWbemSubMoveCLIExecutor;
import com.hp.mx.cli.utilities.MxCLIOptions;
import com.hp.mx.exceptions.MxException;
import com.hp.mx.utilities.debug.MxTracer;

/**
 * Parses the mxwbemsub command line: the operation option (-a, -r, -l or -m) picks the executor,
 * and the node (-n) and file (-f) options, along with any bare values, are then handed to that
 * executor as argument values.
 */
public class MxWbemSubCLIParser extends MxCLIParser
{
    /**
    * The name of the command that this parser is designed for.
    * 
    * @see #getCommand()
    */
   public static final String COMMAND_NAME = "mxwbemsub";

   /**
    * The name of the class as defined within the debug module
    */
   private static final String TRACER_NAME = "MxWbemSubCLIParser";

   /**
    * The debug module handler
    */
   private static final MxTracer DEBUG = new MxTracer(TRACER_NAME);
   
   /**
    * Holds the usage information for this command.
    * Each entry is a separate line of output.
    * 
    * @see #getUsage()
    */
   private static final String[] USAGE = {
       "Usage: mxwbemsub -a [destination] ( (-n <nodenames>) | (-f <filespec>) )",
       "       mxwbemsub -r [destination] ( (-n <nodenames>) | (-f <filespec>) )",
       "       mxwbemsub -l [destination] ( (-n <nodenames>) | (-f <filespec>) )",
       "       mxwbemsub -m [currentdestination] <newdestination> ( (-n <nodenames>) | (-f <filespec>) )"};
   
   /**
    * Only valid options for mxwbemsub
    */
   private static final String GETOPT_OPTSTRING = "-:m:n:m:f:a::n:r::n:l::n:a::f:r::f:l::f:";
   
   /**
    * Valid types of operations.
    * 
    * @see #getOperationOptions()
    */
   private static final String OPERATION_OPTIONS =
         MxCLIOptions.OPTION_ADD + " | " + 
         MxCLIOptions.OPTION_MODIFY + " | " +
         MxCLIOptions.OPTION_REMOVE + " | " + 
         MxCLIOptions.OPTION_LIST;

    /**
     * Constructs an instance of this parser.
     * 
     * @param argumentList - arguments for the command
     */
    public MxWbemSubCLIParser(String[] argumentList)
    {
        super(argumentList);
    }

    
   /**
    * Retrieves the name of the command that this parser is 
    * designed to parse.
    *
    * @return the command name
    * @see #COMMAND_NAME
    */
   static String getCommand()
   {
      return COMMAND_NAME;
   }

   
   /**
    * Gets the string used to parse the expected options for this command.
    * The first character is "-", which indicates that GNUGetOpt
    * should return non-options as the equivalent of an option argument
    * to the option whose numeric value is one.
    * 
    * @return the string used to parse the expected options for this command
    * @see MxCLIParser#getOptionString()
    */
   protected String getOptionString()
   {
      // The leading "-" makes each non-option come back in place as if it were an argument to
      // option value one, so a destination written after -a, -r, -l or -m reaches parseNonOption
      // while that option is still the last one seen.
      return GETOPT_OPTSTRING;
   }

   
   /**
    * Returns the formal, displayable syntax of the command.
    * This includes information on command arguments, including both those
    * that are supported as well as their valid values.
    *
    * @return array of strings, one for each line of output to be displayed
    */
   public String[] getUsage()
   {
      return USAGE;
   }

   
   /**
    * Returns a "|"-delimited string of the valid operation option types
    * for this command.
    * 
    * @return operation option types
    * @see MxCLIParser#getOperationOptions()
    */
   public String getOperationOptions()
   {
      return OPERATION_OPTIONS;
   }

   
   /**
    * Interprets the current option.
    * 
    * @throws MxException Thrown by any of the methods invoked
    * @see MxCLIParser#parseOption()
    */
   protected void parseOption() throws MxException
   {
      final String METHOD_NAME = "parseOption()";
      DEBUG.enter(METHOD_NAME);

      // Operation options and -n and -f share their characters with many other constants in
      // MxCLIOptions, so each label here has to stay distinct among these six; a duplicate char
      // case label will not compile.
      switch(myLastOption)
      {
         case MxCLIOptions.OPTION_ADD:
         case MxCLIOptions.OPTION_MODIFY:
         case MxCLIOptions.OPTION_LIST:
         case MxCLIOptions.OPTION_REMOVE:
            // The operation option is handled first so that its executor can exist before
            // parseOptionArgument passes along the option's own value.
            parseOperationOption();

            parseOptionArgument();
            break;
         case MxCLIOptions.OPTION_NODE:
         case MxCLIOptions.OPTION_FILE:
            parseOptionArgument();
            break;
         default:
            // Only the characters in the option string reach this method, so any other value means
            // the option string and this switch have drifted apart.
            assert(false);
            break;
      }
      DEBUG.exit(METHOD_NAME);
   }
   
   
   /**
    * Processes a command that was entered without any arguments.
    * 
    * @throws MxException A MxMissingOptionException
    * @see MxCLIParser#processDefaultCommand()
    */
   protected void processDefaultCommand() throws MxException
   {
      final String METHOD_NAME = "processDefaultCommand()";
      DEBUG.enter(METHOD_NAME);
      
      // With no arguments there is no operation, so the error lists every valid operation instead
      // of naming a single missing option.
      MxException errorException = new MxMissingOptionException(getOperationOptions());
      
      DEBUG.exception(errorException);
      DEBUG.exit(METHOD_NAME);
      throw errorException;
   }
   
   
    /**
     * Creates the CLIExecutor for the current command entered
     * 
     * @throws MxException Thrown by any of the methods invoked
     * @see MxCLIParser#createOperationExecutor()
     */
    protected void createOperationExecutor() throws MxException
    {
        final String METHOD_NAME = "createOperationExecutor()";
        DEBUG.enter(METHOD_NAME);

        // This switch has to cover the same operation options as parseOption; if an operation is
        // added there without a case here, no executor is created for it.
        switch(myLastOption)
        {
            case MxCLIOptions.OPTION_ADD:
                    createAddExecutor();
                    break;
            case MxCLIOptions.OPTION_MODIFY:
                    createMoveExecutor();
                    break;
            case MxCLIOptions.OPTION_LIST:
                    createListExecutor();
                    break;
            case MxCLIOptions.OPTION_REMOVE:
                    createDeleteExecutor();
            break;
            default:
                    assert(false);
                    break;
        }
        DEBUG.exit(METHOD_NAME);
    }
   
   
    /**
    * Assigns each argument value to the executor as it is received.
    * 
    * @throws MxException Thrown by any of the methods invoked
    * @see MxCLIParser#parseNonOption()
    */
   protected void parseNonOption() throws MxException
   {
      final String METHOD_NAME = "parseNonOption()";
      DEBUG.enter(METHOD_NAME);
      
      // The value returned for a non-option is credited to whichever option came last, so "-m cur
      // new" sends both cur and new to the -m entry of the move executor, in the order they
      // appear.
      String valueRead = myGetOpt.getOptarg();
      if(myLastOption == MxCLIOptions.OPTION_NODE)
      {
         myCLIExecutor.assignArgumentValue(MxCLIOptions.OPTION_NODE, valueRead);
      }
      else if(myLastOption == MxCLIOptions.OPTION_FILE)
      {
         myCLIExecutor.assignArgumentValue(MxCLIOptions.OPTION_FILE, valueRead);
      }
      else if(myLastOption == MxCLIOptions.OPTION_MODIFY)
      {
         myCLIExecutor.assignArgumentValue(MxCLIOptions.OPTION_MODIFY, valueRead);
      }
      else if(myLastOption == MxCLIOptions.OPTION_REMOVE)
      {
         myCLIExecutor.assignArgumentValue(MxCLIOptions.OPTION_REMOVE, valueRead);
      }
      else if(myLastOption == MxCLIOptions.OPTION_ADD)
      {
         myCLIExecutor.assignArgumentValue(MxCLIOptions.OPTION_ADD, valueRead);
      }
      else if(myLastOption == MxCLIOptions.OPTION_LIST)
      {
         myCLIExecutor.assignArgumentValue(MxCLIOptions.OPTION_LIST, valueRead);
      }
      else
      {
         // A bare value is reached here only when the last option is none of the six recognised
         // ones, as with a value that comes before any option at all.
         DEBUG.log("Invalid non-option found: \"" + valueRead + "\"");
         MxException e = new MxUnexpectedArgumentException(valueRead);   
         
         DEBUG.exception(e);
         DEBUG.exit(METHOD_NAME);
         
         throw e;
      }
   }
   
   
    /**
    * Creates a MxWbemSubListCLIExecutor.
    * @throws MxException if the executor cannot be created
    */
   private void createListExecutor() throws MxException
   {
      final String METHOD_NAME = "createListExecutor()";
      DEBUG.enter(METHOD_NAME);

      myCLIExecutor = new MxWbemSubListCLIExecutor();

      DEBUG.exit(METHOD_NAME);
   }
   
   
   /**
    * Creates a MxWbemSubAddCLIExecutor
    * @throws MxException if the executor cannot be created
    */
   private void createAddExecutor() throws MxException
   {
      final String METHOD_NAME = "createAddExecutor()";
      DEBUG.enter(METHOD_NAME);

      myCLIExecutor = new MxWbemSubAddCLIExecutor();

      DEBUG.exit(METHOD_NAME);
   }

   
   /**
    * Creates a MxWbemSubDeleteCLIExecutor
    * @throws MxException if the executor cannot be created
    */
   private void createDeleteExecutor() throws MxException
   {
      final String METHOD_NAME = "createDeleteExecutor()";
      DEBUG.enter(METHOD_NAME);

      myCLIExecutor = new MxWbemSubDeleteCLIExecutor();
         
      DEBUG.exit(METHOD_NAME);
   }
   
   
   /**
    * Creates a MxWbemSubMoveCLIExecutor object.
    * @throws MxException if the executor cannot be created
    */
   private void createMoveExecutor() throws MxException
   {
      final String METHOD_NAME = "createMoveExecutor()";
      DEBUG.enter(METHOD_NAME);

      myCLIExecutor = new MxWbemSubMoveCLIExecutor();

      DEBUG.exit(METHOD_NAME);
   }
}
