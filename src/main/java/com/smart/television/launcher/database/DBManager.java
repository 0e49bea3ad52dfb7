/*
 * Keeps a local SQLite catalogue of launcher apps, one row per inserted app with text flags
 * "TRUE"/"FALSE" for installed, system, game, favorite and locked, plus a banner text column.
 * open() must run first: it creates the DatabaseHelper and the writable handle that every insert,
 * update, delete and loadApplications call uses. getApplications and getSearchList read through
 * the helper's readable handle instead. Every reader maps each cursor row the same way into an
 * ItemAppDetails and returns a list sorted by app name. close() releases the helper.
 */
package com.smart.television.launcher.database;

import static com.smart.television.launcher.database.DatabaseHelper.*;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.smart.television.launcher.models.ItemAppDetails;

import java.util.ArrayList;

@SuppressWarnings("ALL")
public class DBManager {
	/**
	 * Kept only so open() can build the helper.
	 */
	private Context context;
	/**
	 * Null until open() runs; the write methods and loadApplications call it directly.
	 */
	private SQLiteDatabase database;
	private DatabaseHelper dbHelper;

	public DBManager(Context c) {
		context = c;
	}

	/**
	 * Overwrites all five flags, not just favorite, so afterwards the row matches only the
	 * FAVORITE filter and the unfiltered listing. Returns how many rows carry this package, 0 if
	 * none.
	 */
	public int add_favorite(String app_package) {
		ContentValues values = new ContentValues();
		values.put(IS_APP_INSTALL, "FALSE");
		values.put(IS_APP_SYSTEM, "FALSE");
		values.put(IS_APP_GAME, "FALSE");
		values.put(IS_APP_FAVORITE, "TRUE");
		values.put(IS_APP_LOCKED, "FALSE");
		return database.update(TABLE_NAME, values, APP_PACKAGE
				+ "  =  ?", new String[] { app_package });
	}

	/**
	 * Like add_favorite but sets only the locked flag to TRUE, which also drops the row from
	 * getSearchList.
	 */
	public int add_locker(String app_package) {
		ContentValues values = new ContentValues();
		values.put(IS_APP_INSTALL, "FALSE");
		values.put(IS_APP_SYSTEM, "FALSE");
		values.put(IS_APP_GAME, "FALSE");
		values.put(IS_APP_FAVORITE, "FALSE");
		values.put(IS_APP_LOCKED, "TRUE");
		return database.update(TABLE_NAME, values, APP_PACKAGE
				+ "  =  ?", new String[] { app_package });
	}

	/**
	 * A no-op when open() was never called.
	 */
	public void close() {
		if (dbHelper != null)
			dbHelper.close();
	}

	/**
	 * A null where clause deletes every row; the result is false both on failure and when the
	 * table was already empty.
	 */
	public boolean delete_all_app() {
		int ret = database.delete(TABLE_NAME, null, null);
		return ret > 0;
	}

