/*
 * Wraps an SQLiteOpenHelper for mystore.db at version 1; open creates or opens the writable
 * database and returns this for chaining, and close shuts the helper and drops the handle.
 */
package com.caltevel.www.mystore.adapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The shop module's local database: the shop screens open it once and keep it in MyGlobal.db.
 */
public class DBAdapter {
	private static final String DATABASE_NAME = "mystore.db";
	private static final int DATABASE_VERSION = 1;

	private final SQLiteOpenHelper helper;
	private SQLiteDatabase db;

	public DBAdapter(Context context) {
		// The application context is taken so the helper does not keep the passed-in activity
		// alive.
		helper = new SQLiteOpenHelper(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION) {
			@Override
			public void onCreate(SQLiteDatabase database) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
			}
		};
	}

	public DBAdapter open() {
		db = helper.getWritableDatabase();
		return this;
	}

	public void close() {
		helper.close();
		db = null;
	}
}
