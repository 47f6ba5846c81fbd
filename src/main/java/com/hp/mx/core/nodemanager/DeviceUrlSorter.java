/*
 * Orders DeviceUrl objects by their default-locale description as a JGL less-than predicate,
 * placing a null description first.
 */
package com.hp.mx.core.nodemanager;

import com.objectspace.jgl.BinaryPredicate;

public class DeviceUrlSorter implements BinaryPredicate
{
	String lang;

	public DeviceUrlSorter(String l) { lang = l; }
	public boolean execute(Object first, Object second)
	{
		DeviceUrl dFirst = (DeviceUrl)first;
		DeviceUrl dSecond = (DeviceUrl)second;

		String u1 = dFirst.getUrlDescription();
		String u2 = dSecond.getUrlDescription();
		int comp;
		if (u1 == null)
			comp = -1;
		else if (u2 == null)
			comp = 1;
		else
			comp = u1.compareTo(u2);

		// Returns true only when first sorts strictly before second, so equal descriptions give
		// false.
		if (comp >= 0)
			return false;
		else
			return true;
	}
}
