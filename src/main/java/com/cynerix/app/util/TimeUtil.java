/*
 * Converts between the server's UTC timestamp text (yyyy-MM-dd'T'HH:mm:ss.SSS), epoch milliseconds
 * and display strings. String inputs are parsed with initSimpleFormat and reformatted with a
 * display pattern, and long inputs are formatted directly. Failures give "Unknown", 0 or null
 * depending on the method.
 */
package com.cynerix.app.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtil
{
	private TimeUtil()
	{
		
	}
	
	public static long getCurrentTimeMs()
	{
		return new Date().getTime();
	}

	public static Date convertUpdated(String str, SimpleDateFormat format)
	{
		Date convertedDate = null;
		try
		{
			convertedDate = format.parse(str);
		}
		catch(Exception e)
		{
			//do nothing. already null.
		}		
		return convertedDate;
	}
	
	/**
	 * Returns the epoch milliseconds of a server timestamp, or 0 when it can't be parsed.
	 */
	public static long convertToLongTS(String timeStr)
	{
		SimpleDateFormat format = TimeUtil.initSimpleFormat();
		long durationTimeMs = 0;
		try
		{
			long unixTime = format.parse(timeStr).getTime(); //unixtime in ms
			durationTimeMs = unixTime;
		}
		catch(Exception e)
		{
			//do nothing. return as is.
		}
		return durationTimeMs;
	}

	public static String convertToStringDateTimePlain(String longTS)
	{
		return parseTimeStamp(longTS, "HH:mm:ss");
	}
	
	public static String convertToStringDateTimeAM_PM(String longTS)
	{
		return parseTimeStamp(longTS, "hh:mm:ss a");
	}
	
	public static String convertToStringDateCalendarFull(String longTS)
	{
		return parseTimeStamp(longTS, "MM/dd/yyyy");
	}
	
	public static String convertToStringDateCalendarShort(String longTS)
	{
		return parseTimeStamp(longTS, "MM/dd/yy");
	}
	
	public static String convertToStringDateFull(String longTS)
	{
		return parseTimeStamp(longTS, "MM/dd/yy   hh:mm a");
	}
	
	public static String convertToStringDateFull2(long longDate)
	{
		return convertLongTS(longDate, "MM/dd/yy   hh:mm a");
	}
	
	public static String convertLongToCalendarShort(long longTS)
	{
		return convertLongTS(longTS, "MM/dd/yy");
	}
	
	/**
	 * The display formatter has no time zone set, so the UTC instant is shown in the device's
	 * default zone and locale.
	 */
	private static String parseTimeStamp(String str, String displayFormat)
	{	
		String parsedTS = null;
		SimpleDateFormat sdfSource = initSimpleFormat();
		try
		{
			Date date = sdfSource.parse(str);
			SimpleDateFormat sdfDestination = new SimpleDateFormat(displayFormat);
			parsedTS = sdfDestination.format(date);
		} catch(Exception e)
		{
			e.printStackTrace();
			parsedTS = "Unknown";
		}
		return parsedTS;
	}
		
	private static String convertLongTS(long timeStamp, String displayFormat)
	{
		String parsedTS = null;
		try
		{
			Date date = new Date(timeStamp);
			SimpleDateFormat sdfDestination = new SimpleDateFormat(displayFormat);
			parsedTS = sdfDestination.format(date);
		} catch(Exception e)
		{
			e.printStackTrace();
			parsedTS = "Unknown";
		}
		return parsedTS;
	}
	
	/**
	 * Each call returns a new formatter, so callers never share one. The 'T' is a literal and the
	 * zone is fixed to UTC.
	 */
	public static SimpleDateFormat initSimpleFormat()
	{
		SimpleDateFormat sdfSource = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS",Locale.US);
		sdfSource.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdfSource;	
	}
	
	/**
	 * A stamp is stale when it lies in the future or is at least the criterion old. With a 60000
	 * ms criterion, a stamp 30000 ms old gives false and one 90000 ms old gives true.
	 */
	public static boolean timeStampIsOutdated(long stalenessCriterialInMs, long unixTimeStamp)
	{
		long currentTimeInMs = new Date().getTime();
		long deltaTimeInMs = currentTimeInMs - unixTimeStamp;
		
		// if timestamp is in the future (quite an unlikely incident) then consider it stale.
		if(deltaTimeInMs < 0)
		{
			return true;
		}
		else if(deltaTimeInMs >= stalenessCriterialInMs)
		{
			return true;	
		}
		else
		{
			return false;
		}
	}
}
