package com.hp.mx.core.taskmanager;

import com.hp.mx.core.subjects.usermanager.MxUser;
import com.hp.mx.core.toolmanager.MxTool;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TaskFilter implements Serializable
{
	/**
	 * Holds tool object IDs, not tool objects; callers of getAllFilterTools must compare by ID.
	 */
	private MxUser myFilteredUser;
	private List myToolList;
	private HashMap myToolGroupMap;
	private HashMap myScheduleTypeList;

	public TaskFilter()
	{
		myFilteredUser = null;
		myToolList = new ArrayList();
		myToolGroupMap = new HashMap();
		myScheduleTypeList = new HashMap();
	}

	/**
	 * Return the user that is being filtered for.
	 */
	public MxUser getFilteredUser()
	{
		return myFilteredUser;
	}

	/**
	 * Set the user that is being filtered for.
	 */
	public void setFilteredUser(MxUser filteredUser)
	{
		myFilteredUser = filteredUser;
	}

	/**
	 * add a tool to the filter.
	 */
	public synchronized void addToolToFilter(MxTool filterTool)
	{
		// Duplicates are not checked, so adding the same tool twice stores its ID twice; a null
		// tool throws NullPointerException.
		myToolList.add(filterTool.getObjectID());
	}

	/**
	 * remove a tool from the filter.
	 */
	public synchronized void removeToolFromFilter(MxTool filterTool)
	{
		// the list holds tool object IDs, not the tools themselves
		Object objectID = (filterTool != null) ? (Object) filterTool.getObjectID() : null;
		// List.remove drops only the first occurrence, so a tool added twice stays in the filter
		// after one removal.
		if (myToolList.contains(objectID))
		{
			myToolList.remove(objectID);
		}
	}

	/**
	 * remove all tools from the filter.
	 */
	public synchronized void removeAllToolsFromFilter()
	{
		myToolList.clear();
	}

	/**
	 * get the entire list of tools at this point in the filter.
	 */
	public synchronized List getAllFilterTools()
	{
		// Returns the live list, not a copy; changes made through it bypass the synchronization on
		// this filter.
		return myToolList;
	}

	public void addToolGroupToFilter(String groupName)
	{


	}

	public void removeToolGroupFromFilter(String groupName)
	{
	}

	public void removeAllToolsGroupFromFilter()
	{
	}

	public HashMap getAllFilteredToolGroups()
	{
		return null;
	}

	/**
	 *  add a schedule type to the current filter.
	 */
	public void addScheduleType(int scheduleType)
	{
		// The map is used as a set: each type is stored as both key and value so get returns
		// non-null for any member.
		Integer iObj = new Integer(scheduleType);
		myScheduleTypeList.put(iObj, iObj);
	}

	/**
	 *  returns list of the filtered schedule types.
	 */
	public HashMap getAllFilteredScheduleTypes()
	{
		return myScheduleTypeList;
	}


	/**
	 *  check to see if a schedule type is part of the filter.
	 */
	public boolean hasScheduledType(int scheduleType)
	{
		// An empty filter matches every schedule type, so filtering applies only once at least one
		// type is added.
		if ((myScheduleTypeList == null) || (myScheduleTypeList.size() == 0))
		{
			return true;
		}
		else
		{
			Integer iObj = new Integer(scheduleType);
			if (myScheduleTypeList.get(iObj) != null)
			{
				return true;
			}
			return false;
		}
	}

}
