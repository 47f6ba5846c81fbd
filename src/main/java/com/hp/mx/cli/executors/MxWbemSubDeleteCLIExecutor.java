/*
 * Removes, node by node, the subscriptions tied to the short host name of the destination CMS. The
 * parser first fills in the node list and the CMS through assignArgumentValue. execute() requires
 * a node list and sets up CIM before the loop. It then connects to each node in turn, deleting and
 * closing only where the connection succeeded.
 */
package com.hp.mx.cli.executors;

import com.hp.mx.cli.exceptions.MxInvalidOptionException;
import com.hp.mx.cli.exceptions.MxNoNodesException;
import com.hp.mx.exceptions.MxException;
import com.hp.mx.utilities.debug.MxTracer;

import java.util.Iterator;

/**
 * The "remove" operation of mxwbemsub: deletes the subscriptions of the CMS (this host, or the
 * one given to -r) on each node.
 */
public class MxWbemSubDeleteCLIExecutor extends MxWbemSubCLIExecutor {
    private static final String TRACER_NAME = "MxWbemSubDeleteCLIExecutor";
    private static final MxTracer DEBUG = new MxTracer(TRACER_NAME);

    public void execute() throws MxException {
        final String METHOD_NAME = "execute()";
        DEBUG.enter(METHOD_NAME);
        if (myNodeList == null) {
            MxNoNodesException e = new MxNoNodesException();
            DEBUG.exception(e);
            DEBUG.exit(METHOD_NAME);
            throw e;
        }
        setupCim();
        // Only the part before the first dot is matched: "cms01.site.local" gives "cms01", and a
        // name with no dot is used whole.
        int firstdot = m_destCms.indexOf('.');
        String cmsHostName = firstdot < 0 ? m_destCms : m_destCms.substring(0, firstdot);
        myOutPrintWriter.println("");
        myOutPrintWriter.println("Delete Subscriptions for: ");
        for (Iterator iter = myNodeList.iterator(); iter.hasNext(); ) {
            myNodeName = (String) iter.next();
            myOutPrintWriter.println(myNodeName);
            // A node that cannot be connected is still listed in the output but skipped, and
            // closeNode is called only after a successful connect.
            if (ConnecttoNode()) {
                deleteSubscriptions(cmsHostName);
                closeNode();
            }
        }
        DEBUG.exit(METHOD_NAME);
    }

    public void assignArgumentValue(int option, String value) throws MxException {
        switch (option) {
            case 'r':
                setCmsName(value, option);
                break;
            case 'n':
                setNodeName(value);
                break;
            case 'f':
                setFileValue(value);
                break;
            default:
                throw new MxInvalidOptionException((char) option);
        }
    }
}
