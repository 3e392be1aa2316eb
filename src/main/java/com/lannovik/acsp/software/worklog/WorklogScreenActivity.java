/*
 * Runs a worklog screen with author, status and time rows, a text field and three buttons, plus a
 * title-less dialog for picking the status. onCreate loads the layout, wires the main views to
 * this activity's onClick, and then builds the dialog once. Tapping the status row shows that
 * dialog. Each of its four rows stores a code in status, sets the status label, moves the single
 * check mark and closes the dialog. The back, clear and ok buttons each end the activity with
 * finish().
 */
package com.lannovik.acsp.software.worklog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.view.ClearEditText;

/**
 * One onClick serves the screen's own views, found by id. The dialog rows use their own anonymous
 * listeners instead.
 */
public class WorklogScreenActivity extends BaseActivity implements OnClickListener {

	private Button btn_worklogscreen_back;
	private Button btn_worklogscreen_clear;
	private ImageView img_worklogscreen_ok;

	private RelativeLayout rl_worklogscreen_author;
	private RelativeLayout rl_worklogscreen_status;
	private RelativeLayout rl_worklogscreen_time;

	private TextView text_worklogscreen_author;
	private TextView text_worklogscreen_status;
	private TextView text_worklogscreen_time;

	private ClearEditText edit_worklogscreen_content;

	private View mView;
	/**
	 * Created once in initpopu and reused for every showing. It stays null until onCreate has
	 * called initpopu.
	 */
	private Dialog mPop = null;

	/**
	 * Holds the same object as this. It is assigned before initpopu so it can serve as the
	 * Dialog's context.
	 */
	private Activity mactivity = null;
	// popup menu
	private RelativeLayout ll_worklogstatus_all, ll_worklogstatus_daily,
			ll_worklogstatus_weekly, ll_worklogstatus_monthly;
	/**
	 * Check marks for the four dialog rows. Every handler leaves exactly one of them VISIBLE and
	 * the rest GONE.
	 */
	private ImageView img_worklogstatus_all, img_worklogstatus_daily,
			img_worklogstatus_weekly, img_worklogstatus_monthly;

