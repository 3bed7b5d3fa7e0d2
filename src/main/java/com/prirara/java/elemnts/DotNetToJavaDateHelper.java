/*
 * Reads single fields of a Date through a fresh Calendar on each call, in local time or UTC.
 */
package com.prirara.java.elemnts;

import java.util.Calendar;
import java.util.Date;

public final class DotNetToJavaDateHelper
{
	/**
	 * One part of the date, as a Calendar field. Months count from 1 (January is 1).
	 * With utc, the part is read in UTC instead of the local time zone.
	 */
	public static int DatePart(int calendarField, Date date, boolean utc)
	{
		Calendar calendar = utc ? Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC")) : Calendar.getInstance();
		calendar.setTime(date);
		int value = calendar.get(calendarField);
		// Calendar.MONTH counts from 0, so one is added: March is 2 in Calendar and 3 here.
		return calendarField == Calendar.MONTH ? value + 1 : value;
	}
}
