package com.hp.mx.cli.executors;

import com.hp.mx.cli.exceptions.MxMissingOptionException;
import com.hp.mx.config.MxAgentConfig;
import com.hp.mx.exceptions.MxException;
import com.hp.mx.utilities.MxGetHostName;
import com.hp.mx.utilities.debug.MxTracer;

/**
 * 
 * This represents the agent registration tool.
 * 
 * 
 */
public class MxAgentConfigAddCLIExecutor extends MxAgentConfigCLIExecutor {

  private static final String TRACER_NAME = "MxAgentConfigAddCLIExecutor";
  private static final MxTracer DEBUG = new MxTracer(TRACER_NAME);

  /**
   *
   * validate() - makes sure we have the correct arguments.
   */
  public void validate() throws MxException {
    final String METHOD_NAME = "validate(validate)";
    DEBUG.enter( METHOD_NAME );
    super.validate();
    DEBUG.exit( METHOD_NAME );
  }

  /**
   *
   * execute() - register as an agent with each requested host.
   * @exception MxMissingOptionException if the password or user is missing
   *
   * 
   */
  public void execute() throws MxException {
    final String METHOD_NAME = "execute()";
    DEBUG.enter( METHOD_NAME );
    // Runs the base execute first; it only traces at this level.
    super.execute();

    MxAgentConfig config = new MxAgentConfig();

    // Defaults to the local host when myHostnames is null or empty; it is set in the base
    // constructor and never null there.
    String[] hostList = { "localhost" };
    if (myHostnames != null && !myHostnames.isEmpty()) {
      hostList = (String[]) myHostnames.toArray(new String[0]);
    }

    // Password and user are checked only here, after parsing, so options may come in any order.
    if ( null == myPassword ) {
      final MxMissingOptionException e =
        new MxMissingOptionException( 'p' );

      DEBUG.exception( e );
      DEBUG.exit( METHOD_NAME );
      throw( e );
    }

    if ( null == myAdminUser ) {
      final MxMissingOptionException e =
        new MxMissingOptionException( 'u' );

      DEBUG.exception( e );
      DEBUG.exit( METHOD_NAME );
      throw( e );
    }

    int len = hostList.length;
    for (int i = 0; i < len; i++) {
      try {
        config.add(hostList[i], myAdminUser, myPassword);
        System.out.println("Successfully registered as an agent to " +
          MxGetHostName.getHostname(hostList[i]));
      } catch (MxException e) {
        throw e;
      } catch (Exception e) {
        System.out.println("Failed to register as an agent to " +
          MxGetHostName.getHostname(hostList[i]));
        System.out.println("ERROR:   " + e.getLocalizedMessage());
        // Sufficient reason to exit.
        System.exit(1);
      }
    }

    DEBUG.exit( METHOD_NAME );
  }
}
