/*
 * Caches posts in a local SQLite table and reads them back per account as MyTalk objects. Rows
 * come in either as one prepared ContentValues through insert or as a list of maps through
 * insertMyTalk, which copies twelve keys into matching columns. queryMyTalkList rebuilds the
 * objects for one account. delete() clears the whole table, and delete(String) clears one account.
 * Raising the version drops and rebuilds the table, discarding its rows.
 */
package com.lannovik.acsp.software.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lannovik.acsp.software.model.MyTalk;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyTalkDBHelper extends SQLiteOpenHelper{
	/**
	 * Set only when onCreate runs on this instance; close() releases it.
	 */
	private SQLiteDatabase db;
	public static final String DB_NAME = "mytalk_2.db";
	public static final int DB_VERSION = 1;
	public static final String TABLENAME = "mytalk";
	public static String _ID = "_id";
	public static String TALK_ID = "id";
	public static String TALK_CONTENT = "content";
	public static String TALK_AUTHOR = "author";
	public static String TALK_COMPANYID = "companyId";
	public static String TALK_ORGANIZATIONID = "organizationId";
	public static String TALK_IMAGES = "images";
	public static String TALK_FAVCOUNT = "favCount";
	public static String TALK_REPLYCNT = "replyCnt";
	public static String TALK_FAVORED = "favored";
	public static String TALK_REPLIES = "replies";
	public static String TALK_CREATETIME = "createTime";
	public static String TALK_ACCOUNTID = "accountId";
	public MyTalkDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public MyTalkDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		this.db = db;
		StringBuffer sb = new StringBuffer();
		// All data columns are VARCHAR, so counts such as favCount and replyCnt are kept as text.
		sb.append("CREATE TABLE IF NOT EXISTS " + TABLENAME);
		sb.append("(" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append(TALK_ID + " VARCHAR," );
		sb.append(TALK_CONTENT + " VARCHAR,");
		sb.append(TALK_AUTHOR + " VARCHAR,");
		sb.append(TALK_COMPANYID + " VARCHAR,");
		sb.append(TALK_ORGANIZATIONID + " VARCHAR,");
		sb.append(TALK_IMAGES+" VARCHAR,");
		sb.append(TALK_FAVCOUNT + " VARCHAR,");
		sb.append(TALK_REPLYCNT + " VARCHAR,");
		sb.append(TALK_FAVORED + " VARCHAR,");
		sb.append(TALK_REPLIES + " VARCHAR,");
		sb.append(TALK_CREATETIME+" VARCHAR,");
		sb.append(TALK_ACCOUNTID+" VARCHAR)");
		db.execSQL(sb.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops the table and all stored posts.
		db.execSQL("DROP TABLE IF EXISTS " + TABLENAME);
		onCreate(db);
	}

	/**
	 * The keys in values must be the column names declared above; a key naming no column makes the
	 * insert fail.
	 */
	public void insert(ContentValues values) {
		SQLiteDatabase db = getWritableDatabase();
		db.insert(TABLENAME, null, values);
		db.close();
	}
	/**
	 * 将获取的数据放进表中
	 * */
	public void insertMyTalk(List<Map<String, Object>> listmap){
		// Each map needs all twelve keys read below; a missing one makes toString throw
		// NullPointerException. A null or empty list inserts nothing but still opens and closes
		// the database.
		SQLiteDatabase db = getWritableDatabase();
		if (listmap!=null && listmap.size()>0) {
			for(int i=0;i<listmap.size();i++){
				ContentValues values = new ContentValues();
				values.put(TALK_ID, listmap.get(i).get("id").toString());
				values.put(TALK_CONTENT, listmap.get(i).get("content").toString());
				values.put(TALK_AUTHOR, listmap.get(i).get("author").toString());
				values.put(TALK_COMPANYID, listmap.get(i).get("companyId").toString());
				values.put(TALK_ORGANIZATIONID, listmap.get(i).get("organizationId").toString());
				values.put(TALK_IMAGES, listmap.get(i).get("images").toString());
				values.put(TALK_FAVCOUNT, listmap.get(i).get("favCount").toString());
				values.put(TALK_REPLYCNT, listmap.get(i).get("replyCnt").toString());
				values.put(TALK_FAVORED, listmap.get(i).get("favored").toString());
				values.put(TALK_REPLIES, listmap.get(i).get("replies").toString());
				values.put(TALK_CREATETIME, listmap.get(i).get("createTime").toString());
				values.put(TALK_ACCOUNTID, listmap.get(i).get("accountId").toString());
				// Each map becomes its own row with a new _id, even if its id duplicates one
				// already stored.
				db.insert(TABLENAME, null, values);
			}
		}
		db.close();
	}
	
	
	/**
	 * Returns an empty list when the account has no rows. Row order is left to SQLite because no
	 * orderBy is given.
	 */
	public List<MyTalk> queryMyTalkList(String accountId){
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = db.query(TABLENAME, null, TALK_ACCOUNTID+" =?", new String[] { accountId}, null, null, null, null);
		List<MyTalk> list = new ArrayList<MyTalk>();
		// The empty-cursor check skips the loop. Otherwise positions 0 through getCount()-1 are
		// read in order.
		if(c.moveToFirst()){
			for(int i=0;i<c.getCount();i++)
			{
				c.moveToPosition(i);
				c.getInt(c.getColumnIndex(_ID));
				String tid=c.getString(c.getColumnIndex(TALK_ID));
				String content=c.getString(c.getColumnIndex(TALK_CONTENT));
				String author=c.getString(c.getColumnIndex(TALK_AUTHOR));
				String companyId=c.getString(c.getColumnIndex(TALK_COMPANYID));
				String images=c.getString(c.getColumnIndex(TALK_IMAGES));
				String favCount=c.getString(c.getColumnIndex(TALK_FAVCOUNT));
				String replyCnt=c.getString(c.getColumnIndex(TALK_REPLYCNT));
				String favored=c.getString(c.getColumnIndex(TALK_FAVORED));
				String replies=c.getString(c.getColumnIndex(TALK_REPLIES));
				String createTime=c.getString(c.getColumnIndex(TALK_CREATETIME));
				String accountId2=c.getString(c.getColumnIndex(TALK_ACCOUNTID));
				
				MyTalk mytalk = new MyTalk();
				mytalk.setTid(tid);
				mytalk.setContent(content);
				mytalk.setAuthor(author);
				mytalk.setCompanyId(companyId);
				// The organization id is read straight from the cursor, not through a local
				// variable like the other columns.
				mytalk.setOrganizationId(c.getString(c.getColumnIndex(TALK_ORGANIZATIONID)));
				mytalk.setImages(images);
				mytalk.setFavCount(favCount);
				mytalk.setReplyCnt(replyCnt);
				mytalk.setFavored(favored);
				mytalk.setReplies(replies);
				mytalk.setCreateTime(createTime);
				mytalk.setAccountId(accountId2);
				list.add(mytalk);
			}
			c.close();
			return list;
		}
		c.close();
		return list;
	}
	
	/**
	 * Removes every row for all accounts.
	 */
	public void delete() {
		SQLiteDatabase db = getWritableDatabase();
		db.delete(TABLENAME,null, null);
		db.close();
	}
	
	public void delete(String accountId) {
		SQLiteDatabase db = getWritableDatabase();
		// String.valueOf turns a null accountId into the text "null", so only rows holding that
		// literal text would match.
		db.delete(TABLENAME, TALK_ACCOUNTID+"=?", new String[]{String.valueOf(accountId)});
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