	/**
	 * Selection code: "" for all, "1" daily, "2" weekly, "3" monthly. Only the dialog row
	 * listeners change it after construction.
	 */
	private String status = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before init's findViewById calls, or they find nothing to return.
		setContentView(R.layout.worklog_screen);
		this.mactivity = this;
		// init runs before initpopu, so the status label field is already assigned before any
		// dialog row can write to it.
		this.init();
		// popup menu
		this.initpopu();
	}

	private void init() {
		btn_worklogscreen_back = (Button) findViewById(R.id.btn_worklogscreen_back);
		btn_worklogscreen_clear = (Button) findViewById(R.id.btn_worklogscreen_clear);
		img_worklogscreen_ok = (ImageView) findViewById(R.id.img_worklogscreen_ok);
		edit_worklogscreen_content = (ClearEditText) findViewById(R.id.edit_worklogscreen_content);
		rl_worklogscreen_author = (RelativeLayout) findViewById(R.id.rl_worklogscreen_author);
		rl_worklogscreen_status = (RelativeLayout) findViewById(R.id.rl_worklogscreen_status);
		rl_worklogscreen_time = (RelativeLayout) findViewById(R.id.rl_worklogscreen_time);
		text_worklogscreen_author = (TextView) findViewById(R.id.text_worklogscreen_author);
		text_worklogscreen_status = (TextView) findViewById(R.id.text_worklogscreen_status);
		text_worklogscreen_time = (TextView) findViewById(R.id.text_worklogscreen_time);

		this.btn_worklogscreen_back.setOnClickListener(this);
		this.btn_worklogscreen_clear.setOnClickListener(this);
		this.img_worklogscreen_ok.setOnClickListener(this);
		this.rl_worklogscreen_author.setOnClickListener(this);
		this.rl_worklogscreen_status.setOnClickListener(this);
		this.rl_worklogscreen_time.setOnClickListener(this);
	}

	private void initpopu() {
		// With a null root the attach flag has no effect, so this returns the popup layout's own
		// root view, later used as the dialog content.
		mView = ((LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.popup_menu_worklogstatus, null, true);
		mPop = new Dialog(mactivity);
		// Android requires window features to be requested before setContentView, so this order
		// must be kept.
		mPop.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mPop.setContentView(mView);

		this.ll_worklogstatus_all = (RelativeLayout) mView
				.findViewById(R.id.ll_worklogstatus_all);
		this.ll_worklogstatus_daily = (RelativeLayout) mView
				.findViewById(R.id.ll_worklogstatus_daily);
		this.ll_worklogstatus_weekly = (RelativeLayout) mView
				.findViewById(R.id.ll_worklogstatus_weekly);
		this.ll_worklogstatus_monthly = (RelativeLayout) mView
				.findViewById(R.id.ll_worklogstatus_monthly);
		this.img_worklogstatus_all = (ImageView) mView
				.findViewById(R.id.img_worklogstatus_all);
		this.img_worklogstatus_daily = (ImageView) mView
				.findViewById(R.id.img_worklogstatus_daily);
		this.img_worklogstatus_weekly = (ImageView) mView
				.findViewById(R.id.img_worklogstatus_weekly);
		this.img_worklogstatus_monthly = (ImageView) mView
				.findViewById(R.id.img_worklogstatus_monthly);

		// This syncs the check marks with status. When called from onCreate, status still holds
		// its initial value, and AppUtil.isTrimempty decides whether that counts as the all case.
		if (AppUtil.isTrimempty(status)) {
			img_worklogstatus_all.setVisibility(View.VISIBLE);
			img_worklogstatus_daily.setVisibility(View.GONE);
			img_worklogstatus_weekly.setVisibility(View.GONE);
			img_worklogstatus_monthly.setVisibility(View.GONE);
		} else {
			// A code outside "1" to "3" matches no branch and leaves the check marks as the layout
			// inflated them.
			if (status.equals("1")) {
				img_worklogstatus_all.setVisibility(View.GONE);
				img_worklogstatus_daily.setVisibility(View.VISIBLE);
				img_worklogstatus_weekly.setVisibility(View.GONE);
				img_worklogstatus_monthly.setVisibility(View.GONE);
			} else if (status.equals("2")) {
				img_worklogstatus_all.setVisibility(View.GONE);
				img_worklogstatus_daily.setVisibility(View.GONE);
				img_worklogstatus_weekly.setVisibility(View.VISIBLE);
				img_worklogstatus_monthly.setVisibility(View.GONE);
			} else if (status.equals("3")) {
				img_worklogstatus_all.setVisibility(View.GONE);
				img_worklogstatus_daily.setVisibility(View.GONE);
				img_worklogstatus_weekly.setVisibility(View.GONE);
				img_worklogstatus_monthly.setVisibility(View.VISIBLE);
			}
		}

		// Each row listener follows the same four steps: store the code, set the label, show its
		// own check mark, dismiss. For example, tapping the weekly row sets status to "2" and
		// hides the other three marks.
		this.ll_worklogstatus_all.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				status = "";
				text_worklogscreen_status.setText("全部");
				img_worklogstatus_all.setVisibility(View.VISIBLE);
				img_worklogstatus_daily.setVisibility(View.GONE);
				img_worklogstatus_weekly.setVisibility(View.GONE);
				img_worklogstatus_monthly.setVisibility(View.GONE);
				mPop.dismiss();

			}

		});

		this.ll_worklogstatus_daily.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				status = "1";
				text_worklogscreen_status.setText("日志");
				img_worklogstatus_all.setVisibility(View.GONE);
				img_worklogstatus_daily.setVisibility(View.VISIBLE);
				img_worklogstatus_weekly.setVisibility(View.GONE);
				img_worklogstatus_monthly.setVisibility(View.GONE);
				mPop.dismiss();

			}

		});
		this.ll_worklogstatus_weekly.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				status = "2";
				text_worklogscreen_status.setText("周报");
				img_worklogstatus_all.setVisibility(View.GONE);
				img_worklogstatus_daily.setVisibility(View.GONE);
				img_worklogstatus_weekly.setVisibility(View.VISIBLE);
				img_worklogstatus_monthly.setVisibility(View.GONE);
				mPop.dismiss();

			}

		});
		this.ll_worklogstatus_monthly.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				status = "3";
				text_worklogscreen_status.setText("月报");
				img_worklogstatus_all.setVisibility(View.GONE);
				img_worklogstatus_daily.setVisibility(View.GONE);
				img_worklogstatus_weekly.setVisibility(View.GONE);
				img_worklogstatus_monthly.setVisibility(View.VISIBLE);
				mPop.dismiss();

			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_worklogscreen_clear:
			finish();
			break;
		case R.id.btn_worklogscreen_back:
			finish();
			break;
		case R.id.img_worklogscreen_ok:
			finish();
			break;
		// The dialog is never rebuilt, so its check mark still shows the previous choice the next
		// time it opens.
		case R.id.rl_worklogscreen_status:
			mPop.show();
			break;
		default:
			break;
		}
	}

}
