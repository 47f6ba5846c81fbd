package com.hp.mx.core.tools.datacollection;

import java.util.GregorianCalendar;

/**
 * Date and time conversions of collected values.
 */
public class DCDateTimeHelper
{
	/**
	 * Converts a 7 (or 8) byte date and time octet string, given as hex digits (year in two bytes,
	 * then month, day, hour, minute and second), to milliseconds since the epoch in local time.
	 * @throws IllegalArgumentException when the value is not such a date
	 */
	public static long O7ToEpochTime(String hex)
	{
		// Only the first 14 hex digits are read; any eighth byte is ignored.
		if (hex == null || hex.length() < 14)
			throw new IllegalArgumentException("not a 7 byte date/time: " + hex);
		int year = Integer.parseInt(hex.substring(0, 4), 16);
		int month = Integer.parseInt(hex.substring(4, 6), 16);
		int day = Integer.parseInt(hex.substring(6, 8), 16);
		int hour = Integer.parseInt(hex.substring(8, 10), 16);
		int min = Integer.parseInt(hex.substring(10, 12), 16);
		int sec = Integer.parseInt(hex.substring(12, 14), 16);
		// The year is not checked. A second of 60 is accepted. A non-hex digit throws
		// NumberFormatException, which is an IllegalArgumentException.
		if (month < 1 || month > 12 || day < 1 || day > 31 || hour > 23 || min > 59 || sec > 60)
			throw new IllegalArgumentException("not a 7 byte date/time: " + hex);
		// GregorianCalendar is lenient by default, so day 31 of a 30-day month, or second 60,
		// rolls forward. Hour "17" hex is 23, the highest accepted.
		return new GregorianCalendar(year, month - 1, day, hour, min, sec).getTimeInMillis();
	}
}
