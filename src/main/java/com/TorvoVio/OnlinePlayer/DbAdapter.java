package com.TorvoVio.OnlinePlayer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Wraps one SQLite database holding two tables: channel play history and local media history.
 * open() must succeed before any other method, because every query goes through mDb, which stays
 * null until then.
 */
public class DbAdapter {
	private static String TAG = "DbAdapter";

	private static final String DATABASE_NAME = "OnlinePlayer";
	/**
	 * Raising this runs onUpgrade, which only reruns onCreate. A table that already exists keeps
	 * its old columns, so column changes never reach existing installs.
	 */
	private static final int DATABASE_VERSION = 2;

	/************************************************************************************
	 * For historyDB
	 ************************************************************************************/
	private static final String HISTORY_DB_TABLE = "playhistory";
	public static final String KEY_HISTORY_ID = "_id";
	public static final String KEY_HISTORY_STREAM_URL = "channel_url";
	public static final String KEY_HISTORY_TITLE = "channel_title";
	public static final String KEY_HISTORY_DESC = "channel_desc";
	public static final String KEY_HISTORY_CATEGORY = "channel_category";
	public static final String KEY_HISTORY_COUNTRY = "channel_country";
	public static final String KEY_HISTORY_PLAY_TIME = "played_time";

	/**
	 * These indices must follow the column order of the create statement below. fetchHistory()
	 * lists the columns in the same order, and fetchHistory(String) uses the table order, so both
	 * cursors match these numbers.
	 */
	public static final int KEY_HISTORY_ID_NUM = 0;
	public static final int KEY_HISTORY_STREAM_URL_NUM = 1;
	public static final int KEY_HISTORY_TITLE_NUM = 2;
	public static final int KEY_HISTORY_DESC_NUM = 3;
	public static final int KEY_HISTORY_CATEGORY_NUM = 4;
	public static final int KEY_HISTORY_COUNTRY_NUM = 5;
	public static final int KEY_HISTORY_PLAY_TIME_NUM = 6;

	/**
	 * The id is a text primary key, so one row per channel id. Every other column defaults to an
	 * empty string.
	 */
	private static final String DOWNLOADED_DB_CREATE =
			"create table " +
			HISTORY_DB_TABLE + " (" +
			KEY_HISTORY_ID + " text primary key, " +
			KEY_HISTORY_STREAM_URL + " text default '', " +
			KEY_HISTORY_TITLE + " text default '', " +
			KEY_HISTORY_DESC + " text default '', " +
			KEY_HISTORY_CATEGORY + " text default '', " +
			KEY_HISTORY_COUNTRY + " text default '', " +
			KEY_HISTORY_PLAY_TIME + " text default ''" +
			");";

	/************************************************************************************
	 * For localHistoryDB
	 ************************************************************************************/
	private static final String LOCAL_HISTORY_DB_TABLE = "localhistory";
	public static final String KEY_LOCAL_HISTORY_ID = "_id";
	public static final String KEY_LOCAL_HISTORY_URL = "local_url";
	public static final String KEY_LOCAL_HISTORY_VEDIO_WIDTH = "video_width";
	public static final String KEY_LOCAL_HISTORY_VEDIO_HEIGHT = "video_height";
	public static final String KEY_LOCAL_HISTORY_DURATION = "duration";
	public static final String KEY_LOCAL_HISTORY_CURRENT_POS = "current_pos";
	public static final String KEY_LOCAL_HISTORY_TYPE = "media_type";
	public static final String KEY_LOCAL_HISTORY_EXTRA = "extra";

	public static final int KEY_LOCAL_HISTORY_ID_NUM = 0;
	public static final int KEY_LOCAL_HISTORY_STREAM_URL_NUM = 1;
	public static final int KEY_LOCAL_HISTORY_VEDIO_WIDTH_NUM = 2;
	public static final int KEY_LOCAL_HISTORY_VEDIO_HEIGHT_NUM = 3;
	public static final int KEY_LOCAL_HISTORY_DURATION_NUM = 4;
	public static final int KEY_LOCAL_HISTORY_CURRENT_POS_NUM = 5;
	public static final int KEY_LOCAL_HISTORY_TYPE_NUM = 6;
	public static final int KEY_LOCAL_HISTORY_EXTRA_NUM = 7;

