/*
 * Keeps a local SQLite table of contacts in which every row is a flat set of text columns tagged
 * with a user id, and converts between those rows and maps. Android's SQLiteOpenHelper calls
 * onCreate to build the table from the column constants, and calls onUpgrade to drop and rebuild
 * it when the version rises. The insert and delete methods open the writable database and close it
 * on every call, while the queries close only their cursor. The maps callers read and write are
 * keyed by the same strings as the column names, so the constants define both the schema and the
 * map keys.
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

/**
 * 联系人数据库
 */
public class ContactDBHelper extends SQLiteOpenHelper {
	
	/**
	 * Only onCreate sets this, to the database the framework passes in, so it stays null whenever
	 * the file already existed and onCreate did not run; close() checks for that.
	 */
	private SQLiteDatabase db;
	
	public static final String DB_NAME = "contact.db";// 数据库名字
	
	public static final String TABLENAME = "contact";// 表名称
	
	/**
	 * Raising this makes the framework call onUpgrade, which drops the table along with its rows.
	 */
	public static final int DB_VERSION = 1;
	
    /**
     * SQLite fills this row key itself; neither insert path sets it.
     */
    public static String _ID = "_id";
    
	// 联系人字段名称 
	
    public static String CONTACT_CLIENTNAME = "clientName";  // 联系人姓名
	
    public static String CONTACT_CLIENTFAX = "clientfax";  // 传真
	
    /**
     * The query and delete where clauses spell out "clientid" literally, so renaming this constant
     * alone would break them.
     */
    public static String CONTACT_CLIENTID = "clientid";  // 客戶id
	
    public static String CONTACT_DEGREENAME = "degreename";  // 决策层
	
    public static String CONTACT_DELETEFLAG = "deleteflag"; //是否删除
	
    public static String CONTACT_DESC = "desc";  // 备注信息
	
    public static String CONTACT_DESCRIPTION = "description";  // 职位
    
    public static String CONTACT_EMAIL = "email"; //  电子邮件
	
    public static String CONTACT_ID = "id"; //  联系人id
	
    public static String CONTACT_MOBILE = "mobile"; //  电话号码
	
    public static String CONTACT_ORGNAME = "orgName"; //  公司名称
	
    public static String CONTACT_ORGID = "orgid"; //  公司id
	
    public static String CONTACT_QQ = "qq"; //  QQ号码
	
    public static String CONTACT_RELUSERNAME = "relusername"; //  负责人
	
    public static String CONTACT_STATUS = "status"; //  状态
    
    public static String CONTACT_WEIXIN = "weixin"; //  微信
	
    /**
     * Like clientid, this name is written literally in every where clause, so it must stay in step
     * with them.
     */
    public static String CONTACT_MYACCOUNTID = "myaccountId"; //  用户id
    
    public ContactDBHelper(Context context) {
	    // Uses the fixed file name contact.db, version 1 and the default cursor factory (null).
	    super(context, DB_NAME,null, DB_VERSION);
    }
    
