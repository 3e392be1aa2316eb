/*
 * Caches lists of work-log rows in a local SQLite table. Every row is tagged with the viewer and
 * the viewed author, so each pair keeps its own list. The COLUMNS array drives the table schema,
 * the values written by insertWorklog and the maps read back by queryWorklogList. To replace a
 * pair's list, a caller calls delete for that pair and then insertWorklog, because inserting never
 * overwrites existing rows.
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

// 工作日志数据库存储: the first page of a log list, kept per viewer (myaccountId) and viewed
// author (otheraccountId, "1" for the viewer's own list)
public class WorklogDBHelper extends SQLiteOpenHelper {
	public static final String DB_NAME = "worklog.db";
	public static final String TABLENAME = "worklog";
	public static final int DB_VERSION = 1;

	public static String _ID = "_id";
	public static String WORKLOG_ID = "id";
	public static String WORKLOG_AUTHOR = "author";
	public static String WORKLOG_AUTHORNAME = "authorName";
	public static String WORKLOG_IMGPATH = "imgPath";
	public static String WORKLOG_DAILYTYPE = "dailytype";
	public static String WORKLOG_DAILYTIME = "dailytime";
	public static String WORKLOG_CREATETIME = "createtime";
	public static String WORKLOG_CONTENT1 = "content1";
	public static String WORKLOG_CONTENT2 = "content2";
	public static String WORKLOG_CONTENT3 = "content3";
	public static String WORKLOG_IMAGES = "images";
	public static String WORKLOG_HAVEZAN = "haveZan";
	public static String WORKLOG_REPLYCOUNT = "replyCount";
	public static String WORKLOG_ZANCOUNT = "zanCount";
	public static String WORKLOG_MYACCOUNTID = "myaccountId";
	public static String WORKLOG_OTHERACCOUNTID = "otheraccountId";

	/**
	 * The order and names here are the schema. Adding a column needs DB_VERSION raised, and
	 * onUpgrade then drops every cached row.
	 */
	private static final String[] COLUMNS = { WORKLOG_ID, WORKLOG_AUTHOR, WORKLOG_AUTHORNAME,
			WORKLOG_IMGPATH, WORKLOG_DAILYTYPE, WORKLOG_DAILYTIME, WORKLOG_CREATETIME,
			WORKLOG_CONTENT1, WORKLOG_CONTENT2, WORKLOG_CONTENT3, WORKLOG_IMAGES, WORKLOG_HAVEZAN,
			WORKLOG_REPLYCOUNT, WORKLOG_ZANCOUNT, WORKLOG_MYACCOUNTID, WORKLOG_OTHERACCOUNTID };

	public WorklogDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE TABLE IF NOT EXISTS " + TABLENAME);
		sb.append("(" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT");
		// Every data column is plain text, so numbers such as zanCount come back as strings, for
		// example 3 is stored and read as "3".
		for (String column : COLUMNS) {
			sb.append("," + column + " VARCHAR");
		}
		sb.append(")");
		db.execSQL(sb.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading discards the cache rather than migrating it; the lists are rebuilt by the next
		// insert.
		db.execSQL("DROP TABLE IF EXISTS " + TABLENAME);
		onCreate(db);
	}

	/**
	 * 新增工作日志; a key missing from a row is stored as the text "null"
	 * 
	 * @param list
	 */
	public void insertWorklog(List<Map<String, Object>> list) {
		SQLiteDatabase db = getWritableDatabase();
		if (null != list && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				ContentValues values = new ContentValues();
				for (String column : COLUMNS) {
					// A value is converted with String.valueOf before it is stored, so a Boolean
					// true in haveZan is stored as "true".
					values.put(column, String.valueOf(list.get(i).get(column)));
				}
				// The only unique column is _id, so inserting the same list twice gives duplicate
				// rows.
				db.insert(TABLENAME, null, values);
			}
		}
		// The database is closed after every call, so each method opens its own connection and
		// none may share one.
		db.close();
	}

	/**
	 * 查询某用户查看某作者的工作日志, in the order they were stored
	 * 
	 * @param myaccountId
	 * @param otheraccountId
	 * @return
	 */
	public List<Map<String, Object>> queryWorklogList(String myaccountId, String otheraccountId) {
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = db.query(TABLENAME, null, WORKLOG_MYACCOUNTID + " =? and "
				+ WORKLOG_OTHERACCOUNTID + " =?", new String[] { myaccountId, otheraccountId },
				null, null, _ID, null);
		List<Map<String, Object>> listmap = new ArrayList<Map<String, Object>>();
		while (c.moveToNext()) {
			Map<String, Object> map = new HashMap<String, Object>();
			for (String column : COLUMNS) {
				// Every value comes back as a String, including the text "null" written for absent
				// keys.
				map.put(column, c.getString(c.getColumnIndex(column)));
			}
			listmap.add(map);
		}
		c.close();
		db.close();
		return listmap;
	}

	/**
	 * 删除某用户查看某作者的工作日志
	 * 
	 * @param myaccountId
	 * @param otheraccountId
	 */
	public void delete(String myaccountId, String otheraccountId) {
		SQLiteDatabase db = getWritableDatabase();
		db.delete(TABLENAME, WORKLOG_MYACCOUNTID + " =? and " + WORKLOG_OTHERACCOUNTID + " =?",
				new String[] { myaccountId, otheraccountId });
		db.close();
	}
}
