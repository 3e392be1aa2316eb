/*
 * Lets the user pick a start date and an end date for a customer creation-time filter, then hands
 * both back to CustomerListActivity. init takes the two date strings and the six year/month/day
 * ints from the launching intent's extras and shows any non-blank strings. Tapping a row opens a
 * DatePickerDialog that rewrites one string and its three ints. The confirm image checks that the
 * end is not before the start and, if so, writes all eight values straight into the fields of
 * CustomerListActivity.instance before finishing; no result intent is set.
 */
package com.lannovik.acsp.software.customer.manage;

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

public class CustomerTimeSelectActivity extends BaseActivity implements View.OnClickListener {
	private Button btn_createtime_back;
	private RelativeLayout rl_createtime_start, rl_createtime_end;
	private TextView text_createtime_start, text_createtime_end;
	private ImageView img_createtime_ok;
	/**
	 * These strings hold the date text shown in the rows and are used to preset the picker; once
	 * chosen here they are zero-padded year-month-day joined by dashes.
	 */
	private String startCreateTime = "";
	private String endCreateTime = "";
	/**
	 * Year, month and day of each end. Months are zero-based as DatePicker reports them, so they
	 * compare correctly with each other but are one less than the month in the text.
	 */
	private int sY, sM, sD, eY, eM, eD;
	private Intent intent = null;
	private Bundle bundle = null;
	private Activity mactivity = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer_createtime);
		mactivity = this;
		init();
	}

	private void init() {
		intent = getIntent();
		// getExtras is used without a null check, so the launcher has to pass the extras; a
		// missing int key reads as 0 and a missing string key as null.
		bundle = intent.getExtras();
		startCreateTime = bundle.getString("startCreateTime");
		endCreateTime = bundle.getString("endCreateTime");
		sY = bundle.getInt("sY");
		sM = bundle.getInt("sM");
		sD = bundle.getInt("sD");
		eY = bundle.getInt("eY");
		eM = bundle.getInt("eM");
		eD = bundle.getInt("eD");
		btn_createtime_back = (Button) findViewById(R.id.btn_createtime_back);
		rl_createtime_start = (RelativeLayout) findViewById(R.id.rl_createtime_start);
		rl_createtime_end = (RelativeLayout) findViewById(R.id.rl_createtime_end);
		text_createtime_start = (TextView) findViewById(R.id.text_createtime_start);
		text_createtime_end = (TextView) findViewById(R.id.text_createtime_end);
		img_createtime_ok = (ImageView) findViewById(R.id.img_createtime_ok);

		img_createtime_ok.setOnClickListener(this);
		btn_createtime_back.setOnClickListener(this);
		rl_createtime_start.setOnClickListener(this);
		rl_createtime_end.setOnClickListener(this);

		// A blank string leaves the layout's default text in the row.
		if (!AppUtil.isTrimempty(startCreateTime)) {
			text_createtime_start.setText(startCreateTime);
		}
		if (!AppUtil.isTrimempty(endCreateTime)) {
			text_createtime_end.setText(endCreateTime);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_createtime_back:
			finish();
			break;
		case R.id.img_createtime_ok:
			// Compares year, then month, then day, and equal dates pass. Example: sY=eY, sM=eM=4,
			// sD=10, eD=10 is accepted, while sY=eY, sM=5, eM=4 falls to the toast. Each accepting
			// branch copies the same eight values.
			if (eY > sY) {
				CustomerListActivity.instance.startCreateTime = startCreateTime;
				CustomerListActivity.instance.endCreateTime = endCreateTime;
				CustomerListActivity.instance.sY = sY;
				CustomerListActivity.instance.sM = sM;
				CustomerListActivity.instance.sD = sD;
				CustomerListActivity.instance.eY = eY;
				CustomerListActivity.instance.eM = eM;
				CustomerListActivity.instance.eD = eD;
				finish();
			} else if (eY == sY) {
				if (eM > sM) {
					CustomerListActivity.instance.startCreateTime = startCreateTime;
					CustomerListActivity.instance.endCreateTime = endCreateTime;
					CustomerListActivity.instance.sY = sY;
					CustomerListActivity.instance.sM = sM;
					CustomerListActivity.instance.sD = sD;
					CustomerListActivity.instance.eY = eY;
					CustomerListActivity.instance.eM = eM;
					CustomerListActivity.instance.eD = eD;
					finish();
				} else if (eM == sM) {
					if (eD >= sD) {
						CustomerListActivity.instance.startCreateTime = startCreateTime;
						CustomerListActivity.instance.endCreateTime = endCreateTime;
						CustomerListActivity.instance.sY = sY;
						CustomerListActivity.instance.sM = sM;
						CustomerListActivity.instance.sD = sD;
						CustomerListActivity.instance.eY = eY;
						CustomerListActivity.instance.eM = eM;
						CustomerListActivity.instance.eD = eD;
						finish();
					} else {
						AppUtil.showToast(mactivity, "开始日期不能大于结束日期");
					}
				} else {
					AppUtil.showToast(mactivity, "开始日期不能大于结束日期");
				}
			} else {
				AppUtil.showToast(mactivity, "开始日期不能大于结束日期");
			}
			break;
		case R.id.rl_createtime_start:
			popuDateDialog(1);
			break;
		case R.id.rl_createtime_end:
			popuDateDialog(2);
			break;
		default:
			break;
		}
	}

	private void popuDateDialog(final int n) {

		// Starts at today and is overwritten only when the stored text splits into exactly three
		// parts, so an unset or differently shaped string opens the picker on the current day. A
		// non-numeric part throws from parseInt.
		Calendar c = Calendar.getInstance();
		if (n == 1) {
			if (!AppUtil.isTrimempty(startCreateTime)) {
				String[] str_time = AppUtil.strsplit(startCreateTime, "-");
				if (str_time.length == 3) {
					// Calendar months are zero-based, hence the minus one on the month taken from
					// the text.
					c.set(Integer.parseInt(str_time[0]),
							Integer.parseInt(str_time[1]) - 1,
							Integer.parseInt(str_time[2]));
				}
			}
		} else if (n == 2) {
			if (!AppUtil.isTrimempty(endCreateTime)) {
				String[] str_time = AppUtil.strsplit(endCreateTime, "-");
				if (str_time.length == 3) {
					c.set(Integer.parseInt(str_time[0]),
							Integer.parseInt(str_time[1]) - 1,
							Integer.parseInt(str_time[2]));
				}
			}
		}
		Dialog dialog = new DatePickerDialog(mactivity,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker dp, int year, int month,
							int dayOfMonth) {
						// n picks the end being written: 1 is the start, 2 is the end. Example:
						// month=2, dayOfMonth=7 gives 03-07 in the text, while the month field
						// stores 2.
						if (n == 1) {
							startCreateTime = new StringBuilder()
									.append(String.format("%04d", year))
									.append("-")
									.append(String
											.format("%02d", (month + 1)))
									.append("-")
									.append(String.format("%02d", dayOfMonth))
									.toString();
							text_createtime_start.setText(startCreateTime);
							sY = year;
							sM = month;
							sD = dayOfMonth;
						} else if (n == 2) {
							endCreateTime = new StringBuilder()
									.append(String.format("%04d", year))
									.append("-")
									.append(String
											.format("%02d", (month + 1)))
									.append("-")
									.append(String.format("%02d", dayOfMonth))
									.toString();
							text_createtime_end.setText(endCreateTime);
							eY = year;
							eM = month;
							eD = dayOfMonth;
						}

					}

				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
		dialog.show();

	}

}
