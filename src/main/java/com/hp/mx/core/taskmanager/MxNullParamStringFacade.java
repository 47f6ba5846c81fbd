/*
 * Supplies fixed placeholder values for every facade query, so a parameterized string can be
 * expanded without a real task behind it. The constructor builds two target lists that share node
 * objects. The raw list holds ANode and then the group BGroup. The actual list holds ANode, CNode
 * and DNode, and CNode and DNode are also added as BGroup members. useRawTargets and reset flip a
 * flag that picks which list every index-based lookup reads, and deleteTargets empties both lists.
 * An index out of range yields null, or false from hasTarget, and node-only lookups also yield
 * null when the target is the group.
 */
package com.hp.mx.core.taskmanager;

import com.hp.mx.core.group.MxInvalidGroupNameException;
import com.hp.mx.core.nodegroupmanager.MxInvalidNodeGroupNameException;
import com.hp.mx.core.nodegroupmanager.MxNodeGroup;
import com.hp.mx.core.nodegroupmanager.MxNodeGroupName;
import com.hp.mx.core.nodemanager.MxInvalidNodeNameException;
import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.nodemanager.MxNodeName;
import com.hp.mx.core.objectmodel.MxGUID;
import com.hp.mx.core.objectmodel.MxObject;
import com.hp.mx.utilities.debug.MxTracer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A parameter string facade that supplies fixed placeholder values and a
 * built-in set of sample targets instead of the data of a real task.
 */
public class MxNullParamStringFacade extends MxParamStringFacade
{
	private final static String TRACER_NAME = "MxNullParamStringFacade";
	private static MxTracer DEBUG = new MxTracer(TRACER_NAME);
	
	private String myCMSHostname = "<CMS Hostname>";
	private String myTaskID = "<TaskID>";
	private String myRunAsUser = "<RunAsUser>";
	private String myExecutedBy = "<ExecutedBy>";
	private String[] myArgumentValues;
	private Map myToolPropertyValues = new HashMap(2);
	/**
	 * Starts false, so lookups read myTargetsList until useRawTargets is called.
	 */
	private boolean myUsingRawTargets;
	
	private List myRawTargetsList;
	private List myTargetsList;

	public MxNullParamStringFacade()
	{
		myToolPropertyValues.put("Normal", "<Tool Property>");
		// A second property whose value holds spaces and the characters & = # + % and digits.
		myToolPropertyValues.put("Bizarre", "< &=#+%0123>");
		// Slots 0 to 2 serve argument numbers 1 to 3 through argNo - 1. Argument 2 maps to an
		// empty string, the same value an out-of-range number returns.
		myArgumentValues = new String[3];
		myArgumentValues[0] = "<Argument Value 1>";
		myArgumentValues[1] = "";
		myArgumentValues[2] = "<Argument Value 3>";
		myRawTargetsList = new ArrayList(2);
		myTargetsList = new ArrayList(4);
		try
		{
			MxNodeName nodeName = new MxNodeName("ANode");
			MxNode node = new MxNode(nodeName);
			// Each node and the group gets a GUID so getGUID has a value for every index in either
			// list.
			MxGUID guid = new MxGUID("0000ADDED00000000000000000000001");
			node.setGUID(guid);
			node.setHostName("<a.node.example>");
			node.addIPAddress("<203.0.113.1>");
			node.setDeviceType("<Server>");
			node.setDeviceSubType("<HP9000>");
			node.setOSName("<HPUX>");
			node.setModel("<9000/800/L2000-44>");
			node.setHWAttribute("HW Attr", "<HW Value>");
			node.setSWAttribute("SW Attr", "<SW Value>");
			// The same ANode object sits at index 0 of both lists.
			myRawTargetsList.add(node);
			myTargetsList.add(node);
			MxNodeGroupName groupName = new MxNodeGroupName("BGroup");
			MxNodeGroup group = new MxNodeGroup(groupName);
			guid = new MxGUID("0000BEEF000000000000000000000002");
			group.setGUID(guid);
			// BGroup goes only into the raw list, so raw index 1 is not a node.
			myRawTargetsList.add(group);
			nodeName = new MxNodeName("CNode");
			node = new MxNode(nodeName);
			guid = new MxGUID("0000CAB0000000000000000000000003");
			node.setGUID(guid);
			node.setHostName("<c.node.example>");
			node.addIPAddress("<203.0.113.2>");
			node.setDeviceType("<Unknown>");
			node.setDeviceSubType("<None>");
			node.setModel("<9000/800/R390>");
			myTargetsList.add(node);
			// Membership is recorded by object ID. Nothing here reads it back.
			group.addMemberObject(node.getObjectID());
			nodeName = new MxNodeName("DNode");
			node = new MxNode(nodeName);
			guid = new MxGUID("0000DEAF000000000000000000000004");
			node.setGUID(guid);
			node.setHostName("<d.node.example>");
			node.addIPAddress("<203.0.113.3>");
			node.setDeviceType("<Server>");
			node.setDeviceSubType("<HPNetServer>");
			node.setOSName("<Windows 2000>");
			myTargetsList.add(node);
			group.addMemberObject(node.getObjectID());
		}
		catch (MxInvalidNodeNameException neverHappens)
		{
			// These fire only with assertions enabled. Otherwise the failure is swallowed and the
			// lists keep whatever targets were added before it.
			assert false;
		}
		catch (MxInvalidNodeGroupNameException neverHappensEither)
		{
			assert false;
		}
		catch (MxInvalidGroupNameException weWillNeverGetHere)
		{
			assert false;
		}
	}

