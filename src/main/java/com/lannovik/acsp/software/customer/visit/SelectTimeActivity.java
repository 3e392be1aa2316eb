/*
 * Lets the user choose a start and end date for VisitDetailsActivity. Both dates start as today,
 * or as the range already stored on VisitDetailsActivity.instance when its beginTime is non-empty.
 * Tapping either row opens a date picker that writes a zero-padded yyyy-MM-dd string into start or
 * end and its label. Confirm copies both back and sets bIsCusDate, while back discards them.
 */
package com.lannovik.acsp.software.customer.visit;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;

import java.util.Calendar;

public class SelectTimeActivity extends BaseActivity implements
		View.OnClickListener {
	private Button btn_select_time_back;
	private ImageView img_select_time_ok;
	private RelativeLayout rl_starttime;
	private RelativeLayout rl_endtime;
	private TextView tv_start_time;
	private TextView tv_end_time;
	/**
	 * One calendar shared by both pickers: it holds today at first, then the last picked date of
	 * either kind.
	 */
	private Calendar cal;
	protected String start;
	protected String end;
	private SelectTimeActivity mactivity;
	public  String beginTime = "";
	public String endTime   = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_time);
		
		mactivity = this;
		
		init();
	}

	private void init() {
		btn_select_time_back = (Button) findViewById(R.id.btn_select_time_back);
		img_select_time_ok = (ImageView) findViewById(R.id.img_select_time_ok);
		btn_select_time_back.setOnClickListener(this);
		img_select_time_ok.setOnClickListener(this);
		
		rl_starttime = (RelativeLayout) findViewById(R.id.rl_starttime);
		rl_endtime = (RelativeLayout) findViewById(R.id.rl_endtime);
		rl_starttime.setOnClickListener(this);
		rl_endtime.setOnClickListener(this);
		tv_start_time = (TextView) findViewById(R.id.tv_start_time);
		tv_end_time = (TextView) findViewById(R.id.tv_end_time);
		
		
		cal = Calendar.getInstance();
		// An empty beginTime means no range was chosen yet, so both ends default to today;
		// otherwise endTime is taken as stored, without a check of its own.
		if (VisitDetailsActivity.instance.beginTime.equalsIgnoreCase("")) {
			
			// Calendar.MONTH is zero-based, hence +1, and %02d pads, so month index 2 and day 7
			// give "03" and "07".
			start = "" +  String.format("%04d", cal.get(Calendar.YEAR))
					+ "-"+ String.format("%02d", (cal.get(Calendar.MONTH) + 1))
					+ "-" + String.format("%02d", cal.get(Calendar.DAY_OF_MONTH));
			end = "" + String.format("%04d", cal.get(Calendar.YEAR))
					+ "-" +String.format("%02d", (cal.get(Calendar.MONTH) + 1))
					+ "-" + String.format("%02d", (cal.get(Calendar.DAY_OF_MONTH)));
		}else {
			start = VisitDetailsActivity.instance.beginTime;
			end = VisitDetailsActivity.instance.endTime;
		}

		tv_start_time.setText(start);
		tv_end_time.setText(end);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_select_time_back:
			finish();
			break;
		case R.id.img_select_time_ok:
			// Writes both values even if unchanged and marks the range as custom; the back button
			// leaves VisitDetailsActivity untouched.
			VisitDetailsActivity.instance.bIsCusDate = true; 
			VisitDetailsActivity.instance.beginTime = start;
			VisitDetailsActivity.instance.endTime = end;
			finish();
			break;
		case R.id.rl_starttime:
			popuDateDialog(0);
			break;
		case R.id.rl_endtime:
			popuDateDialog(1);
			break;
		default:
			break;
		}

	}

	// index 为 0 时选择开始日期，否则选择结束日期
	private void popuDateDialog(final int index) {
		// The picker opens on cal, which follows picked dates only, not start or end strings
		// loaded from VisitDetailsActivity.
		DatePickerDialog dialog = new DatePickerDialog(mactivity,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						String dateStr = "" + year + "-" + (monthOfYear + 1)
								+ "-" + dayOfMonth;
						// The picked date is written back, so the next dialog opens on the
						// last picked date.
						cal.set(year, monthOfYear, dayOfMonth);

						// index 0 updates the start; any other value updates the end.
						if (index == 0) {
							start = String.format("%04d", year)
									+ "-"
									+ String.format("%02d", (monthOfYear + 1))
									+ "-" + String.format("%02d", dayOfMonth);
							tv_start_time.setText(start);
						} else {
							end = String.format("%04d", year)
									+ "-"
									+ String.format("%02d", (monthOfYear + 1))
									+ "-" + String.format("%02d", dayOfMonth);
							tv_end_time.setText(end);
						}
					}
				}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}

}