	/**
	 * Under SQLite's affinity rules "long" gets NUMERIC affinity, which still stores whole numbers
	 * as integers.
	 */
	private static final String LOCAL_HISTORY_DB_CREATE =
			"create table " +
			LOCAL_HISTORY_DB_TABLE + " (" +
			KEY_LOCAL_HISTORY_ID + " text primary key, " +
			KEY_LOCAL_HISTORY_URL + " text default '', " +
			KEY_LOCAL_HISTORY_VEDIO_WIDTH + " int default 0, " +
			KEY_LOCAL_HISTORY_VEDIO_HEIGHT + " int default 0, " +
			KEY_LOCAL_HISTORY_DURATION + " long default 0, " +
			KEY_LOCAL_HISTORY_CURRENT_POS + " long default 0, " +
			KEY_LOCAL_HISTORY_TYPE + " text default '', " +
			KEY_LOCAL_HISTORY_EXTRA + " text default ''" +
			");";

	private final Context context; 

	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		@Override
		public void onCreate(SQLiteDatabase db) {
			// Each table is created in its own try block. "create table" without "if not exists"
			// throws when the table is already there, and that failure must not stop the other
			// table from being created when onUpgrade reruns this.
			try {
				db.execSQL(DOWNLOADED_DB_CREATE);
			} catch(SQLiteException e) {
				e.printStackTrace();
			}
			try {
				db.execSQL(LOCAL_HISTORY_DB_CREATE);
			} catch(SQLiteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Create any table that is still missing; errors for existing tables are ignored
			onCreate(db);
		}
	}

	/**
	 * Constructor - takes the context to allow the database to be
	 * opened/created
	 *
	 * @param ctx the Context within which to work
	 */
	public DbAdapter(Context ctx) {
		this.context = ctx;
		mDbHelper = null;
		mDb = null;
	}

	/**
	 * Open the database for writing.
	 *
	 * @return true if the database was opened, false otherwise
	 */
	public boolean open() {
		// Returns false rather than throwing. When no database handle was obtained, the helper is
		// closed and cleared so a later call starts over.
		boolean ret = true;
		try 
		{
			open(false);
		} 
		catch(SQLiteException e)
		{
			e.printStackTrace();
			ret = false;
		}
		catch (SQLException e) 
		{
			e.printStackTrace();
			ret = false;
		}

		if(mDb == null)
		{
			if(mDbHelper != null)
				mDbHelper.close();
			mDbHelper = null;
			ret = false;
		}

		return ret;
	}

	/**
	 * Does nothing when a helper already exists, so readOnly only takes effect on the first open
	 * after construction or close(). SQLException reaches the caller.
	 */
	public DbAdapter open(boolean readOnly) throws SQLException {
		if(mDbHelper==null)
		{
			mDbHelper = new DatabaseHelper(context);
			if(readOnly)
				mDb = mDbHelper.getReadableDatabase();
			else
				mDb = mDbHelper.getWritableDatabase();
		}
		return this;
	}

	/**
	 * open() has to be called again before further queries.
	 */
	public void close() {
		if(mDbHelper != null) {
			mDbHelper.close();
			mDbHelper = null;
		}
		mDb = null;
	}

	/*******************************************************************************************
	 * Functions for historyDB
	 ******************************************************************************************/
	/**
	 * Create a new history item unless one with the same id already exists.
	 * 
	 * @return rowid, -1 if failed, or 0 if the item already exists
	 */
	public long createHistoryItem(String channel_id, String channel_url, String channel_title,
							String channel_desc, String channel_category, String channel_country,
							String played_time) {
		long ret = 0;
		// The fetched cursor is closed right away; it is only used to test whether the id exists,
		// so a duplicate id returns 0 without inserting.
		Cursor c = this.fetchHistory(channel_id);
		if (c == null)
		{
			ContentValues vals = new ContentValues();

			vals.put(KEY_HISTORY_ID, channel_id);
			vals.put(KEY_HISTORY_STREAM_URL, channel_url);
			vals.put(KEY_HISTORY_TITLE, channel_title);
			vals.put(KEY_HISTORY_DESC, channel_desc);
			vals.put(KEY_HISTORY_CATEGORY, channel_category);
			vals.put(KEY_HISTORY_COUNTRY, channel_country);
			vals.put(KEY_HISTORY_PLAY_TIME, played_time);

			ret = mDb.insert(HISTORY_DB_TABLE, null, vals);
		} else {
			c.close();
		}

		return ret;
	}

