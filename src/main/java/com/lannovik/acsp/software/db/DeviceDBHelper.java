/*
 * Stores device records in their own SQLite file and table, where every column except the
 * autoincrement _id holds text. insertDevice copies a list of maps into rows using keys that match
 * the column constants, insert adds one prepared row, and delete empties the table. Each of these
 * opens the database with getWritableDatabase and closes it before returning. The rows have no
 * account column, and delete takes no filter.
 */
package com.lannovik.acsp.software.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;
import java.util.Map;

public class DeviceDBHelper extends SQLiteOpenHelper {
	
	/**
	 * A higher value triggers onUpgrade, which drops every stored device row.
	 */
	public static final int DB_VERSION = 1;
	public static final String DB_NAME = "device.db";// 数据库名称
	public static final String TABLENAME = "device";// 表名
	/**
	 * Set only when onCreate runs, on first creation or through onUpgrade; otherwise it stays
	 * null, and the other methods use their own local handle.
	 */
	private SQLiteDatabase db;

	public DeviceDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public DeviceDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	// 表字段
	public static String _ID = "_id";// 表的主键字段
	/**
	 * Device id from the source maps, separate from the autoincrement _id key and not constrained
	 * to be unique.
	 */
	public static String DEVICE_ID = "id";
	public static String DEVICE_BINDER = "binder";
	public static String DEVICE_DELETEFLAG = "deleteFlag";
	public static String DEVICE_DEVICESTATUS = "deviceStatus";
	public static String DEVICE_DEVICETYPE = "deviceType";
	public static String DEVICE_DEVICEID = "deviceid";
	public static String DEVICE_NAME = "name";
	public static String DEVICE_OFFLINETIME = "offlineTime";
	public static String DEVICE_OPERCOL = "operCol"; 
	public static String DEVICE_ORGNAME = "orgName"; 
	public static String DEVICE_ORGID = "orgid"; 
	public static String DEVICE_SELLED = "selled";
	
	
	
	/**
	 * Builds the schema the same way as the customer table, with one VARCHAR column per constant
	 * after _id. The closing parenthesis sits on the last column, so new columns go before it. IF
	 * NOT EXISTS makes a repeated run harmless.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		this.db = db;
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE TABLE IF NOT EXISTS " + TABLENAME );
		sb.append("(" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append(DEVICE_ID + " VARCHAR,");
		sb.append(DEVICE_BINDER + " VARCHAR,");
		sb.append(DEVICE_DELETEFLAG + " VARCHAR,");
		sb.append(DEVICE_DEVICESTATUS + " VARCHAR,");
		sb.append(DEVICE_DEVICETYPE + " VARCHAR,");
		sb.append(DEVICE_DEVICEID + " VARCHAR,");
		sb.append(DEVICE_NAME + " VARCHAR,");
		sb.append(DEVICE_OFFLINETIME + " VARCHAR,");
		sb.append(DEVICE_OPERCOL + " VARCHAR,");
		sb.append(DEVICE_ORGNAME + " VARCHAR,");
		sb.append(DEVICE_ORGID + " VARCHAR,");
		sb.append(DEVICE_SELLED + " VARCHAR)");
		db.execSQL(sb.toString());
	}

	/**
	 * Recreates the table from scratch for any version change, discarding the existing rows.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLENAME);
		onCreate(db);
	}
	
	// /////////////////////////////////数据库插入操作////////////////////////////////////

	public void insert(ContentValues values) {
		SQLiteDatabase db = getWritableDatabase();
		db.insert(TABLENAME, null, values);
		db.close();
	}
	
	/**
	 * Adds one row per map in list order. Every key read below must map to a non-null value or
	 * toString() throws, and rows from earlier maps in the batch stay inserted because no
	 * transaction is used. A null or empty list only opens and closes the database.
	 */
	public void insertDevice(List<Map<String, Object>> listmap){
		SQLiteDatabase db = getWritableDatabase();
		if(listmap != null && listmap.size() > 0){
			for(int i = 0; i < listmap.size(); i++)
			{
				ContentValues values = new ContentValues();
				values.put(DEVICE_ID, listmap.get(i).get("id").toString());
				values.put(DEVICE_BINDER, listmap.get(i).get("binder").toString());
				values.put(DEVICE_DELETEFLAG, listmap.get(i).get("deleteFlag").toString());
				values.put(DEVICE_DEVICESTATUS, listmap.get(i).get("deviceStatus").toString());
				values.put(DEVICE_DEVICETYPE, listmap.get(i).get("deviceType").toString());
				values.put(DEVICE_DEVICEID, listmap.get(i).get("deviceid").toString());
				values.put(DEVICE_NAME, listmap.get(i).get("name").toString());
				values.put(DEVICE_OFFLINETIME, listmap.get(i).get("offlineTime").toString());
				values.put(DEVICE_OPERCOL, listmap.get(i).get("operCol").toString());
				values.put(DEVICE_ORGNAME, listmap.get(i).get("orgName").toString());
				values.put(DEVICE_ORGID, listmap.get(i).get("orgid").toString());
				values.put(DEVICE_SELLED, listmap.get(i).get("selled").toString());
				db.insert(TABLENAME, null, values);
			}
		}
		db.close();
	}
	
	/**
	 * Removes all rows, since a null where clause in SQLiteDatabase.delete matches every row.
	 */
	public void delete() {
		SQLiteDatabase db = getWritableDatabase();
		db.delete(TABLENAME, null, null);
		db.close();	
	}
	
	/**
	 * Closes the handle captured by onCreate, if any, and then the database the helper opened.
	 */
	@Override
	public void close() {
		if (db != null) {
			db.close();
		}
		super.close();
	}
}
