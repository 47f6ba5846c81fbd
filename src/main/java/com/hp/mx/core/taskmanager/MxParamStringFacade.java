package com.hp.mx.core.taskmanager;

import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.objectmodel.MxObject;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.utilities.debug.MxTracer;

import java.util.List;

/**
 * Facade supplying the task and target values that are substituted into a
 * parameterized string.
 */
public class MxParamStringFacade
{
	private final static String TRACER_NAME = "MxParamStringFacade";
	private static MxTracer DEBUG = new MxTracer(TRACER_NAME);
	
	private String myCMSHostname;
	private MxRunnableTask myRunnableTask;
	private boolean myUsingRawTargets;
	private List myTargets;
	private MxObjectID mySessionUserID = null;
	
	/**
	 * The class constructor.
	 * @param runnableTool The runnable tool object encapsulating the tool to be executed
	 * @param hostname The hostname of the CMS 
	 */
	public MxParamStringFacade(MxRunnableTask runnableTool, String hostname)
	{
		final String METHOD_NAME = "MxParamStringFacade(MxRunnableTool, String)";
		DEBUG.enter("MxParamStringFacade(MxRunnableTool, String)");
		myRunnableTask = runnableTool;
		myCMSHostname = hostname;
		myTargets = myRunnableTask.getTargetObjects();
		myUsingRawTargets = false;
		DEBUG.exit(METHOD_NAME);
	}

	public MxParamStringFacade(MxRunnableTask runnableTool,String hostname,MxObjectID sessionUserID)
	{
		this(runnableTool,hostname);
		final String METHOD_NAME = "MxParamStringFacade(MxRunnableTool, String, MxObjectID)";
		DEBUG.enter("MxParamStringFacade(MxRunnableTool, String, MxObjectID)");
		mySessionUserID = sessionUserID;
		DEBUG.exit(METHOD_NAME);				
	}	
	
	/**
	 * Leaves the task and target list null, so only subclasses that override the accessors can be
	 * used; the inherited methods would throw NullPointerException.
	 */
	public MxParamStringFacade()
	{
	}

	/**
	 * Indicates that getTarget() methods use the raw targets that were specified
	 * instead of the targets comprising the actual list of objects operated on by
	 * the task.
	 */
	public void useRawTargets()
	{
		myUsingRawTargets = true;
		// The raw list is read from the task on every switch, not cached.
		myTargets = myRunnableTask.getRawTargetObjects();
	}

	/**
	 * Re-establishes that the getTarget() methods use the actual objects operated
	 * on by the task instead of the raw targets that were specified.
	 */
	public void reset()
	{
		myUsingRawTargets = false;
		myTargets = myRunnableTask.getTargetObjects();
	}
	
	/**
	 * Returns the target specified by the parameter
	 *
	 * @param which The zero relative index of the target to retrieve
	 */
	private MxObject getTarget(int which)
	{
		// There is no lower-bound check, so a negative index reaches List.get and throws.
		if (which<myTargets.size())
		{
			return ((MxObject)myTargets.get(which));
		}
		return null;
	}

	// MxParamStringFacade interface ////////////////////////////////////////////

	/**
	 * Returns the value of the tool argument given the argument number specified
	 * by the parameter. For example, if the parameter is a 3, then the value of
	 * tool argument $3 would be returned.
	 */
	public String getArgumentValue(int argNo)
	{
		TaskUserParameters toolParams = myRunnableTask.getToolParameters();
		if (toolParams instanceof CommandToolParameters)
		{
			CommandToolParameters cmdToolParams = (CommandToolParameters)toolParams;
			return(cmdToolParams.getArgumentValue(argNo));
		}
		// Only command tools have arguments; other tool types give null.
		return(null);
	}
	/**
	 * @see com.hp.mx.core.taskmanager.MxParamStringFacade#getTaskID()
	 */
	public String getTaskID()
	{
		return myRunnableTask.getJobID();
	}

	/**
	 * @see com.hp.mx.core.taskmanager.MxParamStringFacade#getRunAsUser()
	 */
	public String getRunAsUser()
	{
		return myRunnableTask.getExecuteAsUser();
	}

	/**
	 * @see com.hp.mx.core.taskmanager.MxParamStringFacade#getToolExecutedBy()
	 */
	public String getToolExecutedBy()
	{
		return myRunnableTask.getCreatedBy();
	}

	/**
	 * @see com.hp.mx.core.taskmanager.MxParamStringFacade#getCMSHostname()
	 */
	public String getCMSHostname()
	{
		return myCMSHostname;
	}

