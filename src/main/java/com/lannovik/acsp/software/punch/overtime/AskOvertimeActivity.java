/*
 * Runs the screen that files an overtime request: it collects a reason, start and end date-times,
 * approvers and notified people, checks them, and posts them to the server. init fills both dates
 * with today, the row clicks open pickers or the person-selection screen, and each picker writes
 * its choice into both the displayed text and the matching calendar and hour/minute fields. The
 * submit button runs checkInfomation, then a background thread builds the form from the displayed
 * text and hands the server reply to handlerAddAskLeave on the UI thread. Selected people come
 * back through the public str_* fields, which onResume copies into the view.
 */
package com.lannovik.acsp.software.punch.overtime;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.punch.SelectApprovalPersonActivity;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.SystemConstant;
import com.lannovik.acsp.software.widgets.CustomProgressDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 加班单
 * 
 */
public class AskOvertimeActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Set in onCreate to the most recently created screen and cleared in onDestroy.
	 */
	public static AskOvertimeActivity instance = null;
	private Button btn_askovertime_back;
	private Button btn_askovertime_ok;
	private Button btn_askovertime_cancel;
	private RelativeLayout ll_askovertime_approval_person;// 审批人信息
	private RelativeLayout ll_askovertime_notify_person;// 通知人信息
	private LinearLayout ll_askovertime_startdate;// 开始日期
	private LinearLayout ll_askovertime_enddate;// 结束日期
	private TextView text_askovertime_startdate;// 开始日期
	private TextView text_askovertime_enddate;// 结束日期
	private TextView text_askovertime_starttime;// 开始时间
	private TextView text_askovertime_endtime;// 结束时间
	private TextView text_askovertime_approval_person;// 审批人
	private TextView text_askovertime_notify_person;// 通知人
	private EditText et_content;
	private Activity mactivity;
	private Dialog dialog;
	private String[] s = null;
	private String[] approval_person = null;// 审批人id
	private String[] notify_person = null;// 通知人id
	private String startDate = "";
	private String endDate = "";
	private String startTime = "9";// 开始时间
	private String endTime = "18";// 结束时间
	private Intent intent = null;
	boolean[] bIsCheck_approval = null; // 记录审批人选中情况
	boolean[] bIsCheck_notify = null; // 记录通知人选中情况
	/**
	 * Sent as the "approval" parameter and passed to the selection screen as "id"; together with
	 * the three fields below it is public, so it can be written through the static instance while
	 * the selection screen is on top.
	 */
	public String str_approval = "";// 审批人id
	public String str_approval_name = "";// 审批人address_name
	public String str_notifier = "";// 通知人id
	public String str_notifier_name = "";// 通知人address_name
	/**
	 * Holds only the chosen start date; the pickers set just year, month and day here, and the
	 * time of day is kept separately in hour_begin and minute_begin.
	 */
	private Calendar cal_beiin;
	private Calendar cal_end;
	/**
	 * Seed the time pickers: 9:00 for the start and 18:00 for the end until a picker is confirmed.
	 */
	private int hour_begin, hour_end;
	private int minute_begin, minute_end;
	private SharedPreferences userspf = null;
	private String accountId = "";
	protected HttpSend httpSend;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.askovertime);
		this.mactivity = this;
		instance = this;
		init();
	}

	private void init() {
		// The stored account id falls back to an empty string when the "user" preferences have no
		// entry.
		userspf = getSharedPreferences("user", 0);
		accountId = userspf.getString("accountId", "");
		btn_askovertime_back = (Button) findViewById(R.id.btn_askovertime_back);
		ll_askovertime_startdate = (LinearLayout) findViewById(R.id.ll_askovertime_startdate);
		ll_askovertime_enddate = (LinearLayout) findViewById(R.id.ll_askovertime_enddate);
		ll_askovertime_approval_person = (RelativeLayout) findViewById(R.id.ll_askovertime_approval_person);
		ll_askovertime_notify_person = (RelativeLayout) findViewById(R.id.ll_askovertime_notify_person);
		text_askovertime_startdate = (TextView) findViewById(R.id.text_askovertime_startdate);
		text_askovertime_enddate = (TextView) findViewById(R.id.text_askovertime_enddate);
		text_askovertime_starttime = (TextView) findViewById(R.id.text_askovertime_starttime);
		text_askovertime_endtime = (TextView) findViewById(R.id.text_askovertime_endtime);
		text_askovertime_approval_person = (TextView) findViewById(R.id.text_askovertime_approval_person);
		text_askovertime_notify_person = (TextView) findViewById(R.id.text_askovertime_notify_person);
		btn_askovertime_back.setOnClickListener(this);
		ll_askovertime_startdate.setOnClickListener(this);
		ll_askovertime_enddate.setOnClickListener(this);
		ll_askovertime_approval_person.setOnClickListener(this);
		ll_askovertime_notify_person.setOnClickListener(this);
		// 日期
		cal_beiin = Calendar.getInstance();
		cal_end = Calendar.getInstance();
		hour_begin = 9;
		hour_end = 18;
		minute_begin = 0;
		minute_end = 0;

		// Calendar months are 0-based, so one is added before formatting; month 0 with day 5
		// prints as "-01-05". Both ends start on the same day.
		String beginTime = String.format("%04d-%02d-%02d", cal_beiin.get(Calendar.YEAR),
				(cal_beiin.get(Calendar.MONTH) + 1),
				cal_beiin.get(Calendar.DAY_OF_MONTH));
		text_askovertime_startdate.setText(beginTime);
		text_askovertime_enddate.setText(beginTime);
		startDate = beginTime;
		endDate = beginTime;
		btn_askovertime_ok = (Button) findViewById(R.id.btn_askovertime_ok);
		btn_askovertime_cancel = (Button) findViewById(R.id.btn_askovertime_cancel);
		btn_askovertime_ok.setOnClickListener(this);
		btn_askovertime_cancel.setOnClickListener(this);
		et_content = (EditText) findViewById(R.id.et_askovertime_content);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs every time this screen comes back to the front, so names picked on the selection
		// screen appear here without an activity result.
		text_askovertime_approval_person.setText(str_approval_name);
		text_askovertime_approval_person.setTextColor(getResources().getColor(
				R.color.black));
		text_askovertime_notify_person.setText(str_notifier_name);
		text_askovertime_notify_person.setTextColor(getResources().getColor(
				R.color.black));
	}

	@Override
	protected void onDestroy() {
		// Only the screen that still owns the static reference clears it, so destroying an older
		// screen does not wipe a newer one's reference.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		Bundle bundle;
		switch (v.getId()) {
		case R.id.btn_askovertime_back:
			finish();
			break;
		case R.id.ll_askovertime_startdate:// 选择开始时间
			popuDateTimeDialog(1);
			break;
		case R.id.ll_askovertime_enddate:// 选择结束时间
			popuDateTimeDialog(2);
			break;
		case R.id.ll_askovertime_approval_person:// 选择审批人
			// The current ids and names are handed over so the selection screen can start from
			// them; type "1" marks the approver choice and "2" below marks the notified-people
			// choice.
			intent = new Intent(this, SelectApprovalPersonActivity.class);
			bundle = new Bundle();
			bundle.putString("id", str_approval);
			bundle.putString("name", str_approval_name);
			bundle.putString("type", "1");
			bundle.putInt("choosetab", 2);
			intent.putExtras(bundle);
			// Started without a result request, so the chosen people are expected back through the
			// public str_* fields and onResume.
			startActivity(intent);
			break;
		case R.id.ll_askovertime_notify_person:// 选择通知人
			intent = new Intent(this, SelectApprovalPersonActivity.class);
			bundle = new Bundle();
			bundle.putString("id", str_notifier);
			bundle.putString("name", str_notifier_name);
			bundle.putString("type", "2");
			bundle.putInt("choosetab", 2);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.btn_askovertime_ok:
			addAskOvertime();
			break;
		case R.id.btn_askovertime_cancel:
			finish();
			break;
		}
	}

	/**
	 * Checks run in a fixed order and only the first failure is shown as a toast; the method
	 * returns true only when all of them pass.
	 */
	private boolean checkInfomation() {
		boolean isOK = false;
		if (et_content.getText().toString().equalsIgnoreCase("")) {
			AppUtil.showToast(mactivity, "事由不能为空！");
		} else if (text_askovertime_startdate.getText().toString()
				.equalsIgnoreCase("")
				|| text_askovertime_enddate.getText().toString()
						.equalsIgnoreCase("")
				|| text_askovertime_starttime.getText().toString()
						.equalsIgnoreCase("")
				|| text_askovertime_endtime.getText().toString()
						.equalsIgnoreCase("")) {
			AppUtil.showToast(mactivity, "时间不能为空！");
		} else if (text_askovertime_approval_person.getText().toString()
				.equalsIgnoreCase("")) {
			AppUtil.showToast(mactivity, "审批人不能为空！");
		} else if (AppUtil.strsplit(
				text_askovertime_approval_person.getText().toString(), ",").length > 6) {
			AppUtil.showToast(mactivity, "审批人不能超过6个人！");
		} else if (!text_askovertime_notify_person.getText().toString()
				.equalsIgnoreCase("")
				&& AppUtil.strsplit(
						text_askovertime_notify_person.getText().toString(),
						",").length > 6) {
			AppUtil.showToast(mactivity, "通知人不能超过6个人！");
		} else {
			isOK = true;
		}
		return isOK;
	}

	// 发送给服务器
	private void addAskOvertime() {
		// Nothing is sent and no progress dialog appears when validation fails.
		if (checkInfomation()) {
			dialog = CustomProgressDialog.createDialog(mactivity, "正在创建...");
			dialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					httpSend = HttpSend.getInstance(mactivity);
					List<NameValuePair> listNVP = new ArrayList<NameValuePair>();
					listNVP.add(new BasicNameValuePair("reason", et_content
							.getText().toString()));
					// Builds the time as a single digit string by removing the dashes from the
					// date text and the colon from the time text; a yyyy-MM-dd date with "09:30"
					// becomes yyyyMMdd0930.
					listNVP.add(new BasicNameValuePair("begintime",
							text_askovertime_startdate.getText().toString()
									.replace("-", "")
									+ text_askovertime_starttime
											.getText().toString().replace(":", "")));
					listNVP.add(new BasicNameValuePair("endtime",
							text_askovertime_enddate.getText().toString()
									.replace("-", "")
									+ text_askovertime_endtime
											.getText().toString().replace(":", "")));
					listNVP.add(new BasicNameValuePair("approval",
							str_approval));
					listNVP.add(new BasicNameValuePair("notifier",
							str_notifier));
					// The blocking POST runs on this worker thread; its reply, which may be null,
					// is handed to the handler so that UI work happens on the thread that created
					// the handler.
					String result = httpSend.sendPostData(
							ASCPUtil.getaddTimeRequestUrl(), listNVP);
					Message msg = new Message();
					msg.obj = result;
					handlerAddAskLeave.sendMessage(msg);
				}
			}).start();
		}
	}

	/**
	 * Created in a field initializer, so it is bound to the thread that constructs the activity
	 * and runs handleMessage there.
	 */
	Handler handlerAddAskLeave = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The progress dialog is dismissed and cleared first, so it closes whatever the
			// outcome.
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			String result = (String) msg.obj;
			if (result != null) {
				Map<String, Object> map = JsonAnalyze.getInstance()
						.getbyJsonObject(result);
				if (map != null) {
					// The server's "code" decides the branch: the OK code shows success and closes
					// the screen, the FAIL code calls refreshtoken, and any other code shows the
					// server's "message" text.
					String code = map.get("code").toString();
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						AppUtil.showToast(mactivity, "加班单提交成功！");
						finish();
					} else if (code.equals(SystemConstant.RESPONSE_CODE_FAIL)) {
						refreshtoken();
					} else {
						AppUtil.showToast(mactivity, map.get("message").toString());
					}
				} else {
					AppUtil.showToast(mactivity, "加班单提交失败！");
				}
			} else {
				AppUtil.showToast(mactivity, "加班单提交失败！");
			}

		};
	};

	/**
	 * 同时弹出日期和时间选择框
	 * 
	 * @param which
	 *            which = 1 弹出起始时间 which = 2 弹出结束时间
	 */
	private void popuDateTimeDialog(int which) {
		android.app.AlertDialog.Builder buidle = new android.app.AlertDialog.Builder(
				mactivity);
		// One dialog holds both a date picker and a 24-hour time picker, so a single confirm sets
		// the date and the time together.
		final View view = View.inflate(this, R.layout.date_time_dialog, null);
		final DatePicker datePicker = (DatePicker) view
				.findViewById(R.id.date_picker);
		final TimePicker timePicker = (TimePicker) view
				.findViewById(R.id.time_picker);
		timePicker.setIs24HourView(true);

		buidle.setView(view);
		// Any value other than 1 is treated as the end, so only 1 selects the start fields.
		if (which == 1) {// 初始化起始时间值
			buidle.setTitle("选择开始日期和时间");
			// The picker is seeded from the stored calendar and hour/minute, so reopening it shows
			// the last confirmed choice rather than the current moment.
			datePicker.init(cal_beiin.get(Calendar.YEAR),
					cal_beiin.get(Calendar.MONTH),
					cal_beiin.get(Calendar.DAY_OF_MONTH), null);
			timePicker.setCurrentHour(hour_begin);
			timePicker.setCurrentMinute(minute_begin);
			buidle.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int whichButton) {
					// On confirm the displayed text, startDate and the calendar are all updated
					// from the same picker values, so the text view and the stored state stay in
					// step.
					String day = String.format("%04d-%02d-%02d",
							datePicker.getYear(), (datePicker.getMonth() + 1),
							datePicker.getDayOfMonth());
					text_askovertime_startdate.setText(day);
					startDate = day;
					cal_beiin.set(Calendar.YEAR, datePicker.getYear());
					cal_beiin.set(Calendar.MONTH, datePicker.getMonth());
					cal_beiin.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());

					// Zero-padded 24-hour format, so 9:05 is shown as "09:05", which becomes
					// "0905" in the request.
					String strStartTime = String.format("%02d:%02d",
							timePicker.getCurrentHour(),
							timePicker.getCurrentMinute());
					text_askovertime_starttime.setText(strStartTime);
					startTime = strStartTime;
					hour_begin = timePicker.getCurrentHour();
					minute_begin = timePicker.getCurrentMinute();
				}
			});
			// Cancel has no listener, so the stored values and the text are left unchanged.
			buidle.setNegativeButton("取消", null);
		} else {// 初始化结束时间值
			buidle.setTitle("选择结束日期和时间");
			// Mirrors the start branch but reads and writes the end calendar, endDate and the end
			// hour and minute.
			datePicker.init(cal_end.get(Calendar.YEAR),
					cal_end.get(Calendar.MONTH),
					cal_end.get(Calendar.DAY_OF_MONTH), null);
			timePicker.setCurrentHour(hour_end);
			timePicker.setCurrentMinute(minute_end);
			buidle.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int whichButton) {
					String day = String.format("%04d-%02d-%02d",
							datePicker.getYear(), (datePicker.getMonth() + 1),
							datePicker.getDayOfMonth());
					text_askovertime_enddate.setText(day);
					endDate = day;
					cal_end.set(Calendar.YEAR, datePicker.getYear());
					cal_end.set(Calendar.MONTH, datePicker.getMonth());
					cal_end.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());

					String strEndTime = String.format("%02d:%02d",
							timePicker.getCurrentHour(),
							timePicker.getCurrentMinute());
					text_askovertime_endtime.setText(strEndTime);
					endTime = strEndTime;
					hour_end = timePicker.getCurrentHour();
					minute_end = timePicker.getCurrentMinute();
				}
			});
			buidle.setNegativeButton("取消", null);
		}
		buidle.create().show();
	}

	/**
	 * 弹出日期选择框
	 * 
	 * @param which
	 *            which = 1 弹出起始时间 which = 2 弹出结束时间
	 */
	private void popuDateDialog(int which) {
		// Date-only variant: it updates the date text, the date string and the calendar, and
		// leaves the time fields untouched.
		DatePickerDialog dialog_date = null;
		if (which == 1) {// 初始化起始时间值
			// 日期
			dialog_date = new DatePickerDialog(mactivity,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							String day = String.format("%04d-%02d-%02d",
									year, (monthOfYear + 1), dayOfMonth);
							text_askovertime_startdate.setText(day);
							startDate = day;
							// Only the date fields are set; the time of day stored in the calendar
							// is left as it was.
							cal_beiin.set(Calendar.YEAR, year);
							cal_beiin.set(Calendar.MONTH, monthOfYear);
							cal_beiin.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						}
					}, cal_beiin.get(Calendar.YEAR),
					cal_beiin.get(Calendar.MONTH),
					cal_beiin.get(Calendar.DAY_OF_MONTH));
		} else {// 初始化结束时间值
			// 日期
			dialog_date = new DatePickerDialog(mactivity,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							String day = String.format("%04d-%02d-%02d",
									year, (monthOfYear + 1), dayOfMonth);
							text_askovertime_enddate.setText(day);
							endDate = day;
							cal_end.set(Calendar.YEAR, year);
							cal_end.set(Calendar.MONTH, monthOfYear);
							cal_end.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						}
					}, cal_end.get(Calendar.YEAR), cal_end.get(Calendar.MONTH),
					cal_end.get(Calendar.DAY_OF_MONTH));
		}
		dialog_date.show();
	}

	/**
	 * 弹出时间选择框
	 * 
	 * @param which
	 *            which = 1 弹出起始时间 which = 2 弹出结束时间
	 */
	private void popuTimeDialog(int which) {
		// Time-only variant; the final true argument makes the dialog use 24-hour mode, matching
		// the combined dialog.
		TimePickerDialog dialog_time = null;
		if (which == 1) {// 初始化起始时间值
			// 时间
			dialog_time = new TimePickerDialog(mactivity,
					new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay,
								int minute) {
							// Formatted as "HH:mm" like the combined dialog, so 18:00 is stored
							// and shown as "18:00".
							String timestr = String.format("%02d:%02d",
									hourOfDay, minute);
							text_askovertime_starttime.setText(timestr);
							startTime = timestr;
							// The hour and minute are saved so the next opening of either picker
							// starts from this choice.
							hour_begin = hourOfDay;
							minute_begin = minute;
						}
					}, hour_begin, minute_begin, true);
		} else {// 初始化结束时间值
			// 时间
			dialog_time = new TimePickerDialog(mactivity,
					new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay,
								int minute) {
							String timestr = String.format("%02d:%02d",
									hourOfDay, minute);
							text_askovertime_endtime.setText(timestr);
							endTime = timestr;
							hour_end = hourOfDay;
							minute_end = minute;
						}
					}, hour_end, minute_end, true);
		}
		dialog_time.show();
	}

}
