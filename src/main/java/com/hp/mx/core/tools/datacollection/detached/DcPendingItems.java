package com.hp.mx.core.tools.datacollection.detached;

import com.hp.mx.core.tools.datacollection.DCPolledEntryInfo;
import com.hp.mx.core.tools.datacollection.DCPolledItems;
import com.hp.mx.core.tools.datacollection.DcGlobals;
import com.hp.mx.core.tools.datacollection.DcProtocols;
import com.hp.mx.utilities.DebugSubsystem;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
	This class provides some common methods for redudant processing of various
	lists of pending items.
**/
public class DcPendingItems
{
	public static DebugSubsystem dbg = DcGlobals.dcDebug;
	/**
	 * Evaluated once when the class loads, so changing the debug level later does not turn tracing
	 * on or off here.
	 */
	public static boolean tr40 = dbg.check (40);

	
	/**
		Based on the contents of the itemIds collection, and the provide
		protocols object state, fill two Collections with attributes that should
		be provided to each of the WMI and HP-UX DMI components. Handle attrib-
		ute sets.
		@param prefix - if tracing, s String prefix for the trace message
		@param itemIds - a Collection of String poll IDs to be checked
		@param detItemList1 - a Collection of Java Strings
		@param detItemList2 - a Collection of Java Strings
		@param dcProto - a DcProtocols for a DmiComponent object
		@return if tracing, returns s trace message
	*/
	public static String
	FillDetItemLists (
			String 				prefix,
			Collection 			itemIds,
			Collection 			detItemList1,
			Collection 			detItemList2,
			DcProtocols			dcProto
	)
	{
		// The four protocol flags are read once up front, so every item in this call is judged
		// against the same protocol state.
		boolean doWmi = dcProto.getWmiState ();
        boolean doLinuxWbem = dcProto.getLinuxWbemState ();
        boolean doHpuxWbem = dcProto.getHpuxWbemState ();
        boolean doHpuxDmi = dcProto.getHpuxDmiState ();

		// These two flags carry over from the item just processed and decide whether that item's
		// group key attributes are added after the branch.
		boolean list1getKeyItems = false;
		boolean list2getKeyItems = false;

		// initialize;
		boolean curItemIsAttr = true;

		StringBuffer sb = new StringBuffer (prefix);
		sb.append("{");

		// Each poll ID is first looked up as a single attribute and only then as an attribute set,
		// so an ID that matches both is treated as an attribute.
		Iterator cItems = itemIds.iterator ();

		while (cItems.hasNext())
		{
			DcIngrAttrSet curSet = null;
			String curPollid = (String) cItems.next();
			DcAttribute curAttr = DcAllAttribCats.getAttributeByPollId (curPollid);

			String curName;	// name of the current attribute or set
			if (null == curAttr)
			{
				// try for a set
				curSet = DcAllAttribCats.getIngrAttrSetByPollId (curPollid);
				if (null == curSet)
				{
					// We have a problem. A requested attribute was
					// not found. Skip it.
					if (tr40)
					{
						// An ID matching neither an attribute nor a set adds nothing to either
						// list and leaves only a marker in the trace.
						sb.append("\"-NOTFOUND!-\" ");
					}
					continue;
				}

				// found an attribute set! -- set flag for use later on
				curItemIsAttr = false;

				/* if the set specifies wmi or hpuxwbem/hpuxdmi collect,
				 * keep the key attributes */
				if ((null != detItemList1) && (
						(doWmi && curSet.getCollectWmi ())
						|| (doLinuxWbem && curSet.getCollectLinuxWbem ())
						|| (doHpuxWbem && curSet.getCollectHpuxWbem ())))
				{
					// For a set, list 1 takes every member when the set, not the member, is
					// flagged for WMI, Linux WBEM or HP-UX WBEM collection.
					list1getKeyItems = true;
				}
				else
				{
					list1getKeyItems = false;
				}

				if ((null != detItemList2) && doHpuxDmi &&
						(curSet.getCollectHpuxDmi()))
				{
					list2getKeyItems = true;
				}
				else
				{
					list2getKeyItems = false;
				}

				// since we have a set, get its contents
				Collection curSetAttrs = curSet.getAttribList ();
				// Member attributes are added only when the set is enabled for that list, and each
				// name is checked with contains first, so no list holds a name twice.
				Iterator attrIter = curSetAttrs.iterator ();
				while (attrIter.hasNext ())
				{
					DcAttribute curSetAttr = (DcAttribute) attrIter.next ();
					String curName1 = curSetAttr.getAttribName ();
					if (null == curName1)
					{
						// We have a problem. A requested attribute was
						// not found. Skip it.
						if (tr40)
						{
							sb.append("\"-NOTFOUND!-\" ");
						}
						continue; // skip this item
					}

					if (tr40)
					{
						sb.append("\"");
						sb.append(curName1);
						sb.append("\" ");
					}

					if ((list1getKeyItems) && !detItemList1.contains (curName1))
					{
						detItemList1.add (curName1);
					}

					if ((list2getKeyItems) && !detItemList2.contains (curName1))
					{
						detItemList2.add (curName1);
					}
				}
			// Group keys are looked up by the set name, not by the names of its members.
			curName = curSet.getSetName ();
			}
			else
			{
				curName = curAttr.getAttribName ();
				if (null == curName)
				{
					// We have a problem. A requested attribute was
					// not found. Skip it.
					if (tr40)
					{
						sb.append("\"-NOTFOUND!-\" ");
					}
					continue;
				}

				// set flag for use later on
				curItemIsAttr = true;

				if (tr40)
				{
					sb.append("\"");
					sb.append(curName);
					sb.append("\" ");
				}

				// A null detItemList1 turns off list 1 entirely, and the flag stays false so no
				// keys are added to it later.
				if ((null != detItemList1) && (
						(doWmi && curAttr.getCollectWmi ())
						|| (doLinuxWbem && curAttr.getCollectLinuxWbem ())
						|| (doHpuxWbem && curAttr.getCollectHpuxWbem ())))
				{
					if (!detItemList1.contains (curName))
					{
						detItemList1.add (curName);
					}
					// Setting this flag is what allows the attribute's group key attributes to be
					// added to list 1 below.
					list1getKeyItems = true;
				}
				else
				{
					list1getKeyItems = false;
				}
	
				if ((null != detItemList2) &&(doHpuxDmi) &&
						(curAttr.getCollectHpuxDmi()))
				{
					if (!detItemList2.contains(curName))
					{
						detItemList2.add(curName);
					}
					list2getKeyItems = true;
				}
				else
				{
					list2getKeyItems = false;
				}
			}

			// we have a name, see if it has any key attribs
			// and if so add them to the collection by name
			// be sure to add any keys for the chosen protocols
			if (!list1getKeyItems && !list2getKeyItems)
				/* if neither type is specified, don't bother */
				continue;

			// A null or empty key collection means nothing more is added for this item.
			Collection keyNames = DcAllAttribCats.getGroupKeyAttribNames (curName);
			if ((null == keyNames) || keyNames.isEmpty ())
				// no group keys to add
				continue;
			Iterator itr1 = keyNames.iterator ();
			while (itr1.hasNext ())
			{
				String keyName = (String) itr1.next();
				// Each key name is checked with contains before it is added, so a key shared by
				// several items appears only once in each list.
				if (list1getKeyItems && !detItemList1.contains (keyName))
				{
					detItemList1.add (keyName);
				}
				if (list2getKeyItems && !detItemList2.contains (keyName))
				{
					detItemList2.add (keyName);
				}
			}
		} // end of item processing loop

		sb.append("}");
		// The returned string is built even when tracing is off; in that case it holds only the
		// prefix and the braces.
		return sb.toString ();
	} // end of FillDetItemLists


