/*
 * Lists work log entries (daily, weekly and monthly reports) for the account stored in the user
 * preferences, or for the author passed in the launching intent, loading them page by page from a
 * server and caching the first unfiltered page in a local database. onCreate wires the views and
 * two dialogs, then shows cached rows at once. The list's header and footer refresh callbacks set
 * page and call loadWorklog, which sends the request on a worker thread and passes the reply,
 * tagged with its page, to worklog_handler on the main thread. The handler drops replies for a
 * page that is no longer current, appends rows to listmap_worklog and tells the list whether
 * another page may exist. Each load reads the filter fields (dailyType, startTime, endTime,
 * content) and author when it runs, so edits take effect at the next load of either kind.
 */
package com.lannovik.acsp.software.worklog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.adapter.WorklogAdapter;
import com.lannovik.acsp.software.db.WorklogDBHelper;
import com.lannovik.acsp.software.image.ImageLoader;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.ResUtils;
import com.lannovik.acsp.software.util.SystemConstant;
import com.lannovik.acsp.software.view.ListViewRefresh;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 工作日志
 *
 */
public class WorklogActivity extends BaseActivity implements View.OnClickListener, ListViewRefresh.OnHeaderRefreshListener,ListViewRefresh.OnFooterRefreshListener,CompoundButton.OnCheckedChangeListener{

	private Button btn_worklog_back,btn_popoulog_daily,btn_popoulog_weekly,btn_popoulog_monthlyreport;
	private ImageView img_worklog_edit,img_worklog_select,img_worklogstatus_all,img_worklogstatus_daily,img_worklogstatus_weekly,img_worklogstatus_monthly;
	private ToggleButton btn_worklogscreen_send;
	private LinearLayout ll_worklog_bottom,ll_worklog_stat,ll_worklog_search,ll_worklog_select;
	private EditText edit_worklogscreen_content;
	private View menuview,worklog_view,typeview;
	private TextView text_worklog_message;
	public TextView text_worklogscreen_status,text_worklogscreen_sendtime;
	private RelativeLayout parent_worklog,rl_worklogscreen_status,rl_worklogscreen_sendtime,rl_worklogscreen_send,ll_worklogstatus_all,ll_worklogstatus_daily,ll_worklogstatus_weekly,ll_worklogstatus_monthly;
	private Button btn_worklogscreen_clear,btn_worklogscreen_ok;
	/**
	 * popu_dialog offers the three kinds of report to write; type_dialog sets the type filter.
	 * Both are built once in initpopu and reused for each show.
	 */
	private Dialog popu_dialog,type_dialog;
	public  ListViewRefresh listview;
	
	private Intent intent = null;
	private Bundle bundle = null;
	private Activity mactivity = null;
	private HttpSend httpSend = null;
	/**
	 * page is the page the latest load asked for, counted from 1. size is the number of rows per
	 * request and also the full-page threshold that decides whether more pages may exist.
	 */
	private int page = 1,size = 20;
	/**
	 * Copied into listview.isloading after each successful reply; it is true only when the last
	 * page came back full.
	 */
	private boolean isloading = false;
	/**
	 * Holds only the rows of the last reply and is replaced on every successful reply.
	 */
	public List<Map<String,Object>> listmap = new ArrayList<Map<String,Object>>();
	/**
	 * Holds all shown rows, accumulated across pages; it is recreated on a page-1 reply and backs
	 * both the adapter and item clicks.
	 */
	public List<Map<String,Object>> listmap_worklog= new ArrayList<Map<String,Object>>();
	public WorklogAdapter adapter = null;
	
	//查看的日志作者ID
	private String author = "";
	/**
	 * Read from the user preferences. It is the first half of every cache key and becomes the
	 * author when the published toggle is on.
	 */
	private String accountId = "";
	private SharedPreferences userspf = null;
	private WorklogDBHelper db = null;
	/**
	 * Points at the most recently created instance; set in onCreate and never cleared here.
	 */
	public static WorklogActivity instance = null;
	
