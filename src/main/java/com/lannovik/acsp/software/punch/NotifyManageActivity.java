/*
 * Lists the leave requests the current user is notified about, one calendar month at a time. The
 * month lives in cal, set to the GMT+8 time zone. The arrows and the date picker move it, rebuild
 * the start and end strings sent to the server, relabel the header and trigger a refresh. Each
 * refresh waits 500 ms, checks the network and calls loadData, which numbers the request, fetches
 * on a worker thread and hands the reply to handler. handler applies only the reply whose number
 * matches requestId, so a late reply for an older month cannot overwrite a newer one.
 */
package com.lannovik.acsp.software.punch;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.tencent.mm.sdk.platformtools.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class NotifyManageActivity extends BaseActivity implements
		View.OnClickListener, ListViewHeaderRefresh.OnHeaderRefreshListener {
	private Activity mactivity;
	private NotifyManageAdapter adapter = null;
	protected HttpSend httpSend;
	private List<Map<String, Object>> listmap = null;
	// 页面顶部返回按钮
	private LinearLayout ll_notify_manage_leftback;
	private ImageView img_notify_manage_dateleft, img_notify_manage_dateright;
	private TextView text_notify_manage_date;
	private int year;
	private int month;
	private Calendar cal;
	private ListViewHeaderRefresh listview;
	private TextView text_message;
	private String start, end;
	// Number of the latest load; only its reply updates the list.
	private int requestId = 0;

	/**
	 * Runs on the UI thread. The refresh indicator is stopped before the staleness check, so it
	 * stops even when the reply is dropped.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			listview.onHeaderRefreshComplete();
			// Example: onCreate loads with id 1, then a refresh loads with id 2. If reply 1
			// arrives after that second load has started, arg1 is 1 while requestId is 2, so reply
			// 1 is ignored.
			if (msg.arg1 != requestId) {
				return;
			}
			String result = (String) msg.obj;
			if (result != null) {
				Map<String, Object> map = JsonAnalyze.getInstance()
						.getbyJsonObject(result);
				if (null != map) {
					// An OK code replaces the rows with the data array and shows the empty message
					// only when it has no entries. A FAIL code refreshes the token through
					// BaseActivity, and other codes leave the list unchanged.
					String code = map.get("code").toString();
					if(code.equals(SystemConstant.RESPONSE_CODE_OK))
					{
						String data = map.get("data").toString();
						Log.e("yuhaitest", "*************data == "+data);
						listmap = JsonAnalyze.getInstance().getByJsonArray(
								data);
						if (listmap != null && listmap.size() > 0) {
							text_message.setVisibility(View.GONE);
						}
						else
						{
							text_message.setVisibility(View.VISIBLE);
						}
						adapter = new NotifyManageAdapter(
								NotifyManageActivity.this, listmap, 1);
						listview.setAdapter(adapter);

					}
					else if(code.equals(SystemConstant.RESPONSE_CODE_FAIL))
					{
						refreshtoken();
					}
				} else {
					text_message.setVisibility(View.VISIBLE);
				}
			} else {
				text_message.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notify_manage);
		mactivity = this;
		init();
		// init must run first because it sets start, end and listview. This direct load takes
		// request number 1, so any later load supersedes it.
		loadData(start, end);
		listview.onHeaderRefresh();
	}

	private void initDate() {
		img_notify_manage_dateleft = (ImageView) findViewById(R.id.img_notify_manage_dateleft);
		img_notify_manage_dateright = (ImageView) findViewById(R.id.img_notify_manage_dateright);
		text_notify_manage_date = (TextView) findViewById(R.id.text_notify_manage_date);
		img_notify_manage_dateleft.setOnClickListener(this);
		img_notify_manage_dateright.setOnClickListener(this);
		text_notify_manage_date.setOnClickListener(this);
		cal = Calendar.getInstance();
		cal.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));// 时区设置
		setMonth(cal.get(Calendar.MONTH) + 1);
		setYear(cal.get(Calendar.YEAR));
		// The month is zero-padded for the query, so month 3 gives "-03-01". end takes its day
		// from DateUtil.getDaysOfMonth for the same year and month, while the header label uses
		// the unpadded month.
		start = getYear() + "-" + String.format("%02d", getMonth()) + "-01";
		end = getYear() + "-" + String.format("%02d", getMonth()) + "-"
				+ DateUtil.getDaysOfMonth(getYear(), getMonth());
		text_notify_manage_date.setText(getYear() + "年" + getMonth() + "月");

	}

	private void init() {
		initDate();
		ll_notify_manage_leftback = (LinearLayout) this
				.findViewById(R.id.ll_notify_manage_leftback);
		text_message = (TextView) findViewById(R.id.text_notify_manage_message);
		listview = (ListViewHeaderRefresh) findViewById(R.id.listview_notify_manage);
		listview.setonHeaderRefreshListener(this);
		ll_notify_manage_leftback.setOnClickListener(this);
		adapter = new NotifyManageAdapter(this, new ArrayList<Map<String, Object>>(), 1);
		listview.setAdapter(adapter);
	}

	private void popuDateDialog() {
		DatePickerDialog dialog = new DatePickerDialog(mactivity,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						String date = new StringBuilder().append(year)
								.append("-").append(monthOfYear + 1)
								.append("-").append(dayOfMonth).toString();
						text_notify_manage_date.setText(year + "年"
								+ (monthOfYear + 1) + "月");
						// cal takes the picked day, so the arrows later step from this month. The
						// year and month fields are not set here, but the arrows recompute them
						// from cal before using them.
						cal.set(year, monthOfYear, dayOfMonth);
						start = year + "-"
								+ String.format("%02d", (monthOfYear + 1))
								+ "-01";
						end = year
								+ "-"
								+ String.format("%02d", (monthOfYear + 1))
								+ "-"
								+ DateUtil.getDaysOfMonth(year,
										(monthOfYear + 1));
						listview.onHeaderRefresh();

					}
				}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}

	@Override
	public void onClick(android.view.View v) {
		switch (v.getId()) {
		case R.id.ll_notify_manage_leftback:
			finish();
			break;
		case R.id.img_notify_manage_dateleft:
			// At the first month of the year, this wraps to the last month of the previous year
			// and sets the day to 1. Otherwise the month is decremented, keeping the day within it.
			if (cal.get(Calendar.MONTH) == cal.getActualMinimum(Calendar.MONTH)) {
				// From January (month 0) this moves to December, day 1, of the previous year, and
				// getMonth then returns 12.
				cal.set(cal.get(Calendar.YEAR) - 1,
						cal.getActualMaximum(Calendar.MONTH), 1);
			} else {
				cal.add(Calendar.MONTH, -1);
			}
			setYear(cal.get(Calendar.YEAR));
			setMonth(cal.get(Calendar.MONTH) + 1);
			start = getYear() + "-" + String.format("%02d", getMonth()) + "-01";
			end = getYear() + "-" + String.format("%02d", getMonth()) + "-"
					+ DateUtil.getDaysOfMonth(getYear(), getMonth());
			text_notify_manage_date.setText(getYear() + "年" + getMonth() + "月");
			listview.onHeaderRefresh();
			break;
		case R.id.text_notify_manage_date:
			popuDateDialog();
			break;
		case R.id.img_notify_manage_dateright:
			// At December the next step is January of the following year, day 1. Otherwise
			// Calendar.add moves one month and clamps the day, so day 31 lands on the last day of
			// a shorter month.
			if (cal.get(Calendar.MONTH) == cal.getActualMaximum(Calendar.MONTH)) {
				cal.set(cal.get(Calendar.YEAR) + 1,
						cal.getActualMinimum(Calendar.MONTH), 1);
			} else {
				cal.add(Calendar.MONTH, 1);
			}
			setYear(cal.get(Calendar.YEAR));
			setMonth(cal.get(Calendar.MONTH) + 1);
			start = getYear() + "-" + String.format("%02d", getMonth()) + "-01";
			end = getYear() + "-" + String.format("%02d", getMonth()) + "-"
					+ DateUtil.getDaysOfMonth(getYear(), getMonth());
			text_notify_manage_date.setText(getYear() + "年" + getMonth() + "月");
			listview.onHeaderRefresh();
			break;
		default:
			break;
		}
	}

	@Override
	public void onHeaderRefresh() {
		// The runnable runs on the UI thread and reads start and end when it runs, so the latest
		// chosen month is used. Without a network it ends the refresh itself, since no reply will
		// reach handler.
		listview.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (AppUtil.isNetworkAvailable(mactivity)) {
					loadData(start, end);
				} else {
					listview.onHeaderRefreshComplete();
					AppUtil.showToast(mactivity, "网络连接异常，请先检查网络连接状态");
				}
			}
		},500);
	}
	private void loadData(final String start, final String end) {
		// The number is taken on the calling thread before the worker starts, so the latest call
		// holds the highest number. start and end come in as final parameters, so later month
		// changes do not alter a request already in flight.
		final int id = ++requestId;
		new Thread(new Runnable(){
			@Override
			public void run()
			{
				httpSend = HttpSend.getInstance(mactivity);
				// The month range is sent as the startRequesttime and endRequesttime query
				// parameters, in the padded year-month-day form built by the callers.
				String url = ASCPUtil.getqueryLeaveRequestForNotifier()
						+ "?startRequesttime=" + start + "&endRequesttime="
						+ end;
				String result=httpSend.sendGetData(url);
				Message msg=new Message();
				msg.obj=result;
				// arg1 carries the request number back so handler can discard replies from older
				// loads.
				msg.arg1=id;
				handler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always just closes this screen; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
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