	/**
	Based on the contents of the attribs collection, and the provided
	protocols object state, fill two Collections with attributes 
	that should be provided to each of the WMI and HP-UX DMI components.
	
	In this method, the attribs collection contains attribute objects.
	
	@param prefix - if tracing, s String prefix for the trace message
	@param attribs - a Collection of DcAttribute objects to check
	@param detItemList1 - a Collection of Java Strings
	@param detItemList2 - a Collection of Java Strings
	@param dcProto - a DcProtocols for a DmiComponent object
	@return if tracing, returns s trace message
	*/
	public static String FillDetItemListsFromCats(String prefix, Collection attribs, Collection detItemList1, Collection detItemList2, DcProtocols dcProto) {
		boolean doWmi = dcProto.getWmiState();
		boolean doLinuxWbem = dcProto.getLinuxWbemState();
		boolean doHpuxWbem = dcProto.getHpuxWbemState();
		boolean doHpuxDmi = dcProto.getHpuxDmiState();

		StringBuffer sb = new StringBuffer (prefix);
		sb.append("{");

		Iterator cItems = attribs.iterator();

		// Holds the base names of replicated attributes already taken in this call, so only the
		// first "name#n" of each base name is kept.
		Vector repNames = new Vector();
		while (cItems.hasNext()) {
			DcAttribute curAttr = (DcAttribute) cItems.next();
			String curName = curAttr.getAttribName();

			if (null == curName) {
				// We have a problem. A requested attribute was
				// not found. Skip it.
				if (tr40) sb.append("\"-NOTFOUND!-\" ");
				continue; // skip this item
			}

			// names without '[' may be replicated attributes ("name#n")
			boolean is_replicated_attrib = (-1 == curName.indexOf('['));
			if (is_replicated_attrib) {
				int sepPos = curName.indexOf('#');
				if (-1 < sepPos) {
					// replicated attrib
					String repName = curName.substring(0,sepPos);
					if (repNames.contains(repName)) {
						// already have this one, try the next one
						continue;  // skip this iteration
					} else {
						// The base name is recorded, but the full "name#n" string is what goes
						// into the lists.
						repNames.add(repName);
					}
				} // if replicated attrib
			} // if replicated attrib


			if (tr40) {
				sb.append("\"");
				sb.append(curName);
				sb.append("\" ");
			}

			// Unlike FillDetItemLists, this method adds no group key attributes.
			if ((null != detItemList1) &&
				(
					(doWmi && curAttr.getCollectWmi()) ||
					(doLinuxWbem && curAttr.getCollectLinuxWbem()) ||
					(doHpuxWbem && curAttr.getCollectHpuxWbem())
				)
			) {
					if (!detItemList1.contains(curName))
						detItemList1.add(curName);
			}

			if ((null != detItemList2) &&
				(doHpuxDmi) &&
				(curAttr.getCollectHpuxDmi())) {
					if (!detItemList2.contains(curName))
						detItemList2.add(curName);
			}

		} // end of attribute processing loop
		sb.append("}");
		return sb.toString ();
	} // end of FillDetItemListsFromCats