	//筛选条件
	public String dailyType = "";
	public String startTime = "";
	public String endTime = "";
	public String content = "";
	/**
	 * Mirrors the published toggle; while it is true, author holds accountId.
	 */
	public boolean ispublished = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.worklog);
		AppUtil.setVMHeapSize();
		mactivity = this;
		instance = this;
		
		// init asks the list for a header refresh, and the activity's own onHeaderRefresh delays
		// its load by 500 ms. dbshow runs right after init and creates db, which the reply handler
		// uses for the page-1 cache write.
		init();
		initpopu();
		
		//本地数据库加载
		dbshow();
	}
	
	private void init(){
		Intent intent = getIntent();  
		Bundle bundle=intent.getExtras(); //获得Bundle对象  
		// Requires the launching intent to carry an extras bundle. A blank or missing author means
		// the account's own logs.
		author = bundle.getString("author");
		
		userspf = getSharedPreferences("user", MODE_PRIVATE);
		accountId = userspf.getString("accountId", "");
		
		btn_worklog_back = (Button) findViewById(R.id.btn_worklog_back);
		img_worklog_edit = (ImageView) findViewById(R.id.img_worklog_edit);
		img_worklog_select = (ImageView) findViewById(R.id.img_worklog_select);
		text_worklog_message = (TextView) findViewById(R.id.text_worklog_message);
		listview = (ListViewRefresh) findViewById(R.id.listview_worklog);
		ll_worklog_bottom = (LinearLayout) findViewById(R.id.ll_worklog_bottom);
		ll_worklog_stat = (LinearLayout) findViewById(R.id.ll_worklog_stat);
		ll_worklog_search = (LinearLayout) findViewById(R.id.ll_worklog_search);
		ll_worklog_select = (LinearLayout) findViewById(R.id.ll_worklog_select);
		worklog_view = (View) findViewById(R.id.worklog_view);
		edit_worklogscreen_content = (EditText) findViewById(R.id.edit_worklogscreen_content);
		btn_worklogscreen_send = (ToggleButton) findViewById(R.id.btn_worklogscreen_send);
		rl_worklogscreen_status = (RelativeLayout) findViewById(R.id.rl_worklogscreen_status);
		rl_worklogscreen_sendtime = (RelativeLayout) findViewById(R.id.rl_worklogscreen_sendtime);
		rl_worklogscreen_send = (RelativeLayout) findViewById(R.id.rl_worklogscreen_send);
		text_worklogscreen_status = (TextView) findViewById(R.id.text_worklogscreen_status);
		text_worklogscreen_sendtime = (TextView) findViewById(R.id.text_worklogscreen_sendtime);
		btn_worklogscreen_clear = (Button) findViewById(R.id.btn_worklogscreen_clear);
		btn_worklogscreen_ok = (Button) findViewById(R.id.btn_worklogscreen_ok);
		
		listview.setonHeaderRefreshListener(this);
		listview.setonFooterRefreshListener(this);
		btn_worklog_back.setOnClickListener(this);
		img_worklog_edit.setOnClickListener(this);
		img_worklog_select.setOnClickListener(this);
		ll_worklog_stat.setOnClickListener(this);
		ll_worklog_search.setOnClickListener(this);
		worklog_view.setOnClickListener(this);
		rl_worklogscreen_status.setOnClickListener(this);
		rl_worklogscreen_sendtime.setOnClickListener(this);
		btn_worklogscreen_clear.setOnClickListener(this);
		btn_worklogscreen_ok.setOnClickListener(this);
		btn_worklogscreen_send.setOnCheckedChangeListener(this);
		
		// Starts on the empty listmap so the list has an adapter before dbshow or the first reply
		// replaces it.
		adapter= new WorklogAdapter(mactivity, listmap);
		listview.setAdapter(adapter);
		
		//自己的时候显示发布日志按钮，查看他人的时候只显示搜索按钮
		listview.onHeaderRefresh();
		// Viewing another author hides the write button, the bottom bar and the published toggle
		// row, and swaps the status row's background drawable to match the hidden row.
		if(!AppUtil.isTrimempty(author)){
			ll_worklog_bottom.setVisibility(View.GONE);
			img_worklog_select.setVisibility(View.VISIBLE);
			img_worklog_edit.setVisibility(View.GONE);
			rl_worklogscreen_send.setVisibility(View.GONE);
			rl_worklogscreen_status.setBackgroundResource(R.drawable.img_input_single);
		}else{
			ll_worklog_bottom.setVisibility(View.VISIBLE);
			img_worklog_select.setVisibility(View.GONE);
			img_worklog_edit.setVisibility(View.VISIBLE);
			rl_worklogscreen_send.setVisibility(View.VISIBLE);
			rl_worklogscreen_status.setBackgroundResource(R.drawable.img_input_bottom);
		}
	}
	
	private void initpopu(){
		LayoutInflater inflater = LayoutInflater.from(mactivity);
		menuview = inflater.inflate(R.layout.popup_menu_worklog, null);
		
		popu_dialog = new Dialog(mactivity);
		// Bottom-anchored menu for choosing which kind of report to write; the width set here is
		// later overwritten with the display width.
		popu_dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
		WindowManager.LayoutParams lp1 = popu_dialog.getWindow().getAttributes();
		// The offset is one dp converted to pixels and made negative; at density 2.0, lp1.y is -2.
		lp1.y = (int)(-1f * ResUtils.density);
		popu_dialog.getWindow().setAttributes(lp1);
		popu_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Must come before setContentView, because Android rejects window features requested after
		// content is added.
		popu_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		popu_dialog.setContentView(menuview);
		popu_dialog.getWindow().setGravity(Gravity.BOTTOM);
		// 获取屏幕宽、高用 
		WindowManager windowManager = getWindowManager();  
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = popu_dialog.getWindow().getAttributes();
		// Replaces the MATCH_PARENT width set above with the display width in pixels.
		lp.width = (int) (display.getWidth()); //设置宽
		popu_dialog.getWindow().setAttributes(lp);
		
		btn_popoulog_daily = (Button) menuview.findViewById(R.id.btn_popoulog_daily);
		btn_popoulog_weekly = (Button) menuview.findViewById(R.id.btn_popoulog_weekly);
		btn_popoulog_monthlyreport = (Button) menuview.findViewById(R.id.btn_popoulog_monthlyreport);
		parent_worklog = (RelativeLayout) menuview.findViewById(R.id.parent_worklog);
		
		btn_popoulog_daily.setOnClickListener(this);
		btn_popoulog_weekly.setOnClickListener(this);
		btn_popoulog_monthlyreport.setOnClickListener(this);
		parent_worklog.setOnClickListener(this);
	
		
		//筛选类型dialog
		typeview = inflater.inflate(R.layout.popup_menu_worklogstatus, null);
		type_dialog = new Dialog(mactivity);
		type_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		type_dialog.setContentView(typeview);
		
		ll_worklogstatus_all = (RelativeLayout) typeview.findViewById(R.id.ll_worklogstatus_all);
		ll_worklogstatus_daily = (RelativeLayout) typeview.findViewById(R.id.ll_worklogstatus_daily);
		ll_worklogstatus_weekly = (RelativeLayout) typeview.findViewById(R.id.ll_worklogstatus_weekly);
		ll_worklogstatus_monthly = (RelativeLayout) typeview.findViewById(R.id.ll_worklogstatus_monthly);
		img_worklogstatus_all = (ImageView) typeview.findViewById(R.id.img_worklogstatus_all);
		img_worklogstatus_daily = (ImageView) typeview.findViewById(R.id.img_worklogstatus_daily);
		img_worklogstatus_weekly = (ImageView) typeview.findViewById(R.id.img_worklogstatus_weekly);
		img_worklogstatus_monthly = (ImageView) typeview.findViewById(R.id.img_worklogstatus_monthly);
		// Runs once during onCreate, while dailyType is still empty, so the 全部 mark shows; the
		// click handlers below keep the marks in step afterwards. The codes are 1 daily, 2 weekly
		// and 3 monthly.
		if(AppUtil.isTrimempty(dailyType)){
			img_worklogstatus_all.setVisibility(View.VISIBLE);
			img_worklogstatus_daily.setVisibility(View.GONE);
			img_worklogstatus_weekly.setVisibility(View.GONE);
			img_worklogstatus_monthly.setVisibility(View.GONE);
		}else if(dailyType.equals("1")){
			img_worklogstatus_all.setVisibility(View.GONE);
			img_worklogstatus_daily.setVisibility(View.VISIBLE);
			img_worklogstatus_weekly.setVisibility(View.GONE);
			img_worklogstatus_monthly.setVisibility(View.GONE);
		}else if(dailyType.equals("2")){
			img_worklogstatus_all.setVisibility(View.GONE);
			img_worklogstatus_daily.setVisibility(View.GONE);
			img_worklogstatus_weekly.setVisibility(View.VISIBLE);
			img_worklogstatus_monthly.setVisibility(View.GONE);
		}else if(dailyType.equals("3")){
			img_worklogstatus_all.setVisibility(View.GONE);
			img_worklogstatus_daily.setVisibility(View.GONE);
			img_worklogstatus_weekly.setVisibility(View.GONE);
			img_worklogstatus_monthly.setVisibility(View.VISIBLE);
		}
		
		ll_worklogstatus_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Picking a type only stores the code and label and closes the dialog. No load
				// starts here; the next load of any kind sends the new code.
				dailyType = "";
				text_worklogscreen_status.setText("全部");
				img_worklogstatus_all.setVisibility(View.VISIBLE);
				img_worklogstatus_daily.setVisibility(View.GONE);
				img_worklogstatus_weekly.setVisibility(View.GONE);
				img_worklogstatus_monthly.setVisibility(View.GONE);
				type_dialog.dismiss();
			}
		});
		
		ll_worklogstatus_daily.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dailyType = "1";
				text_worklogscreen_status.setText("日志");
				img_worklogstatus_all.setVisibility(View.GONE);
				img_worklogstatus_daily.setVisibility(View.VISIBLE);
				img_worklogstatus_weekly.setVisibility(View.GONE);
				img_worklogstatus_monthly.setVisibility(View.GONE);
				type_dialog.dismiss();
			}
		});
		
		ll_worklogstatus_weekly.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dailyType = "2";
				text_worklogscreen_status.setText("周报");
				img_worklogstatus_all.setVisibility(View.GONE);
				img_worklogstatus_daily.setVisibility(View.GONE);
				img_worklogstatus_weekly.setVisibility(View.VISIBLE);
				img_worklogstatus_monthly.setVisibility(View.GONE);
				type_dialog.dismiss();
			}
		});

		ll_worklogstatus_monthly.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dailyType = "3";
				text_worklogscreen_status.setText("月报");
				img_worklogstatus_all.setVisibility(View.GONE);
				img_worklogstatus_daily.setVisibility(View.GONE);
				img_worklogstatus_weekly.setVisibility(View.GONE);
				img_worklogstatus_monthly.setVisibility(View.VISIBLE);
				type_dialog.dismiss();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.parent_worklog:
			popu_dialog.dismiss();
			break;
		case R.id.btn_popoulog_daily://写日志
			intent= new Intent(mactivity, WorklogAddActivity.class);
			bundle = new Bundle();
			// typelog uses the same numbering as the type filter: 1 daily, 2 weekly, 3 monthly.
			bundle.putInt("typelog", 1);
			intent.putExtras(bundle);
    		startActivity(intent);
			popu_dialog.dismiss();
			break;
		case R.id.btn_popoulog_weekly://写周报
			intent= new Intent(mactivity, WorklogAddActivity.class);
			bundle = new Bundle();
			bundle.putInt("typelog", 2);
			intent.putExtras(bundle);
    		startActivity(intent);
			popu_dialog.dismiss();
			break;
		case R.id.btn_popoulog_monthlyreport://写月报
			intent= new Intent(mactivity, WorklogAddActivity.class);
			bundle = new Bundle();
			bundle.putInt("typelog", 3);
			intent.putExtras(bundle);
    		startActivity(intent);
			popu_dialog.dismiss();
			break;
		case R.id.btn_worklog_back://返回
			// Releases cached thumbnails of the shown rows before leaving.
			recyleMemoryCache();
			finish();
			break;
		case R.id.img_worklog_select: 
			// Only the VISIBLE and GONE states are toggled; a panel set to INVISIBLE would stay as
			// it is.
			if(ll_worklog_select.getVisibility()==View.VISIBLE){
				ll_worklog_select.setVisibility(View.GONE);
			}else if(ll_worklog_select.getVisibility()==View.GONE){
				ll_worklog_select.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.img_worklog_edit://发布
			popu_dialog.show();
			break;
		case R.id.ll_worklog_stat://统计
			intent= new Intent(mactivity, WorklogStatActiviyt.class);
			startActivity(intent);
			break;
		case R.id.ll_worklog_search://搜索
			if(ll_worklog_select.getVisibility()==View.VISIBLE){
				ll_worklog_select.setVisibility(View.GONE);
			}else if(ll_worklog_select.getVisibility()==View.GONE){
				ll_worklog_select.setVisibility(View.VISIBLE);	
			}
			break;
		case R.id.worklog_view:
			ll_worklog_select.setVisibility(View.GONE);
			break;
		case R.id.rl_worklogscreen_status://类型筛选
			type_dialog.show();
			break;
		case R.id.rl_worklogscreen_sendtime://时间筛选
			// Passes the current range to the time picker so it opens with the present selection.
			Intent intent_between = new Intent(mactivity,WorklogTimeSelectActivity.class);
			Bundle bundle_between = new Bundle();
			bundle_between.putString("startTime", startTime);
			bundle_between.putString("endTime", endTime);
			intent_between.putExtras(bundle_between);
			startActivity(intent_between);
			break;
		case R.id.btn_worklogscreen_clear://清空
			// Resets every filter, then reloads from page 1.
			dailyType = "";
			startTime = "";
			endTime = "";
			content = "";
			ispublished = false;
			// setChecked fires onCheckedChanged only when the state changes. If the toggle was on,
			// this clears author; otherwise author keeps its value, such as the author passed in
			// the intent.
			btn_worklogscreen_send.setChecked(false);
			listview.onHeaderRefresh();
			//封闭搜索
			ll_worklog_select.setVisibility(View.GONE);
			//重置各个值
			edit_worklogscreen_content.setText("");
			text_worklogscreen_status.setText("全部");
			text_worklogscreen_sendtime.setText("全部");
			break;
		case R.id.btn_worklogscreen_ok://应用
			// Only here is the typed text copied into content. Type and time are already stored,
			// so the reload sends all current filters.
			content = edit_worklogscreen_content.getText().toString().trim();
			listview.onHeaderRefresh();
			//封闭搜索
			ll_worklog_select.setVisibility(View.GONE);
			break;
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.btn_worklogscreen_send://发布
			// Switching on limits the list to the account's own logs. Switching off sets author to
			// empty, which also drops any author from the intent and changes the cache key to "1".
			// No reload starts until OK or clear is pressed.
			ispublished = isChecked;
			if(ispublished){
				author = accountId;
			}else{
				author = "";
			}
			break;
		}
	}
	
	/*
	 *listview 的下拉刷新和上拉加载的回调事件处理
	 */
	@Override
	public void onHeaderRefresh() {
		// page is taken when loadWorklog is called; the reply carries it back in arg1. A header
		// refresh always restarts at page 1 after the 500 ms delay.
		listview.postDelayed(new Runnable() {
			@Override
			public void run() {
				page = 1;
				loadWorklog();
			}
		}, 500);
	}

	@Override
	public void onFooterRefresh() {
		listview.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Advances before loading. If the request fails, the handler steps page back.
				page = page + 1;
				loadWorklog();
			}
		}, 500);
	}
	
	
	/*
	 * 加载日志列表
	 */
	private void loadWorklog(){
		// Captured on the main thread so the request and its reply carry the page asked for, even
		// if page changes while the request is in flight.
		final int reqPage = page;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// page and rows travel in the query string, while filters go as POST parameters;
				// for page 3 the query is ?page=3&rows=20.
				String url = ASCPUtil.getdailyPostListUrl()+"?page="+reqPage+"&rows="+size;
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				// Blank filters are left out rather than sent empty.
				if(!AppUtil.isTrimempty(author)){
					list.add(new BasicNameValuePair("author", author));
				}
				if(!AppUtil.isTrimempty(content)){
					list.add(new BasicNameValuePair("content", content));
				}
				if(!AppUtil.isTrimempty(dailyType)){
					list.add(new BasicNameValuePair("dailytype", dailyType));
				}
				if(!AppUtil.isTrimempty(startTime)){
					list.add(new BasicNameValuePair("startTime", startTime));
				}
				if(!AppUtil.isTrimempty(endTime)){
					list.add(new BasicNameValuePair("endTime", endTime));
				}
				// The handler treats a null result as a failed request.
				httpSend = HttpSend.getInstance(mactivity);
				String result = httpSend.sendPostData(url, list);
				Message msg = new Message();
				msg.obj = result;
				msg.arg1 = reqPage;
				worklog_handler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * Created on the main thread while the activity is constructed, so handleMessage runs there
	 * and may touch views and the adapter.
	 */
	Handler worklog_handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A reply for a page other than the current one is outdated and is ignored.
			if(msg.arg1!=page){
				return;
			}
			// Stale replies return before these calls, so only the reply for the current page ends
			// the refresh indicators.
			listview.onHeaderRefreshComplete();
			listview.onFooterRefreshComplete();
			String result = (String) msg.obj;
			if(result==null){
				// A failed footer load steps page back, so the next footer load asks for the same
				// page again; page never drops below 1.
				if(page>1){
					page = page - 1;
				}
				// Rows already shown stay. If there are none, the empty message appears and the
				// list gets an empty adapter.
				if(listmap_worklog!=null&&listmap_worklog.size()>0){
					text_worklog_message.setVisibility(View.GONE);
				}else{
					text_worklog_message.setVisibility(View.VISIBLE);
					adapter= new WorklogAdapter(mactivity, new ArrayList<Map<String,Object>>());
					listview.setAdapter(adapter);
				}
			}else{
				// Expects a JSON object with code and, on success, data holding an array of row
				// objects; if parsing returns null, nothing further happens.
				Map<String,Object> map = JsonAnalyze.getInstance().getbyJsonObject(result);
				if(map!=null){
					String code = map.get("code").toString();
					if(code.equals(SystemConstant.RESPONSE_CODE_OK)){
						String data = map.get("data").toString();
						listmap = JsonAnalyze.getInstance().getByJsonArray(data);
						//刷新存入本地数据库
						if(page==1){
							//清楚指定用户本地数据库数据
							listmap_worklog = new ArrayList<Map<String,Object>>();
							List<Map<String,Object>> li = listmap;
							if(li!=null){
								// Page 1 starts a fresh accumulated list. Each row is tagged with
								// the viewer and the viewed author, where "1" stands for the
								// account's own logs, matching the keys dbshow queries by.
								for(int i=0;i<li.size();i++){
									li.get(i).put("myaccountId", accountId);
									if(!AppUtil.isTrimempty(author)){
										li.get(i).put("otheraccountId", author);
									}else{
										li.get(i).put("otheraccountId", "1");
									}
								}
								// Old rows for this viewer/author pair are deleted before the new
								// first page is inserted, so the cache holds only the latest unfiltered
								// first page.
								if(AppUtil.isTrimempty(dailyType)&&AppUtil.isTrimempty(startTime)&&AppUtil.isTrimempty(endTime)&&AppUtil.isTrimempty(content)){
									// Same key rule as dbshow: the author when one is set,
									// otherwise "1".
									if(!AppUtil.isTrimempty(author)){
										db.delete(accountId, author);
									}else{
										db.delete(accountId, "1");
									}
									db.insertWorklog(li);
								}
							}
						}
						//根据请求返回来的数据是否小于指定的数据来判断是否可以继续刷新
						if(listmap!=null){
							// Example with 45 rows on the server: pages 1 and 2 return 20 rows
							// each and leave isloading true, then page 3 returns 5 and sets it
							// false. An empty page also sets it false and adds nothing.
							if(listmap.size() == 0){  
								isloading = false;
							}else if(listmap.size() == size){  
								isloading = true;
								for(int i=0;i<listmap.size();i++){
									listmap_worklog.add(listmap.get(i));
								}
							}else{
								isloading = false;
								for(int i=0;i<listmap.size();i++){
									listmap_worklog.add(listmap.get(i));
								}
							}
						}
						// Tells the list whether a footer load may follow.
						listview.isloading = isloading;
						if(listmap_worklog!=null&&listmap_worklog.size()>0){
							text_worklog_message.setVisibility(View.GONE);
						}else{
							text_worklog_message.setVisibility(View.VISIBLE);
						}
						// Page 1 binds a new adapter to the new accumulated list. Later pages
						// append to the list the current adapter already holds, so notifying it is
						// enough.
						if(page==1){
							adapter = new WorklogAdapter(mactivity, listmap_worklog);
							listview.setAdapter(adapter);
						}else if(page>1){
							listview.setVisibility(View.GONE);
							adapter.notifyDataSetChanged();
							listview.setVisibility(View.VISIBLE);
						}
					}else if(code.equals(SystemConstant.RESPONSE_CODE_FAIL)){
						// On the FAIL code, page steps back as for a failed request and the
						// inherited refreshtoken runs. Any other code leaves the list as it is.
						if(page>1){
							page = page - 1;
						}
						refreshtoken();
					}
				}
			}
		}
	};
	
	/*
	 * 本地数据库加载工作日志
	 */
	private void dbshow(){
		// db is created here, and the reply handler writes the page-1 cache through it.
		db = new WorklogDBHelper(mactivity);
		// Cache key: the author when viewing someone, "1" for the account's own logs.
		if(!AppUtil.isTrimempty(author)){
			listmap_worklog = db.queryWorklogList(accountId, author);
		}else{
			listmap_worklog = db.queryWorklogList(accountId,"1");
		}
		
		// If the query returns null, the adapter from init, bound to the empty listmap, stays in
		// place.
		if(listmap_worklog!=null){
			adapter= new WorklogAdapter(mactivity, listmap_worklog);
			listview.setAdapter(adapter);
		}
	}
	
	//退出
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back closes the filter panel first and leaves the screen only when the panel is hidden.
		// Only back is consumed; other keys go to the default handling.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(ll_worklog_select.getVisibility()==View.VISIBLE){
				ll_worklog_select.setVisibility(View.GONE);
			}else if(ll_worklog_select.getVisibility()==View.GONE){
				recyleMemoryCache();
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	private void recyleMemoryCache(){
		// Releases each shown row's thumbnails from ImageLoader's memory cache. The images field
		// holds a JSON array of objects, each with a thumbUrl.
		if(listmap_worklog!=null){
			for(int i=0;i<listmap_worklog.size();i++){
				// Any failure for a row, such as a missing images or thumbUrl key, skips that row
				// and moves on to the next.
				try{
					String images = listmap_worklog.get(i).get("images").toString();
					if(!AppUtil.isTrimempty(images)){
						List<Map<String,Object>> imagelist = JsonAnalyze.getInstance().getByJsonArray(images);
						if(imagelist!=null){
							for(int j=0;j<imagelist.size();j++){
								ImageLoader.getInstance(mactivity).recyleMemoryCache(imagelist.get(j).get("thumbUrl").toString());
							}
						}
					}
				}catch(Exception e){
				}
			}
		}
	}
	
	/**
	 * 工作日志查看详情
	 *
	 */
	class onItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// Row positions are shifted by one: position 1 reads listmap_worklog index 0. Every
			// key read below must be present in that row.
			Intent intent = new Intent(mactivity,WorklogDetailsActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("id", listmap_worklog.get(position-1).get("id").toString());
			bundle.putString("author", listmap_worklog.get(position-1).get("author").toString());
			bundle.putString("authorName", listmap_worklog.get(position-1).get("authorName").toString());
			bundle.putString("imgPath", listmap_worklog.get(position-1).get("imgPath").toString());
			bundle.putString("dailytype", listmap_worklog.get(position-1).get("dailytype").toString());
			bundle.putString("dailytime", listmap_worklog.get(position-1).get("dailytime").toString());
			bundle.putString("createtime", listmap_worklog.get(position-1).get("createtime").toString());
			bundle.putString("content1", listmap_worklog.get(position-1).get("content1").toString());
			bundle.putString("content2", listmap_worklog.get(position-1).get("content2").toString());
			bundle.putString("content3", listmap_worklog.get(position-1).get("content3").toString());
			bundle.putString("images", listmap_worklog.get(position-1).get("images").toString());
			bundle.putString("haveZan", listmap_worklog.get(position-1).get("haveZan").toString());
			// replyCount and zanCount must be integer text; zanCount is passed on under the key
			// praisecount.
			bundle.putInt("replyCount", Integer.parseInt(listmap_worklog.get(position-1).get("replyCount").toString()));
			bundle.putInt("praisecount", Integer.parseInt(listmap_worklog.get(position-1).get("zanCount").toString()));
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
}
