/*
 * Shows one month of attendance statistics for a list of accounts. Rows are fetched over HTTP on
 * background threads and handed back to the UI thread through two Handlers. A pull-to-refresh on
 * the list runs on create, on each month change and on some tab switches. It waits 500 ms, then on
 * tab 1 first fetches the followed-account list and then the statistics, so each row can get a
 * "watch" flag; tab 2 fetches its statistics directly. The Intent's "state" extra picks the
 * headline, which widgets show, and whether requests carry an accountId. Search text filters the
 * loaded rows into listSearch_all or listSearch_att, which both the adapter and the item clicks
 * read, so those lists and the adapter must always be replaced together.
 */
package com.lannovik.acsp.software.punch;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.adapter.AttendanceAdapter;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.util.DateUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.ResUtils;
import com.lannovik.acsp.software.util.SystemConstant;
import com.lannovik.acsp.software.view.AssortView;
import com.lannovik.acsp.software.view.ClearEditText;
import com.lannovik.acsp.software.view.ListViewHeaderRefresh;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

// 考勤统计界面

public class AttendanceActivity extends BaseActivity implements
		View.OnClickListener,ListViewHeaderRefresh.OnHeaderRefreshListener {

    /**
     * Static reference that onCreate points at the running instance of this screen.
     */
    public static AttendanceActivity instance = null;
	private Activity mactivity;

	private LinearLayout ll_attendance_leftback ;
	/** 搜索监听 **/
	private LinearLayout ll_attendance_search;
	private ClearEditText edit_attendance_search;
	/** 月份选择 **/
	private ImageView img_attandance_dateleft;
	private ImageView img_attendance_dateright;
	private ImageView img_attendance_search;
	private TextView text_attendance_title;
	
	
	private TextView text_attendance_headline;
	private AssortView assortview;
	/** 我的关注 **/
	private LinearLayout rl_attendance_tab;
	private LinearLayout ll_attendance_tableft;
	private LinearLayout ll_attendance_tabright;
	private TextView text_attendance_tableft;
	private TextView text_attendance_tabright;
	private TextView text_attendance_left;
	private TextView text_attendance_message;
	private ListViewHeaderRefresh listview;
	
	public AttendanceAdapter adapter = null;
	private HttpSend httpSend = null;
	
	/**
	 * Query range sent to the server as yyyy-MM-dd. For month 3, start ends in "-03-01" and end
	 * takes DateUtil.getDaysOfMonth as its day part; onHeaderRefresh shortens end to today when
	 * the current month is shown.
	 */
	private String start = "";
	private String end = "";
	
	/**
	 * listmap_all and listmap_att hold the full server result for tab 1 and tab 2. The listSearch
	 * lists are what the adapter shows; with empty search text they are the very same list objects
	 * as the full lists.
	 */
	public  List<Map<String, Object>> listmap_all = new ArrayList<Map<String, Object>>();
	public  List<Map<String, Object>> listmap_att = new ArrayList<Map<String, Object>>();
	public  List<Map<String, Object>> listSearch_all = new ArrayList<Map<String, Object>>();
	public  List<Map<String, Object>> listSearch_att = new ArrayList<Map<String, Object>>();
	
	/**
	 * Followed accounts from the attention request; their "watchAccountid" values are compared
	 * with each tab 1 row's "accountId" to set its "watch" flag.
	 */
	private List<Map<String, Object>> list_myatten = new ArrayList<Map<String,Object>>();	
	private PinyinComparator pinyinComparator;
	
	private	Intent intent = null;
	
	/**
	 * Replaced in init by the Intent's "state" extra: 1 and 4 show one account without tabs or
	 * index bar, 2 and 3 show the tabbed summary.
	 */
	private int state = 2;
	
	private SharedPreferences userspf = null;
	
	
	/**
	 * Month being viewed, with month 1-based (January is 1), kept in step with cal by the arrows
	 * and the date picker.
	 */
	private int year;
	private int month;
	
	/**
	 * Today's date, captured once in init and used only to cap the end of the range for the
	 * current month.
	 */
	private int curryear;
	private int currmonth;
	private int currday;
	
	/**
	 * Calendar moved by the month arrows and the date picker; its MONTH field is 0-based, unlike
	 * the month field.
	 */
	private Calendar cal;
	
	
	private String accountId = "";
	/**
	 * Selected tab, 1 for the left and 2 for the right; passed into every adapter and used to tag
	 * each load so stale responses can be dropped.
	 */
	public int choosesTab = 1;
	
	private Dialog dialog = null;
	
	private int type ;
	private String accountName;
	
	private String[] attention_person = null;
	boolean[] bIsCheck_attention = null;
	boolean[] bIsCheck_attention_copy = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attendance);
     instance = this;
		mactivity = this;
		init();
		// Triggers the first load through the same delayed refresh path the user's pull gesture
		// uses.
		listview.onHeaderRefresh();
	}

	private void init(){

		
		intent = getIntent();
		Bundle bundle = intent.getExtras();
	    // Needs the caller to pass extras; a missing "state" reads as 0, which matches none of the
	    // branches below and leaves the headline and tabs at their layout defaults.
	    state = bundle.getInt("state");
	    
	    userspf = getSharedPreferences("user", Context.MODE_PRIVATE);
	    accountId = userspf.getString("accountId", "");
	    // The stored type is kept as a string and parsed here, so a non-numeric stored value
	    // throws NumberFormatException; a missing one becomes 4.
	    type = Integer.parseInt(userspf.getString("type", "4"));
	    
		pinyinComparator = new PinyinComparator();
		
		ll_attendance_leftback = (LinearLayout)this.findViewById(R.id.ll_attendance_leftback);
		ll_attendance_search = (LinearLayout)this.findViewById(R.id.ll_attendance_search);
		img_attendance_search = (ImageView)this.findViewById(R.id.img_attendance_search);
		text_attendance_headline = (TextView)this.findViewById(R.id.text_attendance_headline);
		text_attendance_left = (TextView)this.findViewById(R.id.text_attendance_left);
		edit_attendance_search =  (ClearEditText)this.findViewById(R.id.edit_attendance_search);
		img_attandance_dateleft = (ImageView)this.findViewById(R.id.img_attandance_dateleft);
		img_attendance_dateright =(ImageView)this.findViewById(R.id.img_attendance_dateright);
		text_attendance_title = (TextView)this.findViewById(R.id.text_attendance_title);

		rl_attendance_tab = (LinearLayout)this.findViewById(R.id.rl_attendance_tab);
		ll_attendance_tableft = (LinearLayout)this.findViewById(R.id.ll_attendance_tableft);
		ll_attendance_tabright = (LinearLayout)this.findViewById(R.id.ll_attendance_tabright);
		text_attendance_tableft = (TextView)this.findViewById(R.id.text_attendance_tableft);
		text_attendance_tabright = (TextView)this.findViewById(R.id.text_attendance_tabright);
		text_attendance_message =(TextView)this.findViewById(R.id.text_attendance_message);
		assortview = (AssortView)this.findViewById(R.id.assortview);
		assortview.setOnTouchAssortListener(new onTouchAssortListener());
		
		listview = (ListViewHeaderRefresh)this.findViewById(R.id.listview);
		listview.setonHeaderRefreshListener(this);
		
		ll_attendance_leftback.setOnClickListener(this);
		img_attendance_search.setOnClickListener(this);

		img_attandance_dateleft.setOnClickListener(this);
		img_attendance_dateright.setOnClickListener(this);
		text_attendance_title.setOnClickListener(this);
		
		edit_attendance_search.addTextChangedListener(new onTextWatcher());

		ll_attendance_tableft.setOnClickListener(this);
		ll_attendance_tabright.setOnClickListener(this);
		
		if(state == 1){
			
			accountName = bundle.getString("accountName");
			int choosetab = bundle.getInt("choosetab");
			text_attendance_headline.setText("我的统计");
			if (choosetab == 1) {
				text_attendance_headline.setText(accountName+"的统计");
			}else {
				text_attendance_headline.setText("考勤统计");
			}
			rl_attendance_tab.setVisibility(View.GONE);
			assortview.setVisibility(View.GONE);
		}else if(state == 2){
			text_attendance_headline.setText("考勤汇总");
			rl_attendance_tab.setVisibility(View.VISIBLE);
			assortview.setVisibility(View.VISIBLE);
		}else if(state == 3){
			text_attendance_headline.setText("考勤汇总");
			rl_attendance_tab.setVisibility(View.VISIBLE);
			assortview.setVisibility(View.VISIBLE);
		}else if(state == 4){
			// State 4 replaces the accountId read from preferences with the one passed in, so the
			// statistics request asks about that account instead of the signed-in one.
			accountName = bundle.getString("accountName");
			int choosetab = bundle.getInt("choosetab");
			accountId = bundle.getString("accountId");
			choosetab = bundle.getInt("choosetab");
			rl_attendance_tab.setVisibility(View.GONE);
			assortview.setVisibility(View.GONE);
			ll_attendance_search.setVisibility(View.GONE);
			text_attendance_headline.setText("我的统计");
			if (choosetab == 1) {
				text_attendance_headline.setText(accountName+"的统计");
			}else {
				text_attendance_headline.setText("考勤统计");
			}
		}

		if (state == 1) {
			ll_attendance_search.setVisibility(View.GONE);
		}
		
		// Binds an empty list first so the list view has an adapter before the first response
		// arrives.
		listmap_all = new ArrayList<Map<String,Object>>();
		listmap_att = new ArrayList<Map<String,Object>>();
		adapter =new AttendanceAdapter(mactivity, listmap_all, state, type, choosesTab);
		listview.setAdapter(adapter);

		cal = Calendar.getInstance();
		year = cal.get(Calendar.YEAR);
		month = (cal.get(Calendar.MONTH) + 1);
		// The range covers the whole month here; onHeaderRefresh trims end to today before the
		// request when this is the current month.
		start = String.valueOf(year) + "-" + String.format("%02d", month) + "-01";
		end = String.valueOf(year) + "-" + String.format("%02d", month) + "-" + DateUtil.getDaysOfMonth(year, month);
		text_attendance_title.setText(String.valueOf(year) + "年" + (month) + "月");
		
		curryear = cal.get(Calendar.YEAR);
		currmonth = (cal.get(Calendar.MONTH) + 1);
		currday = cal.get(Calendar.DAY_OF_MONTH);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_attendance_leftback: 
			// The search icon is hidden exactly while the search box is open, so its visibility
			// tells whether back should close the box or finish the screen.
			if (img_attendance_search.getVisibility() == View.GONE) {
				InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(mactivity.getCurrentFocus().getWindowToken(), 0);
				img_attendance_search.setVisibility(View.VISIBLE);
				edit_attendance_search.setVisibility(View.GONE);
				text_attendance_headline.setVisibility(View.VISIBLE);
				edit_attendance_search.setText("");
			}else {
				finish();
			}
			break;
		case R.id.img_attendance_search:
			if (img_attendance_search.getVisibility() == View.VISIBLE) {
				edit_attendance_search.setVisibility(View.VISIBLE);
				text_attendance_headline.setVisibility(View.GONE);
				img_attendance_search.setVisibility(View.GONE);
				edit_attendance_search.requestFocus();
				edit_attendance_search.setFocusable(true);
				edit_attendance_search.setFocusableInTouchMode(true);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(edit_attendance_search, InputMethodManager.SHOW_FORCED);
			}
			break;

		case R.id.img_attandance_dateleft:
			// January wraps to December of the previous year, with the day set to 1. Other months
			// change MONTH and also set the day to 1.
			if (cal.get(Calendar.MONTH) == cal.getActualMinimum(Calendar.MONTH)) {
				cal.set((cal.get(Calendar.YEAR) - 1), cal.getActualMaximum(Calendar.MONTH), 1);
			} else {
				// Setting day 1 together with the month keeps a lenient Calendar from rolling
				// over; day 31 moved into a 30-day month would land in the month after.
				cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) - 1, 1);
			}
			year = cal.get(Calendar.YEAR);
			month = (cal.get(Calendar.MONTH) + 1);
			start = String.valueOf(year) + "-" + String.format("%02d", month) + "-01";
			end = String.valueOf(year) + "-" + String.format("%02d", month) + "-" + DateUtil.getDaysOfMonth(year, month);
			text_attendance_title.setText(String.valueOf(year) + "年" + (month) + "月");
			// A fresh empty list and adapter clear the old month's rows before the refresh fetches
			// the new month.
			listmap_all = new ArrayList<Map<String,Object>>();
			adapter =new AttendanceAdapter(mactivity, listmap_all, state, type, choosesTab);
			listview.setAdapter(adapter);
			listview.onHeaderRefresh();
			break;
		case R.id.text_attendance_title:
			popuDateDialog();
			break;
		case R.id.img_attendance_dateright:
			// Mirror of the left arrow: month index 11 wraps to index 0 of the next year, any
			// other month moves forward by one with the day set to 1.
			if (cal.get(Calendar.MONTH) == cal.getActualMaximum(Calendar.MONTH)) {
				cal.set((cal.get(Calendar.YEAR) + 1), cal.getActualMinimum(Calendar.MONTH), 1);
			} else {
				cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, 1);
			}
			year = cal.get(Calendar.YEAR);
			month = (cal.get(Calendar.MONTH) + 1);
			start = String.valueOf(year) + "-" + String.format("%02d", month) + "-01";
			end = String.valueOf(year) + "-" + String.format("%02d", month) + "-" + DateUtil.getDaysOfMonth(year, month);
			text_attendance_title.setText(String.valueOf(year) + "年" + (month) + "月");
			listmap_all = new ArrayList<Map<String,Object>>();
			adapter =new AttendanceAdapter(mactivity, listmap_all, state, type, choosesTab);
			listview.setAdapter(adapter);
			listview.onHeaderRefresh();
			break;
		case R.id.ll_attendance_tableft:
			// choosesTab changes before setText(""), so the text watcher's SearchUser call resets
			// the new tab's listSearch list to its full list before updatelistView reads it.
			choosesTab = 1;
			changeTabColor();
			edit_attendance_search.setText("");
			updatelistView();
			break;
		case R.id.ll_attendance_tabright:
			choosesTab = 2;
			changeTabColor();
			edit_attendance_search.setText("");
			updatelistView();
			break;
		default:
			break;
		}
	}

	
	@Override
	public void onHeaderRefresh() {
		// The block runs on the UI thread after 500 ms; offline, it only closes the refresh header
		// and shows a toast, so no request is sent.
		listview.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(AppUtil.isNetworkAvailable(mactivity)){
					InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(mactivity.getCurrentFocus().getWindowToken(), 0);
					img_attendance_search.setVisibility(View.VISIBLE);
					edit_attendance_search.setVisibility(View.GONE);
					text_attendance_headline.setVisibility(View.VISIBLE);
					edit_attendance_search.setText("");
					// Caps the range at today, e.g. on day 9 of the current month end becomes
					// "-09" instead of the month's last day; currday is not refreshed after init.
					if (year == curryear && month == currmonth) {
						end = String.valueOf(curryear) + "-" + String.format("%02d", currmonth) + "-" + String.format("%02d", currday);
					}
					// Tab 1 goes through loadMyAttention first so the followed list is ready for
					// the watch flags; tab 2 loads directly.
					if (choosesTab == 1) {
						loadMyAttention();
					}else {
						loadData();
					}
				}else{
					listview.onHeaderRefreshComplete();
					AppUtil.showToast(mactivity, "网络连接异常，请先检查网络连接状态");
				}
			}
		}, 500);
	}
	
	private void changeTabColor(){
		if (choosesTab==1) {
			ll_attendance_tableft.setBackgroundResource(R.drawable.tab_left_pressed);
			ll_attendance_tabright.setBackgroundResource(R.drawable.tab_right_normal);
			text_attendance_tableft.setTextColor(getResources().getColor(R.color.white));
			text_attendance_tabright.setTextColor(getResources().getColor(R.color.black));
		}else if (choosesTab==2){
			ll_attendance_tableft.setBackgroundResource(R.drawable.tab_left_normal);
			ll_attendance_tabright.setBackgroundResource(R.drawable.tab_right_pressed);
			text_attendance_tableft.setTextColor(getResources().getColor(R.color.black));
			text_attendance_tabright.setTextColor(getResources().getColor(R.color.white));
		}
	}
	
	/**
	 * Each flag stays true until that tab's first statistics response passes the staleness check;
	 * while true, updatelistView fetches again instead of reusing the tab's lists.
	 */
	private boolean allisrefresh = true;
	private boolean attisrefresh = true;
	/**
	 * Incremented by every loadData call; responses carry the value they were started with so only
	 * the latest one is shown.
	 */
	private int loadSeq = 0;
	private void updatelistView(){
		if (choosesTab == 1) {
			if (allisrefresh) {
				adapter = new AttendanceAdapter(mactivity,
						new ArrayList<Map<String,Object>>(), state, type, choosesTab);
				listview.setAdapter(adapter );
				listview.onHeaderRefresh();
			}else {
				if (listSearch_all==null) {
					listSearch_all = new ArrayList<Map<String,Object>>();
				}
				adapter = new AttendanceAdapter(mactivity,
						listSearch_all, state, type, choosesTab);
				Collections.sort(listSearch_all, pinyinComparator);
				listview.setAdapter(adapter);
				listview.setOnItemClickListener(new OnItemclickListener());
				// Empty-message visibility follows the tab's full list, not the filtered list
				// being bound.
				if (listmap_all.size()>0) {
					text_attendance_message.setVisibility(View.GONE);
				}else {
					text_attendance_message.setVisibility(View.VISIBLE);
				}
			}
		}else if (choosesTab == 2) {
			if (attisrefresh) {
				adapter = new AttendanceAdapter(mactivity,
						new ArrayList<Map<String,Object>>(), state, type, choosesTab);
				listview.setAdapter(adapter );
				listview.onHeaderRefresh();
			}else {
				if (listSearch_att==null) {
					listSearch_att = new ArrayList<Map<String,Object>>();
				}
				adapter = new AttendanceAdapter(mactivity,
						listSearch_att, state, type, choosesTab);
				Collections.sort(listSearch_att, pinyinComparator);
				listview.setAdapter(adapter);
				listview.setOnItemClickListener(new OnItemclickListener());
				if (listmap_att.size()>0) {
					text_attendance_message.setVisibility(View.GONE);
				}else {
					text_attendance_message.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * Runs the GET on a new thread and always posts the result, even null, to myattention_handler.
	 */
	public void loadMyAttention(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				httpSend = HttpSend.getInstance(mactivity);
				String url = ASCPUtil.getAttentionUserList();
                String result = httpSend.sendGetData(url);
                Message msg = new Message();
                msg.obj = result;
                myattention_handler.sendMessage(msg);
				
			}
		}).start();
	}
	
	/**
	 * Created on the main thread with the activity, so its messages run on the UI thread. Every
	 * path except a parsed, non-null followed list completes the header; that path calls loadData,
	 * and handler completes the header later.
	 */
	Handler myattention_handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			String result = (String) msg.obj;
			if (result != null) {
				Map<String, Object> map = JsonAnalyze.getInstance().getbyJsonObject(result);
				if (map !=null) {
					String code = map.get("code").toString();
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						String data = map.get("data").toString();
						list_myatten = JsonAnalyze.getInstance().getByJsonArray(data);
						if (list_myatten != null) {
							loadData();
						}else {
							listview.onHeaderRefreshComplete();
						}	
					}else {
						listview.onHeaderRefreshComplete();
					}
				}else {
					listview.onHeaderRefreshComplete();
					text_attendance_message.setVisibility(View.VISIBLE);
				}
			}else {
				listview.onHeaderRefreshComplete();
			}
			
		};
	};
	
	/**
	 * Completes the header on every message, then drops responses whose tab or sequence is
	 * outdated. E.g. a tab 1 load gets seq 3, the user switches to tab 2 (seq 4); the seq 3 reply
	 * has arg1 1 while choosesTab is 2, so it is ignored.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			listview.onHeaderRefreshComplete();
			if (msg.arg1 != choosesTab || msg.arg2 != loadSeq) {
				return;
			}
			if (choosesTab == 1) {
				// Marks this tab as loaded, so later tab switches reuse its lists through
				// updatelistView instead of refetching.
				allisrefresh = false;
			}else if (choosesTab == 2) {
				attisrefresh = false;
			}
			
			String result = (String) msg.obj;
			System.out.println("rrr="+result);
			if (result != null) {
				Map<String, Object> map = JsonAnalyze.getInstance().getbyJsonObject(result);
				if (map != null) {
					String code = map.get("code").toString();
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						String data = map.get("data").toString();
						if (choosesTab == 1) {
							listmap_all = JsonAnalyze.getInstance().getByJsonArray(data);
							if (listmap_all == null) {
								listmap_all = new ArrayList<Map<String,Object>>();
							}
							if (listmap_all!=null) {
								// Each row starts as "false" and becomes "true" on the first
								// followed account whose watchAccountid equals its accountId; the
								// inner loop stops at that match.
								for(int i=0;i<listmap_all.size();i++){
                                    listmap_all.get(i).put("watch", "false");
                                    for (int j = 0; j < list_myatten.size(); j++) {
                                    	if (listmap_all.get(i).get("accountId").toString().equals(list_myatten.get(j).get("watchAccountid").toString())) {
                                    		 listmap_all.get(i).put("watch", "true");
											break;
										}
									}
                                }
							}
							
							// listSearch_all is the same object as listmap_all here, so the sort
							// below reorders both.
							listSearch_all = listmap_all;
							adapter = new AttendanceAdapter(mactivity, listSearch_all, state, type, choosesTab);
							Collections.sort(listSearch_all,pinyinComparator);
							listview.setAdapter(adapter);
							listview.setOnItemClickListener(new OnItemclickListener());
							if (listmap_all!=null&&listmap_all.size()>0) {
								text_attendance_message.setVisibility(View.GONE);
							}else {
								text_attendance_message.setVisibility(View.VISIBLE);
							}
						}else {
							listmap_att = JsonAnalyze.getInstance().getByJsonArray(data);
							if (listmap_att == null) {
								listmap_att = new ArrayList<Map<String,Object>>();
							}
							if (listmap_att!=null) {
								for(int i=0;i<listmap_att.size();i++){
                                    // Each row of the followed tab is marked "true" without a
                                    // lookup, since this request returns followed accounts only.
                                    listmap_att.get(i).put("watch", "true");
                                }
							}
							listSearch_att = listmap_att;
							adapter = new AttendanceAdapter(mactivity, listSearch_att, state, type, choosesTab);
							Collections.sort(listSearch_att,pinyinComparator);
							listview.setAdapter(adapter);
							listview.setOnItemClickListener(new OnItemclickListener());
							if (listmap_att!=null&&listmap_att.size()>0) {
								text_attendance_message.setVisibility(View.GONE);
							}else {
								text_attendance_message.setVisibility(View.VISIBLE);
							}
						}
					}else if(code.equals(SystemConstant.RESPONSE_CODE_FAIL)){
						// Response codes other than OK and FAIL leave the current list and adapter
						// untouched.
						refreshtoken();
					}
				}else {
					text_attendance_message.setVisibility(View.VISIBLE);
				}
			}
		};
	};
	
	/**
	 * Captures the tab and a new sequence number at call time, so the response is judged against
	 * the tab that asked for it, not the tab selected when it returns.
	 */
	public void loadData ()  {
		final int tab = choosesTab;
		final int seq = ++loadSeq;
		
		// Closes the search box and clears its text before fetching; clearing fires the watcher,
		// which re-filters the old rows with an empty query.
		img_attendance_search.setVisibility(View.VISIBLE);
		edit_attendance_search.setVisibility(View.GONE);
		text_attendance_headline.setVisibility(View.VISIBLE);
		edit_attendance_search.setText("");

		
		new Thread(new Runnable() {
			@Override
			public void run() {
				httpSend = HttpSend.getInstance(mactivity);
				String url;
				// Tab 1 adds accountId for states 1 and 4, giving one account's statistics; other
				// states ask for all accounts. Tab 2 always uses the statisticsByAtt path with no
				// accountId.
				if (tab == 1) {
					if (state == 1) {
						url = ASCPUtil.getAttendanceUrl() +"/statistics?accountId=" + accountId + "&begin=" + start + "&end=" + end;
					}else if (state == 4) {
						url = ASCPUtil.getAttendanceUrl() +"/statistics?accountId=" + accountId + "&begin=" + start + "&end=" + end;
					}else {
						url = ASCPUtil.getAttendanceUrl() +"/statistics?begin=" + start + "&end=" + end;
					}
				}else {
					url = ASCPUtil.getAttendanceUrl() +"/statisticsByAtt?begin=" + start + "&end=" + end;
				}
				
				
			    String result = httpSend.sendGetData(url);
			    
			    Message msg = new Message();
                msg.obj = result;
                msg.arg1 = tab;
                msg.arg2 = seq;
                handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Builds a new filtered list of rows whose accountName equals the query ignoring case or
	 * starts with it; an empty or blank query restores the tab's full list. Tab 1 lowercases both
	 * sides, so "li" matches "Lina" there, while tab 2 compares the prefix as typed.
	 */
	private void SearchUser(String name) {
		
		if (choosesTab == 1) {
			if(!AppUtil.isTrimempty(name)){
	            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	            for (Map<String, Object> map : listmap_all) {
	                String accountName = map.get("accountName").toString().toLowerCase();
	                if (accountName.equalsIgnoreCase(name) || accountName.startsWith(name.toLowerCase())) {
	                    list.add(map);
	                }
	            }
	            listSearch_all = list;
	        } else {
	            listSearch_all = listmap_all;
	        }
	        adapter = new AttendanceAdapter(mactivity, listSearch_all, state, type, choosesTab);
			// Sorted with pinyinComparator before binding, the same order used after each load, so
			// index letters and positions line up.
			Collections.sort(listSearch_all, pinyinComparator);
	        listview.setAdapter(adapter);
		}else {
			if(!AppUtil.isTrimempty(name)){
	            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	            for (Map<String, Object> map : listmap_att) {
	                String accountName = map.get("accountName").toString();
	                if (accountName.equalsIgnoreCase(name) || accountName.startsWith(name)) {
	                    list.add(map);
	                }
	            }
	            listSearch_att = list;
	        } else {
	        	listSearch_att = listmap_att;
	        }
	        adapter = new AttendanceAdapter(mactivity, listSearch_att, state, type, choosesTab);
			Collections.sort(listSearch_att, pinyinComparator);
	        listview.setAdapter(adapter);
		}
        
        
    }
	
	
	/**
	 * The picker opens at cal's current date; choosing any day still queries that whole month,
	 * e.g. day 17 of month 5 gives a start ending in "-05-01".
	 */
	private void popuDateDialog(){
		DatePickerDialog dialog = new DatePickerDialog(mactivity,
				new DatePickerDialog.OnDateSetListener() {

					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						String date = new StringBuilder().append(year)
								.append("-").append((monthOfYear + 1))
								.append("-").append(dayOfMonth).toString();
						
						text_attendance_title.setText(String.valueOf(year) + "年" + (monthOfYear + 1) + "月");
						// cal keeps the picked day, not day 1; the arrows reset the day to 1 on
						// their next use.
						cal.set(year, monthOfYear, dayOfMonth);
						// The listener's year parameter hides the field, so the field is named
						// through the outer instance; month has no such parameter and is written
						// directly.
						AttendanceActivity.this.year = year;
						month = monthOfYear + 1;
						start = String.valueOf(year) + "-" + String.format("%02d", (monthOfYear+1)) + "-01";
						end = String.valueOf(year) + "-" + String.format("%02d", (monthOfYear+1)) + "-" + DateUtil.getDaysOfMonth(year, (monthOfYear+1));
						adapter = new AttendanceAdapter(mactivity, new ArrayList<Map<String,Object>>(), state, type, choosesTab);
						listview.setAdapter(adapter);
						// The refresh path trims end to today if the picked month is the current
						// one.
						listview.onHeaderRefresh();
					}

				}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (img_attendance_search.getVisibility() == View.GONE) {
				img_attendance_search.setVisibility(View.VISIBLE);
				edit_attendance_search.setVisibility(View.GONE);
				text_attendance_headline.setVisibility(View.VISIBLE);
				edit_attendance_search.setText("");
			}else {
				finish();
			}
		}
		// Returns true for back. Other keys go to the default handling. Back closes an open search
		// box first and only finishes the activity when the box is closed.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * Position is shifted down by one to index the bound listSearch list, the same offset the
	 * index bar adds in setSelection. The bundle carries the row's account and the viewed month to
	 * AttenCalActivity.
	 */
	class OnItemclickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(parent.getWindowToken(), 0);

			Intent intent = new Intent(mactivity,AttenCalActivity.class);
			Bundle bundle = new Bundle();
			if (choosesTab == 1) {
				bundle.putString("accountId", listSearch_all.get(position - 1).get("accountId").toString());
				bundle.putString("accountName", listSearch_all.get(position - 1).get("accountName").toString());
			} else {
				bundle.putString("accountId", listSearch_att.get(position - 1).get("accountId").toString());
				bundle.putString("accountName", listSearch_att.get(position - 1).get("accountName").toString());
			}
			bundle.putInt("year", year);
			bundle.putInt("month", month);
			// Sends choosetab 3 from state 1 and 1 from every other state.
			if (state == 1) {
				bundle.putInt("choosetab", 3);
			}else {
				bundle.putInt("choosetab", 1);
			}
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}


	class onTextWatcher implements TextWatcher{

		@Override
		public void afterTextChanged(Editable s) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
			// Re-filters on every change, including the setText("") calls this class makes when
			// closing search or switching tabs.
			SearchUser(s.toString());
		}

	}
	
	
	/**
	 * Shows the touched index letter in a small centered popup while the user drags on the index
	 * bar; the popup is created on the first touch of a drag and dismissed on release.
	 */
	class onTouchAssortListener implements AssortView.OnTouchAssortListener{
		View layoutView = LayoutInflater.from(mactivity).inflate(R.layout.alert_dialog_menu_layout, null);
		TextView text  = (TextView) layoutView.findViewById(R.id.text_menu_content);
		PopupWindow popupWindow;
		@Override
		public void onTouchAssortListener(String s) {
			if (popupWindow == null) {
				popupWindow = new PopupWindow(layoutView, ResUtils.dip2px(75.0F),ResUtils.dip2px(75.0F), false);
				popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
			}
			text.setText(s);
			if (adapter != null) {
				// Jumps to the first row whose section matches the letter's first character; -1
				// means no such row and the list stays put, and +1 moves past the same one-row
				// offset used on item clicks.
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					listview.setSelection(position+1);
				}
			}
			
		}

		@Override
		public void onTouchAssortUP() {
			 if(popupWindow!=null){
               popupWindow.dismiss();
               popupWindow = null;
			 }
		}
		
	}

}