	/**
	Print the contents of a Collection to the debug log.
	@param vName - a String token to identify the list
	@param c - a Collection of Java Strings
	*/
	public static void dbgPrintStrList (String vName, Collection c)
	{
		// All output is skipped unless level-40 tracing was on when the class was loaded.
		if (tr40)
		{
			StringBuffer s = new StringBuffer (vName);
			s.append("{");
			if (null != c)
			{
				Iterator entries = c.iterator ();
				while (entries.hasNext ())
				{
					s.append ("\"");
					s.append ((String) entries.next ());
					s.append ("\" ");
				}
				// The closing brace sits inside the non-null branch because the null branch writes
				// its own "null}".
				s.append("}");
			}
			else
			{
				s.append("null}");
			}
			dbg.log (40, s.toString ());
		}
	}


	/**
	Print the contents of a Collection to the debug log, and a newline.
	@param cName - a String token to identify the list
	@param c - a Collection of Java Strings
	*/
	public static void dbgPrintStrListLn (String cName, Collection c)
	{
		if (tr40)
		{
			dbgPrintStrList (cName, c);
			dbg.log (40, "\n");
		}
	}


	/**
		Build lists of attributes or attribute sets for detached
		protocols.
	
		@param detItemList1 Collection, to be filled with detached
				items for the first protocol (WMI or WBEM)
		@param detItemList2 Collection, to be filled with detached
				items for the second protocol (HP-UX DMI)
		@param im7ResidualItemList Collection of DCPolledEntryInfo objects
				whose poll IDs are also processed.
		@param detCatList if not empty, the attributes of all known
				categories are processed
		@param dcProto (the DcProtocols object that contains current
				agent protocol data)
	*/
	public static void genDetachedItemLists(
			Collection detItemList1,
			Collection detItemList2,
			Collection im7ResidualItemList,
			Collection detCatList,
			DcProtocols dcProto
			)
	{
		final String m = "  DcPendingItems.genDetachedItemLists(detItemList1, detItemList2, im7ResidualItemList, detCatList)";
		if (tr40)
		{
			dbg.log(40, " ENTER"+m);
		}
	
	
		// A null detCatList throws here. The list's contents are used only as a switch: when it is
		// not empty, every known category is processed instead.
		if (detCatList.isEmpty())
		{
				dbg.log(10, " -- detCatList is empty!");
		}
		else
		{
			detCatList = DcAllAttribCats.getAllCats();
			String logStr = null;
			Collection catAttribs = null;
			String curCatid = null;
		
			Iterator detCats = detCatList.iterator();
			while (detCats.hasNext())
			{
				curCatid = (String) detCats.next();
				logStr = " -- cat " + curCatid;
				catAttribs = DcAllAttribCats.getCatAttributes(curCatid);
				// A category with no attributes adds nothing to either list and is only noted in
				// the trace.
				if (null == catAttribs) {
					if (tr40) logStr = logStr + " -NOATTRIBS!-";
				} else {
					logStr = FillDetItemListsFromCats(
							logStr,
							catAttribs,
							detItemList1,
							detItemList2,
							dcProto);
				}
	
				if (tr40)
				{
					dbg.log(40,(m+logStr));
					dbgPrintStrList((m+"  -- detItemList1"), detItemList1);
					dbgPrintStrList((m+"  -- detItemList2"), detItemList2);
				}
			} // end of category processing loop
		}
	
		// Don't forget the im7ResidualItemList content
		if ((null != im7ResidualItemList) && !im7ResidualItemList.isEmpty())
		{
			String logStr = " -- im7ResidualItemList";
			logStr =
				FillDetItemLists (
						logStr,
						toItemNameList (
								logStr,
								im7ResidualItemList),
						detItemList1,
						detItemList2,
						dcProto);
			if (tr40)
			{
				dbg.log(40,(m+logStr));
				dbgPrintStrList((m+"  -- detItemList1"), detItemList1);
				dbgPrintStrList((m+"  -- detItemList2"), detItemList2);
			}
		}
		if (tr40)
		{
			dbg.log(40, " EXIT "+m);
		}
	}   // end of genDetachedItemLists