	/**
	 * Only changes an existing row and never inserts: it returns false when no row has this id or
	 * when SQLite throws.
	 */
	public boolean updateHistoryItem(String channel_id, String channel_url, String channel_title,
							String channel_desc, String channel_category, String channel_country,
							String played_time) {
		ContentValues vals = new ContentValues();
		vals.put(KEY_HISTORY_STREAM_URL, channel_url);
		vals.put(KEY_HISTORY_TITLE, channel_title);
		vals.put(KEY_HISTORY_DESC, channel_desc);
		vals.put(KEY_HISTORY_CATEGORY, channel_category);
		vals.put(KEY_HISTORY_COUNTRY, channel_country);
		vals.put(KEY_HISTORY_PLAY_TIME, played_time);

		boolean bRet = false;
		try {
			// A null id becomes the string "null", so it matches only a row whose id is literally
			// "null".
			if(mDb.update(HISTORY_DB_TABLE, vals, KEY_HISTORY_ID + "=?", new String[] {String.valueOf(channel_id)}) > 0) {
				bRet = true;
			} else {
				bRet = false;
			}
		}catch (SQLiteException e) {
			e.printStackTrace();
		}
		return bRet;
	}

	/**
	 * Delete all history items
	 * 
	 * @return true if any item was deleted, false otherwise
	 */
	public boolean deleteAllHistoryItem() {

		return mDb.delete(HISTORY_DB_TABLE, null, null) > 0;
	}

	/**
	 * Return all history items as a Cursor for further use
	 * 
	 * @return Cursor positioned at the first row, or null if there are no records
	 */
	public Cursor fetchHistory() throws SQLException {
		// On success the caller owns the returned cursor, already on its first row, and must close
		// it. An empty table yields null and the cursor is closed here.
		Cursor cursor = null;
		boolean found = false;  
		String[] columns = new String [] {
				KEY_HISTORY_ID,
				KEY_HISTORY_STREAM_URL,
				KEY_HISTORY_TITLE,
				KEY_HISTORY_DESC,
				KEY_HISTORY_CATEGORY,
				KEY_HISTORY_COUNTRY,
				KEY_HISTORY_PLAY_TIME};
		Cursor mCursor = mDb.query(HISTORY_DB_TABLE, columns,
				null, null, null, null, null);
		if(mCursor != null)
		{
			found = mCursor.moveToFirst();
		}
		if(found == false)
		{
			if(mCursor != null)
			{
				mCursor.close();
			}
		}
		else 
		{
			cursor = mCursor;
		}
		return cursor;
	}

	/**
	 * Return the history information as a Cursor for further use
	 * 
	 * @param channel_id history id
	 * @return Cursor reference to that row, or null if it could not be found
	 */
	public Cursor fetchHistory(String channel_id) throws SQLException {
		Cursor cursor = null;
		boolean found = false;
		// A null projection returns every column in table order, which lines up with the
		// KEY_HISTORY_*_NUM indices.
		Cursor mCursor = mDb.query(HISTORY_DB_TABLE, null, KEY_HISTORY_ID + "=?", new String[] {String.valueOf(channel_id)},
				null, null, null, null);

		if(mCursor != null)
		{
			found = mCursor.moveToFirst();
		}

		if(found == false)
		{
			if(mCursor != null)
			{
				mCursor.close();
			}
		}
		else 
		{
			cursor = mCursor;
		}
		return cursor;
	}

	/**
	 * Delete a history item given its id
	 * 
	 * @param id id of the item to delete
	 * @return true if deleted, false otherwise
	 */
	public boolean deleteHistoryItem(String id) {
		boolean bRet = false;
		try {
			// SQLite errors are swallowed and reported as false, the same as when no row matched.
			if (mDb.delete(HISTORY_DB_TABLE, KEY_HISTORY_ID + "=?",
					new String[] {String.valueOf(id)}) > 0) {
				bRet = true;
			} else {
				bRet = false;
			}
		}catch (SQLiteException e) {
			e.printStackTrace();
		}
		return bRet;
	}


	/*******************************************************************************************
	 * Functions for localHistoryDB
	 ******************************************************************************************/
	/**
	 * Create a new local history item unless one with the same id already exists.
	 * 
	 * @return rowid, -1 if failed, or 0 if the item already exists
	 */
	public long createLocalHistoryItem(String id, String url, int video_width,
												int video_height, long duration, long current_pos,
												String type, String extra) {
		long ret = 0;
		// Same existence check as createHistoryItem: an existing id returns 0, and its cursor is
		// closed here.
		Cursor c = this.fetchLocalHistory(id);
		if (c == null)
		{
			ContentValues vals = new ContentValues();

			vals.put(KEY_LOCAL_HISTORY_ID, id);
			vals.put(KEY_LOCAL_HISTORY_URL, url);
			vals.put(KEY_LOCAL_HISTORY_VEDIO_WIDTH, video_width);
			vals.put(KEY_LOCAL_HISTORY_VEDIO_HEIGHT, video_height);
			vals.put(KEY_LOCAL_HISTORY_DURATION, duration);
			vals.put(KEY_LOCAL_HISTORY_CURRENT_POS, current_pos);
			vals.put(KEY_LOCAL_HISTORY_TYPE, type);
			vals.put(KEY_LOCAL_HISTORY_EXTRA, extra);

			ret = mDb.insert(LOCAL_HISTORY_DB_TABLE, null, vals);
		} else {
			c.close();
		}

		return ret;
	}

