/*
 * Shows the account's community article list: rows cached by ArticleDBHelper appear first, then a
 * pull-down refresh loads page 1 from the server and a pull-up loads the next page. Each request
 * runs on a worker thread, and its reply goes to comm_handler. The handler tags each row using
 * RemindDBHelper, rewrites the cache and rebinds the ListViewRefresh adapter. page, listmap_comm
 * and isloading are shared by the refresh callbacks, the handler and the click listener. Tapping a
 * row updates both databases for its cid and opens CommunityDetailsActivity with that article's
 * fields.
 */
package com.lannovik.acsp.software.community;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.activity.MainActivity;
import com.lannovik.acsp.software.adapter.CommunityAdapter;
import com.lannovik.acsp.software.db.ArticleDBHelper;
import com.lannovik.acsp.software.db.RemindDBHelper;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.util.HttpSend_Comm;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.SystemConstant;
import com.lannovik.acsp.software.view.ListViewRefresh;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CommunityActivity extends BaseActivity implements
		View.OnClickListener, ListViewRefresh.OnHeaderRefreshListener,
		ListViewRefresh.OnFooterRefreshListener {
	private Intent intent = null;//页面跳转
	public CommunityAdapter adapter = null;//列表对象
	public List<Map<String, Object>> listmap = null;//返回的数据集合
	public List<Map<String, Object>> listmap_comm = null;//存储列表数据集合
	public List<String> li_string=null;
	private String accountId;//用户id
	private SharedPreferences userspf;
	private Button btn_community_back;//返回按钮
	public static CommunityActivity instance;//界面对象
	private TextView text_community_message;//暂无数据文字
	private ListViewRefresh listview;//列表
	private ArticleDBHelper db=null;
	private RemindDBHelper db_remind=null;
	/**
	 * Set to 1 by a header refresh and raised by a footer refresh. It is lowered again when a
	 * later page fails, and every reply's arg1 is compared with it.
	 */
	private int page=1;//页码
	/**
	 * Rows asked for per request; a reply holding more rows than this is taken to mean another
	 * page exists.
	 */
	private int size=20;//每页数量
	/**
	 * Copied to listview.isloading after every parsed reply.
	 */
	private boolean isloading = false;//是否还有更多数据
	private HttpSend_Comm httpSend=null;//http请求对象
	private Activity mactivity=null;//界面对象
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.community);
		mactivity=this;
		instance=this;
		init();
		dbshow();
		// Asks the list to start its header refresh once the cached rows are already on screen.
		listview.onHeaderRefresh();
	}
	@SuppressWarnings("unchecked")
	Handler comm_handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// A reply for a page other than the current one is outdated and is ignored.
			if (msg.arg1 != page) {
				return;
			}
			// From here on the reply belongs to the current page, so both refresh indicators are
			// closed.
			listview.onHeaderRefreshComplete();
			listview.onFooterRefreshComplete();
			isloading=false;
			String result = (String) msg.obj;
			System.out.println("rrr="+result);
			// A failed or 401 reply for a later page steps page back, so the next pull-up asks for
			// the same page again; e.g. page 3 fails, page becomes 2, and the next footer refresh
			// requests 3.
			if ((result == null || result.equals(String.valueOf(401))) && page > 1) {
				page = page - 1;
			}
			if (result == null) {
				if (listmap_comm != null && listmap_comm.size() > 0) {
					text_community_message.setVisibility(View.GONE);
				} else {
					text_community_message.setVisibility(View.VISIBLE);
					adapter = new CommunityAdapter(mactivity,
							new ArrayList<Map<String, Object>>());
					listview.setAdapter(adapter);
				}
			} else if (result.equals(String.valueOf(401))) {
				// The list is left unchanged and nothing is retried here; only MainActivity is
				// asked to refresh its token.
				MainActivity.instance.refreshtoken();
			} else {
				listmap = JsonAnalyze.getInstance().getByJsonArray(result);
				List<Map<String, Object>> li=new ArrayList<Map<String,Object>>();
				if(listmap!=null){
					for(int i=0;i<listmap.size();i++){
						Map<String, Object> map_ = listmap.get(i);
						String cid = listmap.get(i).get("cid").toString();
						// count becomes "0" when RemindDBHelper already holds this cid with these
						// flags for the account, otherwise "1"; every row also carries accountId.
						boolean flag=db_remind.queryIdExist(accountId, cid, SystemConstant.TYPE_COMMUNITY, "1","0");
						if(flag){
							map_.put("count", "0");
						}else{
							map_.put("count", "1");
						}
						map_.put("accountId", accountId);
						li.add(map_);
					}
				}
				listmap=li;
				// Only page 1 replaces the in-memory list and this account's cached articles;
				// the rows each page adds to the list are then written to the cache.
				if(page==1){
					listmap_comm=new ArrayList<Map<String,Object>>();
					db.delete(accountId);
				}
				// start marks where this reply's rows begin in listmap_comm, so only those rows
				// are inserted into the cache below.
				int start = listmap_comm == null ? 0 : listmap_comm.size();
				if (listmap != null) {
					if(listmap.size()==0){
						isloading = false;
					}else if (listmap.size() > size) {
						isloading = true;
						for(int i=0;i<listmap.size()-1;i++){
							listmap_comm.add(listmap.get(i));
						}
					}else {
						isloading = false;
						for(int i=0;i<listmap.size();i++){
							listmap_comm.add(listmap.get(i));
						}
					} 
				} 
				if (listmap_comm != null && listmap_comm.size() > start) {
					db.insertArticle(new ArrayList<Map<String,Object>>(listmap_comm.subList(start, listmap_comm.size())));
				}
				listview.isloading = isloading;
				if (listmap_comm != null && listmap_comm.size() > 0) {
					text_community_message.setVisibility(View.GONE);
				} else {
					text_community_message.setVisibility(View.VISIBLE);
				}
				// Page 1 gets a new adapter over the fresh list. Later pages were appended to the
				// list the adapter already holds, so notifying it is enough.
				if (page == 1) {
					adapter = new CommunityAdapter(mactivity, listmap_comm);
					listview.setAdapter(adapter);
				}else if(page>1) {
					listview.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
					listview.setVisibility(View.VISIBLE);
				}
				listview.setOnItemClickListener(new onItemclickListener());
			}
		}
	};
	private String src="";
	/**
	 * Reads accountId from the "user" preferences, falling back to empty, and wires the views and
	 * listeners. An empty adapter stays in place until dbshow supplies the cached rows.
	 */
	private void init() {
		userspf=getSharedPreferences("user", MODE_PRIVATE);
		accountId=userspf.getString("accountId", "");
		btn_community_back = (Button) findViewById(R.id.btn_community_back);
		text_community_message = (TextView) findViewById(R.id.text_community_message);
		listview = (ListViewRefresh) findViewById(R.id.list_community);
		listview.setonHeaderRefreshListener(this);
		listview.setonFooterRefreshListener(this);
		btn_community_back.setOnClickListener(this);
		adapter = new CommunityAdapter(mactivity, new ArrayList<Map<String, Object>>());
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new onItemclickListener());
		 
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_community_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		updatelistView();
	}
	@Override
	public void onDestroy() {
		// Clears the static reference only while it still points to this activity, so a newer
		// instance stays reachable.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
	@Override
	public void onHeaderRefresh() {
		// After 500 ms, either resets page to 1 and loads, or closes the header indicator and
		// shows a toast when no network is available.
		listview.postDelayed(new Runnable() {
			public void run() { 
				if (AppUtil.isNetworkAvailable(mactivity)) {
					page = 1;
					loadData();
				} else {
					listview.onHeaderRefreshComplete();
					AppUtil.showToast(mactivity, "网络连接异常，请先检查网络连接状态");
				}
			}
		}, 500);
	}

	@Override
	public void onFooterRefresh() { 
		if (AppUtil.isNetworkAvailable(mactivity)) {
			// page is raised before the request is sent; if the reply is null or 401, the handler
			// lowers it again.
			page = page + 1;
			loadData();
		} else {
			listview.onFooterRefreshComplete();
			AppUtil.showToast(mactivity, "网络连接异常，请先检查网络连接状态");
		}
	}
	@SuppressWarnings("static-access")
	private void loadData() {
		// The request runs off the main thread; the reply reaches comm_handler, which updates
		// views on the thread that created it. The page asked for comes back in arg1.
		final int reqPage = page;
		new Thread(new Runnable() {
			public void run() {
				String url = ASCPUtil.getArticlesUrl() + "?category=" + 1
						+ "&page=" + reqPage + "&size=" + size;
				httpSend=httpSend.getInstance(mactivity);
				String result = httpSend.sendGetData(url);
				Message msg = new Message();
				msg.obj = result;
				msg.arg1 = reqPage;
				comm_handler.sendMessage(msg);
			}
		}).start();
	}
	/**
	 * 显示本地缓存的数据
	 * */
	private void dbshow() {
		db=new ArticleDBHelper(mactivity);
		db_remind=new RemindDBHelper(mactivity);
		// The cached list becomes listmap_comm, so pages loaded later append to the rows shown
		// from the cache.
		listmap_comm = db.queryList(accountId);
 		adapter=new CommunityAdapter(mactivity,listmap_comm);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new onItemclickListener());
	}
	/**
	 * 更新数据
	 * */
	private void updatelistView(){
		// Runs on every resume, including right after onCreate. It replaces listmap_comm and the
		// adapter with the cache contents, and keeps the current ones when the query returns null.
		listmap_comm=db.queryList(accountId);
		if(listmap_comm!=null){
	 		adapter=new CommunityAdapter(mactivity,listmap_comm);
			listview.setAdapter(adapter);
			listview.setOnItemClickListener(new onItemclickListener());
		}
	}
	class onItemclickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position 包含列表头，故减 1
			src=listmap_comm.get(position-1).get("cid").toString();
			// updateRead and updateCount run for this cid before the detail screen opens; visitNum
			// and commentCount must hold integer text, or parseInt throws.
			db_remind.updateRead(accountId, src,SystemConstant.TYPE_COMMUNITY);
			db.updateCount( src, accountId);
			intent =new Intent(mactivity,CommunityDetailsActivity.class);
			Bundle bundle=new Bundle();
			bundle.putInt("position",position-1);
			bundle.putString("title",listmap_comm.get(position-1).get("title").toString());
			bundle.putString("authorName",listmap_comm.get(position-1).get("authorName").toString());
			bundle.putInt("visitNum",Integer.parseInt(listmap_comm.get(position-1).get("visitNum").toString()));
			bundle.putInt("commentCount",Integer.parseInt(listmap_comm.get(position-1).get("commentCount").toString()));
			bundle.putString("modified",listmap_comm.get(position-1).get("modified").toString());
			bundle.putString("cid",listmap_comm.get(position-1).get("cid").toString());
			bundle.putString("labels",listmap_comm.get(position-1).get("labels").toString());
			bundle.putString("text",listmap_comm.get(position-1).get("text").toString());
			bundle.putString("permanentLink",listmap_comm.get(position-1).get("permanentLink").toString());
			bundle.putString("logo",listmap_comm.get(position-1).get("logo").toString());
			intent.putExtras(bundle);
			startActivity(intent);
		}
		
	}
}
