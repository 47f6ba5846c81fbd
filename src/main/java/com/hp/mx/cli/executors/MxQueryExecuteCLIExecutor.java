package com.hp.mx.cli.executors;

import com.hp.mx.cli.exceptions.MxInvalidOptionException;
import com.hp.mx.exceptions.MxException;
import com.hp.mx.utilities.debug.MxTracer;

import java.util.List;

/**
 * This class executes the query execute CLI command.
 *
 */
public class MxQueryExecuteCLIExecutor extends MxQueryCLIExecutor {

    private static final String TRACER_NAME = "MxQueryExecuteCLIExecutor";
    private static final MxTracer DEBUG = new MxTracer(TRACER_NAME);

    /**
     * Implement the CLI function.
     *
     * @exception MxException if the operation fails.
     */
    public void execute() throws MxException {
        final String METHOD_NAME = "execute()";
        DEBUG.enter(METHOD_NAME);

        // init common variables
        super.execute();

        // it worked, so call the helper method to output the result.
        try {
            // Runs only after super.execute() has returned, so myClient and myQueryName are
            // assumed to be set up by then.
            List resultList = myClient.executeQuery(myQueryName);

            // format and output the result
            formatAndOutput(resultList);
        } catch (MxException ex) {
            // The exit trace is logged before the rethrow so that enter and exit traces stay
            // paired when the query fails.
            DEBUG.exception(ex);
            DEBUG.exit(METHOD_NAME);
            throw ex;
        }
        DEBUG.exit(METHOD_NAME);
    }


    /**
     * Helper method for outputting the result to the output stream
     */
    private void formatAndOutput(List resultList) {
        final String METHOD_NAME = "formatAndOutput(List)";
        DEBUG.enter(METHOD_NAME);

        // make sure that something was passed in
        assert resultList != null;

        // log the size of the list
        DEBUG.log("Result set size: " + resultList.size());

        // iterate through the list
        for (int i = 0; i < resultList.size(); i++) {
            // need to extract the contents of the result set
            List columnDataList = (List) resultList.get(i);
            // Each row must be a List whose entries are Strings; any other element type throws
            // ClassCastException here.
            int columnDataListSize = columnDataList.size();
            DEBUG.log("Column count: " + columnDataListSize);

            // output the data to stdout
            for (int j = 0; j < columnDataListSize; j++) {
                // A null entry prints as the text "null".
                String columnData = (String) columnDataList.get(j);
                // Every value is printed with a leading space, so a row with columns a and b
                // prints " a b".
                System.out.print(" " + columnData);
            }
            // A row with no columns still prints an empty line, so output has exactly one line per
            // result row.
            System.out.println();
        }
        DEBUG.exit(METHOD_NAME);
    }


    /**
     * Handles processing for detected command line arguments.
     *
     * @param   option               command line argument to be processed.
     * @param   value               value of the command line argument.
     * @exception MxInvalidOptionException if an invalid option is encountered.
     */
    public void assignArgumentValue(int option, String value)
            throws MxException {
        final String METHOD_NAME = "assignArgumentValue(int,String)";
        DEBUG.enter(METHOD_NAME);
        // Option codes are character values: 101 is 'e'. Any other option is rejected.
        switch (option) {
            case 101:
                setQueryName(value);
                break;

            default:
                //got an argument that we didn't know about, so plan B
                MxInvalidOptionException ex =
                        new MxInvalidOptionException((char) option);
                // The unknown option code is cast back to a char so the exception can name the
                // flag the user typed.
                DEBUG.exception(ex);
                DEBUG.exit(METHOD_NAME);
                throw ex;
        }
        DEBUG.exit(METHOD_NAME);
    }
}