    public ContactDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
    	// Lets the caller choose the file name, factory and version, but onCreate still builds the
    	// table named by TABLENAME.
    	super(context, name, factory, version);
	}
    
    @Override
    public void onCreate(SQLiteDatabase db) {
    	this.db = db;
    	// Builds a single statement in which every column is VARCHAR except the autoincrement _id,
    	// and IF NOT EXISTS makes a repeated run harmless.
    	StringBuffer sb = new StringBuffer();
        sb.append("CREATE TABLE IF NOT EXISTS "+TABLENAME);
        sb.append("("+_ID+" INTEGER PRIMARY KEY AUTOINCREMENT,");
        sb.append(CONTACT_CLIENTNAME+" VARCHAR,");
        sb.append(CONTACT_CLIENTFAX+" VARCHAR,");
        sb.append(CONTACT_CLIENTID+" VARCHAR,");
        sb.append(CONTACT_DEGREENAME+" VARCHAR,");
        sb.append(CONTACT_DELETEFLAG+" VARCHAR,");
        sb.append(CONTACT_DESC+" VARCHAR,");
        sb.append(CONTACT_DESCRIPTION+" VARCHAR,");
        sb.append(CONTACT_EMAIL+" VARCHAR,");
        sb.append(CONTACT_ID+" VARCHAR,");
        sb.append(CONTACT_MOBILE+" VARCHAR,");
        sb.append(CONTACT_ORGNAME+" VARCHAR,");
        sb.append(CONTACT_ORGID+" VARCHAR,");
        sb.append(CONTACT_QQ+" VARCHAR,");
        sb.append(CONTACT_RELUSERNAME+" VARCHAR,");
        sb.append(CONTACT_STATUS+" VARCHAR,");
        sb.append(CONTACT_WEIXIN+" VARCHAR,");
        sb.append(CONTACT_MYACCOUNTID+" VARCHAR)");
        db.execSQL(sb.toString());
    }

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The version numbers are ignored: any upgrade drops the table and rebuilds it empty
		// through onCreate, so stored contacts are lost.
		db.execSQL("DROP TABLE IF EXISTS " + TABLENAME);
        onCreate(db);
	}
	
	/**
	 * 插入一个联系人
	 * @param values
	 */
	public void insert(ContentValues values) {
		// Keys in values must match the column names, and the row id or -1 that
		// SQLiteDatabase.insert returns is discarded.
		SQLiteDatabase db = getWritableDatabase();
		db.insert(TABLENAME, null, values);
		db.close();
	}
	
	/**
	 * 插入一批联系人数据
	 * @param listmap
	 */
	public void insertContact(List<Map<String,Object>> listmap) {
		// The database is opened before the emptiness check, so a null or empty list still opens
		// and closes it.
		SQLiteDatabase db = getWritableDatabase();
		if(listmap != null && listmap.size() > 0) {
			// Each map must hold all seventeen keys with non-null values, because toString is
			// called on each one; a missing key throws NullPointerException partway through, and
			// rows already inserted from the list stay, since no transaction wraps the loop.
			for(int i=0;i<listmap.size();i++) {
				ContentValues values = new ContentValues();
				values.put(CONTACT_CLIENTNAME, listmap.get(i).get("clientName").toString());
				
				values.put(CONTACT_CLIENTFAX, listmap.get(i).get("clientfax").toString());
				
				values.put(CONTACT_CLIENTID, listmap.get(i).get("clientid").toString());
				
				values.put(CONTACT_DEGREENAME, listmap.get(i).get("degreename").toString());
				
				values.put(CONTACT_DELETEFLAG, listmap.get(i).get("deleteflag").toString());
				
				values.put(CONTACT_DESC, listmap.get(i).get("desc").toString());
				
				values.put(CONTACT_DESCRIPTION, listmap.get(i).get("description").toString());
				
				values.put(CONTACT_EMAIL, listmap.get(i).get("email").toString());
				
				values.put(CONTACT_ID, listmap.get(i).get("id").toString());
				
				values.put(CONTACT_MOBILE, listmap.get(i).get("mobile").toString());
				
				values.put(CONTACT_ORGNAME, listmap.get(i).get("orgName").toString());
				
				values.put(CONTACT_ORGID, listmap.get(i).get("orgid").toString());
				
				values.put(CONTACT_QQ, listmap.get(i).get("qq").toString());
				
				values.put(CONTACT_RELUSERNAME, listmap.get(i).get("relusername").toString());
				
				values.put(CONTACT_STATUS, listmap.get(i).get("status").toString());
				
				values.put(CONTACT_WEIXIN, listmap.get(i).get("weixin").toString());
				
				values.put(CONTACT_MYACCOUNTID, listmap.get(i).get("myaccountId").toString());
				
				// Every value is stored as text, so a number 5 in the map becomes "5".
				db.insert(TABLENAME, null, values);
			}
		}
		db.close();
	}

	/**
	 * 查询联系人数据列表
	 * @param myaccountId
	 */
	public List<Map<String,Object>> queryContactList(String myaccountId){
		SQLiteDatabase db = getWritableDatabase();
		// Matches the user id as exact text and returns an empty list when no row matches; only
		// the cursor is closed afterwards.
		Cursor c = db.query(TABLENAME, null, "myaccountId =?", new String[]{myaccountId}, null, null, null, null);
		List<Map<String,Object>>  listmap = new ArrayList<Map<String,Object>> ();
		// moveToFirst returns false on an empty result, which skips the loop; otherwise
		// moveToPosition visits rows 0 through getCount()-1.
		if(c.moveToFirst()) {
			for(int i=0;i<c.getCount();i++){
                c.moveToPosition(i);
                Map<String,Object>  map = new HashMap<String,Object>();
                // The map keys are the column constants, so a row inserted from a map comes back
                // under the same keys, with every value a String or null.
                map.put(CONTACT_CLIENTNAME, c.getString(c.getColumnIndex(CONTACT_CLIENTNAME)));
                map.put(CONTACT_CLIENTFAX, c.getString(c.getColumnIndex(CONTACT_CLIENTFAX)));
                map.put(CONTACT_CLIENTID, c.getString(c.getColumnIndex(CONTACT_CLIENTID)));
                map.put(CONTACT_DEGREENAME, c.getString(c.getColumnIndex(CONTACT_DEGREENAME)));
                map.put(CONTACT_DELETEFLAG, c.getString(c.getColumnIndex(CONTACT_DELETEFLAG)));
                map.put(CONTACT_DESC, c.getString(c.getColumnIndex(CONTACT_DESC)));
                map.put(CONTACT_DESCRIPTION, c.getString(c.getColumnIndex(CONTACT_DESCRIPTION)));
                map.put(CONTACT_EMAIL, c.getString(c.getColumnIndex(CONTACT_EMAIL)));
                map.put(CONTACT_ID, c.getString(c.getColumnIndex(CONTACT_ID)));
                map.put(CONTACT_MOBILE, c.getString(c.getColumnIndex(CONTACT_MOBILE)));
                map.put(CONTACT_ORGNAME, c.getString(c.getColumnIndex(CONTACT_ORGNAME)));
                map.put(CONTACT_ORGID, c.getString(c.getColumnIndex(CONTACT_ORGID)));
                map.put(CONTACT_QQ, c.getString(c.getColumnIndex(CONTACT_QQ)));
                map.put(CONTACT_RELUSERNAME, c.getString(c.getColumnIndex(CONTACT_RELUSERNAME)));
                map.put(CONTACT_STATUS, c.getString(c.getColumnIndex(CONTACT_STATUS)));
                map.put(CONTACT_WEIXIN, c.getString(c.getColumnIndex(CONTACT_WEIXIN)));
                map.put(CONTACT_MYACCOUNTID, c.getString(c.getColumnIndex(CONTACT_MYACCOUNTID)));
				listmap.add(map);
            }
		}
		c.close();
		return listmap;
	}
	
	/**
	 * 查找一个公司下的联系人列表
	 * @param myaccountId
	 * @param clientid
	 */
	public List<Map<String,Object>> queryContactList(String myaccountId,String clientid){
		SQLiteDatabase db = getWritableDatabase();
		// Both values must match, so myaccountId "7" with clientid "12" returns only that user's
		// contacts for client 12.
		Cursor c = db.query(TABLENAME, null, "myaccountId =? and clientid=?", new String[]{myaccountId,clientid}, null, null, null, null);
		List<Map<String,Object>>  listmap = new ArrayList<Map<String,Object>> ();
		if(c.moveToFirst()) {
			for(int i=0;i<c.getCount();i++){
                c.moveToPosition(i);
                Map<String,Object>  map = new HashMap<String,Object>();
                map.put(CONTACT_CLIENTNAME, c.getString(c.getColumnIndex(CONTACT_CLIENTNAME)));
                map.put(CONTACT_CLIENTFAX, c.getString(c.getColumnIndex(CONTACT_CLIENTFAX)));
                map.put(CONTACT_CLIENTID, c.getString(c.getColumnIndex(CONTACT_CLIENTID)));
                map.put(CONTACT_DEGREENAME, c.getString(c.getColumnIndex(CONTACT_DEGREENAME)));
                map.put(CONTACT_DELETEFLAG, c.getString(c.getColumnIndex(CONTACT_DELETEFLAG)));
                map.put(CONTACT_DESC, c.getString(c.getColumnIndex(CONTACT_DESC)));
                map.put(CONTACT_DESCRIPTION, c.getString(c.getColumnIndex(CONTACT_DESCRIPTION)));
                map.put(CONTACT_EMAIL, c.getString(c.getColumnIndex(CONTACT_EMAIL)));
                map.put(CONTACT_ID, c.getString(c.getColumnIndex(CONTACT_ID)));
                map.put(CONTACT_MOBILE, c.getString(c.getColumnIndex(CONTACT_MOBILE)));
                map.put(CONTACT_ORGNAME, c.getString(c.getColumnIndex(CONTACT_ORGNAME)));
                map.put(CONTACT_ORGID, c.getString(c.getColumnIndex(CONTACT_ORGID)));
                map.put(CONTACT_QQ, c.getString(c.getColumnIndex(CONTACT_QQ)));
                map.put(CONTACT_RELUSERNAME, c.getString(c.getColumnIndex(CONTACT_RELUSERNAME)));
                map.put(CONTACT_STATUS, c.getString(c.getColumnIndex(CONTACT_STATUS)));
                map.put(CONTACT_WEIXIN, c.getString(c.getColumnIndex(CONTACT_WEIXIN)));
                map.put(CONTACT_MYACCOUNTID, c.getString(c.getColumnIndex(CONTACT_MYACCOUNTID)));
				listmap.add(map);
            }
		}
		c.close();
		return listmap;
	}

	/**
	 * 根据用户id删除对应联系人
	 * @param myaccountId
	 */
	public void delete(String myaccountId) {
		SQLiteDatabase db = getWritableDatabase();
		// String.valueOf turns a null id into the text "null", which matches only rows that store
		// that text.
		db.delete(TABLENAME, "myaccountId=?",
				new String[]{String.valueOf(myaccountId)});
		db.close();
	}
	
	/**
	 * 根据用户id与客戶id删除对应联系人
	 * @param myaccountId
	 * @param clientid
	 */
	public void delete(String myaccountId,String clientid) {
		SQLiteDatabase db = getWritableDatabase();
		// Removes only rows that match both ids, so the same user's contacts under other clients
		// remain.
		db.delete(TABLENAME, "myaccountId=? and clientid=?",
				new String[]{String.valueOf(myaccountId),String.valueOf(clientid)});
		db.close();
	}
	
	@Override
	public void close() {
		// Closes the database kept from onCreate, if any, before the base class closes its own
		// handle.
		if(db != null) {
			db.close();
		}
		super.close();
	}
}
