/*
 * Public column name constants for id, title, date, source and package name.
 */
package com.cynerix.app.localcache.database;

public class DbShared {
	public static final String KEY_ID = "id";
	public static final String KEY_TITLE = "title";
	public static final String KEY_DATE = "date";
	public static final String KEY_SOURCE = "source";
	public static final String KEY_PACKAGENAME = "packageName";
}
