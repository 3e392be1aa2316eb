/*
 * Keeps a local SQLite copy of customer records in one table in its own database file, where every
 * column except the autoincrement _id holds text. The string constants name the columns and also
 * serve as the map keys on the way in and the way out. insertCustomer reads each expected key from
 * a list of maps and inserts one row per map, queryCustyomerList returns one account's rows as
 * maps with the same keys, and delete removes one account's rows. The write methods each open the
 * database with getWritableDatabase and close it again before returning, so no setup call is
 * needed first.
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

public class CustomerDBHelper extends SQLiteOpenHelper {

	/**
	 * Raising this number makes the framework call onUpgrade on the next open, which drops the
	 * table, so every stored customer row is lost rather than migrated.
	 */
	public static final int DB_VERSION = 1;
	public static final String DB_NAME = "customer.db";// 数据库名称
	public static final String TABLENAME = "customer";// 表名
	/**
	 * Assigned only in onCreate, which runs, directly or through onUpgrade, only when the database
	 * is created or upgraded; if the file already exists at this version the field stays null. The
	 * other methods declare their own local db from getWritableDatabase and never touch this
	 * field.
	 */
	private SQLiteDatabase db;

	public CustomerDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Lets a caller choose another file name, cursor factory and version; the same schema and
	 * drop-and-recreate upgrade apply to whichever file is opened.
	 */
	public CustomerDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	// 表字段
	public static String _ID = "_id";// 表的主键字段
	public static String CUSTOMER_ADDTIMESTR = "addtimeStr";// 加入客户时间
	public static String CUSTOMER_BUSITYPENAME = "busiTypeName";// 业务类型名称
	public static String CUSTOMER_BUSITYPE = "busitype";// 业务类型
	public static String CUSTOMER_CLIENTFOLLOWNAME = "clientFollowName";                          //服务跟进状态名称
	public static String CUSTOMER_CLIENTLEVELNAME = "clientLevelName";                            //客户等级名称
	public static String CUSTOMER_CLIENTSTATUSNAME = "clientStatusName";                          //客户状态名称
	public static String CUSTOMER_CLIENTFAX = "clientfax";                                        //客户传真
	public static String CUSTOMER_CLIENTFOLLOW = "clientfollow";                                  //服务跟进状态
	public static String CUSTOMER_CLIENTLEVEL = "clientlevel";                                    //客户等级
	public static String CUSTOMER_CLIENTNET = "clientnet";                                        //客户网址
	public static String CUSTOMER_CLIENTSTATUS = "clientstatus";                                  //客户状态
	public static String CUSTOMER_FOLLOWMAN = "followman";                                        //客户跟进人ID
	/**
	 * Customer id as received in the source maps, stored as plain text with no uniqueness
	 * constraint; only _id is a key, so inserting the same customer twice gives two rows.
	 */
	public static String CUSTOMER_ID = "id";                                                      //客户ID
	public static String CUSTOMER_LATITUDEPOSITION = "latitudeposition";                          //纬度
	public static String CUSTOMER_LOCATIONNAME = "locationname";                                  //地址
	public static String CUSTOMER_LONGITUDEPOSITION = "longitudeposition";                        //经度
	public static String CUSTOMER_MOBILE = "mobile";                                              //手机号
	public static String CUSTOMER_ORGNAME = "orgName";                                            //机构名称
	public static String CUSTOMER_ORGID = "orgid";                                                //机构ID
	public static String CUSTOMER_UPDATETIME = "updatetime";                                      //客户更新时间
	public static String CUSTOMER_USERRNAME = "userName";                                         //客户人名称
	public static String CUSTOMER_USERCLIENTNAME = "userclientname";                              //群组账号
	public static String CUSTOMER_USERSHORTNAME = "usershortname";                                //简称
	//扩展
	public static String CUSTOMER_VISITCOUNT = "visitCount";                                      //拜访次数
	public static String CUSTOMER_DESCCONTENT = "descContent";                                    //回访说明
	public static String CUSTOMER_DESCTIME = "descTime";                                          //回访时间
	public static String CUSTOMER_DESCUSER = "descUser";                                          //回访人
	
	//AccountId
	public static String CUSTOMER_MYACCOUNTID = "myaccountId";

	/**
	 * Builds a single CREATE TABLE statement from the column constants, with one VARCHAR column
	 * each after the _id primary key, and runs it. IF NOT EXISTS makes it harmless when the table
	 * is already there. The last column carries the closing parenthesis instead of a comma, so a
	 * new column has to be appended before it.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Keeps the handle the framework passes in so that close() can close it later.
		this.db = db;
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE TABLE IF NOT EXISTS " + TABLENAME );
		sb.append("(" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append(CUSTOMER_ADDTIMESTR + " VARCHAR,");
		sb.append(CUSTOMER_BUSITYPENAME + " VARCHAR,");
		sb.append(CUSTOMER_BUSITYPE + " VARCHAR,");
		sb.append(CUSTOMER_CLIENTFOLLOWNAME + " VARCHAR,");
		sb.append(CUSTOMER_CLIENTLEVELNAME + " VARCHAR,");
		sb.append(CUSTOMER_CLIENTSTATUSNAME + " VARCHAR,");
		sb.append(CUSTOMER_CLIENTFAX + " VARCHAR,");
		sb.append(CUSTOMER_CLIENTFOLLOW + " VARCHAR,");
		sb.append(CUSTOMER_CLIENTLEVEL + " VARCHAR,");
		sb.append(CUSTOMER_CLIENTNET + " VARCHAR,");
		sb.append(CUSTOMER_CLIENTSTATUS + " VARCHAR,");
		sb.append(CUSTOMER_FOLLOWMAN + " VARCHAR,");
		sb.append(CUSTOMER_ID + " VARCHAR,");
		sb.append(CUSTOMER_LATITUDEPOSITION + " VARCHAR,");
		sb.append(CUSTOMER_LOCATIONNAME + " VARCHAR,");
		sb.append(CUSTOMER_LONGITUDEPOSITION + " VARCHAR,");
		sb.append(CUSTOMER_MOBILE + " VARCHAR,");
		sb.append(CUSTOMER_ORGNAME + " VARCHAR,");
		sb.append(CUSTOMER_ORGID + " VARCHAR,");
		sb.append(CUSTOMER_UPDATETIME + " VARCHAR,");
		sb.append(CUSTOMER_USERRNAME + " VARCHAR,");
		sb.append(CUSTOMER_USERCLIENTNAME + " VARCHAR,");
		sb.append(CUSTOMER_USERSHORTNAME + " VARCHAR,");
		sb.append(CUSTOMER_VISITCOUNT + " VARCHAR,");
		sb.append(CUSTOMER_DESCCONTENT + " VARCHAR,");
		sb.append(CUSTOMER_DESCTIME + " VARCHAR,");
		sb.append(CUSTOMER_DESCUSER + " VARCHAR,");
		sb.append(CUSTOMER_MYACCOUNTID + " VARCHAR)");
		db.execSQL(sb.toString());
	}

	/**
	 * Drops the table and rebuilds it through onCreate whatever the old and new versions are; no
	 * rows are copied across.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLENAME);
		onCreate(db);
	}

	// /////////////////////////////////数据库插入操作////////////////////////////////////

	public void insert(ContentValues values) {
		// Opens a handle, inserts the given values as one row and closes it again; the row id
		// returned by insert is discarded.
		SQLiteDatabase db = getWritableDatabase();
		db.insert(TABLENAME, null, values);
		db.close();
	}
	
	
	/**
	 * Inserts one row per map, in list order. Each map needs a non-null value under every key read
	 * below, because each value is turned to text with toString(), and a missing key throws
	 * NullPointerException. The inserts are not wrapped in a transaction, so rows written before a
	 * failing map stay in the table. A null or empty list inserts nothing but still opens and
	 * closes the database.
	 */
	public void insertCustomer(List<Map<String, Object>> listmap)
	{
		SQLiteDatabase db = getWritableDatabase();
		
		if(listmap != null && listmap.size() > 0)
		{
			for(int i = 0; i < listmap.size(); i++)
			{
				ContentValues values = new ContentValues();
				// The map keys are the same strings as the column constants; for example
				// "busiTypeName" equals CUSTOMER_BUSITYPENAME. A map returned by
				// queryCustyomerList can therefore be passed back in, but only if none of its
				// columns were NULL.
				values.put(CUSTOMER_ADDTIMESTR, listmap.get(i).get("addtimeStr").toString());
				values.put(CUSTOMER_BUSITYPENAME, listmap.get(i).get("busiTypeName").toString());
				values.put(CUSTOMER_BUSITYPE, listmap.get(i).get("busitype").toString());
				values.put(CUSTOMER_CLIENTFOLLOWNAME, listmap.get(i).get("clientFollowName").toString());
				values.put(CUSTOMER_CLIENTLEVELNAME, listmap.get(i).get("clientLevelName").toString());
				values.put(CUSTOMER_CLIENTSTATUSNAME, listmap.get(i).get("clientStatusName").toString());
				values.put(CUSTOMER_CLIENTFAX, listmap.get(i).get("clientfax").toString());
				values.put(CUSTOMER_CLIENTFOLLOW, listmap.get(i).get("clientfollow").toString());
				values.put(CUSTOMER_CLIENTLEVEL, listmap.get(i).get("clientlevel").toString());
				values.put(CUSTOMER_CLIENTNET, listmap.get(i).get("clientnet").toString());
				values.put(CUSTOMER_CLIENTSTATUS, listmap.get(i).get("clientstatus").toString());
				values.put(CUSTOMER_FOLLOWMAN, listmap.get(i).get("followman").toString());
				values.put(CUSTOMER_ID, listmap.get(i).get("id").toString());
				values.put(CUSTOMER_LATITUDEPOSITION, listmap.get(i).get("latitudeposition").toString());
				values.put(CUSTOMER_LOCATIONNAME, listmap.get(i).get("locationname").toString());
				values.put(CUSTOMER_LONGITUDEPOSITION, listmap.get(i).get("longitudeposition").toString());
				values.put(CUSTOMER_MOBILE, listmap.get(i).get("mobile").toString());
				values.put(CUSTOMER_ORGNAME, listmap.get(i).get("orgName").toString());
				values.put(CUSTOMER_ORGID, listmap.get(i).get("orgid").toString());
				values.put(CUSTOMER_UPDATETIME, listmap.get(i).get("updatetime").toString());
				values.put(CUSTOMER_USERRNAME, listmap.get(i).get("userName").toString());
				values.put(CUSTOMER_USERCLIENTNAME, listmap.get(i).get("userclientname").toString());
				values.put(CUSTOMER_USERSHORTNAME, listmap.get(i).get("usershortname").toString());
				values.put(CUSTOMER_VISITCOUNT, listmap.get(i).get("visitCount").toString());
				values.put(CUSTOMER_DESCCONTENT, listmap.get(i).get("descContent").toString());
				values.put(CUSTOMER_DESCTIME, listmap.get(i).get("descTime").toString());
				values.put(CUSTOMER_DESCUSER, listmap.get(i).get("descUser").toString());
				values.put(CUSTOMER_MYACCOUNTID, listmap.get(i).get("myaccountId").toString());
				// Each insert gets a fresh autoincrement _id, so a list of three maps adds three
				// new rows even when their id values match rows already stored.
				db.insert(TABLENAME, null, values);
			}
		}		
		db.close();	
	}

	/**
	 * Returns every row whose myaccountId equals accountId, as maps keyed by the column constants
	 * with String values, or null where a column holds NULL. The _id column is left out. The
	 * selection string spells the column name out, so it must stay equal to CUSTOMER_MYACCOUNTID.
	 * No match gives an empty list, not null. The cursor is closed on both return paths, but the
	 * database handle is left open.
	 */
	public List<Map<String, Object>> queryCustyomerList(String accountId) {
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = db.query(TABLENAME, null, "myaccountId =?", new String[]{accountId},null,null,null,null);
		List<Map<String, Object>> listmap= new ArrayList<Map<String, Object>>();
		// moveToFirst returns false for an empty result, which skips straight to the final close
		// and return.
		if(c.moveToFirst()) {
			
		// Walks positions 0 to getCount()-1 with moveToPosition. With 3 matching rows it reads
		// positions 0, 1 and 2 and returns 3 maps in cursor order. No ORDER BY is given, so that
		// order is whatever SQLite returns.
		for (int i = 0; i < c.getCount(); i++) {
			c.moveToPosition(i);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(CUSTOMER_ADDTIMESTR,c.getString(c.getColumnIndex(CUSTOMER_ADDTIMESTR)));
			map.put(CUSTOMER_BUSITYPENAME,c.getString(c.getColumnIndex(CUSTOMER_BUSITYPENAME)));
			map.put(CUSTOMER_BUSITYPE,c.getString(c.getColumnIndex(CUSTOMER_BUSITYPE)));
			map.put(CUSTOMER_CLIENTFOLLOWNAME,c.getString(c.getColumnIndex(CUSTOMER_CLIENTFOLLOWNAME)));
			map.put(CUSTOMER_CLIENTLEVELNAME,c.getString(c.getColumnIndex(CUSTOMER_CLIENTLEVELNAME)));
			map.put(CUSTOMER_CLIENTSTATUSNAME,c.getString(c.getColumnIndex(CUSTOMER_CLIENTSTATUSNAME)));
			map.put(CUSTOMER_CLIENTFAX,c.getString(c.getColumnIndex(CUSTOMER_CLIENTFAX)));
			map.put(CUSTOMER_CLIENTFOLLOW,c.getString(c.getColumnIndex(CUSTOMER_CLIENTFOLLOW)));
			map.put(CUSTOMER_CLIENTLEVEL,c.getString(c.getColumnIndex(CUSTOMER_CLIENTLEVEL)));
			map.put(CUSTOMER_CLIENTNET,c.getString(c.getColumnIndex(CUSTOMER_CLIENTNET)));
			map.put(CUSTOMER_CLIENTSTATUS,c.getString(c.getColumnIndex(CUSTOMER_CLIENTSTATUS)));
			map.put(CUSTOMER_FOLLOWMAN,c.getString(c.getColumnIndex(CUSTOMER_FOLLOWMAN)));
			map.put(CUSTOMER_ID,c.getString(c.getColumnIndex(CUSTOMER_ID)));
			map.put(CUSTOMER_LATITUDEPOSITION,c.getString(c.getColumnIndex(CUSTOMER_LATITUDEPOSITION)));
			map.put(CUSTOMER_LOCATIONNAME,c.getString(c.getColumnIndex(CUSTOMER_LOCATIONNAME)));
			map.put(CUSTOMER_LONGITUDEPOSITION,c.getString(c.getColumnIndex(CUSTOMER_LONGITUDEPOSITION)));
			map.put(CUSTOMER_MOBILE,c.getString(c.getColumnIndex(CUSTOMER_MOBILE)));
			map.put(CUSTOMER_ORGNAME,c.getString(c.getColumnIndex(CUSTOMER_ORGNAME)));
			map.put(CUSTOMER_ORGID,c.getString(c.getColumnIndex(CUSTOMER_ORGID)));
			map.put(CUSTOMER_UPDATETIME,c.getString(c.getColumnIndex(CUSTOMER_UPDATETIME)));
			map.put(CUSTOMER_USERRNAME,c.getString(c.getColumnIndex(CUSTOMER_USERRNAME)));
			map.put(CUSTOMER_USERCLIENTNAME,c.getString(c.getColumnIndex(CUSTOMER_USERCLIENTNAME)));
			map.put(CUSTOMER_USERSHORTNAME,c.getString(c.getColumnIndex(CUSTOMER_USERSHORTNAME)));
			map.put(CUSTOMER_VISITCOUNT,c.getString(c.getColumnIndex(CUSTOMER_VISITCOUNT)));
			map.put(CUSTOMER_DESCCONTENT,c.getString(c.getColumnIndex(CUSTOMER_DESCCONTENT)));
			map.put(CUSTOMER_DESCTIME,c.getString(c.getColumnIndex(CUSTOMER_DESCTIME)));
			map.put(CUSTOMER_DESCUSER,c.getString(c.getColumnIndex(CUSTOMER_DESCUSER)));
			map.put(CUSTOMER_MYACCOUNTID,c.getString(c.getColumnIndex(CUSTOMER_MYACCOUNTID)));		
			listmap.add(map);
		}
		c.close();
		return listmap;
		}
		c.close();
		return listmap;
	}
	
	/**
	 * Deletes every row of the given account. String.valueOf turns a null argument into the text
	 * "null", so a null call removes only rows whose myaccountId is literally that text, not rows
	 * where it is SQL NULL.
	 */
	public void delete(String myaccountId) {
		SQLiteDatabase db = getWritableDatabase();
		db.delete(TABLENAME, "myaccountId=?", new String[] { String.valueOf(myaccountId) });
		db.close();	
	}
	
	/**
	 * Closes the handle captured in onCreate, if any, and then the database held by the base
	 * class.
	 */
	@Override
	public void close() {
		if (db != null) {
			db.close();
		}
		super.close();
	}
}