	/**
	 * @see com.hp.mx.core.taskmanager.MxParamStringFacade#useRawTargets()
	 */
	public void useRawTargets()
	{
		myUsingRawTargets = true;
	}

	/**
	 * @see com.hp.mx.core.taskmanager.MxParamStringFacade#reset()
	 */
	public void reset()
	{
		// Only clears the flag. Targets removed by deleteTargets are not rebuilt.
		myUsingRawTargets = false;
	}

	/**
	 * Removes all raw and actual targets.
	 */
	public void deleteTargets()
	{
		// After this, hasTarget is false and every target lookup returns null in both modes.
		myRawTargetsList.clear();
		myTargetsList.clear();
	}

	/**
	 * Returns the target specified by the parameter
	 *
	 * @param which The zero relative index of the target to retrieve
	 */
	private MxObject getTarget(int which)
	{
		MxObject obj = null;
		try
		{
			if (myUsingRawTargets)
			{
				// A negative index also raises IndexOutOfBoundsException here, so it too ends as
				// null.
				obj = (MxObject) myRawTargetsList.get(which);
			}
			else
			{
				obj = (MxObject) myTargetsList.get(which);
			}
		}
		catch (IndexOutOfBoundsException error)
		{
			// A return of null indicates failure
		}
		return obj;
	}

	/**
	 * Returns the target specified by the parameter if it is a node, else null
	 *
	 * @param which The zero relative index of the target to retrieve
	 */
	private MxNode getNodeTarget(int which)
	{
		MxObject obj = getTarget(which);
		// In raw mode, index 1 (BGroup) fails the instanceof test and gives null.
		return (obj instanceof MxNode) ? (MxNode) obj : null;
	}

	// MxParamStringFacade interface ////////////////////////////////////////////

	/**
	 * @see com.hp.mx.core.taskmanager.MxParamStringFacade#getArgumentValue(int)
	 */
	public String getArgumentValue(int argNo)
	{
		String value = "";
		// Example: argNo 3 reads slot 2 and gives "<Argument Value 3>". Both 0 and 4 give "".
		if (argNo < 4 && argNo > 0)
		{
			value = myArgumentValues[argNo - 1];
		}
		return value;
	}

	/**
	 * @see com.hp.mx.core.taskmanager.MxParamStringFacade#getTaskID()
	 */
	public String getTaskID()
	{
		return myTaskID;
	}

	/**
	 * @see com.hp.mx.core.taskmanager.MxParamStringFacade#getRunAsUser()
	 */
	public String getRunAsUser()
	{
		return myRunAsUser;
	}

	/**
	 * @see com.hp.mx.core.taskmanager.MxParamStringFacade#getToolExecutedBy()
	 */
	public String getToolExecutedBy()
	{
		return myExecutedBy;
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
		boolean result = false;
		if (myUsingRawTargets)
		{
			// Uses the same bounds as getTarget's catch. In actual mode with three targets,
			// hasTarget(2) is true and hasTarget(3) is false.
			result = (which >= 0 && which < myRawTargetsList.size());
		}
		else
		{
			result = (which >= 0 && which < myTargetsList.size());
		}
		return result;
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
			// The group has a GUID too, so raw index 1 still yields one.
			result = target.getGUID().toString();
		}
		return result;
	}

	/**
	 * @see com.hp.mx.core.taskmanager.MxParamStringFacade#getHostname(int)
	 */
	public String getHostname(int which)
	{
		String result = null;
		// In raw mode, index 1 is the group BGroup, which is not a node, so this and the
		// lookups like it give null there.
		MxNode target = getNodeTarget(which);
		if (null != target)
		{
			result = target.getHostName();
			// Each sample node sets a hostname, so the fallback to the first IP address and then
			// to the name is reached only if that data changes.
			if (null == result)
			{
				List addresses = target.getIPAddressList();
				if (null == addresses)
				{
					result = target.getNameString();
				}
				else
				{
					result = (String) addresses.get(0);
				}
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
		MxNode target = getNodeTarget(which);
		if (null != target)
		{
			List addresses = target.getIPAddressList();
			if (null == addresses)
			{
				result = null;
			}
			else
			{
				result = (String) addresses.get(0);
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
		MxNode target = getNodeTarget(which);
		if (null != target)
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
		MxNode target = getNodeTarget(which);
		if (null != target)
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
		String result = null;
		MxNode target = getNodeTarget(which);
		if (null != target)
		{
			// SW attributes win over HW attributes of the same name. Example: at index 0, "SW
			// Attr" gives "<SW Value>" and "HW Attr" gives "<HW Value>". CNode and DNode have no
			// attributes and give null.
			result = target.getSWAttribute(attrName);
			if (null == result)
			{
				result = target.getHWAttribute(attrName);
			}
		}
		return result;
	}

	/**
	 * @see com.hp.mx.core.taskmanager.MxParamStringFacade#getToolPropertyValue(java.lang.String)
	 */
	public String getToolPropertyValue(String attrName)
	{
		// Only "Normal" and "Bizarre" are present, so any other name gives null. The lookup
		// ignores the target mode.
		return (String) myToolPropertyValues.get(attrName);
	}
	
}
