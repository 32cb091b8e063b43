package com.belrolio.localcache;

import com.belrolio.util.TimeUtil;

import java.util.EnumMap;

/**
 * This is used to keep time stamps for home, bonus page and similar sections, that are not persistent across app closes
 */
public class TimeStampVar {
	
	
	/*===========================================================================================================================
	 * timestamp variables
	 */
	public static enum TimeStamp {
		HOME,
		BONUS_PAGE;
		
		
		public static TimeStamp[] allStamps() {
			return new TimeStamp[] { HOME, BONUS_PAGE };
		}
	}
	
	/**
	 * Held only in memory, so all stamps are lost when the process ends.
	 */
	public static final EnumMap<TimeStamp, Long> timeStamps = new EnumMap<TimeStamp, Long>(TimeStamp.class);
	
	/*===========================================================================================================================
	 * public methods to get/update
	 */
	public static void updateTimeStampVar(TimeStamp key) {
		timeStamps.put(key, new Long(TimeUtil.getCurrentTimeMs()));
	}
	
	public static void resetTimeStampVar(TimeStamp key) {
		timeStamps.put(key, new Long(0));
	}
	
	/**
	 * A key that was never set reads as 0, the same value resetTimeStampVar stores.
	 */
	public static long getTimeStampVar(TimeStamp key) {
		if (timeStamps.get(key) != null) {
			return (long) timeStamps.get(key);
		} else {
			return 0;
		}
	}
	
}
