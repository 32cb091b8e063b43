/*
 * Holds process-wide static counters that record the most recent positive increase in balance,
 * play count, play points and quiz count, plus an allowIncrease switch. Each handle method stores
 * after minus before only when the value grew, overwriting rather than adding to the stored
 * amount. Each disable method resets its counter to zero, so a reader can consume a change by
 * reading its getter and then resetting it.
 */
package com.cynerix.app.util;

public class GlobalVarUtil {

	/**
	 * None of the handle methods here check this flag; it is only stored and returned.
	 */
	private static boolean allowIncrease = true;
	
	private static int increasedBalance = 0;
	private static int increasedPlayCount = 0;
	private static int increasedPlayPoints = 0;
	private static int increasedQuiz = 0;

	private static boolean extraFlag = false;
	private static boolean reserveFlag = false;
	private static boolean idleFlag = false;
	private static boolean spareFlag = false;

	private GlobalVarUtil() {

	}

	public static void setAllowIncrease(boolean allow) {
		allowIncrease = allow;
	}

	public static boolean getAllowIncrease() {
		return allowIncrease;
	}

	/* START OF BALANCE */
	public static void handleBIncreaseBalance(int valueBefore, int valueAfter) {
		// For example, 120 to 150 stores 30, while 150 to 120 or an unchanged value leaves the
		// previous amount in place.
		if (valueAfter > valueBefore) {
			GlobalVarUtil.increasedBalance = valueAfter - valueBefore;
		}
	}

	public static int getIncreasedBalance() {
		return increasedBalance;
	}

	public static void disableIncreasedBalance() {
		increasedBalance = 0;
	}

	/* END OF BALANCE */

	/* START OF KARMA PLAY COUNT */
	public static void handleBIncreasePlayCount(int beforeCount, int afterCount) {
		// Same rule as the balance: only growth is recorded, and it replaces any earlier amount.
		if (afterCount > beforeCount) {
			GlobalVarUtil.increasedPlayCount = afterCount - beforeCount;
		}
	}

	public static int getIncreasedPlayCount() {
		return increasedPlayCount;
	}

	public static void disableIncreasedKarmaPlayCount() {
		GlobalVarUtil.increasedPlayCount = 0;
	}

	/* END OF KARMA PLAY COUNT */

	/* START OF GEN PLAY POINTS */
	public static void handleIncreasePlayPoints(int beforePoint, int afterPoint) {
		// For example, 40 to 55 stores 15; a drop keeps the old value.
		if (afterPoint > beforePoint) {
			GlobalVarUtil.increasedPlayPoints = afterPoint - beforePoint;
		}
	}

	public static int getIncreasedPlayPoints() {
		return increasedPlayPoints;
	}

	public static void disableIncreasedKarmaPlayPoint() {
		increasedPlayPoints = 0;
	}

	/* END OF GEN PLAY POINT */

	/* START OF QUIZ */
	public static void handleBIncreaseQuiz(int beforeQuiz, int afterQuiz) {
		// Records the quiz count increase only when it grew.
		if (afterQuiz > beforeQuiz) {
			GlobalVarUtil.increasedQuiz = afterQuiz - beforeQuiz;
		}
	}

	public static int getIncreasedQuiz() {
		return increasedQuiz;
	}

	public static void disableIncreasedKarmaQuiz() {
		GlobalVarUtil.increasedQuiz = 0;
	}

	/* END OF QUIZ */

}
