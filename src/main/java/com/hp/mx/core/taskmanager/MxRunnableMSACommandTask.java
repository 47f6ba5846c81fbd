package com.hp.mx.core.taskmanager;

import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.toolmanager.MxInvalidToolException;
import com.hp.mx.core.toolmanager.MxMSACommandTool;
import com.hp.mx.utilities.debug.MxTracer;

/**
 * This is the class that pairs an MxTool object with the other data
 * required to execute the MxTool object.  The
 * paired data must have been previously set, validated, and it is assumed
 * that updates to the object and access to the object is synchronized (via
 * wrapper class) to prevent actions on data that may be changing.   This represents
 * a task where the desired actions is an operating system executable that will
 * represent processing on a managed server.
 *
 */
public class MxRunnableMSACommandTask
    extends MxRunnableCommandTask {
        
    /**
     * Tracer name that this class uses, this is used to create the tracer.
     */
    public static final String TRACER_NAME = "MxRunnableMSACommandTask";
    
    private static final MxTracer DEBUG = new MxTracer( TRACER_NAME );
    
    static final long serialVersionUID = -6003864998878558271L;


    /**
     * This field belongs to this class only and is changed only through setExecutionNode.
     */
    private MxNode myExecutionNode;



/* -------------------------------------------------------------------------------*/

/**
 * Constructor calls the base class constructor that takes a tool.
 * @param runTool the tool this task runs.
 */
    public MxRunnableMSACommandTask ( MxMSACommandTool runTool )
    {
        super( runTool );
    }


/***********   Data Access Methods    **********************************************/

/**
 * Used to set the node where the command will be executed.
 * @param node an MxNode where the task execution will occur.
 */    
public void setExecutionNode( MxNode node )
{
    myExecutionNode = node;
}

/**
 * Returns the node where this command is executed.
 * @return Returns an MxNode specific to the task being executed.
 */
public MxNode getExecutionNode()
{
    return myExecutionNode;
}

/***********   Methods     *********************************************************/

/**
 * checks each value of the object to ensure that none are null or invalid.
 *
 * @exception MxInvalidRunnableTaskException exception when object is not fit for saving
 * @exception MxInvalidToolException  Indicates that a command running namespectified does not exist
 */
public void validate( boolean isPreview ) throws MxInvalidRunnableTaskException, MxInvalidToolException
{
    final String METHOD_NAME = "validate()";
    DEBUG.enter ( METHOD_NAME );

    // The parameter and target checks run before the empty-command check, so their errors take
    // precedence.
    super.validate( isPreview );
    
     //Cast the tool to the appropriate type
    MxMSACommandTool comTool = (MxMSACommandTool)getMxTool();

    // An empty command line is only allowed when previewing
    if ( comTool.isCommandLineEmpty() && !isPreview )

    {

            // Error 6 means an empty command line outside preview.
            MxInvalidRunnableTaskException e1 = new MxInvalidRunnableTaskException( 6 );

            DEBUG.exception( e1 );
        
            DEBUG.exit ( METHOD_NAME );
        
            throw e1;
    }

    DEBUG.exit ( METHOD_NAME );
    
}


}
