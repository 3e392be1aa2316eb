/*
 * Keeps a local SQLite copy of user account records in a single table where every field is a text
 * column. insertUser turns each map of a list into one row, queryUserList turns the rows tagged
 * with a given myaccountId back into maps keyed by the same names, and delete removes those rows
 * again. The write methods open the writable database through SQLiteOpenHelper and close it before
 * returning, so every call reopens the file. The public static name fields are shared by the
 * schema, the inserts, the query and the returned maps, so they tie all four together.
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
 * SQLiteOpenHelper calls onCreate the first time the file is opened and has no schema, and
 * onUpgrade when DB_VERSION is higher than the version stored in the file.
 */
public class UserDBHelper extends SQLiteOpenHelper {

    /**
     * Raising this makes the next open run onUpgrade, which drops the table and every stored user
     * before recreating it.
     */
    public static final int DB_VERSION = 1;
    /**
     * File name used by the one-argument constructor; the helper opens it in the app's database
     * directory.
     */
    public static final String DB_NAME = "user.db";
    public static final String TABLENAME = "user";

    /**
     * Autoincrement key created by onCreate; neither insertUser nor queryUserList writes or reads
     * it, so returned maps carry no row id.
     */
    public static String _ID = "_id";
    
    /**
     * Each of these names is at once a column of the table and a key in the maps that insertUser
     * reads and queryUserList returns; the fields are not final, but they must keep these values
     * once the table exists because the schema is fixed when it is created.
     */
    public static String USER_ACCOUNTID = "accountId";// 账户ID
    public static String USER_ACCOUNTNAME = "accountName";// 账户名
    public static String USER_ACCOUNTTYPE = "accountType"; // 账户类型
    public static String USER_ATTCLOSETYPE = "attCloseType";
    public static String USER_ATTPWD = "attPwd";
    public static String USER_BINDFLAG = "bindFlag";// 是否绑定设备
    public static String USER_CARDID = "cardId";// 卡ID
    public static String USER_COMORGNAME = "comOrgName";
    public static String USER_COMWORKID = "comWorkId";// 员工工号
    public static String USER_COMWORKNAME= "comWorkName";// 员工名称
    public static String USER_CREATETIME = "createTime";// 创建时间
    public static String USER_DELETEFLAG = "deleteFlag";// 是否删除
    public static String USER_DESCRIPTION = "description";
    public static String USER_DEVICENAMES = "deviceNames";
    public static String USER_DEVICES = "devices";
    public static String USER_EMAIL = "email";
    public static String USER_EXPIRESIN = "expires_in";
    public static String USER_FPCOUNT = "fpCount";
    public static String USER_IMGPATH = "imgPath";
    public static String USER_LASTLOGINTIME = "lastLoginTime";
    public static String USER_LOCATIONNAMES = "locationNames";
    public static String USER_LOCATIONS = "locations";
    public static String USER_LOCKFLAG = "lockFlag";
    public static String USER_LOGINNAME = "loginName";
    public static String USER_MACHINESTATUS = "machineStatus";
    public static String USER_MOBILE = "mobile";
    public static String USER_OPERCOL = "operCol";
    public static String USER_ORGID = "orgId";
    public static String USER_ORGNAME = "orgName";//部门名
    public static String USER_PASSWORD = "password";
    public static String USER_ACCESSTOKEN = "access_token";//登录的token
    public static String USER_REFRESHTOKEN = "refresh_token";
    public static String USER_REGTIME = "regTime";
    public static String USER_RELATIONDEVICES = "relationDevices";
    public static String USER_ROLEID = "roleId";//用户角色ID
    public static String USER_ROLENAME = "roleName";//角色名
    public static String USER_RULEID = "ruleId";//规则ID
    public static String USER_RULENAME = "ruleName";//规则名
    public static String USER_SHOWREGTIME = "showRegTime";
    public static String USER_TOKENTYPE = "token_type";
    public static String USER_USEPHONENO = "usePhoneNo";
    public static String USER_USERNAME = "userName";
    public static String USER_WATCH = "watch";
    public static String USER_WORKCLASSID = "workClassId";
    public static String USER_WORKCLASSNAME = "workClassName";
    /**
     * Tags a row with the account it was saved for; queryUserList and delete select rows by this
     * column only, not by _id or accountId.
     */
    public static String USER_MYACCOUNTID = "myaccountId";

