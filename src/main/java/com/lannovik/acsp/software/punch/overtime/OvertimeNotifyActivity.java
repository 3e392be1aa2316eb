/*
 * Shows a month-by-month list of overtime notifications fetched from a server. The selected month
 * lives in a Calendar plus 1-based year and month fields, and is turned into start and end date
 * strings. The arrow buttons, the date picker and pull-down refresh all end in onHeaderRefresh.
 * That posts a delayed network check, then loadData fetches on a background thread and passes the
 * raw response to the handler. The handler drops responses for months no longer selected, parses
 * the JSON and replaces the adapter, or shows the message text when there are no rows.
 */
package com.lannovik.acsp.software.punch.overtime;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.adapter.NotifyManageAdapter;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.util.DateUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.SystemConstant;
import com.lannovik.acsp.software.view.ListViewHeaderRefresh;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class OvertimeNotifyActivity extends BaseActivity implements View.OnClickListener, ListViewHeaderRefresh.OnHeaderRefreshListener{
	private Button btn_overtime_notify_back;
	private ListViewHeaderRefresh listview;
	private NotifyManageAdapter adapter = null;
	private TextView text_overtime_notify_date,text_message;
	private ImageView img_overtime_notify_dateleft, img_overtime_notify_dateright;
	/**
	 * Rows parsed from the latest successful response; replaced, not merged, on each one.
	 */
	private List<Map<String, Object>> listmap = null;
	/**
	 * First and last day of the selected month as yyyy-MM-dd, sent as the query range; start also
	 * tags each response so stale ones can be recognised. For March 2024, start is "2024-03-01"
	 * and end is "2024-03-" plus the day count from DateUtil.getDaysOfMonth.
	 */
	private String start,end;
	private Calendar cal; 
    /**
     * month is 1-based (January is 1), unlike Calendar.MONTH.
     */
    private int year, month;
    private Activity mactivity;
    protected HttpSend httpSend;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.overtime_notify);
		mactivity = this;
		init();
	}
	
	private void init(){
		btn_overtime_notify_back = (Button) findViewById(R.id.btn_overtime_notify_back);
		text_message = (TextView) findViewById(R.id.text_overtime_notify_message);
		img_overtime_notify_dateleft = (ImageView) findViewById(R.id.img_overtime_notify_dateleft);
		img_overtime_notify_dateright = (ImageView) findViewById(R.id.img_overtime_notify_dateright);
		text_overtime_notify_date = (TextView) findViewById(R.id.text_overtime_notify_date);
		listview = (ListViewHeaderRefresh) findViewById(R.id.listview_overtime_notify);
		listview.setonHeaderRefreshListener(this);
		btn_overtime_notify_back.setOnClickListener(this);
		img_overtime_notify_dateleft.setOnClickListener(this);
		img_overtime_notify_dateright.setOnClickListener(this);
		text_overtime_notify_date.setOnClickListener(this);
		cal = Calendar.getInstance();
		// The current month is read in the GMT+8 zone, so near midnight it can differ from the
		// device's local month.
		cal.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		setMonth(cal.get(Calendar.MONTH)+1);  
		setYear(cal.get(Calendar.YEAR));
		start = getYear()+"-"+String.format("%02d", getMonth())+"-01";
		end = getYear()+"-"+String.format("%02d", getMonth())+"-"+DateUtil.getDaysOfMonth(getYear(), getMonth());
		text_overtime_notify_date.setText(getYear()+"年"+ getMonth() +"月");
		// An empty adapter fills the list until the first response arrives.
		adapter = new NotifyManageAdapter(mactivity, new ArrayList<Map<String, Object>>(), 2);
		listview.setAdapter(adapter);
		// Starts the first load for the current month.
		listview.onHeaderRefresh();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_overtime_notify_date:
			popuDateDialog();
			break;
		case R.id.btn_overtime_notify_back:
			finish();
			break;
		case R.id.img_overtime_notify_dateleft:
			// January wraps to December of the previous year. The day is set to 1 so the step
			// cannot overflow; moving back from March 31 would otherwise give February 31, which
			// the calendar would roll into March.
			if ((cal.get(Calendar.MONTH) == cal.getActualMinimum(Calendar.MONTH))) {
				cal.set(cal.get(Calendar.YEAR) - 1, cal.getActualMaximum(Calendar.MONTH), 1);// 一月时退到上一年十二月的1号
			} else {
				cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) - 1, 1);// 否则，月份减一
			}
			setYear(cal.get(Calendar.YEAR));
			setMonth(cal.get(Calendar.MONTH) + 1);
			start = getYear()+"-"+String.format("%02d", getMonth())+"-01";
			end = getYear()+"-"+String.format("%02d", getMonth())+"-"+DateUtil.getDaysOfMonth(getYear(), getMonth());
			text_overtime_notify_date.setText(getYear()+"年"+ getMonth() +"月");
			listview.onHeaderRefresh();
			break;
		case R.id.img_overtime_notify_dateright:
			// December wraps to January of the next year, again on day 1 to avoid day-of-month
			// overflow.
			if ((cal.get(Calendar.MONTH) == cal.getActualMaximum(Calendar.MONTH))) {
				cal.set(cal.get(Calendar.YEAR) + 1, cal.getActualMinimum(Calendar.MONTH), 1);// 加一个月，变为下月的1号
			} else {
				cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, 1);// 否则，月份加一
			}
			setYear(cal.get(Calendar.YEAR));
			setMonth(cal.get(Calendar.MONTH) + 1);
			start = getYear()+"-"+String.format("%02d", getMonth())+"-01";
			end = getYear()+"-"+String.format("%02d", getMonth())+"-"+DateUtil.getDaysOfMonth(getYear(), getMonth());
			text_overtime_notify_date.setText(getYear()+"年"+ getMonth() +"月");
			listview.onHeaderRefresh();
			break;
		default:
			break;
		}
	}

	private void popuDateDialog() {
		// The picker opens on cal's date, and only the picked year and month affect the query
		// range.
		DatePickerDialog dialog = new DatePickerDialog(mactivity, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						String date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
						text_overtime_notify_date.setText(year + "年" + (monthOfYear + 1) + "月");
						// cal takes the picked day, so later arrow steps start from this month.
						cal.set(year, monthOfYear, dayOfMonth);
						start = year+"-"+String.format("%02d", (monthOfYear + 1))+"-01";
						end = year+"-"+String.format("%02d", (monthOfYear + 1))+"-"+DateUtil.getDaysOfMonth(year, monthOfYear+1);
						listview.onHeaderRefresh();
					}
		}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
	
		dialog.show();
	}
	// Handles the response of loadData on the UI thread
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A response for a month that is no longer selected is ignored; the newer request
			// completes the refresh.
			if (!start.equals(msg.getData().getString("start"))) return;
			// Reached only for the currently selected month's response, so the refresh indicator
			// stops exactly once per fresh result.
			listview.onHeaderRefreshComplete();
			String result = (String)msg.obj;
			if(result != null){
				Map<String, Object> map = JsonAnalyze.getInstance().getbyJsonObject(result);
				if(map != null){
					String code = map.get("code").toString();
					if(code.equals(SystemConstant.RESPONSE_CODE_OK)){
						String data = map.get("data").toString();
						// The data field is parsed as a JSON array of row maps.
						listmap = JsonAnalyze.getInstance().getByJsonArray(data);
						if(listmap != null && listmap.size()>0){
							text_message.setVisibility(View.GONE);
						}else{
							text_message.setVisibility(View.VISIBLE);
						}
						// A new adapter is built for each successful response rather than updating
						// the existing one.
						adapter = new NotifyManageAdapter(mactivity, listmap, 2);
						listview.setAdapter(adapter);
					}else if(code.equals(SystemConstant.RESPONSE_CODE_FAIL)){
						// On the fail code, refreshtoken is called and the list and message are
						// left as they were.
						refreshtoken();
					}
				}else{
					text_message.setVisibility(View.VISIBLE);
				}
			}else{
				text_message.setVisibility(View.VISIBLE);
			}
		}
	};
	@Override
	public void onHeaderRefresh() {
		// The 500 ms delay and the network check both run on the UI thread before any request
		// starts.
		listview.postDelayed(new Runnable() {
			public void run() {
				if(AppUtil.isNetworkAvailable(mactivity))
					loadData(start,end);
				else{
					// Without a network connection the refresh indicator is stopped here, because
					// no response will arrive to stop it.
					listview.onHeaderRefreshComplete();
					AppUtil.showToast(mactivity, "网络连接异常，请先检查网络连接状态");
				}
			}
		}, 500);
	}
	
	/**
	 * The range is passed as final copies, so a month change during the request does not alter
	 * this request's URL or its tag.
	 */
	private void loadData(final String start,final String end){
		new Thread(new Runnable() {
			@Override
			public void run() {
				httpSend = HttpSend.getInstance(mactivity);
				String url = ASCPUtil.getqueryAddTimeForNotifierUrl() + "?startRequesttime="+ start +"&endRequesttime="+ end;
				String result = httpSend.sendGetData(url);
				Message msg = new Message();
				msg.obj = result;
				Bundle data = new Bundle();
				// The handler compares this against the current start to discard late responses.
				data.putString("start", start);
				msg.setData(data);
				// The handler was created on the UI thread with the activity, so handleMessage
				// runs there and may touch views.
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}
}
