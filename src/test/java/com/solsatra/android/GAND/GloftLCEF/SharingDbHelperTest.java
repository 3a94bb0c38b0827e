package com.solsatra.android.GAND.GloftLCEF;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solsatra.android.MidletTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(MidletTestRunner.class)
public class SharingDbHelperTest
{
    @Test
    public void theSharedDatabaseKeepsOneValuePerKey()
    {
        ContentValues row = new ContentValues();
        row.put("key", "level");
        row.put("value", "7");
        SharingDbHelper helper = new SharingDbHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        assertTrue(db.insert("glshare", null, row) >= 0);
        // key is the primary key: a second row under it is refused
        row.put("value", "8");
        assertEquals(-1, db.insert("glshare", null, row));
        helper.close();

        db = new SharingDbHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        Cursor cursor = db.query("glshare", new String[] { "value" }, "key = ?", new String[] { "level" }, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("7", cursor.getString(0));
        assertEquals(1, cursor.getCount());
        cursor.close();
    }
}
