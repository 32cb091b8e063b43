/*
 * Caches icon URL strings per app package name in an SQLite table, appUrlInfo, and reads them back
 * singly or as IconInfo lists. addIconUrl first calls checkIfExistsIconUrl, so each package name
 * is normally stored once. Most methods close the SQLiteDatabase they are given before returning,
 * so callers must pass a freshly opened handle for each call. The exceptions are createTable,
 * dropTable, deletePackageUrl and checkIfExistsIconUrl, which leave it open. The list methods
 * return null rather than an empty list when there are no rows.
 */
package com.cynerix.app.localcache.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class SqlIconUrl {

    /**
     * Immutable pair of package name and its stored icon URL string, built for each row by the
     * list fetchers.
     */
    public static class IconInfo {
        public final String pkgName;
        public final String iconUrl;
        public IconInfo(final String pkgName, final String iconUrl) {
            this.pkgName = pkgName;
            this.iconUrl = iconUrl;
        }
    }

    /* Methods to query the database */
    private static final String[] iconUrlColumns = {
        "id",
        "packageName",
        "iconUrls"
    };

    /**
     * Creates the table with an autoincrement id, a package name and the URL text. packageName has
     * no unique constraint, so duplicates are prevented only by addIconUrl's existence check.
     */
    public static void createTable(SQLiteDatabase tDatabase) {
        try {
            tDatabase.execSQL("CREATE TABLE IF NOT EXISTS appUrlInfo"
                    + "( id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "packageName TEXT, "
                    + "iconUrls TEXT"
                    + ")");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void dropTable(SQLiteDatabase tDatabase) {
        tDatabase.execSQL("DROP TABLE IF EXISTS appUrlInfo");
    }

    // Delete a particular pkgName
    public static int deletePackageUrl(String packageName, SQLiteDatabase tDatabase) {
        // -2 marks a missing database, and -1 a failed delete. Otherwise the result is the count
        // from delete. The handle is left open.
        if (tDatabase == null) return -2;
        
        // Delete from local database
        int nDeleted = -1;
        try {
            nDeleted = tDatabase.delete("appUrlInfo", "packageName = ?", new String[]{packageName});
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return nDeleted;
    }

    /**
     * Returns 1 after an insert, and -1 when the package already exists or an error occurs. It
     * closes the database on every path except a null handle.
     */
    public static int addIconUrl(String packageName, String iconUrlStrings, SQLiteDatabase tDatabase) {
        if (tDatabase == null) return -1;
        
        // If entry exists, don't add new one
        if(checkIfExistsIconUrl(packageName, tDatabase)) {
            // The existence check reuses the same handle, so closing only happens after it
            // finishes.
            tDatabase.close();
            return -1;
        }

        // Add to local database if not present otherwise
        else {
            try {
                ContentValues values = new ContentValues();

                values.put("packageName", packageName);
                values.put("iconUrls", iconUrlStrings);

                // The result of insert is not checked, so 1 is returned even if SQLite rejects the
                // row without throwing.
                tDatabase.insert("appUrlInfo", null, values);
                tDatabase.close();
                return 1;
            }
            catch (Exception ex) {
                ex.printStackTrace();
                tDatabase.close();
                return -1;
            }
        }
    }

    // Check if package url exists in local database; a failed query counts as existing
    public static boolean checkIfExistsIconUrl(String packageName, SQLiteDatabase tDatabase) {
        Cursor cursor;
        try {
            String selectQuery = "SELECT * FROM appUrlInfo WHERE packageName=?";
            cursor = tDatabase.rawQuery(selectQuery, new String[]{packageName});
            cursor.getCount();
            // Zero matching rows means the package is absent. Any exception skips this test and
            // falls through to return true.
            if (cursor.getCount() <= 0) {
                cursor.close();
                return false;
            }
            cursor.close();
        } 
        catch(Exception ex) {
        }
        // Reached when at least one row matches, or when the query failed, so addIconUrl then
        // skips its insert.
        return true;
    }

    /**
     * Returns the iconUrls of the first row for the package, or null if there is none, the handle
     * is null, or an error occurs. The database is closed on every path except a null handle.
     */
    public static String queryIconUrl(String packageName, SQLiteDatabase tDatabase) {
        if (tDatabase == null) return null;
        
        try {
            String iconUrls;
            // packageName is bound as a parameter, so its text is never parsed as SQL.
            Cursor cursor = tDatabase.query("appUrlInfo", iconUrlColumns, "packageName = ?", new String[]{packageName}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int packageNameColumnIndex = cursor.getColumnIndex("packageName");
                    int iconUrlColumnIndex = cursor.getColumnIndex("iconUrls");
                    cursor.getString(packageNameColumnIndex);
                    iconUrls = cursor.getString(iconUrlColumnIndex);
                    cursor.close();
                    tDatabase.close();
                    return iconUrls;
                } else {
                    cursor.close();
                    tDatabase.close();
                    return null;
                }
            } else {
                tDatabase.close();
                return null;
            }
        } catch (Exception ex) {
            tDatabase.close();
            return null;
        }
    }

    /**
     * Return all locally stored iconUrls.
     * @return a list of IconInfo
     */
    public static ArrayList<IconInfo> fetchAllIconUrls(SQLiteDatabase tDatabase) {
        // Returns every row, including repeated package names, in the order SQLite yields them. An
        // empty table gives null, not an empty list.
        if (tDatabase == null) return null;
        
        try {
            String query = "SELECT packageName, iconUrls FROM appUrlInfo";
            Cursor cursor = tDatabase.rawQuery(query, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    ArrayList<IconInfo> items = new ArrayList<IconInfo>();
                    do {
                        int packageNameColumnIndex = cursor.getColumnIndex("packageName");
                        int iconUrlColumnIndex = cursor.getColumnIndex("iconUrls");
                        String pkgName = cursor.getString(packageNameColumnIndex);
                        String url = cursor.getString(iconUrlColumnIndex);
                        items.add(new IconInfo(pkgName, url));
                    } while (cursor.moveToNext());
                    cursor.close();
                    tDatabase.close();
                    return items;
                } else {
                    cursor.close();
                    tDatabase.close();
                    return null;
                }

            } else {
                tDatabase.close();
                return null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            tDatabase.close();
            return null;
        }
    }

    public static ArrayList<IconInfo> fetchIconUrlsFiltered(SQLiteDatabase tDatabase) {
        if (tDatabase == null) return null;
        
        try {
            // GROUP BY packageName yields one row per distinct package. When a package has several
            // rows, SQLite picks the iconUrls value from one of them.
            String query = "SELECT packageName, iconUrls FROM appUrlInfo GROUP BY packageName";
            Cursor cursor = tDatabase.rawQuery(query, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    ArrayList<IconInfo> items = new ArrayList<IconInfo>();
                    do {
                        int packageNameColumnIndex = cursor.getColumnIndex("packageName");
                        int iconUrlColumnIndex = cursor.getColumnIndex("iconUrls");
                        String pkgName = cursor.getString(packageNameColumnIndex);
                        String url = cursor.getString(iconUrlColumnIndex);
                        items.add(new IconInfo(pkgName, url));
                    } while (cursor.moveToNext());
                    cursor.close();
                    tDatabase.close();
                    return items;
                } else {
                    cursor.close();
                    tDatabase.close();
                    return null;
                }

            } else {
                tDatabase.close();
                return null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            tDatabase.close();
            return null;
        }
    }

    /**
     * Clears the whole table and returns the count from delete, -1 on exception, or -2 for a null
     * handle.
     */
    public static int deleteAllIconUrls(SQLiteDatabase tDatabase) {
        if (tDatabase == null) return -2;

        int nDeleted = -1;
        try {
            nDeleted = tDatabase.delete("appUrlInfo", null, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Closing happens after the try block, so the handle is closed whether or not the delete
        // threw.
        tDatabase.close();
        return nDeleted;
    }
}
