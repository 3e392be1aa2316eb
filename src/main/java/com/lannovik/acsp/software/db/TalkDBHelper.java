/*
 * Caches talk posts in a local SQLite table per account, so a fetched list can be stored and read
 * back as Talk objects. onCreate builds the table, and onUpgrade drops it and rebuilds it empty.
 * insert and insertTalk write rows, queryTalkList turns one account's rows into Talk objects, and
 * the delete methods clear one account or the whole table. Write methods close the database after
 * use, while the query closes only its cursor. close() also shuts the handle kept from onCreate.
 */
package com.lannovik.acsp.software.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lannovik.acsp.software.model.Talk;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TalkDBHelper extends SQLiteOpenHelper{
	public static final String DB_NAME = "talk_2.db";
	public static final int DB_VERSION = 1;
	public static final String TABLENAME = "talk";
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

	/**
	 * Set only when onCreate runs in this instance, including through onUpgrade; close() uses it,
	 * while every other method takes its own handle from getWritableDatabase.
	 */
	private SQLiteDatabase db;

	public TalkDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public TalkDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		this.db = db;
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE TABLE IF NOT EXISTS ");
		sb.append(TABLENAME);
		// _id is the local row key, and the post's own id sits in a plain text column without a
		// unique constraint, so storing the same post twice gives two rows.
		sb.append("(" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append(TALK_ID + " VARCHAR,");
		sb.append(TALK_CONTENT + " VARCHAR,");
		sb.append(TALK_AUTHOR + " VARCHAR,");
		sb.append(TALK_COMPANYID + " VARCHAR,");
		sb.append(TALK_ORGANIZATIONID + " VARCHAR,");
		sb.append(TALK_IMAGES + " VARCHAR,"); 
		sb.append(TALK_FAVCOUNT + " VARCHAR,");
		sb.append(TALK_REPLYCNT + " VARCHAR,");
		sb.append(TALK_FAVORED + " VARCHAR,");
		sb.append(TALK_REPLIES + " VARCHAR,");
		sb.append(TALK_ACCOUNTID + " VARCHAR,");
		sb.append(TALK_CREATETIME + " VARCHAR)");

		db.execSQL(sb.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		StringBuilder sb = new StringBuilder();
		sb.append("DROP TABLE IF EXISTS ");
		sb.append(TABLENAME);

		// Every cached post is discarded on upgrade.
		db.execSQL(sb.toString());

		onCreate(db);
	}

	public void insert(ContentValues values) {
		SQLiteDatabase db = getWritableDatabase();
		db.insert(TABLENAME, null, values);

		db.close();
	}

	public void insertTalk(List<Map<String, Object>> listmap) {
		SQLiteDatabase db = getWritableDatabase();
		if (listmap != null && listmap.size() > 0) {
			for (int i = 0; i < listmap.size(); i++) {
				ContentValues values = new ContentValues();
				// Each map needs all twelve keys with non-null values. A missing one throws
				// NullPointerException, and rows inserted earlier in the loop stay because no
				// transaction wraps them.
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
				db.insert(TABLENAME, null, values);
			}
		}
		db.close();
	}

	// 根据帐号查询所有动态
	public List<Talk> queryTalkList(String accountId) {
		SQLiteDatabase db = getWritableDatabase();
		// No ORDER BY is given, so the list follows whatever order SQLite returns the rows in.
		Cursor c = db
				.query(TABLENAME, null, TALK_ACCOUNTID + " =?",
						new String[] { accountId }, null, null, null, null);
		List<Talk> list = new ArrayList<Talk>();
		// An empty cursor fails moveToFirst and yields an empty list rather than null.
		if (c.moveToFirst()) {
			for (int i = 0; i < c.getCount(); i++) {
				c.moveToPosition(i);
				c.getInt(c.getColumnIndex(_ID));
				String tid = c.getString(c.getColumnIndex(TALK_ID));
				String content = c.getString(c.getColumnIndex(TALK_CONTENT));
				String author = c.getString(c.getColumnIndex(TALK_AUTHOR));
				String companyId = c.getString(c.getColumnIndex(TALK_COMPANYID));
				String images = c.getString(c.getColumnIndex(TALK_IMAGES));
				String favCount = c.getString(c.getColumnIndex(TALK_FAVCOUNT));
				String replyCnt = c.getString(c.getColumnIndex(TALK_REPLYCNT));
				String favored = c.getString(c.getColumnIndex(TALK_FAVORED));
				String replies = c.getString(c.getColumnIndex(TALK_REPLIES));
				String createTime = c.getString(c.getColumnIndex(TALK_CREATETIME));
				String talkAccountId = c.getString(c.getColumnIndex(TALK_ACCOUNTID));
				Talk talk = new Talk();
				talk.setTid(tid);
				talk.setContent(content);
				talk.setAuthor(author);
				talk.setCompanyId(companyId);
				talk.setOrganizationId(c.getString(c.getColumnIndex(TALK_ORGANIZATIONID)));
				talk.setImages(images);
				talk.setFavCount(favCount);
				talk.setReplyCnt(replyCnt);
				talk.setFavored(favored);
				talk.setReplies(replies);
				talk.setCreateTime(createTime);
				talk.setAccountId(talkAccountId);
				list.add(talk);
			}
		}
		c.close();

		return list;

	}

	// 删除所有动态
	public void delete() {
		SQLiteDatabase db = getWritableDatabase();
		// A null where-clause deletes every row for every account.
		db.delete(TABLENAME, null, null);

		db.close();
	}
	
	// 根据帐号删除
	public void delete(String accountId) {
		SQLiteDatabase db = getWritableDatabase();
		// String.valueOf turns a null accountId into the text "null", which matches only rows that
		// store that literal text.
		db.delete(TABLENAME, TALK_ACCOUNTID + "=?", new String[]{String.valueOf(accountId)});

		db.close();
	}

	/**
	 * Closes the handle captured in onCreate, if any, and then the database the helper opened.
	 */
	@Override
	public void close() {
		if (null != db)
			db.close();
		super.close();
	}
}
