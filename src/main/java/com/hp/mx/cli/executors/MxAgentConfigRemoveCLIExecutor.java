/*
 * Unregisters this agent from each host named with -n. assignArgumentValue handles the extra -F
 * switch and passes every other option to the base class. execute calls MxAgentConfig.remove for
 * each host with the force flag. An MxException stops the loop and goes back to the caller. Any
 * other failure prints a notice, then ends the JVM with code 1 unless force is set, in which case
 * the loop moves on to the next host.
 */
package com.hp.mx.cli.executors;

import com.hp.mx.config.MxAgentConfig;
import com.hp.mx.exceptions.MxException;
import com.hp.mx.utilities.MxGetHostName;
import com.hp.mx.utilities.debug.MxTracer;

/**
 * 
 * This removes an agent registration to different hosts.
 * 
 * 
 */
public class MxAgentConfigRemoveCLIExecutor extends MxAgentConfigCLIExecutor {

  private static final String TRACER_NAME = "MxAgentConfigRemoveCLIExecutor";
  private static final MxTracer DEBUG = new MxTracer(TRACER_NAME);

  /**
   * Set only by -F.
   */
  protected boolean myForceRemove = false;

  public boolean getForce() {
    return myForceRemove;
  }

  public void setForce( boolean   force )
  {
    myForceRemove = force;
  }

  public void assignArgumentValue( int option , String value )
	throws MxException 
  {
		final String METHOD_NAME = "assignArgumentValue()";
		DEBUG.enter( METHOD_NAME );
  
		DEBUG.log( "option = " + option );
		DEBUG.log( "value  = " + ( option == 'p' ? "********" : value ) );
  
		switch( option ) {
  
			default:
  
				super.assignArgumentValue( option ,
					value );
				break;
  
			case 'F':
  
				// -F is a plain switch, so its value is ignored.
				setForce( true );
				break;
		}
  
		DEBUG.exit( METHOD_NAME );
	}

  public void execute() throws MxException {
    final String METHOD_NAME = "execute()";
    DEBUG.enter( METHOD_NAME );
    super.execute();

    MxAgentConfig config = new MxAgentConfig();
    // Unlike the add executor there is no localhost default: with no -n option the list is empty
    // and nothing is removed.
    String[] hostList = (String[]) myHostnames.toArray(new String[0]);
    int len = hostList.length;
    for (int i = 0; i < len; i++) {
      try {
        config.remove(hostList[i], myForceRemove);
        System.out.println("Successfully unregistered from " +
          MxGetHostName.getHostname(hostList[i]));
      } catch (MxException e) {
        throw e;
      } catch (Exception e) {
        System.out.println("Failed to unregister from : " +
          MxGetHostName.getHostname(hostList[i]));
        // With force on, the error detail is not printed and the remaining hosts are still tried.
        if (!myForceRemove) {
          System.out.println("ERROR:   " + e.getLocalizedMessage());
          // Sufficient reason to exit.
          System.exit(1);
        }
      }
    }

    DEBUG.exit( METHOD_NAME );
  }
}
