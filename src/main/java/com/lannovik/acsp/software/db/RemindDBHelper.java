/*
 * Keeps a local SQLite table of reminder rows, each tied to an account id, and offers insert,
 * lookup, unread counting, read-state toggling and deletion for them. onCreate builds the schema,
 * and onUpgrade drops it and rebuilds it empty when the stored version is lower. Every other
 * method gets a handle through getWritableDatabase. Write methods close the database when done,
 * while query methods close only their cursor, and the next call reopens the database. Every
 * query, update and delete filters on the account id, so one account's rows never reach another
 * account's calls.
 */
package com.lannovik.acsp.software.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RemindDBHelper extends SQLiteOpenHelper {
	public static final String DB_NAME = "remind.db";
	public static final int DB_VERSION = 1;
	public static final String TABLENAME = "remind";
	/**
	 * These names serve both as SQL column names and as the keys of the maps that the query
	 * methods return; insertRemind reads its input maps with literal keys equal to these values.
	 */
	public static String _ID = "_id";
	public static String REMIND_SRC = "src";
	public static String REMIND_TYPE = "type";
	public static String REMIND_FLAG = "flag";
	public static String REMIND_OWNER = "owner";
	public static String REMIND_MSGTIME = "msgTime"; // 时间
	public static String REMIND_ACTION = "action"; // 操作
	public static String REMIND_COUNT = "count"; // 是否已读：0=未读
	public static String REMIND_MYACCOUNTID = "myaccountId"; // 用户id

	private SQLiteDatabase db;

	/**
	 * Uses remind.db at version 1 with the default cursor factory; SQLiteOpenHelper creates or
	 * opens the file on the first getWritableDatabase call, not here.
	 */
	public RemindDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Lets a caller pick another file name, factory or version; a version above the stored one
	 * makes onUpgrade run, which discards all rows.
	 */
	public RemindDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Keeps the handle that SQLiteOpenHelper passes in; this runs only when the database has
		// no table yet, including right after onUpgrade drops it.
		this.db = db;
		StringBuffer sb = new StringBuffer();
		// IF NOT EXISTS turns a run against an existing table into a no-op instead of an error.
		sb.append("CREATE TABLE IF NOT EXISTS ");
		sb.append(TABLENAME);
		sb.append("(" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append(REMIND_SRC + " VARCHAR,");
		sb.append(REMIND_TYPE + " VARCHAR,");
		sb.append(REMIND_FLAG + " VARCHAR,"); 
		sb.append(REMIND_OWNER + " VARCHAR,");
		sb.append(REMIND_MSGTIME + " VARCHAR,");
		sb.append(REMIND_ACTION + " VARCHAR,");
		// count is the only INTEGER column, so a string such as "0" from insertRemind is stored as
		// the number 0 and still matches the "0" arguments bound in the unread queries.
		sb.append(REMIND_COUNT + " INTEGER,");
		sb.append(REMIND_MYACCOUNTID + " VARCHAR)");

		db.execSQL(sb.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		StringBuilder sb = new StringBuilder();
		// Dropping instead of migrating loses every stored reminder on upgrade; onCreate then
		// rebuilds the empty table.
		sb.append("DROP TABLE IF EXISTS ");
		sb.append(TABLENAME);

		db.execSQL(sb.toString());

		onCreate(db);
	}

	public void insert(ContentValues values) {
		SQLiteDatabase db = getWritableDatabase();
		// The values are inserted as given, so their keys must be column names; closing afterwards
		// is fine because the next getWritableDatabase call reopens the database.
		db.insert(TABLENAME, null, values);

		db.close();
	}

	public void insertRemind(List<Map<String, Object>> listmap) {
		SQLiteDatabase db = getWritableDatabase();
		// A null or empty list inserts nothing, but the database is still opened and closed.
		if (listmap != null && listmap.size() > 0) {
			for (int i = 0; i < listmap.size(); i++) {
				ContentValues values = new ContentValues();
				// Each map must hold all eight keys with non-null values. A missing one makes
				// toString throw NullPointerException, and rows inserted earlier in the loop stay,
				// since no transaction wraps them.
				values.put(REMIND_SRC, listmap.get(i).get("src").toString());
				values.put(REMIND_TYPE, listmap.get(i).get("type").toString());
				values.put(REMIND_FLAG, listmap.get(i).get("flag").toString());
				values.put(REMIND_OWNER, listmap.get(i).get("owner").toString());
				values.put(REMIND_MSGTIME, listmap.get(i).get("msgTime").toString());
				values.put(REMIND_ACTION, listmap.get(i).get("action").toString());
				values.put(REMIND_COUNT, listmap.get(i).get("count").toString());
				values.put(REMIND_MYACCOUNTID, listmap.get(i).get("myaccountId").toString());
				db.insert(TABLENAME, null, values);
			}
		}
		db.close();
	}

	// 查询用户的所有提醒
	public List<Map<String, Object>> queryRemindList(String myaccountId) {
		SQLiteDatabase db = getWritableDatabase();
		// The sort compares text because msgTime is VARCHAR, so newest-first holds only for times
		// of equal width; for example "9" sorts ahead of "10" in descending order.
		Cursor c = db
				.query(TABLENAME, null, REMIND_MYACCOUNTID + " =?",
						new String[] { myaccountId }, null, null, REMIND_MSGTIME + " DESC", null);
		List<Map<String, Object>> listmap = new ArrayList<Map<String, Object>>();
		// moveToFirst fails on an empty cursor, so no match returns an empty list rather than
		// null; otherwise the loop visits each row by index.
		if (c.moveToFirst()) {
			for (int i = 0; i < c.getCount(); i++) {
				c.moveToPosition(i);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put(REMIND_SRC,
						c.getString(c.getColumnIndex(REMIND_SRC)));
				map.put(REMIND_TYPE,
						c.getString(c.getColumnIndex(REMIND_TYPE)));
				map.put(REMIND_FLAG,
						c.getString(c.getColumnIndex(REMIND_FLAG)));
				map.put(REMIND_OWNER,
						c.getString(c.getColumnIndex(REMIND_OWNER)));
				map.put(REMIND_MSGTIME,
						c.getString(c.getColumnIndex(REMIND_MSGTIME)));
				map.put(REMIND_ACTION,
						c.getString(c.getColumnIndex(REMIND_ACTION)));
				// count is read back with getString, so callers get "0" or "1" rather than an
				// Integer.
				map.put(REMIND_COUNT,
						c.getString(c.getColumnIndex(REMIND_COUNT)));
				map.put(REMIND_MYACCOUNTID, c.getString(c.getColumnIndex(REMIND_MYACCOUNTID)));
				listmap.add(map);
			}
		}
		c.close();
		return listmap;
	}
	
	//  根据src和type查询提醒
	public List<Map<String, Object>> queryRemindList(String myaccountId, String src, String type) {
		SQLiteDatabase db = getWritableDatabase();
		// Builds the same row maps as the one-argument overload, narrowed to one src and type.
		Cursor c = db
				.query(TABLENAME, null, REMIND_MYACCOUNTID + " =? and " + REMIND_SRC + "=? and " + REMIND_TYPE + "=?",
						new String[] { myaccountId, src, type }, null, null, REMIND_MSGTIME + " DESC", null);
		List<Map<String, Object>> listmap = new ArrayList<Map<String, Object>>();
		if (c.moveToFirst()) {
			for (int i = 0; i < c.getCount(); i++) {
				c.moveToPosition(i);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put(REMIND_SRC,
						c.getString(c.getColumnIndex(REMIND_SRC)));
				map.put(REMIND_TYPE,
						c.getString(c.getColumnIndex(REMIND_TYPE)));
				map.put(REMIND_FLAG,
						c.getString(c.getColumnIndex(REMIND_FLAG)));
				map.put(REMIND_OWNER,
						c.getString(c.getColumnIndex(REMIND_OWNER)));
				map.put(REMIND_MSGTIME,
						c.getString(c.getColumnIndex(REMIND_MSGTIME)));
				map.put(REMIND_ACTION,
						c.getString(c.getColumnIndex(REMIND_ACTION)));
				map.put(REMIND_COUNT,
						c.getString(c.getColumnIndex(REMIND_COUNT)));
				map.put(REMIND_MYACCOUNTID, c.getString(c.getColumnIndex(REMIND_MYACCOUNTID)));
				listmap.add(map);
			}
		}
		c.close();
		return listmap;
	}
	
	// 根据type查询提醒
	public List<Map<String, Object>> queryRemindList(String myaccountId, String type) {
		SQLiteDatabase db = getWritableDatabase();
		// Builds the same row maps, narrowed to one type with any src.
		Cursor c = db
				.query(TABLENAME, null, REMIND_MYACCOUNTID + " =? and " + REMIND_TYPE + "=?",
						new String[] { myaccountId, type }, null, null, REMIND_MSGTIME + " DESC", null);
		List<Map<String, Object>> listmap = new ArrayList<Map<String, Object>>();
		if (c.moveToFirst()) {
			for (int i = 0; i < c.getCount(); i++) {
				c.moveToPosition(i);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put(REMIND_SRC,
						c.getString(c.getColumnIndex(REMIND_SRC)));
				map.put(REMIND_TYPE,
						c.getString(c.getColumnIndex(REMIND_TYPE)));
				map.put(REMIND_FLAG,
						c.getString(c.getColumnIndex(REMIND_FLAG)));
				map.put(REMIND_OWNER,
						c.getString(c.getColumnIndex(REMIND_OWNER)));
				map.put(REMIND_MSGTIME,
						c.getString(c.getColumnIndex(REMIND_MSGTIME)));
				map.put(REMIND_ACTION,
						c.getString(c.getColumnIndex(REMIND_ACTION)));
				map.put(REMIND_COUNT,
						c.getString(c.getColumnIndex(REMIND_COUNT)));
				map.put(REMIND_MYACCOUNTID, c.getString(c.getColumnIndex(REMIND_MYACCOUNTID)));
				listmap.add(map);
			}
		}
		c.close();
		return listmap;
	}
	
	//  根据type和action查询信息
	public List<Map<String, Object>> queryRemind(String myaccountId, String action, String type) {
		SQLiteDatabase db = getWritableDatabase();
		// Note the argument order: action comes before type here, the reverse of
		// queryUnread(myaccountId, type, action).
		Cursor c = db
				.query(TABLENAME, null, REMIND_MYACCOUNTID + " =? and " + REMIND_ACTION + "=? and " + REMIND_TYPE
						+ "=?", new String[] { myaccountId, action, type }, null, null, REMIND_MSGTIME + " DESC", null);
		List<Map<String, Object>> listmap = new ArrayList<Map<String, Object>>();
		if (c.moveToFirst()) {
			for (int i = 0; i < c.getCount(); i++) {
				c.moveToPosition(i);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put(REMIND_SRC,
						c.getString(c.getColumnIndex(REMIND_SRC)));
				map.put(REMIND_TYPE,
						c.getString(c.getColumnIndex(REMIND_TYPE)));
				map.put(REMIND_FLAG,
						c.getString(c.getColumnIndex(REMIND_FLAG)));
				map.put(REMIND_OWNER,
						c.getString(c.getColumnIndex(REMIND_OWNER)));
				map.put(REMIND_MSGTIME,
						c.getString(c.getColumnIndex(REMIND_MSGTIME)));
				map.put(REMIND_ACTION,
						c.getString(c.getColumnIndex(REMIND_ACTION)));
				map.put(REMIND_COUNT,
						c.getString(c.getColumnIndex(REMIND_COUNT)));
				map.put(REMIND_MYACCOUNTID, c.getString(c.getColumnIndex(REMIND_MYACCOUNTID)));
				listmap.add(map);
			}
		}
		c.close();
		return listmap;
	}

	// 根据type查询未读消息
	public int queryUnread(String myaccountId, String type) {
		int count = 0;
		SQLiteDatabase db = getWritableDatabase();
		// Unread means count equals 0. The result is the number of matching rows: three unread
		// rows of that type give 3, and no rows give 0.
		Cursor c = db
				.query(TABLENAME, null, REMIND_MYACCOUNTID + " =? and " + REMIND_TYPE + "=? and " + REMIND_COUNT + "=?",
						new String[] { myaccountId, type, "0" }, null, null, null, null);
		if (c.moveToFirst()) {
			count = c.getCount();
		}
		c.close();
		return count;
	}
	
	// 查询action小于4的所有未读消息
	public int queryAllUnread(String myaccountId) {
		int count = 0;
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = db
				.query(TABLENAME, null, REMIND_MYACCOUNTID + " =? and " + REMIND_COUNT + "=? and " + REMIND_ACTION + "<4",
						new String[] { myaccountId, "0" }, null, null, null, null);
		if (c.moveToFirst()) {
			count = c.getCount();
		}
		c.close();
		return count;
	}
	
	// 根据action查询未读消息
	public int queryUnread(String myaccountId, String type, String action) {
		int count = 0;
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = db
				.query(TABLENAME, null, REMIND_MYACCOUNTID + " =? and " + REMIND_TYPE + "=? and " + REMIND_ACTION
						+ "=? and " + REMIND_COUNT + "=?", new String[] { myaccountId, type, action, "0" }, null, null,
						null, null);
		if (c.moveToFirst()) {
			count = c.getCount();
		}
		c.close();
		return count;
	}

	// 查询是否存在
	public boolean queryContactExist(String myaccountId, String src, String type) {
		boolean flag = false;
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = null;
		// Any exception from the query is swallowed, and the method reports false, the same as
		// when no row matches; finally still closes the cursor.
		try {
			cursor = db.query(TABLENAME, null, REMIND_MYACCOUNTID + " =? and " + REMIND_SRC + "=? and " + REMIND_TYPE
					+ "=?", new String[] { myaccountId, src, type }, null, null, null, null);
			if (cursor.moveToFirst() && cursor.getCount() > 0) {
				flag = true;
			}
		} catch (Exception e) {

		} finally {
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return flag;
	}
	
	// 查询是否存在
	public boolean queryIdExist(String myaccountId, String src, String type, String action, String count) {

		boolean flag = false;
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = null;
		try {
			// All five values must match exactly; count is passed as text, so "0" finds an unread
			// row and "1" finds a read one.
			cursor = db.query(TABLENAME, null,
					REMIND_MYACCOUNTID + " =? and " + REMIND_SRC + "=? and " + REMIND_TYPE + "=? and " + REMIND_ACTION
							+ "=? and " + REMIND_COUNT + "=?",
					new String[] { myaccountId, src, type, action, count }, null, null, null, null);
			if (cursor.moveToFirst() && cursor.getCount() > 0) {
				flag = true;
			}
		} catch (Exception e) {

		} finally {
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return flag;
	}
	
	// 根据src和type标记为已读
	public void updateRead(String myaccountId, String src, String type) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		// Sets count to 1 on every row with this account, src and type; if no row matches, nothing
		// changes.
		cv.put(REMIND_COUNT, 1);
		db.update(TABLENAME, cv, REMIND_MYACCOUNTID + " =? and " + REMIND_SRC + "=? and " + REMIND_TYPE + "=?", new String[] { myaccountId, src, type });

		db.close();
	}
	
	// 根据type标记为已读
		public void updateRead(String myaccountId, String type) {
			SQLiteDatabase db = getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put(REMIND_COUNT, 1);
			// Marks every reminder of the type as read, whatever its src or action.
			db.update(TABLENAME, cv, REMIND_MYACCOUNTID + " =? and " + REMIND_TYPE + "=?", new String[] { myaccountId, type });

			db.close();
		}
	
	// 根据src和type标记为未读
	public void updateUnread(String myaccountId, String src, String type) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		// Resetting count to 0 makes these rows count again in queryUnread and queryAllUnread.
		cv.put(REMIND_COUNT, 0);
		db.update(TABLENAME, cv, REMIND_MYACCOUNTID + " =? and " + REMIND_SRC + "=? and " + REMIND_TYPE + "=?", new String[] { myaccountId, src, type });

		db.close();
	}
	
	// 根据src和type删除提醒
	public void delete(String myaccountId, String src, String type) {
		SQLiteDatabase db = getWritableDatabase();
		// Removes every row that shares account, src and type, not just one.
		db.delete(TABLENAME, REMIND_MYACCOUNTID + " =? and " + REMIND_SRC + "=? and " + REMIND_TYPE + "=?", new String[] { myaccountId, src, type });

		db.close();
	}
	
	//根据type删除提醒
	public void delete(String myaccountId, String type) {
		SQLiteDatabase db = getWritableDatabase();
		// Removes all rows of the type for the account, across every src and action.
		db.delete(TABLENAME,
				REMIND_MYACCOUNTID + " =? and " + REMIND_TYPE + "=?",
				new String[] { myaccountId, type });

		db.close();
	}
	
	//根据action删除提醒
	public void deleteAction(String myaccountId, String type, String action) {
		SQLiteDatabase db = getWritableDatabase();
		// Only rows with this exact type and action go; other actions of the same type remain.
		db.delete(TABLENAME,
				REMIND_MYACCOUNTID + " =? and " + REMIND_TYPE + "=? and " + REMIND_ACTION + "=?",
				new String[] { myaccountId, type, action });

		db.close();
	}
}
