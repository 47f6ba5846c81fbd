package com.hp.mx.cli.executors;

import com.hp.mx.cli.exceptions.MxInvalidOptionException;
import com.hp.mx.cli.exceptions.MxNoNodesException;
import com.hp.mx.cli.utilities.MxCLIMsgBundle;
import com.hp.mx.cli.utilities.MxCLIMsgBundleKeys;
import com.hp.mx.cli.utilities.MxServiceFacade;
import com.hp.mx.exceptions.MxException;
import com.hp.mx.utilities.debug.MxTracer;

import java.util.Iterator;

/**
 * This concrete executor class is responsible for carrying out the business
 * logic for the "move" operation of the WBEM subscription CLI command.
 * <p>
 *
 */
public class MxWbemSubMoveCLIExecutor extends MxWbemSubCLIExecutor
    implements MxCLIMsgBundleKeys
{
    /**
     * The debug tracer.
     *
     */
    private static final String TRACER_NAME = "MxWbemSubMoveCLIExecutor";
    private static final MxTracer DEBUG = new MxTracer(TRACER_NAME);

    protected String myNewCmsName;
    
    private static final String  NAME_HEADING          = "NAME";


    /**
     * The CLI message bundle containing strings externalized in English.
     *
     */
    protected static final MxCLIMsgBundle myBundle = new MxCLIMsgBundle();

    
    /**
     * Moves subscriptions on each node from the source CMS to the destination CMS. Each node first
     * has the source CMS subscriptions deleted, then new ones created for the destination.
     */
    public void execute() throws MxException
    {
        final String METHOD_NAME = "execute()";
        DEBUG.enter(METHOD_NAME);

		boolean nodeOk = false;
		String tocmsHostName = null;
        String fromcmsHostName = null;
        if (myNodeList == null) {
			MxNoNodesException e = new MxNoNodesException();
			DEBUG.exception(e);
            DEBUG.exit(METHOD_NAME);
			throw e;
		}
		
		MxServiceFacade serviceFacade = new MxServiceFacade();
		myOutPrintWriter = serviceFacade.getOutPrintWriter();        
       
		// Must precede the reads of m_fromCms, m_localCms and m_destCms below.
		setupCim();

        // Without an explicit source CMS, move the subscriptions away from the local CMS.
        if(m_fromCms == null) {
            m_fromCms = m_localCms;
        } 
        
        // Subscriptions are named after the short host names of the CMSs.
        int firstdot = m_destCms.indexOf('.');
        // Both names are cut at the first dot; a name without a dot is used as is.
        tocmsHostName = firstdot < 0 ? m_destCms : m_destCms.substring(0,firstdot);
        
        firstdot = m_fromCms.indexOf('.');
        fromcmsHostName = firstdot < 0 ? m_fromCms : m_fromCms.substring(0,firstdot);
        
        
        myOutPrintWriter.println("");
        myOutPrintWriter.println("Moving subscriptions for: ");
		Iterator iter = myNodeList.iterator();
    
		int i = 0;
        myOutPrintWriter.println("");
		while (iter.hasNext()) {
		   myNodeName = (String)iter.next();
          
		   // Deletion and creation are skipped when the connection failed.
		   nodeOk = ConnecttoNode();
		   myOutPrintWriter.println(myNodeName);
		   // Deleting before creating leaves the node without subscriptions if creation then
		   // fails.
		   if (nodeOk) {
		       deleteSubscriptions(fromcmsHostName);
		       createSubscriptions(tocmsHostName);
		   }
		   i++;
		}
        
        
        DEBUG.exit(METHOD_NAME);
    }
    
    

    /**
     * Prepares for the execution of this executor by processing the given
     * option and its option argument.
     *
     *
     * @param option The option that was parsed.
     * @param value  The value of the option's argument.
     *
     * @exception MxException  A problem was encountered while preparing
     *                         for execution.
     */
    public void assignArgumentValue( int option, String value )
        throws MxException
    {
        final String METHOD_NAME = "assignArgumentValue(int,String)";
        DEBUG.enter(METHOD_NAME);

        // Accepts -n, -m (the CMS name, passed along with the option character) and -f. Anything
        // else throws MxInvalidOptionException.
        switch( option )
        {
            
            case 'n':
                setNodeName( value );
                break;
            case 'm':
                setCmsName(value, option);
                break;
            case 'f':
                setFileValue(value);
                break;
            default:
                MxInvalidOptionException e =
                    new MxInvalidOptionException( (char)option );
                DEBUG.exception(e);
                DEBUG.exit(METHOD_NAME);
                throw e;
        }
        
        DEBUG.exit(METHOD_NAME);
    }
}
