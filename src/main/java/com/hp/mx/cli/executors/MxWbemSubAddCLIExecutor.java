package com.hp.mx.cli.executors;

import com.hp.mx.cli.exceptions.MxInvalidOptionException;
import com.hp.mx.cli.exceptions.MxNoNodesException;
import com.hp.mx.cli.utilities.MxCLIMsgBundle;
import com.hp.mx.cli.utilities.MxCLIMsgBundleKeys;
import com.hp.mx.cli.utilities.MxServiceFacade;
import com.hp.mx.exceptions.MxException;
import com.hp.mx.utilities.debug.MxTracer;

import java.util.Iterator;

public class MxWbemSubAddCLIExecutor extends MxWbemSubCLIExecutor implements MxCLIMsgBundleKeys {


    //local tracer configuration
    private static final String TRACER_NAME = "MxWbemSubAddCLIExecutor";
    private static final MxTracer DEBUG = new MxTracer(TRACER_NAME);

    //header string for node list output
    private static final String NAME_HEADING = "NAME";

    /**
     * Contains default localized messages -- they will be used if bundle keys do
     * not map to implicitly localized messages. Bundle keys are
     * found in MxCLIMsgBundleKeys.
     */
    protected static final MxCLIMsgBundle myBundle = new MxCLIMsgBundle();


    /**
     * Implement the CLI message that creates subscriptions on each node
     * in the node list for the CMS.
     *
     * @exception MxException if the operation fails.
     */

    public void execute() throws MxException {
        final String METHOD_NAME = "execute()";
        DEBUG.enter(METHOD_NAME);

        // Neither variable is used further in this method except for cmsHostName.
        boolean nodeOk = false;
        String cmsHostName = null;

        // A null list means no -n or -f was given. An empty list is not rejected and simply
        // creates nothing.
        if (myNodeList == null) {
            MxNoNodesException ex = new MxNoNodesException();
            DEBUG.exception(ex);
            DEBUG.exit(METHOD_NAME);
            throw ex;
        }

        // create the out print writer
        MxServiceFacade serviceFacade = new MxServiceFacade();
        // The writer is replaced here because this executor prints through the service facade's
        // output writer.
        myOutPrintWriter = serviceFacade.getOutPrintWriter();

        // setupCim must run before the name split below, which assumes m_destCms is non-null.
        setupCim();


        // short host name of the CMS; a name without a domain is used as is
        int firstdot = m_destCms.indexOf('.');
        // For example, "cms.example.com" becomes "cms", and "cms" stays "cms".
        cmsHostName = firstdot < 0 ? m_destCms : m_destCms.substring(0, firstdot);


        myOutPrintWriter.println("");
        myOutPrintWriter.println("Create Subscriptions for: ");

        Iterator iter = myNodeList.iterator();
        int i = 0;
        while (iter.hasNext()) {

            // grab the Node Name
            myNodeName = (String) iter.next();

            myOutPrintWriter.println(myNodeName);

            ConnecttoNode();
            // A failure on any node propagates and stops processing of the remaining nodes.
            createSubscriptions(cmsHostName);
            i++;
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
        switch (option) {
            // Option codes are character values: 97 is 'a', 110 is 'n' and 102 is 'f'. The option
            // code is passed on to setCmsName.
            case 97:
                // value represents hostname of CMS
                setCmsName(value, option);
                break;
            case 110:
                // value represents hostname of node
                setNodeName(value);
                break;
            case 102:
                // value represents filename
                setFileValue(value);
                break;
            default:
                //got an argument that we didn't know about, so plan B
                MxInvalidOptionException ex =
                        new MxInvalidOptionException((char) option);
                DEBUG.exception(ex);
                DEBUG.exit(METHOD_NAME);
                throw ex;
        }
        DEBUG.exit(METHOD_NAME);
    }
}