	/**
	If necessary, prune the content of detItemList2: every item that is
	also in detItemList1 and not in detResidualItemList is removed from
	detItemList2.
	@param detItemList2
	@param detItemList1
	@param detResidualItemList
	*/
	public static void pruneDetachedItemList2(
			Collection detItemList2,
			Collection detItemList1,
			Collection detResidualItemList
			)
	{
		final String m = "  DcPendingItems.pruneDetachedItemList2(detItemList2, detItemList1, detResidualItemList) ";
		String attr;
		if (tr40)
		{
			dbg.log(40, " ENTER"+m);
		}
		// A null or empty detItemList2 leaves the method without using the other two lists, so
		// they may be null in that case.
		if ((null != detItemList2) && !detItemList2.isEmpty())
		{
			if (tr40)
			{
				dbgPrintStrList ((m + "detResidualItemList"), detResidualItemList);
				dbgPrintStrList ((m + "detItemList1"), detItemList1);
				dbgPrintStrList ((m + "detItemList2"), detItemList2);
			}
	
			// collect the items first, then remove them from detItemList2
			Vector pruneList = new Vector();
			try
			{
				Iterator detAttrs = detItemList2.iterator();
				while (detAttrs.hasNext())
				{
					attr = (String) detAttrs.next();
					// An item that appears in both other lists stays in detItemList2.
					if (!detResidualItemList.contains(attr))
					{
						if (detItemList1.contains(attr))
						{
							pruneList.add(attr);
						}
					}
				}
	
				if (!pruneList.isEmpty())
				{
					Iterator delAttrs = pruneList.iterator();
					while (delAttrs.hasNext())
					{
						attr = (String) delAttrs.next();
						detItemList2.remove( attr );
					}
				}
			}
			catch (Exception e)
			{
				if (dbg.check (5))
				{
					dbg.log (5, (m+"exception encountered: "+e));
					e.printStackTrace();
				}
			}
	
			if (tr40)
			{
				dbgPrintStrList ((m+"pruneList"), pruneList);
				dbgPrintStrList ((m+"pruned detItemList2"), detItemList2);
			}
		}
		if (tr40)
		{
			dbg.log(40, " EXIT "+m);
		}
	}


