/*
 * Keeps a local SQLite copy of work orders in one table whose columns are all text, keyed by an
 * auto-increment _id. Orders come in as a ready ContentValues row or as a list of maps whose keys
 * are the column-name constants, and queryOrderList hands them back as maps built with the same
 * keys. Rows are grouped by the myaccountId column, which both queryOrderList and delete filter
 * on. Each write method opens the writable database and closes it before returning, while the
 * schema is built in onCreate and rebuilt from nothing in onUpgrade.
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

// 工单数据库存储
public class OrderDBHelper extends SQLiteOpenHelper {
	/**
	 * File name the one-argument constructor passes to SQLiteOpenHelper; the four-argument
	 * constructor can point at another file.
	 */
	public static final String DB_NAME = "workorder.db";
	public static final String TABLENAME = "workorder";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs, which drops the
	 * table and every stored order, e.g. going from 1 to 2 starts with an empty table.
	 */
	public static final int DB_VERSION = 1;

	/**
	 * These names are both column names and map keys in insertOrder and queryOrderList; changing a
	 * value without raising DB_VERSION leaves existing databases with the old column, and
	 * getColumnIndex then returns -1.
	 */
	public static String _ID = "_id";
	public static String ORDER_ACCOUNTID = "accountId";
	public static String ORDER_ACCOUNTNAME = "accountName";
	public static String ORDER_CANCELTIME = "cancelTime";
	public static String ORDER_CANCELUSER = "cancelUser";
	public static String ORDER_CONTENT =  "content";
	public static String ORDER_CREATETIME = "createTime";
	public static String ORDER_ENDTIME = "endTime";
	public static String ORDER_EXCUTESTATUS = "excuteStatus";
	public static String ORDER_FINISHTIME = "finishTime";
	public static String ORDER_FINISHUSER = "finishUser";
	public static String ORDER_HAVEZAN = "haveZan";
	/**
	 * The order's own id is a plain text column with no unique constraint, so inserting the same
	 * order twice gives two rows with different _id values.
	 */
	public static String ORDER_ID =  "id";
	public static String ORDER_IFOVERTIME = "ifOverTime";
	public static String ORDER_IMAGES =  "images";
	public static String ORDER_IMGPATH = "imgPath";
	public static String ORDER_NOTIFIER = "notifier";
	public static String ORDER_NOTIFIERNAME =  "notifierName";
	public static String ORDER_NOTIFIERORGIDS =  "notifierOrgIds";
	public static String ORDER_NOTIFIERORGNAMES =  "notifierOrgNames";
	public static String ORDER_REPLYCOUNT = "replyCount";
	public static String ORDER_REPLYVOS = "replyVos";
	public static String ORDER_SENDER =  "sender";
	public static String ORDER_SENDERNAME = "senderName";
	public static String ORDER_TASKID =  "taskId";
	public static String ORDER_TITLE =  "title";
	public static String ORDER_ZANCOUNT =  "zanCount";
	/**
	 * Owner column used as the filter in queryOrderList and delete, kept apart from accountId.
	 */
	public static String ORDER_MYACCOUNTID = "myaccountId";
	
	/**
	 * Set only inside onCreate, which runs when the table is first built or through onUpgrade;
	 * otherwise it stays null.
	 */
	private SQLiteDatabase db;

	public OrderDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Lets callers choose file name, cursor factory and version; a version above the one on disk
	 * triggers onUpgrade.
	 */
	public OrderDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		this.db = db;

		StringBuffer sb = new StringBuffer();

		// IF NOT EXISTS makes the statement do nothing when the table is already there.
		sb.append("CREATE TABLE IF NOT EXISTS " + TABLENAME);
		// Every column after _id is VARCHAR, so counts and flags are stored and read back as text.
		sb.append("(" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append(ORDER_ACCOUNTID + " VARCHAR,");
		sb.append(ORDER_ACCOUNTNAME + " VARCHAR,");
		sb.append(ORDER_CANCELTIME + " VARCHAR,");
		sb.append(ORDER_CANCELUSER + " VARCHAR,");
		sb.append(ORDER_CONTENT + " VARCHAR,");
		sb.append(ORDER_CREATETIME + " VARCHAR,");
		sb.append(ORDER_ENDTIME + " VARCHAR,");
		sb.append(ORDER_EXCUTESTATUS + " VARCHAR,");
		sb.append(ORDER_FINISHTIME + " VARCHAR,");
		sb.append(ORDER_FINISHUSER +  " VARCHAR,");
		sb.append(ORDER_HAVEZAN + " VARCHAR,");
		sb.append(ORDER_ID +  " VARCHAR,");
		sb.append(ORDER_IFOVERTIME + " VARCHAR,");
		sb.append(ORDER_IMAGES +  " VARCHAR,");
		sb.append(ORDER_IMGPATH + " VARCHAR,");
		sb.append(ORDER_NOTIFIER + " VARCHAR,");
		sb.append(ORDER_NOTIFIERNAME +  " VARCHAR,");
		sb.append(ORDER_NOTIFIERORGIDS +  " VARCHAR,");
		sb.append(ORDER_NOTIFIERORGNAMES +  " VARCHAR,");
		sb.append(ORDER_REPLYCOUNT + " VARCHAR,");
		sb.append(ORDER_REPLYVOS + " VARCHAR,");
		sb.append(ORDER_SENDER +  " VARCHAR,");
		sb.append(ORDER_SENDERNAME + " VARCHAR,");
		sb.append(ORDER_TASKID +  " VARCHAR,");
		sb.append(ORDER_TITLE +  " VARCHAR,");
		sb.append(ORDER_ZANCOUNT +  " VARCHAR,");
		// The last column closes the parenthesis, so a new column goes before it with a trailing
		// comma, together with a DB_VERSION raise for existing installs.
		sb.append(ORDER_MYACCOUNTID + " VARCHAR)");
		db.execSQL(sb.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Discards every stored order before recreating the table, whatever oldVersion and
		// newVersion are.
		db.execSQL("DROP TABLE IF EXISTS " + TABLENAME);
		onCreate(db);
	}

	/**
	 * //接收工单插入数据库
	 * 写入信息
	 * @param values
	 */
	public void insert(ContentValues values) {
		// Keys in values must be column names; columns not present stay NULL, and the row id
		// returned by insert is not passed back to the caller.
		SQLiteDatabase db = getWritableDatabase();
		db.insert(TABLENAME, null, values);
		db.close();
	}
	
	/**
	 * 
	 * 新增工单 
	 * @param list
	 */
	public void insertOrder(List<Map<String,Object>> list){
		// The database is opened even when list is null or empty; then nothing is inserted and it
		// is closed again.
		SQLiteDatabase db = getWritableDatabase();
		if(null != list && list.size() > 0){
			// Each map must hold every column key with a non-null value, since toString is called
			// on each; a missing key throws NullPointerException, and maps inserted before it stay
			// inserted because no transaction wraps the loop.
			for(int i =0; i < list.size(); i ++){
				ContentValues values = new ContentValues();
				// Values are stored in their toString form, e.g. an Integer 3 becomes the text
				// "3".
				values.put(ORDER_ACCOUNTID, list.get(i).get(ORDER_ACCOUNTID).toString());
				values.put(ORDER_ACCOUNTNAME, list.get(i).get(ORDER_ACCOUNTNAME).toString());
				values.put(ORDER_CANCELTIME, list.get(i).get(ORDER_CANCELTIME).toString());
				values.put(ORDER_CANCELUSER, list.get(i).get(ORDER_CANCELUSER).toString());
				values.put(ORDER_CONTENT, list.get(i).get(ORDER_CONTENT).toString());
				values.put(ORDER_CREATETIME, list.get(i).get(ORDER_CREATETIME).toString());
				values.put(ORDER_ENDTIME, list.get(i).get(ORDER_ENDTIME).toString());
				values.put(ORDER_EXCUTESTATUS, list.get(i).get(ORDER_EXCUTESTATUS).toString());
				values.put(ORDER_FINISHTIME, list.get(i).get(ORDER_FINISHTIME).toString());
				values.put(ORDER_FINISHUSER, list.get(i).get(ORDER_FINISHUSER).toString());
				values.put(ORDER_HAVEZAN, list.get(i).get(ORDER_HAVEZAN).toString());
				values.put(ORDER_ID, list.get(i).get(ORDER_ID).toString());
				values.put(ORDER_IFOVERTIME, list.get(i).get(ORDER_IFOVERTIME).toString());
				values.put(ORDER_IMAGES, list.get(i).get(ORDER_IMAGES).toString());
				values.put(ORDER_IMGPATH, list.get(i).get(ORDER_IMGPATH).toString());
				values.put(ORDER_NOTIFIER, list.get(i).get(ORDER_NOTIFIER).toString());
				values.put(ORDER_NOTIFIERNAME, list.get(i).get(ORDER_NOTIFIERNAME).toString());
				values.put(ORDER_NOTIFIERORGIDS, list.get(i).get(ORDER_NOTIFIERORGIDS).toString());
				values.put(ORDER_NOTIFIERORGNAMES, list.get(i).get(ORDER_NOTIFIERORGNAMES).toString());
				values.put(ORDER_REPLYCOUNT, list.get(i).get(ORDER_REPLYCOUNT).toString());
				values.put(ORDER_REPLYVOS, list.get(i).get(ORDER_REPLYVOS).toString());
				values.put(ORDER_SENDER, list.get(i).get(ORDER_SENDER).toString());
				values.put(ORDER_SENDERNAME, list.get(i).get(ORDER_SENDERNAME).toString());
				values.put(ORDER_TASKID, list.get(i).get(ORDER_TASKID).toString());
				values.put(ORDER_TITLE, list.get(i).get(ORDER_TITLE).toString());
				values.put(ORDER_ZANCOUNT, list.get(i).get(ORDER_ZANCOUNT).toString());
				values.put(ORDER_MYACCOUNTID, list.get(i).get(ORDER_MYACCOUNTID).toString());
				db.insert(TABLENAME, null, values);
			}
		}
		db.close();
	}
	
	/**
	 * //查询信息
	 * 
	 * @param accountId
	 * @return
	 */
	public List<Map<String, Object>> queryOrderList(String accountId) {
		SQLiteDatabase db = getWritableDatabase();
		// A null column list selects all columns, so every getColumnIndex lookup below finds its
		// column.
		Cursor c = db.query(TABLENAME, null, ORDER_MYACCOUNTID + " =?",
				new String[] { accountId }, null, null, null, null);
		List<Map<String, Object>> listmap = new ArrayList<Map<String, Object>>();
		// moveToFirst is false for an empty result, which skips to the bottom and returns an empty
		// list rather than null.
		if (c.moveToFirst()) {
			for (int i = 0; i < c.getCount(); i++) {
				// Positions run from 0 to getCount()-1; for three matching rows the loop visits 0,
				// 1 and 2 and adds three maps in the order SQLite returns them, as no ORDER BY is
				// given.
				c.moveToPosition(i);
				Map<String, Object> map = new HashMap<String, Object>();
				// getString gives null for NULL columns, such as ones left unset by
				// insert(ContentValues), so map values may be null.
				map.put(ORDER_ACCOUNTID, c.getString(c.getColumnIndex(ORDER_ACCOUNTID)));
				map.put(ORDER_ACCOUNTNAME, c.getString(c.getColumnIndex(ORDER_ACCOUNTNAME)));
				map.put(ORDER_CANCELTIME, c.getString(c.getColumnIndex(ORDER_CANCELTIME)));
				map.put(ORDER_CANCELUSER, c.getString(c.getColumnIndex(ORDER_CANCELUSER)));
				map.put(ORDER_CONTENT, c.getString(c.getColumnIndex(ORDER_CONTENT)));
				map.put(ORDER_CREATETIME, c.getString(c.getColumnIndex(ORDER_CREATETIME)));
				map.put(ORDER_ENDTIME, c.getString(c.getColumnIndex(ORDER_ENDTIME)));
				map.put(ORDER_EXCUTESTATUS, c.getString(c.getColumnIndex(ORDER_EXCUTESTATUS)));
				map.put(ORDER_FINISHTIME, c.getString(c.getColumnIndex(ORDER_FINISHTIME)));
				map.put(ORDER_FINISHUSER, c.getString(c.getColumnIndex(ORDER_FINISHUSER)));
				map.put(ORDER_HAVEZAN, c.getString(c.getColumnIndex(ORDER_HAVEZAN)));
				map.put(ORDER_ID, c.getString(c.getColumnIndex(ORDER_ID)));
				map.put(ORDER_IFOVERTIME, c.getString(c.getColumnIndex(ORDER_IFOVERTIME)));
				map.put(ORDER_IMAGES, c.getString(c.getColumnIndex(ORDER_IMAGES)));
				map.put(ORDER_IMGPATH, c.getString(c.getColumnIndex(ORDER_IMGPATH)));
				map.put(ORDER_NOTIFIER, c.getString(c.getColumnIndex(ORDER_NOTIFIER)));
				map.put(ORDER_NOTIFIERNAME, c.getString(c.getColumnIndex(ORDER_NOTIFIERNAME)));
				map.put(ORDER_NOTIFIERORGIDS, c.getString(c.getColumnIndex(ORDER_NOTIFIERORGIDS)));
				map.put(ORDER_NOTIFIERORGNAMES, c.getString(c.getColumnIndex(ORDER_NOTIFIERORGNAMES)));
				map.put(ORDER_REPLYCOUNT, c.getString(c.getColumnIndex(ORDER_REPLYCOUNT)));
				map.put(ORDER_REPLYVOS, c.getString(c.getColumnIndex(ORDER_REPLYVOS)));
				map.put(ORDER_SENDER, c.getString(c.getColumnIndex(ORDER_SENDER)));
				map.put(ORDER_SENDERNAME, c.getString(c.getColumnIndex(ORDER_SENDERNAME)));
				map.put(ORDER_TASKID, c.getString(c.getColumnIndex(ORDER_TASKID)));
				map.put(ORDER_TITLE, c.getString(c.getColumnIndex(ORDER_TITLE)));
				map.put(ORDER_ZANCOUNT, c.getString(c.getColumnIndex(ORDER_ZANCOUNT)));
				map.put(ORDER_MYACCOUNTID, c.getString(c.getColumnIndex(ORDER_MYACCOUNTID)));
				listmap.add(map);
			}
			c.close();
			return listmap;
		}
		c.close();
		return listmap;
	}

	/**
	 * 删除某账号的全部工单
	 * 
	 * @param accountId
	 */
	public void delete(String accountId) {
		SQLiteDatabase db = getWritableDatabase();
		// Matches myaccountId, not accountId, so it removes exactly the rows queryOrderList
		// returns for the same argument.
		db.delete(TABLENAME, ORDER_MYACCOUNTID + " =?", new String[] { accountId });
		db.close();
	}

	/**
	 * 关闭数据库
	 */
	public void close() {
		// This closes the handle kept by onCreate, if any, and then the database the helper opened.
		if (db != null) {
			db.close();
		}
		// The parent close shuts the database opened by getWritableDatabase, which matters mainly
		// after queryOrderList, the one method that leaves it open.
		super.close();
	}
}