	/**
	 * @see com.hp.mx.core.taskmanager.MxParamStringFacade#hasTarget(int)
	 */
	public boolean hasTarget(int which)
	{
		// A negative index reports true here, but a later getTarget call then throws.
		return (which<myTargets.size());		
	}

	/**
	 * @see com.hp.mx.core.taskmanager.MxParamStringFacade#getTargetName(int)
	 */
	public String getTargetName(int which)
	{
		String result = null;
		MxObject target = getTarget(which);
		if (null != target)
		{
			result = target.getNameString();
		}
		return result;
	}

	/**
	 * @see com.hp.mx.core.taskmanager.MxParamStringFacade#getGUID(int)
	 */
	public String getGUID(int which)
	{
		String result = null;
		MxObject target = getTarget(which);
		if (null != target)
		{
			result = target.getGUID().toString();
		}
		return result;
	}

	/**
	 * @see com.hp.mx.core.taskmanager.MxParamStringFacade#getLinkname(int)
	 */
	public String getLinkname(int which)
	{
		MxNode target = (MxNode)getTarget(which);
		String result = null;
		if (target != null)
		{
			result = target.getNameForLink();
		}
		return result;
	}
	
	/**
	 * @see com.hp.mx.core.taskmanager.MxParamStringFacade#getWmiProxyIPAddress(int)
	 */
	public String getWmiProxyIPAddress(int which)
	{
		MxNode target = (MxNode)getTarget(which);
		String result = null;
		if (target != null)
		{
			result = target.getWmiProxyIPAddress();

			int port = target.getWmiProxyPort();
			if(port > 0)
			{
				result = result + ":" + port;
			}
		}
		return result;
	}
	
	/**
	 * @see com.hp.mx.core.taskmanager.MxParamStringFacade#getHostname(int)
	 */
	public String getHostname(int which)
	{
		MxNode target = (MxNode)getTarget(which);
		String result = null;
		if (target != null)
		{
			result = target.getHostName();
		}
	
		// Falls back first to the first IP address and then to the object name when the hostname
		// is null or empty.
		if ((null == result || (null != result && result.length() == 0)) && null != target)
		{
			List addresses = target.getIPAddressList();
			if (null == addresses || addresses.size() == 0)
			{
				result = target.getNameString();
			}
			else
			{
				// Just take the entire string
				result = (String)addresses.get(0);
			}
		}
		return result;
	}

	/**
	 * @see com.hp.mx.core.taskmanager.MxParamStringFacade#getIPAddress(int)
	 */
	public String getIPAddress(int which)
	{
		String result = null;
		List addresses = null;
		MxNode target = (MxNode)getTarget(which);
		if (target != null)
		{
			addresses = target.getIPAddressList();
			if (addresses != null && addresses.size() > 0)
			{
				result = (String)addresses.get(0);
			}
		}
		return result;
	}

	/**
	 * @see com.hp.mx.core.taskmanager.MxParamStringFacade#getType(int)
	 */
	public String getType(int which)
	{
		String result = null;
		MxNode target = (MxNode)getTarget(which);
		if (target != null)
		{
			result = target.getDeviceType();
		}
		return result;
	}

	/**
	 * @see com.hp.mx.core.taskmanager.MxParamStringFacade#getSubtype(int)
	 */
	public String getSubtype(int which)
	{
		String result = null;
		MxNode target = (MxNode)getTarget(which);
		if (target != null)
		{
			result = target.getDeviceSubType();
		}
		return result;
	}

	/**
	 * @see com.hp.mx.core.taskmanager.MxParamStringFacade#getNodeAttributeValue(int, java.lang.String)
	 */
	public String getNodeAttributeValue(int which, String attrName)
	{
		MxNode target = (MxNode)getTarget(which);
		String result = null;
		if (target != null)
		{
			result = target.getSWAttribute(attrName);
			if (null == result)
			{
				result = target.getHWAttribute(attrName);
			}
		}
		return result;
	}

	public MxObjectID getSessionUserID()
	{
		return mySessionUserID;
	}

	/**
	 * @see com.hp.mx.core.taskmanager.MxParamStringFacade#getToolPropertyValue(java.lang.String)
	 */
	public String getToolPropertyValue(String attrName)
	{
		// No substitution for the Managed Task's tool properties; "ToolName" (%0) is the name of the task's tool
		return "ToolName".equals(attrName) ? myRunnableTask.getMxTool().getNameString() : null;
	}
	
}
