/*
 * Lets the user pick a start and an end date for filtering a work log, pre-filled from the
 * "startTime" and "endTime" intent extras in yyyy-MM-dd form. Each date is kept twice: as a
 * yyyy-MM-dd string, which is shown and handed back, and as a Calendar, which seeds its date
 * picker and supplies the other date for comparison. Both pickers turn dates into yyyyMMdd numbers
 * so that a start later than the end is rejected with a toast. On confirm, the pair is written
 * straight into the fields and label of WorklogActivity.instance and the screen closes, so that
 * instance must already exist.
 */
package com.lannovik.acsp.software.worklog;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.util.AppUtil;

import java.util.Calendar;

public class WorklogTimeSelectActivity extends BaseActivity implements
		View.OnClickListener {

	private Button btn_sendtime_back;
	private ImageView img_sendtime_ok;
	private RelativeLayout rl_sendtime_start;
	private RelativeLayout rl_sendtime_end;
	private TextView text_sendtime_start;
	private TextView text_sendtime_end;
	/**
	 * Empty means "not chosen". These strings, not the calendars, are what onClick writes back to
	 * WorklogActivity.
	 */
	private String startTime = "";
	private String endTime = "";
	private Intent intent = null;
	private Bundle bundle = null;
	private Activity mactivity = null;

	/**
	 * Start at the current date and are moved only when a date is parsed or picked. Each one
	 * always tracks its string whenever that string is non-empty.
	 */
	private Calendar cal_end = null;
	private Calendar cal_start = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.worklog_sendtime);
		mactivity = this;
		init();
	}

	/**
	 * Parses each non-empty incoming date into its calendar. For example, a month part "05"
	 * becomes 5 - 1 = 4, because Calendar months are zero-based. A value that does not split into
	 * three parts is still shown, but its calendar stays at today, and a non-numeric part makes
	 * parseInt throw.
	 */
	private void init() {

		intent = getIntent();
		bundle = intent.getExtras();
		startTime = bundle.getString("startTime");
		endTime = bundle.getString("endTime");
		btn_sendtime_back = (Button) findViewById(R.id.btn_sendtime_back);
		rl_sendtime_start = (RelativeLayout) findViewById(R.id.rl_sendtime_start);
		rl_sendtime_end = (RelativeLayout) findViewById(R.id.rl_sendtime_end);
		text_sendtime_start = (TextView) findViewById(R.id.text_sendtime_start);
		text_sendtime_end = (TextView) findViewById(R.id.text_sendtime_end);
		img_sendtime_ok = (ImageView) findViewById(R.id.img_sendtime_ok);
		img_sendtime_ok.setOnClickListener(this);
		btn_sendtime_back.setOnClickListener(this);
		rl_sendtime_start.setOnClickListener(this);
		rl_sendtime_end.setOnClickListener(this);
		cal_start = Calendar.getInstance();
		cal_end = Calendar.getInstance();
		if (!AppUtil.isTrimempty(startTime)) {
			text_sendtime_start.setText(startTime);
			String str_time[] = AppUtil.strsplit(startTime, "-");
			if (str_time.length == 3) {
				cal_start.set(Integer.parseInt(str_time[0]),
						Integer.parseInt(str_time[1]) - 1,
						Integer.parseInt(str_time[2]));
			}
		}
		if (!AppUtil.isTrimempty(endTime)) {
			text_sendtime_end.setText(endTime);
			String str_time[] = AppUtil.strsplit(endTime, "-");
			if (str_time.length == 3) {
				cal_end.set(Integer.parseInt(str_time[0]),
						Integer.parseInt(str_time[1]) - 1,
						Integer.parseInt(str_time[2]));
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sendtime_back:
			this.finish();
			break;
		case R.id.img_sendtime_ok:
			// If either end is empty, the filter is cleared as a whole: both fields become "" and
			// the fixed label is shown instead of a range. A half-chosen range is therefore never
			// passed on.
			if (AppUtil.isTrimempty(startTime) || AppUtil.isTrimempty(endTime)) {
				WorklogActivity.instance.startTime = "";
				WorklogActivity.instance.endTime = "";
				WorklogActivity.instance.text_worklogscreen_sendtime
						.setText("全部");
				this.finish();
			} else {
				WorklogActivity.instance.startTime = startTime;
				WorklogActivity.instance.endTime = endTime;
				// The label stacks start, "-" and end on three lines.
				WorklogActivity.instance.text_worklogscreen_sendtime
						.setText(startTime + "\n" + "-" + "\n" + endTime);
				this.finish();
			}
			break;
		case R.id.rl_sendtime_start:
			popuDateDialog(1);
			break;
		case R.id.rl_sendtime_end:
			popuDateDialog(2);
			break;
		default:
			break;
		}
	}

	/**
	 * n == 1 opens the start picker, and any other value opens the end picker. The two branches
	 * mirror each other, each checking its pick against the other side's calendar.
	 */
	private void popuDateDialog(int n) {
		if (n == 1) {// 开始时间
			Dialog dialog = new DatePickerDialog(mactivity,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker dp, int year,
								int month, int dayOfMonth) {
							// Zero-padding makes the digits sort like the date. For example, month
							// index 2 and day 7 add "03" and "07" after the four-digit year, so a
							// later date always gives a larger number.
							long start_time = Long
									.parseLong(String.format("%04d", year)
											+ String.format("%02d", (month + 1))
											+ String.format("%02d", dayOfMonth));
							// 0 stands for "no end chosen". Any real yyyyMMdd value is positive,
							// so the start is then accepted without comparison.
							long end_time = 0l;
							// Reads the end from cal_end rather than parsing endTime, which relies
							// on cal_end being kept in step with endTime.
							if (!AppUtil.isTrimempty(endTime)) {
								end_time = Long.parseLong(String.format("%04d",
										cal_end.get(Calendar.YEAR))
										+ String.format(
												"%02d",
												(cal_end.get(Calendar.MONTH) + 1))
										+ String.format("%02d",
												cal_end.get(Calendar.DATE)));
							}
							if (end_time != 0l) {// 先选择的终止时间
								// Equal dates pass; only a start strictly after the end is
								// refused, and in that case nothing is stored.
								if (start_time > end_time) {
									AppUtil.showToast(mactivity, "开始时间不能大于结束时间");
								} else {
									startTime = String.format("%04d", year)
											+ "-"
											+ String.format("%02d",
													(month + 1)) + "-"
											+ String.format("%02d", dayOfMonth);
									text_sendtime_start.setText(startTime);
									// Updating the calendar makes the next start picker open at
									// this date and gives the end picker its comparison value.
									cal_start.set(Calendar.YEAR, year);
									cal_start.set(Calendar.MONTH, month);
									cal_start.set(Calendar.DATE, dayOfMonth);
								}
							} else {
								startTime = String.format("%04d", year) + "-"
										+ String.format("%02d", (month + 1))
										+ "-"
										+ String.format("%02d", dayOfMonth);
								text_sendtime_start.setText(startTime);
								cal_start.set(Calendar.YEAR, year);
								cal_start.set(Calendar.MONTH, month);
								cal_start.set(Calendar.DATE, dayOfMonth);
							}
						}
					}, cal_start.get(Calendar.YEAR),
					cal_start.get(Calendar.MONTH),
					cal_start.get(Calendar.DATE));
			dialog.show();
		} else {// 结束时间
			Dialog dialog = new DatePickerDialog(mactivity,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker dp, int year,
								int month, int dayOfMonth) {
							long end_time = Long
									.parseLong(String.format("%04d", year)
											+ String.format("%02d", (month + 1))
											+ String.format("%02d", dayOfMonth));
							// 0 means no start chosen, so any end date is accepted.
							long start_time = 0l;
							if (!AppUtil.isTrimempty(startTime)) {
								start_time = Long.parseLong(String.format(
										"%04d", cal_start.get(Calendar.YEAR))
										+ String.format(
												"%02d",
												(cal_start.get(Calendar.MONTH) + 1))
										+ String.format("%02d",
												cal_start.get(Calendar.DATE)));
							}
							if (start_time != 0l) {// 先选择的开始时间
								// The same rule as the start picker: the end may equal the start
								// but not precede it.
								if (start_time > end_time) {
									AppUtil.showToast(mactivity, "开始时间不能大于结束时间");
								} else {
									endTime = String.format("%04d", year) + "-"
											+ String.format("%02d", (month + 1))
											+ "-"
											+ String.format("%02d", dayOfMonth);
									text_sendtime_end.setText(endTime);
									cal_end.set(Calendar.YEAR, year);
									cal_end.set(Calendar.MONTH, month);
									cal_end.set(Calendar.DATE, dayOfMonth);
								}
							} else {
								endTime = String.format("%04d", year) + "-"
										+ String.format("%02d", (month + 1))
										+ "-"
										+ String.format("%02d", dayOfMonth);
								text_sendtime_end.setText(endTime);
								cal_end.set(Calendar.YEAR, year);
								cal_end.set(Calendar.MONTH, month);
								cal_end.set(Calendar.DATE, dayOfMonth);
							}
						}
					}, cal_end.get(Calendar.YEAR),
					cal_end.get(Calendar.MONTH), cal_end.get(Calendar.DATE));
			dialog.show();
		}
	}

}
