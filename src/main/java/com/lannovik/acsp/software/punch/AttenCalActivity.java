/*
 * Shows one month of attendance summaries for an account, either as a calendar grid or as a list,
 * inside a pull-to-refresh list view. init reads year, month, account and tab from the launching
 * intent, then sets up a shared Calendar cursor, the start/end query range and an empty adapter;
 * onCreate then triggers a header refresh. Each refresh waits briefly, checks the network, and
 * loadData fetches the month's summary on a worker thread and posts the reply to handler, which
 * rebuilds the adapter for the current view mode. Month arrows, the date picker and the view
 * switch all change cal, start, end and listmap before refreshing or rebuilding the adapter. List
 * rows and the popup menu open PunchCardLocusActivity.
 */
package com.lannovik.acsp.software.punch;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.adapter.AttenGridViewAdapter;
import com.lannovik.acsp.software.adapter.AttenListViewAdapter;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.util.DateUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.SystemConstant;
import com.lannovik.acsp.software.view.ListViewHeaderRefresh;
import com.lannovik.acsp.software.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class AttenCalActivity extends BaseActivity implements 
	View.OnClickListener ,ListViewHeaderRefresh.OnHeaderRefreshListener{
	
	/**
	 * Month cursor for the screen: day 1 of the shown month. Navigation changes it in place, and
	 * the same instance is handed to every grid adapter built here.
	 */
	private Calendar cal; 
	
	private ListViewHeaderRefresh listview;
	private LinearLayout ll_attencal_leftback,ll_menu_punch,ll_menu_statistics;
	private TextView text_attencal_left,text_attencal_name,text_attencal_date,text_attencal_message;
	private ImageView img_attencal_dateleft,img_attencal_dateright,img_attencal_switch,img_attencal_menu;;
	private NoScrollGridView gridview_calendar;
	private PopupMenu popup;
	private ViewGroup menuView;
    private PopupWindow mPop;
    
	private int switchstype = 1;//1:日历格式      2: list格式
	private AttenCalActivity mactivity;
	private AttenGridViewAdapter adapter_gridview = null;
	private AttenListViewAdapter adapter_list = null;
	private int year;
	private int month; 
	/**
	 * Query range as year-month-day strings for the first and last day of the shown month. The
	 * month is zero-padded, so month 3 gives a start ending in "-03-01"; the last day comes from
	 * DateUtil.getDaysOfMonth.
	 */
	private String start = "";
	private String end = "";
	private String accountId = "";
	private String accountName = "";
	private int choosetab = 1;//1:个人 选择下属； 2：我的；3：个人；
	private Intent intent = null;
	private HttpSend httpSend = null;
	/**
	 * Last parsed server records for the shown month. It is null until a reply arrives and is
	 * reset to null whenever the month changes, so the view switch never shows another month's
	 * data.
	 */
	private List<Map<String,Object>> listmap = null;
	/**
	 * Counter for outstanding loads. Each request carries the value it was given, and the handler
	 * drops any reply whose value no longer matches.
	 */
	private int loadSeq = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attencalendar);
		mactivity = AttenCalActivity.this;
		switchstype = 1;
		
		// init must run first: it binds listview and builds its adapter, and the refresh below
		// calls back into this activity through that view.
		init();
		listview.onHeaderRefresh();
	}
		
	@SuppressLint("NewApi")
	private void init(){
		
		intent = getIntent();
		Bundle bundle = intent.getExtras();
		// year and month arrive 1-based; cal is given month-1 below because Calendar.MONTH is
		// 0-based.
		setYear(bundle.getInt("year"));
		setMonth(bundle.getInt("month"));
		setAccountId(bundle.getString("accountId"));
		setAccountName(bundle.getString("accountName"));
		choosetab = bundle.getInt("choosetab");
		
		ll_attencal_leftback = (LinearLayout)findViewById(R.id.ll_attencal_leftback);
		text_attencal_left = (TextView)findViewById(R.id.text_attencal_left);
		text_attencal_name = (TextView)findViewById(R.id.text_attencal_name);
		img_attencal_dateleft = (ImageView)findViewById(R.id.img_attencal_dateleft);
		img_attencal_dateright = (ImageView)findViewById(R.id.img_attencal_dateright);
		img_attencal_switch = (ImageView)findViewById(R.id.img_attencal_switch);
		img_attencal_menu = (ImageView)findViewById(R.id.img_attencal_menu);
		text_attencal_date = (TextView)findViewById(R.id.text_attencal_date);
		gridview_calendar = (NoScrollGridView)findViewById(R.id.gridview_calendar);
		text_attencal_message = (TextView)findViewById(R.id.text_attencal_message);
		listview = (ListViewHeaderRefresh)findViewById(R.id.listview_attencal);
		listview.setonHeaderRefreshListener(this);
		
		
		
		ll_attencal_leftback.setOnClickListener(this);
		img_attencal_dateleft.setOnClickListener(this);
		img_attencal_dateright.setOnClickListener(this);
		img_attencal_switch.setOnClickListener(this);
		img_attencal_menu.setOnClickListener(this);
		text_attencal_date.setOnClickListener(this);
		
		img_attencal_switch.setImageResource(R.drawable.image_list);
		
		// Tabs 1 and 3 show the account's name and the popup menu; any other tab value shows a
		// fixed title and hides the menu.
		if(choosetab == 1 ){ //个人
			text_attencal_name.setText(getAccountName());
			img_attencal_menu.setVisibility(View.VISIBLE);
		}else if(choosetab == 3){
			text_attencal_name.setText(getAccountName());
			img_attencal_menu.setVisibility(View.VISIBLE);
		}else{ //我的
			text_attencal_name.setText("日历视图");
			img_attencal_menu.setVisibility(View.GONE);
		}
		
		cal = Calendar.getInstance();
		// start on the first day so month changes never overflow into the next month
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.YEAR, getYear());
		cal.set(Calendar.MONTH, getMonth()-1);
		start = getYear() +"-"+ String.format("%02d",getMonth()) +"-"+ "01";
		end = getYear() +"-"+ String.format("%02d",getMonth()) +"-"+DateUtil.getDaysOfMonth(getYear(),getMonth());
		text_attencal_date.setText(getYear()+"年"+getMonth()+"月");
		
		// switchstype was forced to 1 in onCreate, so only the grid branch runs here. Either
		// branch starts with an empty record list until the first load returns.
		if(switchstype == 1){
			adapter_gridview = new AttenGridViewAdapter(mactivity,cal,choosetab,new ArrayList<Map<String,Object>>());
			listview.setAdapter(adapter_gridview);
		}
		if(switchstype == 2){
			adapter_list = new AttenListViewAdapter(mactivity,new ArrayList<Map<String,Object>>());
			listview.setAdapter(adapter_list);
		}
		
		initPopupWindow();
	}
	
	/**
     * 创建POPUPWINDOW
     */
    public void initPopupWindow() {
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        menuView = (ViewGroup) inflater.inflate(
                R.layout.popup_menu_window, null, true);

        // The last argument makes the popup focusable. The transparent background drawable lets
        // outside touches dismiss it on older Android versions.
        mPop = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPop.setOutsideTouchable(true);
        mPop.setBackgroundDrawable(new ColorDrawable(0x00000000));
        
        ll_menu_punch = (LinearLayout)menuView.findViewById(R.id.ll_menu_punch);
        ll_menu_statistics = (LinearLayout)menuView.findViewById(R.id.ll_menu_statistics);
        
        ll_menu_punch.setOnClickListener(this);
        ll_menu_statistics.setOnClickListener(this);
        
        // The statistics entry is hidden, so ll_menu_punch is the only menu item a user can tap.
        ll_menu_statistics.setVisibility(View.GONE);
    	
    }
	
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_attencal_leftback:
			finish();
			break;
		// Switches between grid and list mode. It reuses listmap when present instead of fetching
		// again, so toggling does not cost a network call.
		case R.id.img_attencal_switch:
			text_attencal_message.setVisibility(View.GONE);
			if(switchstype == 1){
				switchstype = 2;
				img_attencal_switch.setImageResource(R.drawable.image_cal);
				if(listmap != null){
					adapter_list = new AttenListViewAdapter(mactivity,listmap);
					listview.setAdapter(adapter_list);
					// The row click listener is attached only in list mode; grid mode sets no item
					// listener here.
					listview.setOnItemClickListener(new onItemClickListener());
					if(listmap.size() > 0){
						text_attencal_message.setVisibility(View.GONE);
					}else{
						text_attencal_message.setVisibility(View.VISIBLE);
					}
				}else{
					text_attencal_message.setVisibility(View.VISIBLE);
					adapter_list = new AttenListViewAdapter(mactivity,new ArrayList<Map<String,Object>>());
					listview.setAdapter(adapter_list);
				}
				mPop.dismiss();
			}else{
				switchstype = 1;
				img_attencal_switch.setImageResource(R.drawable.image_list);
				if(listmap != null){
					adapter_gridview = new AttenGridViewAdapter(mactivity,cal,choosetab,listmap);
					listview.setAdapter(adapter_gridview);
				}else{
					adapter_gridview = new AttenGridViewAdapter(mactivity,cal,choosetab,new ArrayList<Map<String,Object>>());
					listview.setAdapter(adapter_gridview);
				}
				
				mPop.dismiss();
			}
			break;
		case R.id.img_attencal_menu:
			mPop.showAsDropDown(img_attencal_menu, 0, 0);
			break;
		case R.id.img_attencal_dateleft:
			
			listmap = null;
			// Wraps the year when stepping back from January. With MONTH 0, the minimum is 0, so
			// cal becomes month 11 of the previous year, day 1. Otherwise only the month is
			// decremented, which is safe because the day is always 1.
			if(cal.get(Calendar.MONTH)==cal.getActualMinimum(Calendar.MONTH)){
                cal.set(cal.get(Calendar.YEAR)-1,cal.getActualMaximum(Calendar.MONTH),1);
			}else{
			     cal.set(Calendar.MONTH,cal.get(Calendar.MONTH)-1);
			}
			// Keeps the 1-based year/month fields, the query range and the header text in step
			// with cal before reloading.
			setYear(cal.get(Calendar.YEAR));
			setMonth(cal.get(Calendar.MONTH)+1);
			start = getYear() +"-"+ String.format("%02d",getMonth()) +"-01" ;
			end = getYear() +"-"+ String.format("%02d",getMonth()) +"-"+DateUtil.getDaysOfMonth(getYear(),getMonth()) ;
			text_attencal_date.setText(getYear()+"年"+getMonth()+"月");
			
			// An empty adapter is shown right away so the old month's records are cleared while
			// the new load is in flight.
			if(switchstype == 1){
				adapter_gridview = new AttenGridViewAdapter(mactivity,cal,choosetab,new ArrayList<Map<String,Object>>());
				listview.setAdapter(adapter_gridview);
			}else if(switchstype == 2){
				adapter_list = new AttenListViewAdapter(mactivity,new ArrayList<Map<String,Object>>());
				listview.setAdapter(adapter_list);
			}
			
			listview.onHeaderRefresh();
			break;
		case R.id.text_attencal_date:
			popuDateDialog();
			break;
		case R.id.img_attencal_dateright:
			
			listmap = null;
			// Mirror of the back arrow: from month 11 it moves to month 0 of the next year,
			// otherwise it adds one month.
			if(cal.get(Calendar.MONTH)==cal.getActualMaximum(Calendar.MONTH)){
                cal.set(cal.get(Calendar.YEAR)+1,cal.getActualMinimum(Calendar.MONTH),1);
			}else{
			     cal.set(Calendar.MONTH,cal.get(Calendar.MONTH)+1);
			}
			setYear(cal.get(Calendar.YEAR));
			setMonth(cal.get(Calendar.MONTH)+1);
			start = getYear() +"-"+ String.format("%02d",getMonth()) +"-01" ;
			end = getYear() +"-"+ String.format("%02d",getMonth()) +"-"+DateUtil.getDaysOfMonth(getYear(),getMonth()) ;
			text_attencal_date.setText(getYear()+"年"+getMonth()+"月");
			
			if(switchstype == 1){
				adapter_gridview = new AttenGridViewAdapter(mactivity,cal,choosetab,new ArrayList<Map<String,Object>>());
				listview.setAdapter(adapter_gridview);
			}else if(switchstype == 2){
				adapter_list = new AttenListViewAdapter(mactivity,new ArrayList<Map<String,Object>>());
				listview.setAdapter(adapter_list);
			}
			
			listview.onHeaderRefresh();
			break;
		// Opens the month-level track screen for this account with type 1 and no day. year and
		// month are resynced from cal first.
		case R.id.ll_menu_punch:
			mPop.dismiss();
			setYear(cal.get(Calendar.YEAR));
			setMonth(cal.get(Calendar.MONTH)+1);
			Intent intent = new Intent(this,PunchCardLocusActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("accountId", getAccountId());
			bundle.putString("accountName", getAccountName());
			bundle.putInt("year", getYear());
			bundle.putInt("month", getMonth());
			bundle.putInt("type", 1);
			bundle.putInt("choosetab", choosetab);
			bundle.putBoolean("showflag", false);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.ll_menu_statistics:
			mPop.dismiss();
			setYear(cal.get(Calendar.YEAR));
			setMonth(cal.get(Calendar.MONTH)+1);
			Intent i = new Intent(this,AttendanceActivity.class);
			Bundle b = new Bundle();
			b.putInt("state", 1);
			b.putString("accountName", getAccountName());
			b.putInt("choosetab", choosetab);
			i.putExtras(b);
			startActivity(i);
			break;
		default:
			break;
		}
	}

	@Override
	public void onHeaderRefresh() {
		// The load starts 500 ms after the pull. Without a network, the refresh indicator is
		// closed at once and a toast is shown instead of requesting.
		listview.postDelayed(new Runnable() {
            @Override
            public void run() {
            	if (AppUtil.isNetworkAvailable(mactivity)) {
            		loadData();
            	}else{
            		listview.onHeaderRefreshComplete();
            		AppUtil.showToast(mactivity, "网络连接异常，请先检查网络连接状态");
            	}
            }
        }, 500);
	}
	
	private void loadData(){
		
		// Captures this request's sequence number. If the user changes month twice quickly,
		// requests 1 and 2 are both in flight and the handler ignores reply 1 when it arrives.
		final int seq = ++loadSeq;
		new Thread(new Runnable() {
			@Override
			public void run() {
				httpSend = HttpSend.getInstance(mactivity);
				String temp_url = ASCPUtil.getAttendanceUrl() ;
				String data_url = null ;
				// Only tab 1 queries by accountId. Every other tab value, including 3, asks for
				// the caller's own summary with type=myself.
				if(choosetab == 1){ //个人查询
					data_url = temp_url + "/summary?accountId="+getAccountId()+"&begin="+start+"&end="+end ;
				}else{ //我的查询
					data_url = temp_url + "/summary?type=myself&begin="+start+"&end="+end ;
				}
				// Runs off the main thread. The result, which may be null, is passed to handler
				// together with the sequence number rather than touching views here.
				String result = httpSend.sendGetData(data_url);
				Message msg = new Message();
				msg.obj = result;
				msg.arg1 = seq;
				handler.sendMessage(msg);
			}
		}).start();
		
	}
	
	/**
	 * Created when the activity is constructed, so it is bound to the main thread's looper and can
	 * update views.
	 */
	Handler handler =  new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Stale replies are dropped before the refresh indicator is closed, so only the latest
			// request ends the refresh.
			if(msg.arg1 != loadSeq) return;
			listview.onHeaderRefreshComplete();
			String result = (String)msg.obj;
			if(result != null){
				Map<String,Object> map  = JsonAnalyze.getInstance().getbyJsonObject(result);
				if(map != null){
					String code = map.get("code").toString();
					// On the OK code, the data field is parsed into listmap and a fresh adapter is
					// built for the current mode. In list mode, the empty-message text is shown
					// when there are no records.
					if(code.equals(SystemConstant.RESPONSE_CODE_OK)){
						String data = map.get("data").toString();
						listmap = JsonAnalyze.getInstance().getByJsonArray(data);
						if(switchstype == 1){
							adapter_gridview = new AttenGridViewAdapter(mactivity,cal,choosetab,listmap);
							listview.setAdapter(adapter_gridview);
							text_attencal_message.setVisibility(View.GONE);
						}else{
							adapter_list = new AttenListViewAdapter(mactivity,listmap);
							listview.setAdapter(adapter_list);
							listview.setOnItemClickListener(new onItemClickListener());
							if(listmap != null && listmap.size()>0)
								text_attencal_message.setVisibility(View.GONE);
							else
								text_attencal_message.setVisibility(View.VISIBLE);
						}
					}else if(code.equals(SystemConstant.RESPONSE_CODE_FAIL)){
						// On the FAIL code no views are changed; only refreshtoken is called.
						refreshtoken();
					}
				}else{
					// Unparseable reply: the grid keeps its current adapter with the message
					// hidden, while list mode shows the message.
					if(switchstype == 1){
						text_attencal_message.setVisibility(View.GONE);
					}else{
						text_attencal_message.setVisibility(View.VISIBLE);
					}
				}
			}else{
				// No reply at all: the grid is reset to an empty calendar; list mode only shows
				// the message.
				if(switchstype == 1){
					text_attencal_message.setVisibility(View.GONE);
					adapter_gridview = new AttenGridViewAdapter(mactivity,cal,choosetab,new ArrayList<Map<String,Object>>());
					listview.setAdapter(adapter_gridview);
				}else{
					text_attencal_message.setVisibility(View.VISIBLE);
				}
				
			}
		}
	};
	
	class onItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions are shifted down by one to index listmap, so row position 1 reads the
			// first record.
			String date = listmap.get(position-1).get("date").toString();
			// Splits the record's date on its dashes: the text before the first dash is the year,
			// the text between the first and second dash is the month, and the rest is the day,
			// each parsed as an int below.
			int index = date.trim().indexOf("-");
			String date_sub1 = date.substring(index+1);
			String year = date.substring(0, index);
			int index1 = date_sub1.indexOf("-");
			String month = date_sub1.substring(0, index1);
			String date_for_send = date_sub1.substring(index1+1);
			
			Intent intent = new Intent(AttenCalActivity.this,PunchCardLocusActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("accountId", listmap.get(position-1).get("accountId").toString());
			bundle.putString("accountName", listmap.get(position-1).get("accountName").toString());
			bundle.putInt("year", Integer.parseInt(year));
			bundle.putInt("month", Integer.parseInt(month));
			// Day-level request: type 2 plus the day, unlike the menu entry, which sends type 1
			// for the whole month.
			bundle.putInt("type", 2);
			bundle.putInt("date", Integer.parseInt(date_for_send));
			bundle.putInt("choosetab", choosetab);
			bundle.putBoolean("showflag", false);
			intent.putExtras(bundle);
			mactivity.startActivity(intent);
		}
		
	}
	
	private void popuDateDialog(){
		// The picker opens at cal's year, month and day. Only the chosen year and month are used;
		// the picked day is not applied to cal.
		DatePickerDialog dialog = new DatePickerDialog(mactivity, new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				String temp = year+"-"+(monthOfYear+1)+"-"+dayOfMonth;
				text_attencal_date.setText(year+"年"+(monthOfYear+1)+"月");
				
				// cal's day is still 1, so setting the month cannot roll into the following month.
				cal.set(Calendar.YEAR, year);
				cal.set(Calendar.MONTH, monthOfYear);
				// Same sequence as the arrows: drop old records, recompute the range, show an
				// empty adapter, then reload.
				listmap = null;
				
				start = year +"-"+ String.format("%02d",(monthOfYear+1)) +"-01" ;
				end = year +"-"+ String.format("%02d",(monthOfYear+1)) +"-"+DateUtil.getDaysOfMonth(year,(monthOfYear+1)) ;
				
				if(switchstype == 1){
					adapter_gridview = new AttenGridViewAdapter(mactivity,cal,choosetab,new ArrayList<Map<String,Object>>());
					listview.setAdapter(adapter_gridview);
				}else if(switchstype == 2){
					adapter_list = new AttenListViewAdapter(mactivity,new ArrayList<Map<String,Object>>());
					listview.setAdapter(adapter_list);
				}
				
				listview.onHeaderRefresh();
			}
		}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
		dialog.show();
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	/**
	 * Returns the shown month as 1-based, unlike cal's Calendar.MONTH.
	 */
	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}
}
