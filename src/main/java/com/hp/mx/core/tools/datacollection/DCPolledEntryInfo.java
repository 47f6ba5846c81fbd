package com.hp.mx.core.tools.datacollection;

import java.io.Serializable;

/**
 * A polled item as it is to be collected for one category.
 */
public class DCPolledEntryInfo implements Serializable
{
	private DCPolledItems thePolledItem;
	private DCCategories thePolledCat;

	public DCPolledEntryInfo(DCPolledItems item, DCCategories cat)
	{
		thePolledItem = item;
		thePolledCat = cat;
	}

	public DCPolledItems getThePolledItem() { return thePolledItem; }
	public DCCategories getThePolledCat() { return thePolledCat; }

	public String toString()
	{
		// The "" + prefix makes a null item print "null" rather than throw. The category is
		// appended only when present.
		return "" + thePolledItem + (thePolledCat == null ? "" : " in " + thePolledCat.getClassName());
	}
}
