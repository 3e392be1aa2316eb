/*
 * Shows the account's own posts in a list with pull-down refresh and pull-up paging. onCreate
 * first fills the list from the SQLite cache for the accountId in the "user" prefs, then starts a
 * header refresh. Each refresh fetches one page on a background thread and hands the JSON string
 * to handler on the main thread. On page 1 the handler replaces the account's cached rows and
 * rebuilds the adapter over listmap_comm; later pages append to listmap_comm. Item clicks open
 * CommunicateDetailsActivity with that row's fields, and the edit icon opens SendTalkActivity.
 */
package com.lannovik.acsp.software.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.adapter.CommunicateAdapter;
import com.lannovik.acsp.software.communicate.CommunicateDetailsActivity;
import com.lannovik.acsp.software.communicate.SendTalkActivity;
import com.lannovik.acsp.software.db.MyTalkDBHelper;
import com.lannovik.acsp.software.model.MyTalk;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.util.HttpSend_Comm;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.view.ListViewRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 帖子（投放）
 * 
 */
public class MyPostActivity extends BaseActivity implements View.OnClickListener,ListViewRefresh.OnHeaderRefreshListener,ListViewRefresh.OnFooterRefreshListener {
	/**
	 * Holds the most recently created instance, set in onCreate and cleared when it is destroyed.
	 */
	public static MyPostActivity instance = null;
	private Activity mactivity = null;
	private LinearLayout ll_mypost_leftback;
	private ImageView img_mypost_edit;
	private TextView text_mypost_message;
	public CommunicateAdapter adapter=null;
	public ListViewRefresh listview;
	/**
	 * Set true only when the last page returned more than size rows; copied to listview.isloading
	 * after each parsed reply.
	 */
	private boolean isloading=false;//是否加载更多数据
	/**
	 * Rows of the latest parsed page, or the cached rows after dbshow.
	 */
	private List<Map<String, Object>> listmap=null;
	/**
	 * Rows the list shows and that item clicks index into; after dbshow it is the same list object
	 * as listmap.
	 */
	public List<Map<String, Object>> listmap_comm=null;
	private MyTalkDBHelper db=null;
	private SharedPreferences userspf=null;
	private HttpSend_Comm httpSend=null;
	private String accountId="";
	/**
	 * 1-based page number currently requested; handler drops replies tagged with any other page.
	 */
	private int page=1;
	/**
	 * The code treats a reply of more than size rows as "more pages exist" and shows only the
	 * first size.
	 */
	private int size=20;
	private int reply_size=99;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mypost);
		mactivity = this;
		instance = this;
		init();
		// dbshow must run after init, which creates listview, and before the first reply, because
		// handler uses db on page 1.
		dbshow();
		listview.onHeaderRefresh();
	}

	@Override
	public void onDestroy() {
		// Clears only when it still points to this object, so a newer screen's reference survives
		// an older one being destroyed.
		if(instance==this){
			instance=null;
		}
		super.onDestroy();
	}

	private void init() {
		userspf=getSharedPreferences("user",0);
		// Keys both the SQLite cache and the accountId stamped onto each fetched row; defaults to
		// "".
		accountId=userspf.getString("accountId", "");
		
		ll_mypost_leftback = (LinearLayout) findViewById(R.id.ll_mypost_leftback);
		img_mypost_edit = (ImageView) findViewById(R.id.img_mypost_edit);
		text_mypost_message = (TextView) findViewById(R.id.text_mypost_message);
		listview=(ListViewRefresh)findViewById(R.id.list_mypost);
		//下拉刷新，上拉加载更多监听器
		listview.setonHeaderRefreshListener(this);
		listview.setonFooterRefreshListener(this);

		ll_mypost_leftback.setOnClickListener(this);
		img_mypost_edit.setOnClickListener(this);
		// An empty adapter so the list has one before dbshow replaces it.
		adapter=new CommunicateAdapter(mactivity,new ArrayList<Map<String,Object>>(),2);
		listview.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_mypost_leftback:
			finish();
			break;
		case R.id.img_mypost_edit:
			Intent intent=new Intent(mactivity,SendTalkActivity.class);
			Bundle bundle=new Bundle();
			bundle.putInt("state", 2);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		}
	}
	
	//下拉刷新回调方法
	public void onHeaderRefresh() {
		// After a 500 ms delay, resets to page 1; when offline it only stops the refresh
		// indicator.
		listview.postDelayed(new Runnable() {
			public void run() {
				if(AppUtil.isNetworkAvailable(mactivity)){
					page=1;
					loadData();
				}else{
					listview.onHeaderRefreshComplete();
					AppUtil.showToast(mactivity, "网络连接异常，请先检查网络连接状态");
				}
				
			}
		}, 500);
	}
	
	//上拉刷新回调方法
	public void onFooterRefresh() {
		listview.postDelayed(new Runnable() {
            public void run() {
            	if(AppUtil.isNetworkAvailable(mactivity)){
    				// The increment happens before the request; handler rolls it back on a failed
    				// or 401 reply.
    				page++;
    				loadData();
    			}else{
    				listview.onFooterRefreshComplete();
    				AppUtil.showToast(mactivity, "网络连接异常，请先检查网络连接状态");
    			}
            }
        }, 500);
    }
	
	//加载数据
	private void loadData(){
		// The request runs off the main thread. The result goes back through handler so views are
		// only touched on the main thread; the page asked for comes back in arg1.
		final int reqPage=page;
		new Thread(new Runnable() {
			public void run() {
				// For page 2 this requests
				// .../posts?page=2&size=20&type=mypost&reply_size=99&reply_sort=1.
				String url=ASCPUtil.getUserInteractsUrl()+"/posts?page="+reqPage+"&size="+size+"&type=mypost&reply_size="+reply_size+"&reply_sort=1";
				httpSend=HttpSend_Comm.getInstance(mactivity);
				String result=httpSend.sendGetData(url);
				Message msg=new Message();
				msg.obj=result;
				msg.arg1=reqPage;
				handler.sendMessage(msg);
			}
		}).start();
	}

	@SuppressLint("HandlerLeak") 
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A reply for a page other than the current one is outdated and is ignored.
			if(msg.arg1!=page){
				return;
			}
			listview.onHeaderRefreshComplete();
			listview.onFooterRefreshComplete();
			isloading=false;
			String result=(String)msg.obj;
			// Rolls back a failed page so the next pull-up asks for it again, e.g. page 3 fails,
			// page becomes 2, the next pull-up requests 3 again.
			if((result==null||result.equals(String.valueOf(401)))&&page>1){
				page--;
			}
			if(result==null){
				// On failure, rows already held stay on screen; otherwise the empty message shows
				// over a fresh empty adapter.
				if(listmap!=null&&listmap.size()>0){
					text_mypost_message.setVisibility(View.GONE);
				}else{
					text_mypost_message.setVisibility(View.VISIBLE);
					adapter=new CommunicateAdapter(mactivity,new ArrayList<Map<String,Object>>(),2);
					listview.setAdapter(adapter);
				}
			}else if(result.equals(String.valueOf(401))){
				// On 401 only the token refresh starts; no reload is issued here and the list is
				// left as is.
				refreshtoken();
			}else{
				// The parse result may be null; every later use of listmap checks for that.
				listmap=JsonAnalyze.getInstance().getByJsonArray(result);
				
				/*获取数据成功后，保存数据到sqlite*/
				if(page==1){
					listmap_comm=new ArrayList<Map<String,Object>>();
					if(listmap!=null){
						for(int index=0;index<listmap.size();index++){
							listmap.get(index).put("accountId", accountId);
						}
						db.delete(accountId);
						db.insertMyTalk(listmap);
					}
				}
				
				//若返回的数据数量等于size+1，表示还有更多数据，否则反之
				if(listmap!=null){
					// With size 20, a 21-row reply appends rows 0 to 19 and sets isloading; 20 or
					// fewer rows append all of them and clear it.
					if(listmap.size()==0){
						isloading=false;
					}else if(listmap.size()>size){//==size+1
						isloading=true;
						for(int i=0;i<listmap.size()-1;i++){
							listmap_comm.add(listmap.get(i));
						}
					}else{
						isloading=false;
						for(int i=0;i<listmap.size();i++){
							listmap_comm.add(listmap.get(i));
						}
					}
				}
				listview.isloading=isloading;
				if(listmap_comm!=null&&listmap_comm.size()>0){
					text_mypost_message.setVisibility(View.GONE);
				}else{
					text_mypost_message.setVisibility(View.VISIBLE);
				}
				
				// Page 1 builds a new adapter over the new list. Later pages have already appended
				// to the list the adapter holds, so a notify is enough.
				if(page==1){
					adapter=new CommunicateAdapter(mactivity,listmap_comm,2);
					listview.setAdapter(adapter);
				}else if(page>1){
					((CommunicateAdapter)adapter).notifyDataSetChanged();
				}
				listview.setOnItemClickListener(new onItemclickListener());
			}
		};
	};
	
	//页面初始化时，展示数据库内容
	private void dbshow(){
		// Created here and reused by handler for the page-1 cache rewrite.
		db=new MyTalkDBHelper(mactivity);
		List<MyTalk> listMyTalk=db.queryMyTalkList(accountId);
		listmap=new ArrayList<Map<String,Object>>();
		for(int i=0;i<listMyTalk.size();i++){
			// Uses the keys the click listener reads (id, author, content, replies, images,
			// createTime), so cached rows open the same way as fetched ones.
			Map<String,Object> map=new HashMap<String, Object>();
			map.put("id", listMyTalk.get(i).getTid());
			map.put("content", listMyTalk.get(i).getContent());
			map.put("author", listMyTalk.get(i).getAuthor());
			map.put("companyId", listMyTalk.get(i).getCompanyId());
			map.put("organizationId", listMyTalk.get(i).getOrganizationId());
			map.put("images", listMyTalk.get(i).getImages());
			map.put("favCount", listMyTalk.get(i).getFavCount());
			map.put("replyCnt", listMyTalk.get(i).getReplyCnt());
			map.put("favored", listMyTalk.get(i).getFavored());
			map.put("replies", listMyTalk.get(i).getReplies());
			map.put("createTime", listMyTalk.get(i).getCreateTime());
			map.put("accountId", listMyTalk.get(i).getAccountId());
			listmap.add(map);
		}
		//点击缓存的帖子时从listmap_comm取数据
		listmap_comm=listmap;
		// The adapter shares the listmap object with listmap_comm, so page-2 appends before any
		// page-1 reply extend this same list.
		adapter=new CommunicateAdapter(mactivity,listmap,2);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new onItemclickListener());
	}
	
	/*listview选项单击监听事件内部类*/
	class onItemclickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			Intent intent=new Intent(mactivity,CommunicateDetailsActivity.class);
			Bundle bundle=new Bundle();
			bundle.putInt("state", 2);
			bundle.putInt("talkposition", position-1);//下拉刷新之后头部会多出一个位置，即position会+1，所以这里-1
			// Each key must be present in the row, since a null value makes toString throw.
			bundle.putString("id",listmap_comm.get(position-1).get("id").toString());
			bundle.putString("authorlist",listmap_comm.get(position-1).get("author").toString());
			bundle.putString("content",listmap_comm.get(position-1).get("content").toString());
			bundle.putString("replieslist",listmap_comm.get(position-1).get("replies").toString());
			bundle.putString("imageslist",listmap_comm.get(position-1).get("images").toString());
			bundle.putString("createTime",listmap_comm.get(position-1).get("createTime").toString());
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
}
