/*
 * Runs a command-line tool. main takes the single dispatcher instance built in the static
 * initializer, runs dispatchCommand on the arguments and exits the JVM with the code it returns.
 * dispatchCommand sets up debugging from the first argument, gets a parser from the factory,
 * parses the arguments into an executor and runs it. An MxException prints its message, adds the
 * usage text when its exit code is 1, and supplies the exit code. Any other Throwable is wrapped
 * in MxUnexpectedException. The service facade is shut down in finally whenever it was created.
 */
package com.hp.mx.cli;

import com.hp.mx.cli.exceptions.MxInvalidCommandDispatchException;
import com.hp.mx.cli.executors.MxCLIExecutor;
import com.hp.mx.cli.parsers.MxCLIParser;
import com.hp.mx.cli.parsers.MxCLIParserFactory;
import com.hp.mx.cli.utilities.MxServiceFacade;
import com.hp.mx.exceptions.MxException;
import com.hp.mx.exceptions.MxUnexpectedException;
import com.hp.mx.utilities.debug.MxTracer;

import java.io.PrintWriter;

public final class MxAuxillaryDispatcher extends MxCommand
{
	private static final String TRACER_NAME = "MxAuxillaryDispatcher";
	private static final MxTracer DEBUG = new MxTracer(TRACER_NAME);

	private static final MxCommand ourDispatcher;

	private MxAuxillaryDispatcher()
	{
	}

	public int dispatchCommand(String[] args)
	{
		final String METHOD_NAME = "dispatchCommand()";
		int returnCode = 0;
		MxServiceFacade serviceFacade = null;
		MxCLIParser cliParser = null;

		if ( args.length > 0 ) {
			initDispatcherDebug(args[0]);
		}

		DEBUG.enter( METHOD_NAME );

		for ( int i = 0; i < args.length; i++ ) {
			DEBUG.log( "    args[" + i + "]-> (value not traced)" );
		}

		try {

			if( args.length < 1 ) {
				final MxInvalidCommandDispatchException e =
						new MxInvalidCommandDispatchException();
				DEBUG.exception( e );
				DEBUG.exit( METHOD_NAME );
				throw( e );
			}

			serviceFacade = new MxServiceFacade();
			cliParser = MxCLIParserFactory.getParser( args );
			final MxCLIExecutor cliExecutor = cliParser.parse();
			cliExecutor.execute();

		} catch( MxException e ) {

			final String errorMessage = e.getLocalizedMessage();
			DEBUG.exception( e );

			PrintWriter errPrintWriter = null;
			try {
				// When there are no arguments, serviceFacade is still null, so this throws
				// NullPointerException and the message goes to System.err instead.
				errPrintWriter = serviceFacade.getErrPrintWriter();
			} catch( NullPointerException ex ) {
				errPrintWriter = new PrintWriter( System.err );
			}

			errPrintWriter.println( errorMessage );
			try {
				// Exit code 1 signals a usage error
				if( 1 == e.getExitCode() ) {
					// cliParser is null when the parser factory failed or there were no arguments;
					// the NullPointerException from the usage lookup is swallowed, so only the
					// message prints.
					printUsageMessage( cliParser, errPrintWriter );
				}
			} catch( NullPointerException ex ) {
			}

			returnCode = e.getExitCode();
			// The System.err fallback writer is created without autoflush, so without this flush
			// the message could be lost before System.exit.
			errPrintWriter.flush();

		} catch( Throwable e ) {

			DEBUG.log( "Caught an unexpected exception." );
			DEBUG.log(
					e.getClass().getName() +
					": " +
					e.getLocalizedMessage());

			final MxUnexpectedException unexpectedException =
					new MxUnexpectedException( e );

			System.err.println(
					unexpectedException.getLocalizedMessage() );

			returnCode = unexpectedException.getExitCode();

		} finally {

			// The facade is null only when the argument check failed or its constructor threw.
			if( serviceFacade != null ) {
				serviceFacade.shutdown();
			}

		}

		DEBUG.exit( METHOD_NAME );
		return returnCode;
	}

	public static MxCommand getInstance()
	{
		return(ourDispatcher);
	}

	public static void main(String args[])
	{
		final MxCommand dispatcher = MxAuxillaryDispatcher.getInstance();
		final int exitCode = dispatcher.dispatchCommand(args);
		System.exit(exitCode);
	}

	static {
		// The constructor is private, so this is the only instance getInstance hands out.
		ourDispatcher = new MxAuxillaryDispatcher();
	}
}
