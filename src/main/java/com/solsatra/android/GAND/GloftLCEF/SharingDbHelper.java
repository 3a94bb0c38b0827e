/*
 * Opens the SQLite database "solsatra_sharing" at schema version 1 with one table, glshare,
 * holding text key and value pairs with unique keys.
 */
package com.solsatra.android.GAND.GloftLCEF;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class SharingDbHelper extends SQLiteOpenHelper {
	public SharingDbHelper(Context context) {
		super(context, "solsatra_sharing", null, 1);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		db.execSQL("create table glshare (key text primary key, value text not null);");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change discards all stored pairs, because the table is dropped and recreated
		// empty.
		db.execSQL("DROP TABLE IF EXISTS glshare");
		db.execSQL("create table glshare (key text primary key, value text not null);");
	}
}
