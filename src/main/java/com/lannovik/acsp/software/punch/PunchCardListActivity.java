/*
 * Lists all sign-in records within a date range, with a name search. cal_start and cal_end hold
 * the range: init sets them, the date dialog changes them, and loadData reads them to build the
 * GET. The response arrives in handler_list, which stores it in listmap. SearchUser filters
 * listmap into listsearch, and listsearch is what the adapter shows. The visibility of the search
 * icon acts as the search-mode flag for the back control, the back key and the search icon.
 */
package com.lannovik.acsp.software.punch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.adapter.PunchcardListAdapter;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.SystemConstant;
import com.lannovik.acsp.software.view.ClearEditText;
import com.lannovik.acsp.software.view.ListViewHeaderRefresh;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class PunchCardListActivity extends BaseActivity implements
		View.OnClickListener,ListViewHeaderRefresh.OnHeaderRefreshListener {
	private PunchcardListAdapter adapter = null;
	private ClearEditText edit_punchcard_list_search;
	private LinearLayout ll_punchcard_list_leftback;
	private ImageView img_punchcard_list_search,img_punchcard_datetime;
	private HttpSend httpSend = null;
	private Activity mactivity = null;
	private int year = 0;
	private int month = 0;
	private int day = 0;
	private TextView text_punchcard_list_title,text_punchcard_message;
	private ListViewHeaderRefresh listview;
	private EditText edit_punchcard_satrttime, edit_punchcard_endtime;
	
	/**
	 * Calendar.MONTH is zero-based, so each place that shows or sends the month adds 1.
	 */
	private Calendar cal_start;
	private Calendar cal_end;
	/**
	 * listmap keeps the last loaded rows; listsearch is either that same list or a filtered copy
	 * of it.
	 */
	private List<Map<String, Object>> listmap = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> listsearch = new ArrayList<Map<String, Object>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.punchcard_list);
		mactivity = this;
		init();

	}

	private void init() {
		Bundle bundle = getIntent().getExtras();
		year = bundle.getInt("year");
		month = bundle.getInt("month");
		// These values go straight into the Calendar fields, so month is taken as zero-based here
		// (0 is January).
		day = bundle.getInt("day");
		
		// Both calendars start on the same day, so the first load covers a single day.
		cal_start=Calendar.getInstance();
		cal_end=Calendar.getInstance();
		cal_start.set(Calendar.YEAR, year);
		cal_start.set(Calendar.MONTH, month);
		cal_start.set(Calendar.DAY_OF_MONTH, day);
		cal_end.set(Calendar.YEAR, year);
		cal_end.set(Calendar.MONTH, month);
		cal_end.set(Calendar.DAY_OF_MONTH, day);
		
		ll_punchcard_list_leftback = (LinearLayout) findViewById(R.id.ll_punchcard_list_leftback);
		img_punchcard_list_search = (ImageView) findViewById(R.id.img_punchcard_list_search);
		text_punchcard_list_title = (TextView) findViewById(R.id.text_punchcard_list_title);
		edit_punchcard_list_search = (ClearEditText) findViewById(R.id.edit_punchcard_list_search);

		listview = (ListViewHeaderRefresh) findViewById(R.id.listview_punchcard);
		listview.setonHeaderRefreshListener(this);
		edit_punchcard_satrttime=(EditText)findViewById(R.id.edit_punchcard_satrttime);
		edit_punchcard_endtime=(EditText)findViewById(R.id.edit_punchcard_endtime);
		img_punchcard_datetime=(ImageView) findViewById(R.id.img_punchcard_datetime);
		text_punchcard_message=(TextView)findViewById(R.id.text_punchcard_message);

		ll_punchcard_list_leftback.setOnClickListener(this);
		img_punchcard_datetime.setOnClickListener(this);
		img_punchcard_list_search.setOnClickListener(this);
		edit_punchcard_list_search.addTextChangedListener(new onTextWatcher());
		
		// Shown as yyyy-MM-dd; for example, a Calendar MONTH of 2 and day 7 shows "yyyy-03-07".
		edit_punchcard_satrttime.setText(cal_start.get(Calendar.YEAR)+"-"+String.format("%02d", cal_start.get(Calendar.MONTH)+1)
				+"-"+String.format("%02d", cal_start.get(Calendar.DAY_OF_MONTH)));
		edit_punchcard_endtime.setText(cal_end.get(Calendar.YEAR)+"-"+String.format("%02d", cal_end.get(Calendar.MONTH)+1)
				+"-"+String.format("%02d", cal_end.get(Calendar.DAY_OF_MONTH)));

		adapter = new PunchcardListAdapter(mactivity, listmap);
		listview.setAdapter(adapter);
		// The adapter is attached before the first refresh, so the handler can replace it when
		// data arrives.
		listview.onHeaderRefresh();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_punchcard_list_leftback:
			// A GONE search icon means search mode is on. Back then hides the keyboard and
			// restores the title instead of closing the screen.
			if (img_punchcard_list_search.getVisibility() == View.GONE) {
				InputMethodManager im = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
				im.hideSoftInputFromWindow(mactivity.getCurrentFocus()
						.getWindowToken(),
						0);
				img_punchcard_list_search.setVisibility(View.VISIBLE);
				edit_punchcard_list_search.setVisibility(View.GONE);
				text_punchcard_list_title.setVisibility(View.VISIBLE);
				// Clearing the text fires onTextChanged, and SearchUser then resets listsearch to
				// the full listmap.
				edit_punchcard_list_search.setText("");
			} else {
				finish();
			}
			break;
		case R.id.img_punchcard_list_search:
			// Switches to search mode and forces the keyboard up for the search box.
			if (img_punchcard_list_search.getVisibility() == View.VISIBLE) {
				edit_punchcard_list_search.setVisibility(View.VISIBLE);
				text_punchcard_list_title.setVisibility(View.GONE);
				img_punchcard_list_search.setVisibility(View.GONE);
				edit_punchcard_list_search.requestFocus();
				edit_punchcard_list_search.setFocusable(true);
				edit_punchcard_list_search.setFocusableInTouchMode(true);

				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.showSoftInput(edit_punchcard_list_search,
						InputMethodManager.SHOW_FORCED);
			}
			break;
			case R.id.img_punchcard_datetime:
				popuDateDialog();
			break;
		default:
			break;
		}

	}
	@Override
	public void onHeaderRefresh() {
		// Unlike the details screen, no network check is made; loadData always runs after 500 ms.
		listview.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadData();				
			}
		}, 500);
	}

	//获取数据
	private void loadData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// For example, cal_start on MONTH 2, day 7 gives begin yyyy0307000001; end uses
				// the cal_end day with 235959. The calendars are read on the worker thread.
				String begin = cal_start.get(Calendar.YEAR)+""+String.format("%02d", cal_start.get(Calendar.MONTH)+1)+String.format("%02d", cal_start.get(Calendar.DAY_OF_MONTH))+"000001";
				String end = cal_end.get(Calendar.YEAR)+""+String.format("%02d", cal_end.get(Calendar.MONTH)+1)+String.format("%02d", cal_end.get(Calendar.DAY_OF_MONTH))+"235959";

				String url = ASCPUtil.getaccsSignInsUrl() + "?begin=" + begin
						+ "&end=" + end;
				httpSend = HttpSend.getInstance(mactivity);
				String result = httpSend.sendGetData(url);
				Message msg = new Message();
				msg.obj = result;
				handler_list.sendMessage(msg);
			}
		}).start();

	}

	Handler handler_list = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The refresh is ended before the result is checked. A null result leaves the current
			// list and message unchanged.
			listview.onHeaderRefreshComplete();
			String result = (String) msg.obj;

			if (result != null) {
				Map<String, Object> map = JsonAnalyze.getInstance()
						.getbyJsonObject(result);
				if (map != null) {
					String code = map.get("code").toString();
					
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						String data = map.get("data").toString();
						listmap = JsonAnalyze.getInstance()
								.getByJsonArray(data);
						// listsearch points to listmap without a copy. Search text still in the
						// box is not reapplied, so the full result shows until the text changes
						// again.
						listsearch = listmap;
						if (listsearch != null) {
							adapter = new PunchcardListAdapter(
									mactivity, listsearch);
							listview.setAdapter(adapter);
						}
						
						// The message view shows when the list is null or empty and is hidden
						// otherwise.
						if(listsearch==null||listsearch.size()<=0){
							text_punchcard_message.setVisibility(View.VISIBLE);
							
						}else{
							text_punchcard_message.setVisibility(View.GONE);
						}
						
					} else if (code.equals(SystemConstant.RESPONSE_CODE_FAIL)) 
						refreshtoken();
				}else{
					// A response that does not parse into a map shows the message view.
					text_punchcard_message.setVisibility(View.VISIBLE);
				}
				
			}
			
		}
	};
	
	private void popuDateDialog(){
		AlertDialog.Builder buidle = new AlertDialog.Builder(mactivity);
		View view = View.inflate(this, R.layout.date_startend_dialog, null);
		final DatePicker datestartPicker = (DatePicker) view.findViewById(R.id.date_start_picker);
		final DatePicker dateendPicker = (DatePicker) view.findViewById(R.id.date_end_picker);

		buidle.setView(view);
		buidle.setTitle("选择开始开始日期和结束日期");
		// Both pickers open at the current range; DatePicker months are zero-based, like Calendar.
		datestartPicker.init(cal_start.get(Calendar.YEAR), cal_start.get(Calendar.MONTH), cal_start.get(Calendar.DAY_OF_MONTH), null);
		dateendPicker.init(cal_end.get(Calendar.YEAR), cal_end.get(Calendar.MONTH), cal_end.get(Calendar.DAY_OF_MONTH), null);

		buidle.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				// Each pick is packed into a yyyyMMddHHmmss number for comparison. The start gets
				// 000001 and the end 235959, so picking the same day for both passes the check.
				long startTime=Long.parseLong(datestartPicker.getYear()+String.format("%02d",datestartPicker.getMonth()+1)+String.format("%02d",datestartPicker.getDayOfMonth())+"000001");
				long endTime=Long.parseLong(dateendPicker.getYear()+String.format("%02d",dateendPicker.getMonth()+1)+String.format("%02d",dateendPicker.getDayOfMonth())+"235959");
				// An inverted range only shows a toast; the calendars and fields stay as they
				// were.
				if(startTime>endTime){
					AppUtil.showToast(mactivity, "开始时间不能大于结束时间");
				}else{
					String date_start = String.format("%04d-%02d-%02d",
							datestartPicker.getYear(),
							datestartPicker.getMonth() + 1,
							datestartPicker.getDayOfMonth());
					String date_end = String.format("%04d-%02d-%02d",
							dateendPicker.getYear(),
							dateendPicker.getMonth() + 1,
							dateendPicker.getDayOfMonth());
					edit_punchcard_satrttime.setText(date_start);
					cal_start.set(Calendar.YEAR, datestartPicker.getYear());
					cal_start.set(Calendar.MONTH, datestartPicker.getMonth());
					cal_start.set(Calendar.DAY_OF_MONTH, datestartPicker.getDayOfMonth());
					edit_punchcard_endtime.setText(date_end);
					cal_end.set(Calendar.YEAR, dateendPicker.getYear());
					cal_end.set(Calendar.MONTH, dateendPicker.getMonth());
					cal_end.set(Calendar.DAY_OF_MONTH, dateendPicker.getDayOfMonth());
					// Reloads through the header refresh, which reads the calendars just updated
					// above.
					listview.onHeaderRefresh();
				}
			}
		});
		buidle.setNegativeButton("取消", null);
		buidle.create().show();
	}

	// 搜索联系人信息
	private void SearchUser(String name) {
		// listmap is null when the last parse returned no array; the search then does nothing.
		if (listmap == null) {
			return;
		}
		// Matching ignores case and works as a prefix test: "ab" matches an accountName of "Abc".
		// Blank input, as judged by AppUtil.isTrimempty, shows the full list.
		if (!AppUtil.isTrimempty(name)) {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> map : listmap) {
				String accountName = map.get("accountName").toString()
						.toLowerCase();
				if (accountName.equalsIgnoreCase(name)
						|| accountName.startsWith(name.toLowerCase())) {
					list.add(map);
				}
			}
			listsearch = list;

		} else {
			listsearch = listmap;
		}
		// A new adapter is built on every text change.
		adapter = new PunchcardListAdapter(mactivity, listsearch);
		listview.setAdapter(adapter);
	}

	/**
	 * Consumes the back key and passes other keys to the default handling. Back first leaves search
	 * mode, as the back control does.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Unlike the back control, this path does not hide the soft keyboard.
			if (img_punchcard_list_search.getVisibility() == View.GONE) {
				img_punchcard_list_search.setVisibility(View.VISIBLE);
				edit_punchcard_list_search.setVisibility(View.GONE);
				text_punchcard_list_title.setVisibility(View.VISIBLE);
				edit_punchcard_list_search.setText("");
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Only onTextChanged does work, so the list is filtered again on each edit, including the
	 * clear made when search mode is left.
	 */
	class onTextWatcher implements TextWatcher {
		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence text, int start, int before,
				int count) {
			SearchUser(text.toString());
		}
	}
}
