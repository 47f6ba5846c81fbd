package com.hp.mx.cli;

import com.hp.mx.cli.parsers.MxCLIParser;
import com.hp.mx.utilities.MxManagerInitialization;
import com.hp.mx.utilities.debug.MxTracer;

import java.io.PrintWriter;

public abstract class MxCommand {
  private static final String TRACER_NAME = "MxCommand";
  private static final MxTracer DEBUG = new MxTracer(TRACER_NAME);

  /**
   * Called before any other work in dispatchCommand, with the command name from the first
   * argument.
   */
  protected static void initDispatcherDebug(String commandName) {
    MxManagerInitialization.initDebug(commandName);
  }

  /**
   *
   * Print the given parser's usage message to
   * the given <code>PrintWriter</code>.
   *
   */
  protected void printUsageMessage(
    final MxCLIParser parser , final PrintWriter errPrintWriter)
  {
    final String METHOD_NAME = "printUsageMessage()";
    DEBUG.enter( METHOD_NAME );

    // Validate the input

    assert( null != parser );
    // The asserts only run with assertions enabled; otherwise a null parser or usage array throws
    // NullPointerException, which the dispatcher catches.
    String[] usageMessage = parser.getUsage();

    assert( null != usageMessage );
    int messageLength = usageMessage.length;
    assert( 0 != messageLength );

    int i = 0;
    for ( i = 0; i < messageLength; i++ ) {
      errPrintWriter.println( usageMessage[i] );
    }

    DEBUG.exit( METHOD_NAME );
  }

  /**
   * Each subclassing dispatcher will have to implement the dispatch
   * operation in order to handle this interface.
   */
  public abstract int dispatchCommand(String argv[]);

}
