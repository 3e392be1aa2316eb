/*
 * Loads and shows a single leave or overtime request by id. init reads the "src" id and "subType"
 * extras, binds every view and sets the header title; onCreate then calls loadDetails, which shows
 * a progress dialog and fetches the record on a worker thread, posting the raw reply to
 * details_handler. On the main thread the handler closes the dialog, fills the text fields from
 * the "data" object, maps the numeric status to a label and shows refusal details only for status
 * "3". The type row depends on subType. A fail code calls refreshtoken. The thirteen code swaps
 * the details layout for an info panel.
 */
package com.lannovik.acsp.software.punch.overtime;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.SystemConstant;
import com.lannovik.acsp.software.widgets.CustomProgressDialog;

import java.util.Map;

public class OvertimeDetailsActivity extends BaseActivity implements View.OnClickListener {

	private Button btn_overtimedetails_back;
	private TextView text_overtimedetails_headtitle;
	private TextView text_overtimedetails_name;
	private TextView text_overtimedetails_type;
	private TextView text_overtimedetails_approval;
	private TextView text_overtimedetails_start;
	private TextView text_overtimedetails_center;
	private TextView text_overtimedetails_end;
	private TextView text_overtimedetails_title;
	private TextView text_overtimedetails_content;
	private TextView text_overtimedetails_refuse;
	private TextView text_overtimedetails_approveProcess;
	private TextView text_overtimedetails_person;
	private TextView text_overtimedetails_notify;
	private LinearLayout ll_overtimedetails_content;
	private LinearLayout ll_overtimedetails_refuse;
	private LinearLayout ll_overtimedetails_approveProcess;
	private LinearLayout ll_overtimedetails_approval;
	private LinearLayout ll_overtimedetails_notify;
	private LinearLayout ll_overtimedetails;
	private RelativeLayout rl_overtimedetails_info;
	private HttpSend httpSend = null;
	private Activity mactivity = null;
	private Dialog dialog = null;
	/**
	 * Taken from the "src" extra and appended to the query string as is.
	 */
	private String id = "";
	/**
	 * 1 selects the leave URL, leave title and visible type row; 2 selects overtime and hides the
	 * type row; any other value gets the overtime URL and title but neither branch of the type
	 * block.
	 */
	private int subType = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.overtime_details);
		mactivity = this;
		init();
		// Must follow init, because the worker reads id and subType and the handler writes to the
		// views init binds.
		loadDetails();
	}

	private void init() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		id = bundle.getString("src");
		// getInt returns 0 when the extra is absent, which falls into the overtime branch for the
		// title and URL.
		subType = bundle.getInt("subType");
		btn_overtimedetails_back = (Button) findViewById(R.id.btn_overtimedetails_back);
		text_overtimedetails_headtitle = (TextView) findViewById(R.id.text_overtimedetails_headtitle);
		text_overtimedetails_name = (TextView) findViewById(R.id.text_overtimedetails_name);
		text_overtimedetails_type = (TextView) findViewById(R.id.text_overtimedetails_type);
		text_overtimedetails_approval = (TextView) findViewById(R.id.text_overtimedetails_approval);
		text_overtimedetails_start = (TextView) findViewById(R.id.text_overtimedetails_start);
		text_overtimedetails_center = (TextView) findViewById(R.id.text_overtimedetails_center);
		text_overtimedetails_end = (TextView) findViewById(R.id.text_overtimedetails_end);
		ll_overtimedetails_content = (LinearLayout) findViewById(R.id.ll_overtimedetails_content);
		ll_overtimedetails_refuse = (LinearLayout) findViewById(R.id.ll_overtimedetails_refuse);
		ll_overtimedetails_approveProcess = (LinearLayout) findViewById(R.id.ll_overtimedetails_approveProcess);
		ll_overtimedetails_approval = (LinearLayout) findViewById(R.id.ll_overtimedetails_approval);
		ll_overtimedetails_notify = (LinearLayout) findViewById(R.id.ll_overtimedetails_notify);
		text_overtimedetails_title = (TextView) findViewById(R.id.text_overtimedetails_title);
		text_overtimedetails_content = (TextView) findViewById(R.id.text_overtimedetails_content);
		text_overtimedetails_refuse = (TextView) findViewById(R.id.text_overtimedetails_refuse);
		text_overtimedetails_approveProcess = (TextView) findViewById(R.id.text_overtimedetails_approveProcess);
		text_overtimedetails_person = (TextView) findViewById(R.id.text_overtimedetails_person);
		text_overtimedetails_notify = (TextView) findViewById(R.id.text_overtimedetails_notify);
		ll_overtimedetails = (LinearLayout) findViewById(R.id.ll_overtimedetails);
		rl_overtimedetails_info = (RelativeLayout) findViewById(R.id.rl_overtimedetails_info);

		btn_overtimedetails_back.setOnClickListener(this);
		if (subType == 1) {
			text_overtimedetails_headtitle.setText("请假单信息");
		} else {
			text_overtimedetails_headtitle.setText("加班单信息");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_overtimedetails_back:
			this.finish();
			break;
		}
	}

	private void loadDetails() {
		// The dialog stays up until details_handler runs; a null reply still reaches the handler,
		// so it is always dismissed.
		dialog = CustomProgressDialog.createDialog(mactivity, "正在加载...");
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = "";
				// Example: subType 1 with id "42" gives the leave-by-id URL followed by "?id=42";
				// subType 2 gives the overtime-by-id URL with the same suffix.
				if (subType == 1) {
					url = ASCPUtil.getqueryLeaveRequestByIdUrl() + "?id=" + id;
				} else {
					url = ASCPUtil.getqueryAddTimeRequestByIdUrl() + "?id=" + id;
				}
				httpSend = HttpSend.getInstance(mactivity);
				String result = httpSend.sendGetData(url);
				Message msg = new Message();
				msg.obj = result;
				details_handler.sendMessage(msg);
			}
		}).start();
	}

	Handler details_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Nulled after dismissal so a later message does not dismiss it twice.
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			String result = (String) msg.obj;
			// On a null or unparseable reply only the dialog is closed; the fields keep their
			// layout defaults.
			if (result != null) {
				Map<String, Object> map = JsonAnalyze.getInstance().getbyJsonObject(result);
				if (map != null) {
					String code = map.get("code").toString();
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						String data = map.get("data").toString();
						Map<String, Object> dataMap = JsonAnalyze.getInstance().getbyJsonObject(data);
						if (dataMap != null) {
							// Each key read here must be present and non-null, since toString is
							// called on the value directly.
							text_overtimedetails_name.setText("申请人:" + dataMap.get("accountUserName").toString());
							text_overtimedetails_start.setText("时间:" + dataMap.get("begintimeStr").toString());
							text_overtimedetails_end.setText(dataMap.get("endtimeStr").toString());
							text_overtimedetails_content.setText(dataMap.get("reason").toString());
							text_overtimedetails_person.setText(dataMap.get("approvalName").toString());
							text_overtimedetails_notify.setText(dataMap.get("notifierName").toString());
							String refuseReason = dataMap.get("sendBackReason").toString();
							// The refusal text and process are set only when the reason is
							// non-blank; whether they are visible is decided by status below.
							if(!AppUtil.isTrimempty(refuseReason)) {
								text_overtimedetails_refuse.setText(refuseReason);
								text_overtimedetails_approveProcess.setText(dataMap.get("approveProcess").toString());
							}
							// An unknown status such as "5" leaves approval empty, so only the
							// label prefix shows, and the refusal views keep their current
							// visibility.
							String approval = "";
							String status = dataMap.get("status").toString();
							if (status.equalsIgnoreCase("0")) {
								approval = "待审批";
								text_overtimedetails_refuse.setVisibility(View.GONE);
								text_overtimedetails_approveProcess.setVisibility(View.GONE);
							} else if (status.equalsIgnoreCase("1")) {
								approval = "审批中";
								text_overtimedetails_refuse.setVisibility(View.GONE);
								text_overtimedetails_approveProcess.setVisibility(View.GONE);
							} else if (status.equalsIgnoreCase("2")) {
								approval = "已同意";
								text_overtimedetails_refuse.setVisibility(View.GONE);
								text_overtimedetails_approveProcess.setVisibility(View.GONE);
							} else if (status.equalsIgnoreCase("3")) {
								approval = "已拒绝";
								// Status "3" is the only case that shows the refusal reason and
								// approval process.
								text_overtimedetails_refuse.setVisibility(View.VISIBLE);
								text_overtimedetails_approveProcess.setVisibility(View.VISIBLE);
							} else if (status.equalsIgnoreCase("4")) {
								approval = "已取消";
								text_overtimedetails_refuse.setVisibility(View.GONE);
								text_overtimedetails_approveProcess.setVisibility(View.GONE);
							}
							text_overtimedetails_approval.setText("审批状态:" + approval);
							// Only subType 1 reads requesttypeName, so overtime replies need not
							// carry that key.
							if (subType == 1) {
								text_overtimedetails_title.setText("请假事由:");
								text_overtimedetails_type.setVisibility(View.VISIBLE);
								String requsettype = dataMap.get("requesttypeName").toString();
								text_overtimedetails_type.setText("请假类型:" + requsettype);
							} else if (subType == 2) {
								text_overtimedetails_title.setText("加班事由:");
								text_overtimedetails_type.setVisibility(View.GONE);
							}
						}
					} else if (code.equals(SystemConstant.RESPONSE_CODE_FAIL)) {
						refreshtoken();
					} else if (code.equals(SystemConstant.RESPONSE_CODE_THIRTEEN)) {
						ll_overtimedetails.setVisibility(View.GONE);
						rl_overtimedetails_info.setVisibility(View.VISIBLE);
					}
				}
			}
		}

	};

}
