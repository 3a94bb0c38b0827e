/*
 * Checks that the rows of SharingDbHelper's glshare table outlive the helper and are gone after a
 * schema upgrade. A row is written by one helper, which is then closed, and read by a second
 * helper on the same application context, so the row lives in the database and not in the helper.
 * Calling onUpgrade directly from 1 to 2 then leaves the table empty.
 */
package com.solsatra.android.GAND.GloftLCEF;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.solsatra.android.MidletTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(MidletTestRunner.class)
public class SharingDbHelperTest
{
    @Test
    public void theSharedDatabaseKeepsItsRowsUntilItsSchemaIsUpgraded()
    {
        ContentValues row = new ContentValues();
        row.put("key", "level");
        row.put("value", "7");
        SharingDbHelper helper = new SharingDbHelper(RuntimeEnvironment.getApplication());
        helper.getWritableDatabase().insert("glshare", null, row);
        // Closing it first means the second helper opens the database afresh instead of sharing
        // the open connection.
        helper.close();

        helper = new SharingDbHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        assertEquals("7", DatabaseUtils.stringForQuery(db, "select value from glshare where key = ?", new String[] { "level" }));
        // a new schema version starts from an empty table
        helper.onUpgrade(db, 1, 2);
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "glshare"));
        helper.close();
    }
}