	/**
	Given a Collection of DCPolledEntryInfo objects, produce
	a Collection of Strings with converted poll IDs.
	@param cName a message prefix
	@param PolledEntryInfoList a Collection of DCPolledEntryInfo objects
	@return a Collection of Strings
	*/
	public static Collection toItemNameList(String cName, Collection
			PolledEntryInfoList)
	{
		String m = null;
		if (tr40)
		{
			m = "   DcPendingItems.toItemNameList(, PolledEntryInfo)";
			dbg.log(40, "  ENTER"+m);
		}
		Collection ItemNameList = new Vector();
		StringBuffer s = new StringBuffer (cName);
		s.append ("{");
		DCPolledEntryInfo entry;
		DCPolledItems item;
		Integer pollId;
		String pidStr;
		Iterator entries = PolledEntryInfoList.iterator();
		while (entries.hasNext())
		{
			entry = (DCPolledEntryInfo) entries.next();
			item = entry.getThePolledItem();
			// Poll IDs are turned into decimal strings, and duplicates are dropped while the
			// first-seen order is kept.
			pollId = new Integer(item.getPollId());
			pidStr = pollId.toString();
			if (!ItemNameList.contains(pidStr))
			{
				ItemNameList.add(pidStr);
				if (tr40)
				{
					s.append ("\"");
					s.append (pidStr);
					s.append ("\" ");
				}
			}
		}
		if (tr40)
		{
			dbg.log(40, (m+s+"}"));
			dbg.log(40, "  EXIT "+m);
		}
		return ItemNameList;
	} // end of toItemNameList


	/**
	Given a Collection of attribute name Strings, produce a
	Collection of DcAttribute objects.
	@param attrNames Collection of name strings
	@return Collection of corresponding DcAttribute objects.
	*/
	public static Collection StringListToDcAttributeList (Collection
			attrNames)
	{
		String attrName;
		DcAttribute dcAttr;
		String m = null;
		if (tr40)
		{
			m = "   DcPendingItems.StringListToDcAttributeList(attrNames)";
			dbg.log(40, "  ENTER"+m);
		}
		StringBuffer s = new StringBuffer ("attrNames {");
		Collection dcAttrList = new Vector();
		Iterator entries = attrNames.iterator();
		while (entries.hasNext())
		{
			attrName = (String) entries.next();
			// Every name yields one entry, in the same order, even if the lookup returns nothing;
			// with tracing on, such an entry throws when its name is read.
			dcAttr = DcAllAttribCats.getAttribute(attrName);
	
			dcAttrList.add(dcAttr);
			if (tr40)
			{
				s.append ("\"");
				s.append (dcAttr.getAttribName());
				s.append ("\" ");
			}
		}
		if (tr40)
		{
			dbg.log(40,(m+s+"}"));
			dbg.log(40, "  EXIT "+m);
		}
		return dcAttrList;
	} // end of StringListToDcAttributeList

} // end of DcPendingItems class
