package com.hp.mx.cli.executors;

import com.hp.mx.cli.exceptions.MxInvalidArgumentException;
import com.hp.mx.cli.exceptions.MxInvalidOptionException;
import com.hp.mx.cli.scanners.MxGenericCLIScanner;
import com.hp.mx.exceptions.MxException;
import com.hp.mx.utilities.debug.MxTracer;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 *
 * This undertakes all the work for the command line registration tool.
 * 
 */
public abstract class MxAgentConfigCLIExecutor extends MxCLIExecutor {

  private static final String TRACER_NAME = "MxAgentConfigCLIExecutor";
  private static final MxTracer DEBUG = new MxTracer(TRACER_NAME);

  protected String myPassword;
  protected String myAdminUser;
  protected ArrayList myHostnames;
  protected MxGenericCLIScanner myRecordScanner;

  public MxAgentConfigCLIExecutor() {
    // Every -n option appends one entry; duplicates are kept.
    myHostnames = new ArrayList();
    myRecordScanner = new MxGenericCLIScanner();
  }

  /**
   *
   * execute() - nothing to do at this level; subclasses do the work.
   */
  public void execute() throws MxException {
    final String METHOD_NAME = "execute()";
    DEBUG.enter( METHOD_NAME );
    DEBUG.exit( METHOD_NAME );
  }

  /**
   *
   * assignArgumentValue() interprets each of the command line
   *   optiosn and sets the appropriate member function.
   * @exception MxInvalidArgumentException, MxInvalidOptionException
   */

  public void assignArgumentValue( int option , String value )
  throws MxException
  {
    final String METHOD_NAME = "assignArgumentValue(int,String)";
    DEBUG.enter( METHOD_NAME );

    // Never log the password value; option 'f' still logs the file name.
    DEBUG.log( "Value  = " + ( option == 'p' ? "********" : value ) );
    DEBUG.log( "Option = " + option );

    String myNodeName = null;
    InetAddress addr = null;

    switch( option ) {

      // Any option not listed below is rejected as invalid.
      default:
        final MxInvalidOptionException invalidOption =
          new MxInvalidOptionException( (char )option );

        DEBUG.exception( invalidOption );
        DEBUG.exit( METHOD_NAME );
        throw( invalidOption );

      case 'n':

        // Could be dotted quad or a hostname

        try {
          // Lookup only checks the name resolves; an unresolvable name leaves myNodeName null and
          // is rejected below.
          addr = InetAddress.getByName(value);
          myNodeName = addr.getCanonicalHostName();
        } catch (UnknownHostException e) {
        }

        if (myNodeName == null) {
          final MxInvalidArgumentException invalidHostName =
            new MxInvalidArgumentException( value );

          DEBUG.exception( invalidHostName );
          DEBUG.exit( METHOD_NAME );
          throw( invalidHostName );
	  }

        // If there is not any exception the above
        // addr.getCanonicalHostName() will return a value
        // containing the translated IP address, so we will
        // just use the value of the parameter the user
        // supplied, since we don't want that translated
        // into something that the user might not expect.
        myHostnames.add(value);
      break;

      case 'p':
        myPassword = value;
      break;

      case 'f':
        // extract the password from the file.
        setFileReader(value);

        // Now extract the password from the file.
        Collection password = myFileReader.readObjects(myRecordScanner);
        Iterator iter = password.iterator();
        while (iter.hasNext()) {
          // A later -p or -f overrides an earlier one, since each just assigns myPassword.
          myPassword = (String) iter.next();
        }
      break;

      case 'u':
        myAdminUser = value;
      break;
    }

    DEBUG.exit( METHOD_NAME );
  }
}