	/**
	 * Rewrites every column except the id. It returns false when no row has this id or when SQLite
	 * throws, and it never inserts.
	 */
	public boolean updateLocalHistoryItem(String id, String url, int video_width,
												int video_height, long duration, long current_pos,
												String type, String extra) {
		ContentValues vals = new ContentValues();
		vals.put(KEY_LOCAL_HISTORY_URL, url);
		vals.put(KEY_LOCAL_HISTORY_VEDIO_WIDTH, video_width);
		vals.put(KEY_LOCAL_HISTORY_VEDIO_HEIGHT, video_height);
		vals.put(KEY_LOCAL_HISTORY_DURATION, duration);
		vals.put(KEY_LOCAL_HISTORY_CURRENT_POS, current_pos);
		vals.put(KEY_LOCAL_HISTORY_TYPE, type);
		vals.put(KEY_LOCAL_HISTORY_EXTRA, extra);

		boolean bRet = false;
		try {
			if(mDb.update(LOCAL_HISTORY_DB_TABLE, vals, KEY_LOCAL_HISTORY_ID + "=?", new String[] {String.valueOf(id)}) > 0) {
				bRet = true;
			} else {
				bRet = false;
			}
		}catch (SQLiteException e) {
			e.printStackTrace();
		}
		return bRet;
	}

	/**
	 * Delete all local history items
	 * 
	 * @return true if any item was deleted, false otherwise
	 */
	public boolean deleteAllLocalHistoryItem() {

		return mDb.delete(LOCAL_HISTORY_DB_TABLE, null, null) > 0;
	}

	/**
	 * Return all local history items as a Cursor for further use
	 * 
	 * @return Cursor positioned at the first row, or null if there are no records
	 */
	public Cursor fetchLocalHistory() throws SQLException {
		// The caller must close a non-null result. Column order matches the
		// KEY_LOCAL_HISTORY_*_NUM indices.
		Cursor cursor = null;
		boolean found = false;  
		String[] columns = new String [] {
				KEY_LOCAL_HISTORY_ID,
				KEY_LOCAL_HISTORY_URL,
				KEY_LOCAL_HISTORY_VEDIO_WIDTH,
				KEY_LOCAL_HISTORY_VEDIO_HEIGHT,
				KEY_LOCAL_HISTORY_DURATION,
				KEY_LOCAL_HISTORY_CURRENT_POS,
				KEY_LOCAL_HISTORY_TYPE,
				KEY_LOCAL_HISTORY_EXTRA};
		Cursor mCursor = mDb.query(LOCAL_HISTORY_DB_TABLE, columns,
				null, null, null, null, null);
		if(mCursor != null)
		{
			found = mCursor.moveToFirst();
		}
		if(found == false)
		{
			if(mCursor != null)
			{
				mCursor.close();
			}
		}
		else 
		{
			cursor = mCursor;
		}
		return cursor;
	}

	/**
	 * Return the local history information as a Cursor for further use
	 * 
	 * @param id local history id
	 * @return Cursor reference to that row, or null if it could not be found
	 */
	public Cursor fetchLocalHistory(String id) throws SQLException {
		Cursor cursor = null;
		boolean found = false;
		// Returns the row with all columns in table order, or null; the caller closes a non-null
		// cursor.
		Cursor mCursor = mDb.query(LOCAL_HISTORY_DB_TABLE, null, KEY_LOCAL_HISTORY_ID + "=?", new String[] {String.valueOf(id)},
				null, null, null, null);

		if(mCursor != null)
		{
			found = mCursor.moveToFirst();
		}

		if(found == false)
		{
			if(mCursor != null)
			{
				mCursor.close();
			}
		}
		else 
		{
			cursor = mCursor;
		}
		return cursor;
	}

	/**
	 * Delete a local history item given its id
	 * 
	 * @param id id of the item to delete
	 * @return true if deleted, false otherwise
	 */
	public boolean deleteLocalHistoryItem(String id) {
		boolean bRet = false;
		try {
			if (mDb.delete(LOCAL_HISTORY_DB_TABLE, KEY_LOCAL_HISTORY_ID + "=?",
					new String[] {String.valueOf(id)}) > 0) {
				bRet = true;
			} else {
				bRet = false;
			}
		}catch (SQLiteException e) {
			e.printStackTrace();
		}
		return bRet;
	}
}