    /**
     * Set only when onCreate runs, to the database the framework passes in; for a helper that
     * opens an already existing file it stays null, and close() skips it.
     */
    private SQLiteDatabase db = null;

    /**
     * Lets a caller choose another file name or version; a different name gives a separate
     * database file with the same schema.
     */
    public UserDBHelper(Context context, String name,
            SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public UserDBHelper(Context context) {
        // Opens user.db at version 1 with the default cursor factory.
        this(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Keeps the handle so close() can close it later.
        this.db = db;
        // Builds one CREATE statement in which all 46 data columns are VARCHAR, so SQLite gives
        // them text affinity and comparisons on them are text comparisons.
        StringBuffer sb = new StringBuffer();
        // IF NOT EXISTS lets the statement run even when the table is already there, which is what
        // allows onUpgrade to call onCreate directly.
        sb.append(
                "CREATE TABLE IF NOT EXISTS " + TABLENAME)
                .append("(" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append(USER_ACCOUNTID + " VARCHAR,")
                .append(USER_ACCOUNTNAME + " VARCHAR,")
                .append(USER_ACCOUNTTYPE + " VARCHAR,")
                .append(USER_ATTCLOSETYPE + " VARCHAR,")
                .append(USER_ATTPWD + " VARCHAR,")
                .append(USER_BINDFLAG + " VARCHAR,")
                .append(USER_CARDID + " VARCHAR,")
                .append(USER_COMORGNAME + " VARCHAR,")
                .append(USER_COMWORKID + " VARCHAR,")
                .append(USER_COMWORKNAME + " VARCHAR,")
                .append(USER_CREATETIME + " VARCHAR,")
                .append(USER_DELETEFLAG + " VARCHAR,")
                .append(USER_DESCRIPTION + " VARCHAR,")
                .append(USER_DEVICENAMES + " VARCHAR,")
                .append(USER_DEVICES + " VARCHAR,")
                .append(USER_EMAIL + " VARCHAR,")
                .append(USER_EXPIRESIN + " VARCHAR,")
                .append(USER_FPCOUNT + " VARCHAR,")
                .append(USER_IMGPATH + " VARCHAR,")
                .append(USER_LASTLOGINTIME + " VARCHAR,")
                .append(USER_LOCATIONNAMES + " VARCHAR,")
                .append(USER_LOCATIONS + " VARCHAR,")
                .append(USER_LOCKFLAG + " VARCHAR,")
                .append(USER_LOGINNAME + " VARCHAR,")
                .append(USER_MACHINESTATUS + " VARCHAR,")
                .append(USER_MOBILE + " VARCHAR,")
                .append(USER_OPERCOL + " VARCHAR,")
                .append(USER_ORGID + " VARCHAR,")
                .append(USER_ORGNAME + " VARCHAR,")
                .append(USER_PASSWORD + " VARCHAR,")
                .append(USER_ACCESSTOKEN + " VARCHAR,")
                .append(USER_REFRESHTOKEN + " VARCHAR,")
                .append(USER_REGTIME + " VARCHAR,")
                .append(USER_RELATIONDEVICES + " VARCHAR,")
                .append(USER_ROLEID + " VARCHAR,")
                .append(USER_ROLENAME + " VARCHAR,")
                .append(USER_RULEID + " VARCHAR,")
                .append(USER_RULENAME + " VARCHAR,")
                .append(USER_SHOWREGTIME + " VARCHAR,")
                .append(USER_TOKENTYPE + " VARCHAR,")
                .append(USER_USEPHONENO + " VARCHAR,")
                .append(USER_USERNAME + " VARCHAR,")
                .append(USER_WATCH + " VARCHAR,")
                .append(USER_WORKCLASSID + " VARCHAR,")
                .append(USER_MYACCOUNTID + " VARCHAR,")
                .append(USER_WORKCLASSNAME + " VARCHAR)");
        // A SQL error here is thrown out of the open call that triggered onCreate.
        db.execSQL(sb.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No migration is done: any version increase discards all rows, and data only comes back
        // by inserting it again.
        db.execSQL("DROP TABLE IF EXISTS " + TABLENAME);
        onCreate(db);
    }

    /**
     * Keys of values must be column names of the table; on an unknown column SQLiteDatabase.insert
     * returns -1 instead of throwing, and that result is dropped here.
     */
    public void insert(ContentValues values) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.insert(TABLENAME, null, values);
        // Closing after each write means the next call to any method reopens the file.
        db.close();
    }
    
    /**
     * Inserts one row per map, storing toString() of each value, so a map holding accountId 7 and
     * userName "Li" yields the text "7" and "Li". Every key read below must be present with a
     * non-null value; otherwise toString() throws NullPointerException part way through the list,
     * and the rows inserted before that entry stay, since each insert commits on its own.
     */
    public void insertUser(List<Map<String, Object>> listmap) {
        SQLiteDatabase db = this.getWritableDatabase();
        // A null or empty list inserts nothing, but the database is still opened and closed.
        if (listmap != null && listmap.size() > 0) {
            for (int i = 0; i < listmap.size(); i++) {
                // A fresh ContentValues per entry keeps values from the previous map out of this
                // row.
                ContentValues values = new ContentValues();
                values.put(USER_ACCOUNTID, listmap.get(i).get("accountId")
                        .toString());
                values.put(USER_ACCOUNTNAME, listmap.get(i).get("accountName")
                        .toString());
                values.put(USER_ACCOUNTTYPE, listmap.get(i).get("accountType")
                        .toString());
                values.put(USER_ATTCLOSETYPE, listmap.get(i)
                        .get("attCloseType").toString());
                values.put(USER_ATTPWD, listmap.get(i).get("attPwd").toString());
                values.put(USER_BINDFLAG, listmap.get(i).get("bindFlag")
                        .toString());
                values.put(USER_CARDID, listmap.get(i).get("cardId")
                        .toString());
                
                values.put(USER_COMORGNAME, listmap.get(i).get("comOrgName").toString());
                values.put(USER_COMWORKID, listmap.get(i).get("comWorkId").toString());
                values.put(USER_COMWORKNAME, listmap.get(i).get("comWorkName").toString());
                values.put(USER_CREATETIME, listmap.get(i).get("createTime").toString());
                values.put(USER_DELETEFLAG, listmap.get(i).get("deleteFlag").toString());
                values.put(USER_DESCRIPTION, listmap.get(i).get("description").toString());
                values.put(USER_DEVICENAMES, listmap.get(i).get("deviceNames").toString());
                values.put(USER_DEVICES, listmap.get(i).get("devices").toString());
                values.put(USER_EMAIL, listmap.get(i).get("email").toString());
                values.put(USER_EXPIRESIN, listmap.get(i).get("expires_in").toString());
                values.put(USER_FPCOUNT, listmap.get(i).get("fpCount").toString());
                values.put(USER_IMGPATH, listmap.get(i).get("imgPath").toString());
                values.put(USER_LASTLOGINTIME, listmap.get(i).get("lastLoginTime").toString());
                values.put(USER_LOCATIONNAMES, listmap.get(i).get("locationNames").toString());
                values.put(USER_LOCATIONS, listmap.get(i).get("locations").toString());
                values.put(USER_LOCKFLAG, listmap.get(i).get("lockFlag").toString());
                values.put(USER_LOGINNAME, listmap.get(i).get("loginName").toString());
                values.put(USER_MACHINESTATUS, listmap.get(i).get("machineStatus").toString());
                values.put(USER_MOBILE, listmap.get(i).get("mobile").toString());
                values.put(USER_OPERCOL, listmap.get(i).get("operCol").toString());
                values.put(USER_ORGID, listmap.get(i).get("orgId").toString());
                values.put(USER_ORGNAME, listmap.get(i).get("orgName").toString());
                values.put(USER_PASSWORD, listmap.get(i).get("password").toString());
                values.put(USER_ACCESSTOKEN, listmap.get(i).get("access_token").toString());
                values.put(USER_REFRESHTOKEN, listmap.get(i).get("refresh_token").toString());
                values.put(USER_REGTIME, listmap.get(i).get("regTime").toString());
                values.put(USER_RELATIONDEVICES, listmap.get(i).get("relationDevices").toString());
                values.put(USER_ROLEID, listmap.get(i).get("roleId").toString());
                values.put(USER_ROLENAME, listmap.get(i).get("roleName").toString());
                values.put(USER_RULEID, listmap.get(i).get("ruleId").toString());
                values.put(USER_RULENAME, listmap.get(i).get("ruleName").toString());
                values.put(USER_SHOWREGTIME, listmap.get(i).get("showRegTime").toString());
                values.put(USER_TOKENTYPE, listmap.get(i).get("token_type").toString());
                values.put(USER_USEPHONENO, listmap.get(i).get("usePhoneNo").toString());
                values.put(USER_USERNAME, listmap.get(i).get("userName").toString());
                values.put(USER_WATCH, listmap.get(i).get("watch").toString());
                values.put(USER_WORKCLASSID, listmap.get(i).get("workClassId").toString());
                values.put(USER_WORKCLASSNAME, listmap.get(i).get("workClassName").toString());
                // This value is what later queryUserList and delete calls match on.
                values.put(USER_MYACCOUNTID, listmap.get(i).get("myaccountId").toString());

                // The row id or -1 returned by insert is ignored, so a failed row is skipped
                // silently and the loop goes on.
                db.insert(TABLENAME, null, values);
            }
        }
        db.close();
    }
    
    /**
     * Returns one map per row whose myaccountId equals accountId, each with 46 entries keyed by
     * column name and no _id. These keys are the ones insertUser reads, so a returned map can be
     * passed back to insertUser as long as no column was SQL NULL, because getString returns null
     * for those and insertUser calls toString on each value. Example: after two rows were saved
     * with myaccountId "42", queryUserList("42") gives a list of size 2 and queryUserList("43")
     * gives an empty list.
     */
    public List<Map<String, Object>> queryUserList(String accountId) {
        // Opening for writing here is harmless for a read; the database handle is left open when
        // the method returns, unlike in the write methods.
        SQLiteDatabase db = this.getWritableDatabase();
        // accountId is bound as the single selection argument and a null column list returns every
        // column; SQLiteDatabase rejects a null bind value with IllegalArgumentException, so
        // accountId must not be null.
        Cursor c = db.query(TABLENAME, null, "myaccountId =?",
                  new String[] {accountId}, null, null, null, null);
        List<Map<String, Object>> listmap = new ArrayList<Map<String, Object>>();
        // moveToFirst is false on an empty result, and the else branch then returns the empty
        // list.
        if (c.moveToFirst()) {
            // Positions 0 to getCount()-1 are visited with moveToPosition, so moveToFirst above
            // serves only as the emptiness test.
            for (int i = 0; i < c.getCount(); i++) {
                c.moveToPosition(i);
                // A new HashMap per row keeps the maps in the list independent of each other.
                Map<String, Object> map = new HashMap<String, Object>();
                // getColumnIndex is looked up by name on every row; it returns -1 for a name the
                // table lacks, and getString(-1) then throws.
                map.put(USER_ACCOUNTID, c.getString(c.getColumnIndex(USER_ACCOUNTID)));
                map.put(USER_ACCOUNTNAME, c.getString(c.getColumnIndex(USER_ACCOUNTNAME)));
                map.put(USER_ACCOUNTTYPE, c.getString(c.getColumnIndex(USER_ACCOUNTTYPE)));
                map.put(USER_ATTCLOSETYPE, c.getString(c.getColumnIndex(USER_ATTCLOSETYPE)));
                map.put(USER_ATTPWD, c.getString(c.getColumnIndex(USER_ATTPWD)));
                map.put(USER_BINDFLAG, c.getString(c.getColumnIndex(USER_BINDFLAG)));
                map.put(USER_CARDID, c.getString(c.getColumnIndex(USER_CARDID)));
                map.put(USER_COMORGNAME, c.getString(c.getColumnIndex(USER_COMORGNAME)));
                map.put(USER_COMWORKID, c.getString(c.getColumnIndex(USER_COMWORKID)));
                map.put(USER_COMWORKNAME, c.getString(c.getColumnIndex(USER_COMWORKNAME)));
                map.put(USER_CREATETIME, c.getString(c.getColumnIndex(USER_CREATETIME)));
                map.put(USER_DELETEFLAG, c.getString(c.getColumnIndex(USER_DELETEFLAG)));
                map.put(USER_DESCRIPTION, c.getString(c.getColumnIndex(USER_DESCRIPTION)));
                map.put(USER_DEVICENAMES, c.getString(c.getColumnIndex(USER_DEVICENAMES)));
                map.put(USER_DEVICES, c.getString(c.getColumnIndex(USER_DEVICES)));
                map.put(USER_EMAIL, c.getString(c.getColumnIndex(USER_EMAIL)));
                map.put(USER_EXPIRESIN, c.getString(c.getColumnIndex(USER_EXPIRESIN)));
                map.put(USER_FPCOUNT, c.getString(c.getColumnIndex(USER_FPCOUNT)));
                map.put(USER_IMGPATH, c.getString(c.getColumnIndex(USER_IMGPATH)));
                map.put(USER_LASTLOGINTIME, c.getString(c.getColumnIndex(USER_LASTLOGINTIME)));
                map.put(USER_LOCATIONNAMES, c.getString(c.getColumnIndex(USER_LOCATIONNAMES)));
                map.put(USER_LOCATIONS, c.getString(c.getColumnIndex(USER_LOCATIONS)));
                map.put(USER_LOCKFLAG, c.getString(c.getColumnIndex(USER_LOCKFLAG)));
                map.put(USER_LOGINNAME, c.getString(c.getColumnIndex(USER_LOGINNAME)));
                map.put(USER_MACHINESTATUS, c.getString(c.getColumnIndex(USER_MACHINESTATUS)));
                map.put(USER_MOBILE, c.getString(c.getColumnIndex(USER_MOBILE)));
                map.put(USER_OPERCOL, c.getString(c.getColumnIndex(USER_OPERCOL)));
                map.put(USER_ORGID, c.getString(c.getColumnIndex(USER_ORGID)));
                map.put(USER_ORGNAME, c.getString(c.getColumnIndex(USER_ORGNAME)));
                map.put(USER_PASSWORD, c.getString(c.getColumnIndex(USER_PASSWORD)));
                map.put(USER_ACCESSTOKEN, c.getString(c.getColumnIndex(USER_ACCESSTOKEN)));
                map.put(USER_REFRESHTOKEN, c.getString(c.getColumnIndex(USER_REFRESHTOKEN)));
                map.put(USER_REGTIME, c.getString(c.getColumnIndex(USER_REGTIME)));
                map.put(USER_RELATIONDEVICES, c.getString(c.getColumnIndex(USER_RELATIONDEVICES)));
                map.put(USER_ROLEID, c.getString(c.getColumnIndex(USER_ROLEID)));
                map.put(USER_ROLENAME, c.getString(c.getColumnIndex(USER_ROLENAME)));
                map.put(USER_RULEID, c.getString(c.getColumnIndex(USER_RULEID)));
                map.put(USER_RULENAME, c.getString(c.getColumnIndex(USER_RULENAME)));
                map.put(USER_SHOWREGTIME, c.getString(c.getColumnIndex(USER_SHOWREGTIME)));
                map.put(USER_TOKENTYPE, c.getString(c.getColumnIndex(USER_TOKENTYPE)));
                map.put(USER_USEPHONENO, c.getString(c.getColumnIndex(USER_USEPHONENO)));
                map.put(USER_USERNAME, c.getString(c.getColumnIndex(USER_USERNAME)));
                map.put(USER_WATCH, c.getString(c.getColumnIndex(USER_WATCH)));
                map.put(USER_WORKCLASSID, c.getString(c.getColumnIndex(USER_WORKCLASSID)));
                map.put(USER_WORKCLASSNAME, c.getString(c.getColumnIndex(USER_WORKCLASSNAME)));
                map.put(USER_MYACCOUNTID, c.getString(c.getColumnIndex(USER_MYACCOUNTID)));

                listmap.add(map);
            }
        } else {
            // Both return paths close the cursor so its window is released before the list is
            // handed back.
            c.close();
            return listmap;
        }
        c.close();
        return listmap;
    }

    /**
     * Removes every row tagged with myaccountId, however many there are. String.valueOf on a null
     * String returns the text "null", so delete(null) removes only rows whose column holds that
     * text.
     */
    public void delete(String myaccountId) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The number of deleted rows is returned by SQLiteDatabase.delete but not used.
        db.delete(TABLENAME, "myaccountId=?", new String[] {String.valueOf(myaccountId)});
        db.close();
    }

    /**
     * Closes the handle kept by onCreate, if any, then lets SQLiteOpenHelper close whatever
     * database it currently has open.
     */
    @Override
    public void close() {
        if (db != null)
            db.close();
        super.close();
    }
}
