/*
 * Keeps messages in one local SQLite table and reads them back per account as Messages objects.
 * insertMessage flattens each incoming map into one row and takes title, description and custom
 * content from the JSON string held under "message". query returns every row for one account, and
 * the two delete methods remove rows by row id or by account. insertMessage and both delete
 * methods open their own handle and close it before returning. Raising the version drops and
 * rebuilds the table, so stored rows are lost.
 */
package com.lannovik.acsp.software.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lannovik.acsp.software.model.Messages;
import com.lannovik.acsp.software.util.JsonAnalyze;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MessageDBHelper extends SQLiteOpenHelper {
	/**
	 * Set only when onCreate runs on this instance, that is, when the table is first built in this
	 * process; close() releases it.
	 */
	private SQLiteDatabase db;
	public static final String DB_NAME = "message.db";
	public static final int DB_VERSION = 1;
	public static final String TABLENAME = "message";
	public static String _ID = "_id";
	public static String MESSAGE_ID = "messageid";
	public static String MESSAGE_TITLE = "title";
	public static String MESSAGE_DESCRIPTION = "description";
	public static String MESSAGE_ACCOUNTID = "accountid";
	public static String MESSAGE_TIME = "createtime";
	public static String MESSAGE_CUSTOMCONTENT = "custom_content";
	public static String MESSAGE_MSGSTATUS = "msgstatus";
	public static String MESSAGE_MSGTYPE = "msgtype";
	
	public MessageDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public MessageDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		this.db = db;
		StringBuffer sb = new StringBuffer();
		// Every column except _id is VARCHAR, so times, status and type are stored and compared as
		// text.
		sb.append("CREATE TABLE IF NOT EXISTS " + TABLENAME);
		sb.append("(" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append(MESSAGE_ID + " VARCHAR," );
		sb.append(MESSAGE_TITLE + " VARCHAR,");
		sb.append(MESSAGE_DESCRIPTION + " VARCHAR,");
		sb.append(MESSAGE_ACCOUNTID + " VARCHAR,");
		sb.append(MESSAGE_TIME+" VARCHAR,");
		sb.append(MESSAGE_CUSTOMCONTENT + " VARCHAR,");
		sb.append(MESSAGE_MSGSTATUS + " VARCHAR,");
		sb.append(MESSAGE_MSGTYPE + " VARCHAR)");
		db.execSQL(sb.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops the table and every row in it.
		db.execSQL("DROP TABLE IF EXISTS " + TABLENAME);
		onCreate(db);
	}

	/**
	 * Each map needs the keys id, accountid, createtime, msgstatus, msgtype and message; a missing
	 * key makes toString throw NullPointerException. A null or empty list inserts nothing, but the
	 * database is still opened and closed.
	 */
	public void insertMessage(List<Map<String, Object>> listmap){
		SQLiteDatabase db = getWritableDatabase();
		if (listmap!=null && listmap.size()>0) {
			for(int i=0;i<listmap.size();i++){
				ContentValues values = new ContentValues();
				values.put(MESSAGE_ID, listmap.get(i).get("id").toString());
				values.put(MESSAGE_ACCOUNTID, listmap.get(i).get("accountid").toString());
				values.put(MESSAGE_TIME, listmap.get(i).get("createtime").toString());
				values.put(MESSAGE_MSGSTATUS, listmap.get(i).get("msgstatus").toString());
				values.put(MESSAGE_MSGTYPE, listmap.get(i).get("msgtype").toString());
				String message = listmap.get(i).get("message").toString();
				// If parsing yields null, title, description and custom content are not put, so
				// those columns are stored as NULL.
				Map<String, Object> map = JsonAnalyze.getInstance().getbyJsonObject(message);
	                if(map != null){
	                	// custom_content is optional: if it is absent, the exception is swallowed
	                	// and the column stays NULL. description and title below have no such
	                	// guard and must be present.
	                	try {
	                		values.put(MESSAGE_CUSTOMCONTENT, map.get("custom_content").toString());
						} catch (Exception e) {
						}
	                	values.put(MESSAGE_DESCRIPTION, map.get("description").toString());
	                	values.put(MESSAGE_TITLE, map.get("title").toString());
	                }
	            // Each map is inserted on its own, outside a transaction, and gets a new
	            // autoincrement _id.
	            db.insert(TABLENAME, null, values);
			}
		}
		
		db.close();
	}
	
	/**
	 * Returns an empty list when no row matches. No orderBy is given, so SQLite decides the row
	 * order.
	 */
	public List<Messages> query(String accountid){
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.query(TABLENAME, null, MESSAGE_ACCOUNTID+" =?", new String[] { accountid}, null, null, null, null);
		List<Messages> list = new ArrayList<Messages>();
		// moveToFirst is false for an empty cursor, which skips the loop. Otherwise each index is
		// visited in turn; for example, three rows give positions 0, 1 and 2.
		if(c.moveToFirst()){
			for(int i=0;i<c.getCount();i++)
			{
				c.moveToPosition(i);
				int id=c.getInt(c.getColumnIndex(_ID));
				String messageid=c.getString(c.getColumnIndex(MESSAGE_ID));
				String title=c.getString(c.getColumnIndex(MESSAGE_TITLE));
				String description=c.getString(c.getColumnIndex(MESSAGE_DESCRIPTION));
				String accountid2=c.getString(c.getColumnIndex(MESSAGE_ACCOUNTID));
				String createtime=c.getString(c.getColumnIndex(MESSAGE_TIME));
				String custom_content=c.getString(c.getColumnIndex(MESSAGE_CUSTOMCONTENT));
				String msgstatus=c.getString(c.getColumnIndex(MESSAGE_MSGSTATUS));
				String msgtype=c.getString(c.getColumnIndex(MESSAGE_MSGTYPE));

				Messages msg = new Messages();
				msg.setId(id);
				msg.setMessageid(messageid);
				msg.setTitle(title);
				msg.setDescription(description);
				msg.setAccountid(accountid2);
				msg.setCreatetime(createtime);
				msg.setCustom_content(custom_content);
				msg.setMsgstatus(msgstatus);
				msg.setMsgtype(msgtype);
				list.add(msg);
			}
			c.close();
			return list;
		}
		c.close();
		return list;
	}
	
	public void delete(int id) {
		SQLiteDatabase db = getWritableDatabase();
		db.delete(TABLENAME, _ID+"=?", new String[]{String.valueOf(id)});
		db.close();
	}
	/**
	 * Removes every row stored for the account.
	 */
	public void delete(String accountid) {
		SQLiteDatabase db = getWritableDatabase();
		db.delete(TABLENAME, MESSAGE_ACCOUNTID+"=?", new String[]{accountid});
		db.close();
	}
	/**
	 * Closes the handle kept from onCreate, if any, and then the database the helper opened; the
	 * other methods close the handles they open.
	 */
	@Override
	public void close() {
		if (db != null) {
			db.close();
		}
		super.close();
	}
}
