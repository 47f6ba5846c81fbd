package com.hp.mx.cli.executors;

import com.hp.mx.cli.exceptions.MxInvalidOptionException;
import com.hp.mx.cli.exceptions.MxNoNodesException;
import com.hp.mx.cli.utilities.MxCLIMsgBundle;
import com.hp.mx.cli.utilities.MxCLIMsgBundleKeys;
import com.hp.mx.cli.utilities.MxServiceFacade;
import com.hp.mx.exceptions.MxException;
import com.hp.mx.utilities.debug.MxTracer;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.cim.CIMProperty;
import org.snia.wbem.cim.CIMValue;

/**
 * This concrete executor class is responsible for carrying out the business
 * logic for the "list" operation of the WBEM subscription CLI command.
 * <p>
 *
 */
public class MxWbemSubListCLIExecutor extends MxWbemSubCLIExecutor
    implements MxCLIMsgBundleKeys
{
    /**
     * The debug tracer.
     *
     */
    private static final String TRACER_NAME = "MxWbemSubListCLIExecutor";
    private static final MxTracer DEBUG = new MxTracer(TRACER_NAME);

    private static final String  NAME_HEADING          = "NAME";


    /**
     * The CLI message bundle containing strings externalized in English.
     *
     */
    protected static final MxCLIMsgBundle myBundle = new MxCLIMsgBundle();

    
    /**
     * Lists, for every node in myNodeList, the CIM indication subscriptions whose handler belongs
     * to the destination CMS. A node that fails ConnecttoNode is printed by name with no
     * subscriptions under it. Throws MxNoNodesException when no node list was assigned.
     */
    public void execute() throws MxException
    {
        final String METHOD_NAME = "execute()";
        DEBUG.enter(METHOD_NAME);

		boolean nodeOk = false;
		String cmsHostName = null;
        if (myNodeList == null) {
			MxNoNodesException e = new MxNoNodesException();
			DEBUG.exception(e);
            DEBUG.exit(METHOD_NAME);
			throw e;
		}
		
		MxServiceFacade serviceFacade = new MxServiceFacade();
		myOutPrintWriter = serviceFacade.getOutPrintWriter();        
       
		// setupCim must run before m_destCms is read below, because the host name is derived from
		// it.
		setupCim();

        
        // Get hostname for current CMS. This will be used to determine if the
        // subscriptions listed from the node are for the current CMS or for another.
        
        int firstdot = m_destCms.indexOf('.');
        // Keeps only the short host name, e.g. "cms1.example.com" becomes "cms1"; a name without
        // a dot is used as is.
        cmsHostName = firstdot < 0 ? m_destCms : m_destCms.substring(0,firstdot);
        myOutPrintWriter.println("");
        myOutPrintWriter.println("Subscriptions for:");
		Iterator iter = myNodeList.iterator();
		int i = 0;
		while (iter.hasNext()) {
            myNodeName = (String)iter.next();
            myOutPrintWriter.println("");
		   myOutPrintWriter.println(myNodeName);
		   // The node name is printed before the connection attempt, so a node that cannot be
		   // reached still appears in the listing.
		   nodeOk = ConnecttoNode();
		   if (nodeOk)
		   {
               enumerateSubscriptions(cmsHostName);
		   }
		   
		   i++;
		}
        
        DEBUG.exit(METHOD_NAME);
    }
    
    /**
     * Prints filter name, query and destination for each CIM_IndicationSubscription whose handler
     * Name equals "Nimbus_" plus CmsName, ignoring case. A CIMException stops enumeration for this
     * node only: it is printed and the method returns normally.
     */
    private void enumerateSubscriptions(String CmsName) {
        
        CIMObjectPath cop = new CIMObjectPath("CIM_IndicationSubscription", this.m_nameSpace);
        int enumCount = 0;
        try {
            // Declared outside the loop, so a subscription lacking a Filter or handler key reuses
            // the instance fetched for the previous subscription.
            CIMInstance filterInstance = null;
            CIMInstance handlerInstance = null;
            Enumeration subscriptions = m_cc.enumerateInstanceNames(cop);
            while (subscriptions.hasMoreElements()) {
                enumCount++;
                CIMObjectPath subscription = (CIMObjectPath) subscriptions.nextElement();
                Vector keyVec = subscription.getKeys();
                // A subscription path is keyed by Filter and Handler. Any key not named "Filter"
                // is treated as the handler reference.
                for (int j = 0; j < keyVec.size(); j++) {
                   CIMProperty key = (CIMProperty) keyVec.elementAt(j);
                   CIMValue keyValue = key.getValue();
                   if (key.getName().equals("Filter")) {
                       CIMObjectPath filterCop = (CIMObjectPath) keyValue.getValue();
                       // The reference may come back without a namespace, so it is pinned to
                       // m_nameSpace before getInstance.
                       filterCop.setNameSpace(this.m_nameSpace);
                       filterInstance = m_cc.getInstance(filterCop, true, false, false,null);
                   } else {
                       CIMObjectPath handlerCop = (CIMObjectPath) keyValue.getValue();
                       handlerCop.setNameSpace(this.m_nameSpace);  
                       handlerInstance = m_cc.getInstance(handlerCop, true, false, false,null);
                   }
                    
                }
                if (handlerInstance != null) 
                {
                    CIMProperty dest = handlerInstance.getProperty("Destination");
                    CIMProperty handlerName = handlerInstance.getProperty("Name");
                    CIMValue destVal = dest.getValue();
                    CIMValue handlerNameVal = handlerName.getValue();
                    String handlerNameStr = handlerNameVal.toString().trim();
                    
                    // Only handlers named after this CMS are printed. Handlers registered by other
                    // CMSs on the same node are skipped.
                    if (handlerNameStr.equalsIgnoreCase("Nimbus_" + CmsName)) 
                    {
                        // Assumes a Filter key was seen; with no filter instance this throws
                        // NullPointerException.
                        CIMValue filterNameVal = filterInstance.getProperty("Name").getValue();
                        CIMValue queryVal = filterInstance.getProperty("Query").getValue();
                        myOutPrintWriter.println("Filter Name: " + filterNameVal.toString());
                        myOutPrintWriter.println("Query: " + queryVal.toString());
                        myOutPrintWriter.println("Destination:" + destVal.toString());
                    
                    }
                }
                
            }
        } catch (CIMException cex) {
            myOutPrintWriter.println("Cim Exception thrown: " + cex.toString());
        }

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

        // Accepts -n (node name), -l (CMS name) and -f (file). Any other option throws
        // MxInvalidOptionException.
        switch( option )
        {
            
            case 'n':
                setNodeName( value );
                break;
            case 'l':
                setCmsName( value, option);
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
