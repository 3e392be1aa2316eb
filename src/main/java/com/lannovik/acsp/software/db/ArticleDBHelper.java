/*
 * Stores articles in one SQLite table, one row per article per account, with rows looked up by the
 * pair of cid and accountId. Callers insert rows either as ready ContentValues or from maps whose
 * keys match the column names. They read rows back per account as Article objects, maps or plain
 * cid lists, and track a read flag in the count column, where 0 means unread and any other value
 * means read. Write methods open the database, run one statement and close it, while the query
 * methods leave it open. Raising DB_VERSION makes onUpgrade drop and rebuild the table.
 */
package com.lannovik.acsp.software.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lannovik.acsp.software.model.Article;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArticleDBHelper extends SQLiteOpenHelper {
	
	private SQLiteDatabase db;
	
    public static final String DB_NAME = "articles1.db";
    public static final String TABLENAME = "articles1";
    /**
     * Raising this number runs onUpgrade on an existing database, which drops the table and
     * recreates it empty.
     */
    public static final int DB_VERSION = 1 ;
    
    /**
     * These column names are plain static fields, yet insertArticle and the where clauses spell
     * them as literals such as "cid" and "accountId", so renaming a constant without changing
     * those literals splits reads from writes.
     */
    public static String _ID = "_id";
    public static String ARTICLE_ID = "cid";
    public static String ARTICLE_LABELS = "labels";
    public static String ARTICLE_AUTHORNAME = "authorName";
    public static String ARTICLE_AUTHORID = "authorId";
    public static String ARTICLE_TITLE = "title";
    public static String ARTICLE_TEXT = "text";
    public static String ARTICLE_CREATETIME = "created";
    public static String ARTICLE_MODIFiED = "modified";
    public static String ARTICLE_VISITNUM = "visitNum";
    public static String ARTICLE_COMMENTCOUNT = "commentCount";
    public static String ARTICLE_LINK = "permanentLink";
    public static String ARTICLE_LOGO = "logo";
    public static String ARTICLE_ACCOUNTID = "accountId";
    public static String ARTICLE_COUNT= "count";
    public static String ARTICLE_STICKY = "sticky";

    
    public ArticleDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }
    
    /**
     * Name, factory and version may differ from the defaults, but onCreate still builds TABLENAME
     * with the same columns.
     */
    public ArticleDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);

    }
    
    //创建数据库
	@Override
	public void onCreate(SQLiteDatabase db) {
		this.db = db ;
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE TABLE IF NOT EXISTS "+ TABLENAME);
		sb.append("("+_ID);
		// _id is an autoincrement key unique to each row, which lets delete(int) remove one row
		// even when the same cid and accountId were inserted twice.
		sb.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append(ARTICLE_ID + " VARCHAR,");
		sb.append(ARTICLE_LABELS + " VARCHAR,");
		sb.append(ARTICLE_AUTHORNAME + " VARCHAR,");
		sb.append(ARTICLE_AUTHORID + " VARCHAR,");
		sb.append(ARTICLE_TITLE + " VARCHAR,");
		sb.append(ARTICLE_TEXT + " VARCHAR,");
		sb.append(ARTICLE_CREATETIME + " VARCHAR,");
		sb.append(ARTICLE_MODIFiED + " VARCHAR,");
		sb.append(ARTICLE_LINK + " VARCHAR,");
		sb.append(ARTICLE_LOGO + " VARCHAR,");
		sb.append(ARTICLE_ACCOUNTID + " VARCHAR,");
		sb.append(ARTICLE_COMMENTCOUNT+ " INTEGER,");
		sb.append(ARTICLE_VISITNUM + " INTEGER,");
		sb.append(ARTICLE_STICKY + " VARCHAR,");
		sb.append(ARTICLE_COUNT + " INTEGER)");
		db.execSQL(sb.toString()) ;
	}
    
    //升级数据库
    @Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every stored article is lost here; no rows are carried over to the new table.
		db.execSQL("DROP TABLE IF EXISTS "+ TABLENAME);
		onCreate(db);
	}
    
    //数据添加到数据库
	public void insert(ContentValues values){
		// The keys in values must be column names of this table; the row id that insert returns is
		// not used.
		SQLiteDatabase db = this.getWritableDatabase();
		db.insert(TABLENAME, null, values);
		db.close();
	}
	
	//列表数据添加到数据库
	public void insertArticle(List<Map<String,Object>> listmap){
		 SQLiteDatabase db = this.getWritableDatabase();
		 // A null or empty list inserts nothing, though the database is still opened and closed.
		 if(listmap != null && listmap.size()>0){
		 for(int i=0;i<listmap.size();i++){
			 ContentValues values = new ContentValues();
				// Each map must hold all fifteen keys with non-null values, because toString is
				// called on each one; a missing key throws NullPointerException, and rows inserted
				// before it stay, since no transaction wraps the loop.
				values.put("cid",listmap.get(i).get("cid").toString());
				values.put("labels",listmap.get(i).get("labels").toString());
				values.put("authorName", listmap.get(i).get("authorName").toString());
				values.put("authorId", listmap.get(i).get("authorId").toString());
				values.put("title", listmap.get(i).get("title").toString());
				values.put("text", listmap.get(i).get("text").toString());
				values.put("created", listmap.get(i).get("created").toString());
				values.put("modified", listmap.get(i).get("modified").toString());
				// Numbers go in as text, so a visitNum of 7 becomes "7"; the INTEGER affinity of
				// the visitNum, commentCount and count columns stores it as the integer 7, which
				// getInt later reads.
				values.put("visitNum",listmap.get(i).get("visitNum").toString());
				values.put("commentCount",listmap.get(i).get("commentCount").toString());
				values.put("permanentLink",listmap.get(i).get("permanentLink").toString());
				values.put("logo",listmap.get(i).get("logo").toString());
				values.put("accountId",listmap.get(i).get("accountId").toString());
				values.put("sticky",listmap.get(i).get("sticky").toString());
				// The count taken from the map sets the initial read state: a count of 0 makes the
				// article look unread to queryAll and querycount.
				values.put("count",listmap.get(i).get("count").toString());
				db.insert(TABLENAME, null, values);
			 }
		 }
		 db.close();	
	}
	
	//按cid查询，始终返回null
	public Article queryArticle(String cid){
		Article article = null;
		String where = "cid =?";
		SQLiteDatabase db = this.getWritableDatabase();
	    db.query(TABLENAME, null, where , new String[] {cid}, null, null, null, null).close();
	    return article;
	}
	
	//按accountId查询文章列表
	public List<Article> queryArticleList(String accountId){
		String where = "accountId =?";
		SQLiteDatabase db = this.getWritableDatabase();
	    Cursor c = db.query(TABLENAME, null, where , new String[] {accountId}, null, null, null, null);
	    List<Article> list = new ArrayList<Article>();
	    // moveToFirst is false on an empty result, so an account with no rows yields an empty
	    // list, never null.
	    if (c.moveToFirst()) {
            for (int i = 0; i < c.getCount(); i++) {
                c.moveToPosition(i);
                c.getInt(c.getColumnIndex(_ID));
                String cid = c.getString(c.getColumnIndex(ARTICLE_ID));
                String labels = c.getString(c.getColumnIndex(ARTICLE_LABELS));
                String authorName = c.getString(c.getColumnIndex(ARTICLE_AUTHORNAME));
              
                String title = c.getString(c.getColumnIndex(ARTICLE_TITLE));
                String text = c.getString(c.getColumnIndex(ARTICLE_TEXT));
                String createtime = c.getString(c.getColumnIndex(ARTICLE_CREATETIME));
                String modifytime = c.getString(c.getColumnIndex(ARTICLE_MODIFiED));
                
                String authorId = c.getString(c.getColumnIndex(ARTICLE_AUTHORID));
                
                // The count column read below is the read flag, with 0 for unread.
                int visitNum = c.getInt(c.getColumnIndex(ARTICLE_VISITNUM));
                int commentCount = c.getInt(c.getColumnIndex(ARTICLE_COMMENTCOUNT));
               
                String link = c.getString(c.getColumnIndex(ARTICLE_LINK));
                String logo = c.getString(c.getColumnIndex(ARTICLE_LOGO));
                
                String sticky = c.getString(c.getColumnIndex(ARTICLE_STICKY));
                String accountId1 = c.getString(c.getColumnIndex(ARTICLE_ACCOUNTID));
                int count = c.getInt(c.getColumnIndex(ARTICLE_COUNT));
                Article article = new Article();
                article.setCid(cid);
                article.setLabels(labels);
                article.setAuthorName(authorName);
                article.setAuthorId(authorId);
                article.setTitle(title);
                article.setText(text);
                article.setCreated(createtime);
                article.setModified(modifytime);
                
                article.setPermanentLink(link);
                article.setLogo(logo);
                
                article.setVisitNum(visitNum);
                article.setCommentCount(commentCount);
                article.setAccountId(accountId1);
                article.setSticky(sticky);
                
                article.setCount(count);
                list.add(article);
            }
        }
	    c.close();
		return list;
	}
	
	//List数据查询
		public List<Map<String,Object>> queryList(String accountId){
			String where = "accountId =?";
			SQLiteDatabase db = this.getWritableDatabase();
		    // The result uses the same fifteen keys that insertArticle reads, so it can be passed
		    // back to insertArticle as long as no column holds null.
		    Cursor c = db.query(TABLENAME, null, where , new String[] {accountId}, null, null, null, null);
		    List<Map<String,Object>> listmap = new ArrayList<Map<String,Object>>();
		    if (c.moveToFirst()) {
	            for (int i = 0; i < c.getCount(); i++) {
	                c.moveToPosition(i);
	                Map<String,Object> map = new HashMap<String,Object>();
	                map.put(ARTICLE_ID, c.getString(c.getColumnIndex(ARTICLE_ID)));
	                map.put(ARTICLE_LABELS, c.getString(c.getColumnIndex(ARTICLE_LABELS)));
	                map.put(ARTICLE_AUTHORNAME, c.getString(c.getColumnIndex(ARTICLE_AUTHORNAME)));
	                map.put(ARTICLE_AUTHORID, c.getString(c.getColumnIndex(ARTICLE_AUTHORID)));
	                map.put(ARTICLE_TITLE, c.getString(c.getColumnIndex(ARTICLE_TITLE)));
	                map.put(ARTICLE_TEXT, c.getString(c.getColumnIndex(ARTICLE_TEXT)));
	                map.put(ARTICLE_CREATETIME, c.getString(c.getColumnIndex(ARTICLE_CREATETIME)));
	                map.put(ARTICLE_MODIFiED, c.getString(c.getColumnIndex(ARTICLE_MODIFiED)));
	                
	                // Integer columns are read with getString, so map values are text; a visitNum
	                // of 5 comes back as "5".
	                map.put(ARTICLE_VISITNUM, c.getString(c.getColumnIndex(ARTICLE_VISITNUM)));
	                map.put(ARTICLE_COMMENTCOUNT, c.getString(c.getColumnIndex(ARTICLE_COMMENTCOUNT)));
	               
	                map.put(ARTICLE_LINK, c.getString(c.getColumnIndex(ARTICLE_LINK)));
	                map.put(ARTICLE_LOGO, c.getString(c.getColumnIndex(ARTICLE_LOGO)));
	                map.put(ARTICLE_ACCOUNTID, c.getString(c.getColumnIndex(ARTICLE_ACCOUNTID)));
	                map.put(ARTICLE_COUNT, c.getString(c.getColumnIndex(ARTICLE_COUNT)));
	                map.put(ARTICLE_STICKY, c.getString(c.getColumnIndex(ARTICLE_STICKY)));
	                listmap.add(map);
	            }
	        }
		    c.close();
			return listmap;
		}
		
		
	//查询列表中已存在的数据是否都已读取（count不为0）
	public Boolean queryAll(List<String> cidlist,String accountId){
		// For cids [a, b, c], where a has count 1, b has no row and c has count 0, the loop passes
		// a, counts the missing b as read, and stops at c, returning false. An empty list returns
		// true.
		SQLiteDatabase db = this.getReadableDatabase();
		Boolean flag = true;
		for(int i =0;i<cidlist.size();i++){
			String where = "cid =? and accountId=?";
			Cursor c = db.query(TABLENAME, null, where , new String[] {cidlist.get(i),accountId}, null, null, null, null);
			// When several rows share this cid and accountId, only the first row's count is
			// checked.
			if(c.moveToFirst())
			{
				
				c.moveToPosition(0);
				int count = c.getInt(c.getColumnIndex(ARTICLE_COUNT));
				c.close();
				if(count != 0){
					flag = true;
				}else{
					flag = false;
					break;
				}
			}else{
				c.close();
				flag = true;
			}
		}
		
		return flag;
	}
	
	//查询ID是否存在于数据库
	public Boolean queryid(String cid,String accountId){
		SQLiteDatabase db = this.getReadableDatabase();
		String where = "cid =? and accountId=?";
		Cursor c = db.query(TABLENAME, null, where , new String[] {cid,accountId}, null, null, null, null);
		// True when at least one row matches both values, so duplicate rows still give true.
		boolean found = c.moveToFirst();
		c.close();
		return found;
	}
	
	//读取数据更新未读取后的count
	public void updateCount(String cid,String accountId){
		// Sets count to 1 on every row matching both values; when none match, nothing changes and
		// no row is added.
		SQLiteDatabase db = this.getReadableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(ARTICLE_COUNT, 1);
		db.update(TABLENAME, cv, "cid =? and accountId=?", new String[]{cid,accountId});
		db.close();
	}
	
	//一键已读更新未读取后的count
	public void updateCount(String accountId){
		// Marks every article of the account as read in one statement.
		SQLiteDatabase db = this.getReadableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(ARTICLE_COUNT, 1);
		db.update(TABLENAME, cv, "accountId=?", new String[]{accountId});
		db.close();
	} 
	
	//查询指定数据库指定ID的count是否有内容
	public boolean querycount(String cid,String accountId){
		SQLiteDatabase db = this.getReadableDatabase();
		String where = "cid =? and accountId=?";
		Cursor c = db.query(TABLENAME, null, where , new String[] {cid,accountId}, null, null, null, null);
		List<String> countlist = new ArrayList<String>();
		boolean b = false;
		// With no matching row the result stays false, the same as for an unread row, so false
		// doesn't tell a missing article from an unread one; queryid tells them apart.
		if(c.moveToFirst()){
			c.moveToPosition(0);
			int count = c.getInt(c.getColumnIndex(ARTICLE_COUNT));
			if(count != 0){
				b=true;
			}else{
				b=false;
			}
		}
		c.close();
		return b;
	}
	//从数据库查询所有数据cid
	public List<String> queryCidList(String accountId){
		SQLiteDatabase db = this.getWritableDatabase();
	    // The cids come in cursor order, and a cid inserted twice appears twice.
	    Cursor c = db.query(TABLENAME, null, "accountId =?" , new String[] {accountId}, null, null, null, null);
	    List<String> list = new ArrayList<String>();
	    if (c.moveToFirst()) {
            for (int i = 0; i < c.getCount(); i++) {
                c.moveToPosition(i);
                String cid = c.getString(c.getColumnIndex(ARTICLE_ID));
                list.add(cid);
            }
        }
	    c.close();
		return list;
	}
	
	//修改数据
	public void updateArticle(String cid,String accountId,ContentValues cv){
		SQLiteDatabase db = this.getReadableDatabase();
		// The keys in cv must be column names; columns not in cv keep their values, and rows
		// matching neither pair are untouched.
		db.update(TABLENAME, cv, "cid =? and accountId=?", new String[]{cid,accountId});
		db.close();
	}
    
	//根据id删除当前数据
	public void delete(int id){
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLENAME, _ID+"=?", new String[] { String.valueOf(id) });  
		db.close(); 
	}
	
	//根据cid和accountId删除数据
	public void delete(String cid ,String accountId){
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLENAME,"cid =? and accountId=?", new String[] { cid,accountId });  
		db.close(); 
	}
	
	//删除当前accountId的数据
		public void delete(String accountId){
			SQLiteDatabase db = this.getWritableDatabase();
			// String.valueOf turns a null accountId into the text "null", so that call deletes
			// rows whose accountId is that text instead of throwing.
			db.delete(TABLENAME,"accountId=?", new String[] { String.valueOf(accountId) });  
			db.close(); 
		}
	
	//删除所有数据
	public void delete(){
		SQLiteDatabase db = this.getWritableDatabase();
		// A null where clause deletes every row but keeps the table, and the AUTOINCREMENT counter
		// keeps counting, so new _id values don't restart at 1.
		db.delete(TABLENAME, null, null); 
		db.close(); 
	}
	/**
	 * Closes the handle onCreate saved, which is set only when this instance created the
	 * table, and then the helper's own open database. The other methods close the handles they open themselves.
	 */
	@Override
	public void close() {
		if (db != null) {
			db.close();
		}
		super.close();
	}
}
