/*
 * Defines the SQLite schema for the launcher's app table and lets SQLiteOpenHelper create it on
 * first open. The static column names are shared with DBManager, which imports them statically.
 * Any version change drops the table and builds it again empty.
 */
package com.smart.television.launcher.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	// Table Name
	public static final String TABLE_NAME = "SMART_LAUNCHER_DATA";
	// SMART_LAUNCHER table columns
	public static final String APP_ID = "app_id";
	/**
	 * Declared NOT NULL, as is app_package, so an insert that leaves out either value fails.
	 */
	public static final String APP_NAME = "app_name";
	public static final String APP_PACKAGE = "app_package";
	public static final String APP_ACTIVITY = "app_activity";

	/**
	 * Flag columns are plain TEXT with no constraint; readers match the exact strings 'TRUE' and
	 * 'FALSE'.
	 */
	public static final String IS_APP_INSTALL = "is_app_install";
	public static final String IS_APP_SYSTEM = "is_app_system";
	public static final String IS_APP_GAME = "is_app_game";
	public static final String IS_APP_FAVORITE = "is_app_favorite";
	public static final String IS_APP_LOCKED = "is_app_locked";
	public static final String IS_APP_BANNER = "is_app_banner";

	private static final String CREATE_TABLE = "create table "
			+ TABLE_NAME
			+ "("
			+ APP_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ APP_NAME
			+ " TEXT NOT NULL, "
			+ APP_PACKAGE
			+ " TEXT NOT NULL, "
			+ APP_ACTIVITY
			+ " TEXT, "
			+ IS_APP_INSTALL
			+ " TEXT, "
			+ IS_APP_SYSTEM
			+ " TEXT, "
			+ IS_APP_GAME
			+ " TEXT, "
			+ IS_APP_FAVORITE
			+ " TEXT, " + IS_APP_LOCKED + " TEXT, " + IS_APP_BANNER + " TEXT); ";

	// Database Information
	static final String DB_NAME = "SMART_LAUNCHER.DB";

	// database version
	static final int DB_VERSION = 1;

	/**
	 * Passing a null cursor factory makes SQLite use its default cursors.
	 */
	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Called only the first time the database file is created.
		db.execSQL(CREATE_TABLE);
	}

	// On Upgrading Database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any stored rows, favorites and locks included, are lost on upgrade.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

}
