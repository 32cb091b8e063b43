/*
 * Runs SqlOfferRemove's table helpers on AppkarmaDB under Robolectric's SQLite. The upgrade test
 * first writes a version-36 database of the same file name with a plain SQLiteOpenHelper. Opening
 * AppkarmaDB afterwards must then take it to version 37 with the old rows gone. That test works
 * only because AppkarmaDB uses the file name "appKarmaDB".
 */
package com.cynerix.app.localcache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cynerix.app.localcache.database.AppkarmaDB;
import com.cynerix.app.localcache.database.SqlOfferRemove;
import com.cynerix.app.model.RemovedOffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The older app's local cache: removed offers stay hidden by id; a new schema version starts the cache over. */
@RunWith(RobolectricTestRunner.class)
public class AppkarmaDBTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void removedOffersAreFoundByOfferId() {
        SQLiteDatabase db = new AppkarmaDB(context).getWritableDatabase();
        // Two rows with different reported flags, so the lookup has to return the matching row,
        // not just the first one.
        SqlOfferRemove.addRemovedOffer(new RemovedOffer("o7", "Seven", "pkg.seven", "src1", true, "2017-03-01 10:00:00"), db);
        SqlOfferRemove.addRemovedOffer(new RemovedOffer("o8", "Eight", "pkg.eight", "src2", false, "2017-03-02 10:00:00"), db);

        RemovedOffer seven = SqlOfferRemove.queryOfferIdRemoved("o7", db);
        assertEquals("Seven", seven.getTitle());
        assertEquals("pkg.seven", seven.getPkg());
        assertTrue(seven.isReported());
        assertFalse(SqlOfferRemove.queryOfferIdRemoved("o8", db).isReported());
        // An id that was never added gives null, not an empty record.
        assertNull(SqlOfferRemove.queryOfferIdRemoved("o9", db));
        db.close();
    }

    @Test
    public void upgradeDropsTheCacheAndRecreatesItsTables() {
        // Version 36, one below what AppkarmaDB opens, so opening AppkarmaDB next runs its
        // upgrade.
        SQLiteDatabase old = new SQLiteOpenHelper(context, "appKarmaDB", null, 36) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                SqlOfferRemove.createTable(db);
                // A table only the old schema has.
                db.execSQL("CREATE TABLE oldOnly (x TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        // A row written before the upgrade, so losing it shows the table was recreated rather than
        // kept.
        SqlOfferRemove.addRemovedOffer(new RemovedOffer("o1", "One", "pkg.one", "src", false, "2017-01-01 00:00:00"), old);
        old.close();

        SQLiteDatabase db = new AppkarmaDB(context).getWritableDatabase();
        // The helper has raised the stored version to 37.
        assertEquals(37, db.getVersion());
        assertNull(SqlOfferRemove.queryOfferIdRemoved("o1", db));
        SqlOfferRemove.addRemovedOffer(new RemovedOffer("o2", "Two", "pkg.two", "src", false, "2017-01-02 00:00:00"), db);
        // The recreated table takes new rows and returns them by id.
        assertEquals("Two", SqlOfferRemove.queryOfferIdRemoved("o2", db).getTitle());
        db.close();
    }
}