	/**
	 * Picks one of six queries by exact, case-sensitive match on search_query; any other value,
	 * including an empty string, returns all rows. Selecting rowid as app_id works because app_id
	 * is an INTEGER PRIMARY KEY, which SQLite treats as the rowid alias. ORDER BY APP_NAME matches
	 * the app_name column because SQLite compares column names case-insensitively.
	 */
	public ArrayList<ItemAppDetails> getApplications(String search_query) {
		ArrayList<ItemAppDetails> itemApplications = new ArrayList<ItemAppDetails>();
		Cursor cursor = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		if (search_query.contentEquals("INSTALL")) {
			String query = "SELECT  rowid as " + APP_ID + "," + APP_NAME + ","
					+ APP_PACKAGE + "," + APP_ACTIVITY + "," + IS_APP_INSTALL
					+ "," + IS_APP_SYSTEM + "," + IS_APP_GAME + ","
					+ IS_APP_FAVORITE + "," + IS_APP_LOCKED + ","
					+ IS_APP_BANNER + " FROM " + TABLE_NAME + " WHERE "
					+ IS_APP_INSTALL + "  =  'TRUE'  ORDER BY APP_NAME ASC ";
			cursor = db.rawQuery(query, null);
		} else if (search_query.contentEquals("SYSTEM")) {
			String query = "SELECT  rowid as " + APP_ID + "," + APP_NAME + ","
					+ APP_PACKAGE + "," + APP_ACTIVITY + "," + IS_APP_INSTALL
					+ "," + IS_APP_SYSTEM + "," + IS_APP_GAME + ","
					+ IS_APP_FAVORITE + "," + IS_APP_LOCKED + ","
					+ IS_APP_BANNER + " FROM " + TABLE_NAME + " WHERE "
					+ IS_APP_SYSTEM + "  =  'TRUE'  ORDER BY APP_NAME ASC ";
			cursor = db.rawQuery(query, null);
		} else if (search_query.contentEquals("GAME")) {
			String query = "SELECT  rowid as " + APP_ID + "," + APP_NAME + ","
					+ APP_PACKAGE + "," + APP_ACTIVITY + "," + IS_APP_INSTALL
					+ "," + IS_APP_SYSTEM + "," + IS_APP_GAME + ","
					+ IS_APP_FAVORITE + "," + IS_APP_LOCKED + ","
					+ IS_APP_BANNER + " FROM " + TABLE_NAME + " WHERE "
					+ IS_APP_GAME + " = 'TRUE' ORDER BY APP_NAME ASC ";
			cursor = db.rawQuery(query, null);
		} else if (search_query.contentEquals("FAVORITE")) {
			String query = "SELECT  rowid as " + APP_ID + "," + APP_NAME + ","
					+ APP_PACKAGE + "," + APP_ACTIVITY + "," + IS_APP_INSTALL
					+ "," + IS_APP_SYSTEM + "," + IS_APP_GAME + ","
					+ IS_APP_FAVORITE + "," + IS_APP_LOCKED + ","
					+ IS_APP_BANNER + " FROM " + TABLE_NAME + " WHERE "
					+ IS_APP_FAVORITE + " = 'TRUE' ORDER BY APP_NAME ASC ";
			cursor = db.rawQuery(query, null);
		} else if (search_query.contentEquals("LOCKED")) {
			String query = "SELECT  rowid as " + APP_ID + "," + APP_NAME + ","
					+ APP_PACKAGE + "," + APP_ACTIVITY + "," + IS_APP_INSTALL
					+ "," + IS_APP_SYSTEM + "," + IS_APP_GAME + ","
					+ IS_APP_FAVORITE + "," + IS_APP_LOCKED + ","
					+ IS_APP_BANNER + " FROM " + TABLE_NAME + " WHERE "
					+ IS_APP_LOCKED + " = 'TRUE' ORDER BY APP_NAME ASC ";
			cursor = db.rawQuery(query, null);
		} else {
			String query = "SELECT  rowid as " + APP_ID + "," + APP_NAME + ","
					+ APP_PACKAGE + "," + APP_ACTIVITY + "," + IS_APP_INSTALL
					+ "," + IS_APP_SYSTEM + "," + IS_APP_GAME + ","
					+ IS_APP_FAVORITE + "," + IS_APP_LOCKED + ","
					+ IS_APP_BANNER + " FROM " + TABLE_NAME + " ORDER BY "
					+ APP_NAME + " ASC ";
			cursor = db.rawQuery(query, null);
		}

		// With no matching rows the loop is skipped and an empty list, never null, is returned.
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {

					// The indices are looked up again on every row; they do not change between
					// rows.
					int id = cursor.getColumnIndex(APP_ID);
					int name = cursor.getColumnIndex(APP_NAME);
					int packagename = cursor.getColumnIndex(APP_PACKAGE);
					int activityname = cursor.getColumnIndex(APP_ACTIVITY);

					int install = cursor.getColumnIndex(IS_APP_INSTALL);
					int system = cursor.getColumnIndex(IS_APP_SYSTEM);
					int game = cursor.getColumnIndex(IS_APP_GAME);
					int favorite = cursor.getColumnIndex(IS_APP_FAVORITE);
					int locked = cursor.getColumnIndex(IS_APP_LOCKED);
					int banner = cursor.getColumnIndex(IS_APP_BANNER);

					// Each row is copied into a new item, so the list stays valid after the cursor
					// is closed.
					ItemAppDetails itemApp = new ItemAppDetails();

					int appid = cursor.getInt(id);
					String appname = cursor.getString(name);
					String pckgname = cursor.getString(packagename);
					String actvtname = cursor.getString(activityname);

					String isinstall = cursor.getString(install);
					String issystem = cursor.getString(system);
					String isgame = cursor.getString(game);
					String isfavorite = cursor.getString(favorite);
					String islocked = cursor.getString(locked);
					String isbanner = cursor.getString(banner);

					itemApp.setAppId(appid);
					itemApp.setAppName(appname);
					itemApp.setAppPackage(pckgname);
					itemApp.setAppActivity(actvtname);
					itemApp.setInstallApp(isinstall);
					itemApp.setSystemApp(issystem);
					itemApp.setGameApp(isgame);
					itemApp.setFavoriteApp(isfavorite);
					itemApp.setLockedApp(islocked);
					itemApp.setBannerDrawable(isbanner);
					itemApplications.add(itemApp);
				} while (cursor.moveToNext());
			}
		}
		// Closed only after all rows are copied; reading the cursor after this would fail.
		if (cursor != null) {
			cursor.close();
		}
		return itemApplications;
	}

	/**
	 * Lists only rows whose locked flag is exactly 'FALSE'; rows with a NULL or any other locked
	 * value are left out.
	 */
	public ArrayList<ItemAppDetails> getSearchList() {
		ArrayList<ItemAppDetails> itemApplications = new ArrayList<ItemAppDetails>();
		Cursor cursor = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		String query = "SELECT  rowid as " + APP_ID + "," + APP_NAME + ","
				+ APP_PACKAGE + "," + APP_ACTIVITY + "," + IS_APP_INSTALL + ","
				+ IS_APP_SYSTEM + "," + IS_APP_GAME + "," + IS_APP_FAVORITE
				+ "," + IS_APP_LOCKED + "," + IS_APP_BANNER + " FROM "
				+ TABLE_NAME + " WHERE " + IS_APP_LOCKED
				+ " = 'FALSE' ORDER BY APP_NAME ASC ";
		cursor = db.rawQuery(query, null);

		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {

					int id = cursor.getColumnIndex(APP_ID);
					int name = cursor.getColumnIndex(APP_NAME);
					int packagename = cursor.getColumnIndex(APP_PACKAGE);
					int activityname = cursor.getColumnIndex(APP_ACTIVITY);

					int install = cursor.getColumnIndex(IS_APP_INSTALL);
					int system = cursor.getColumnIndex(IS_APP_SYSTEM);
					int game = cursor.getColumnIndex(IS_APP_GAME);
					int favorite = cursor.getColumnIndex(IS_APP_FAVORITE);
					int locked = cursor.getColumnIndex(IS_APP_LOCKED);
					int banner = cursor.getColumnIndex(IS_APP_BANNER);

					ItemAppDetails itemApp = new ItemAppDetails();

					int appid = cursor.getInt(id);
					String appname = cursor.getString(name);
					String pckgname = cursor.getString(packagename);
					String actvtname = cursor.getString(activityname);

					String isinstall = cursor.getString(install);
					String issystem = cursor.getString(system);
					String isgame = cursor.getString(game);
					String isfavorite = cursor.getString(favorite);
					String islocked = cursor.getString(locked);
					String isbanner = cursor.getString(banner);

					itemApp.setAppId(appid);
					itemApp.setAppName(appname);
					itemApp.setAppPackage(pckgname);
					itemApp.setAppActivity(actvtname);
					itemApp.setInstallApp(isinstall);
					itemApp.setSystemApp(issystem);
					itemApp.setGameApp(isgame);
					itemApp.setFavoriteApp(isfavorite);
					itemApp.setLockedApp(islocked);
					itemApp.setBannerDrawable(isbanner);
					itemApplications.add(itemApp);
				} while (cursor.moveToNext());
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return itemApplications;
	}

	/**
	 * Flags are stored as whatever text the item's getters return. app_package has no UNIQUE
	 * constraint, so inserting the same package twice makes two rows, and later updates or deletes
	 * keyed on the package act on both. The row id returned by insert, or -1 on failure, is
	 * discarded.
	 */
	public void insert_app(ItemAppDetails itemApp) {
		ContentValues contentValue = new ContentValues();
		contentValue.put(DatabaseHelper.APP_NAME, itemApp.getAppName());
		contentValue.put(APP_PACKAGE, itemApp.getAppPackage());
		contentValue.put(APP_ACTIVITY, itemApp.getAppActivity());
		contentValue.put(IS_APP_INSTALL, itemApp.isInstallApp());
		contentValue.put(IS_APP_SYSTEM, itemApp.isSystemApp());
		contentValue.put(IS_APP_GAME, itemApp.isGameApp());
		contentValue.put(IS_APP_FAVORITE, itemApp.isFavoriteApp());
		contentValue.put(IS_APP_LOCKED, itemApp.isLockedApp());
		contentValue.put(IS_APP_BANNER, itemApp.isBannerDrawable());

		database.insert(TABLE_NAME, null, contentValue);

	}

	/**
	 * Same result shape as the unfiltered branch of getApplications, but read through the writable
	 * handle and selecting app_id directly.
	 */
	public ArrayList<ItemAppDetails> loadApplications() {
		ArrayList<ItemAppDetails> itemApplications = new ArrayList<ItemAppDetails>();
		String orderBy = DatabaseHelper.APP_NAME + " ASC";
		String[] columns = new String[] { DatabaseHelper.APP_ID,
				DatabaseHelper.APP_NAME, DatabaseHelper.APP_PACKAGE,
				DatabaseHelper.APP_ACTIVITY, DatabaseHelper.IS_APP_INSTALL,
				DatabaseHelper.IS_APP_SYSTEM, DatabaseHelper.IS_APP_GAME,
				DatabaseHelper.IS_APP_FAVORITE, DatabaseHelper.IS_APP_LOCKED,
				DatabaseHelper.IS_APP_BANNER };
		Cursor cursor = database.query(DatabaseHelper.TABLE_NAME, columns, null, null, null, null,
				orderBy);

		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {

					int id = cursor.getColumnIndex(APP_ID);
					int name = cursor.getColumnIndex(APP_NAME);
					int packagename = cursor.getColumnIndex(APP_PACKAGE);
					int activityname = cursor.getColumnIndex(APP_ACTIVITY);

					int install = cursor.getColumnIndex(IS_APP_INSTALL);
					int system = cursor.getColumnIndex(IS_APP_SYSTEM);
					int game = cursor.getColumnIndex(IS_APP_GAME);
					int favorite = cursor.getColumnIndex(IS_APP_FAVORITE);
					int locked = cursor.getColumnIndex(IS_APP_LOCKED);
					int banner = cursor.getColumnIndex(IS_APP_BANNER);

					ItemAppDetails itemApp = new ItemAppDetails();

					int appid = cursor.getInt(id);
					String appname = cursor.getString(name);
					String pckgname = cursor.getString(packagename);
					String actvtname = cursor.getString(activityname);

					String isinstall = cursor.getString(install);
					String issystem = cursor.getString(system);
					String isgame = cursor.getString(game);
					String isfavorite = cursor.getString(favorite);
					String islocked = cursor.getString(locked);
					String isbanner = cursor.getString(banner);

					itemApp.setAppId(appid);
					itemApp.setAppName(appname);
					itemApp.setAppPackage(pckgname);
					itemApp.setAppActivity(actvtname);
					itemApp.setInstallApp(isinstall);
					itemApp.setSystemApp(issystem);
					itemApp.setGameApp(isgame);
					itemApp.setFavoriteApp(isfavorite);
					itemApp.setLockedApp(islocked);
					itemApp.setBannerDrawable(isbanner);
					itemApplications.add(itemApp);
				} while (cursor.moveToNext());
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return itemApplications;
	}

	/**
	 * Each call builds a new helper and handle without closing the earlier ones. Returns this so
	 * callers can chain open() with another call.
	 */
	public DBManager open() {
		dbHelper = new DatabaseHelper(context);
		database = dbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * The caller passes back the install, system and game flags to restore, since add_favorite set
	 * them to FALSE. Locked is also reset to FALSE.
	 */
	public int remove_favorite(String app_package, String install,
			String system, String game) {
		ContentValues values = new ContentValues();
		values.put(IS_APP_INSTALL, install);
		values.put(IS_APP_SYSTEM, system);
		values.put(IS_APP_GAME, game);
		values.put(IS_APP_FAVORITE, "FALSE");
		values.put(IS_APP_LOCKED, "FALSE");
		return database.update(TABLE_NAME, values, APP_PACKAGE
				+ "  =  ?", new String[] { app_package });
	}

	/**
	 * Writes exactly the same values as remove_favorite, so clearing a lock also clears favorite.
	 */
	public int remove_locker(String app_package, String install, String system,
			String game) {
		ContentValues values = new ContentValues();
		values.put(IS_APP_INSTALL, install);
		values.put(IS_APP_SYSTEM, system);
		values.put(IS_APP_GAME, game);
		values.put(IS_APP_FAVORITE, "FALSE");
		values.put(IS_APP_LOCKED, "FALSE");
		return database.update(TABLE_NAME, values, APP_PACKAGE
				+ "  =  ?", new String[] { app_package });
	}

	/**
	 * Deletes every row for the package and returns how many were removed, 0 if none.
	 */
	public int uninstalled(String app_package) {
		return database.delete(TABLE_NAME, APP_PACKAGE
				+ "  =  ?", new String[] { app_package });
	}

}
