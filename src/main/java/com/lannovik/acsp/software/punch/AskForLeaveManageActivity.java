/*
 * The screen inflates its layout, sends the back button and three rows to one click handler, and
 * opens a different activity for each row with int extras in a Bundle. The reminder mark's
 * visibility is set in init and set again in onResume, so a flag changed while another screen was
 * on top shows up when the user returns.
 */
package com.lannovik.acsp.software.punch;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.activity.MainActivity;

/**
 * Hub screen for leave: opens leave records, approvals for me and notification management, and
 * shows a reminder mark driven by MainActivity.bIsleaveVisible.
 */
public class AskForLeaveManageActivity extends BaseActivity implements
		View.OnClickListener {

	// 返回按钮
	private Button btn_ask_for_leave_manage_back;
	//提醒标识
	private ImageView img_ask_for_mark;

	// 请假记录
	private RelativeLayout rl_ask_for_leave_manage,rl_ask_for_leave_to_my_approval,rl_notify_manage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ask_for_leave_manage);
		init();
	}

	/**
	 * This must run after setContentView, because findViewById searches the inflated layout; a
	 * missing id would return null and the setOnClickListener calls below would throw.
	 */
	private void init() {
		btn_ask_for_leave_manage_back = (Button) findViewById(R.id.btn_ask_for_leave_manage_back);

		rl_ask_for_leave_manage = (RelativeLayout) findViewById(R.id.rl_ask_for_leave_manage);
		rl_ask_for_leave_to_my_approval = (RelativeLayout) findViewById(R.id.rl_ask_for_leave_to_my_approval);
		rl_notify_manage = (RelativeLayout) findViewById(R.id.rl_notify_manage);

		rl_ask_for_leave_manage.setOnClickListener(this);
		rl_ask_for_leave_to_my_approval.setOnClickListener(this);
		btn_ask_for_leave_manage_back.setOnClickListener(this);
		rl_notify_manage.setOnClickListener(this);
		
		//显示提醒标识
		img_ask_for_mark = (ImageView) findViewById(R.id.img_ask_for_mark);
    	// The mark follows the static flag MainActivity.bIsleaveVisible; GONE rather than INVISIBLE
    	// frees its space.
    	if(MainActivity.bIsleaveVisible){
    		img_ask_for_mark.setVisibility(View.VISIBLE);
    	}else{
    		img_ask_for_mark.setVisibility(View.GONE);
    	}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// One Bundle is made per click and filled only by the branch that needs it, so the
		// notification screen receives an empty Bundle.
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.btn_ask_for_leave_manage_back:
			finish();
			break;
		case R.id.rl_ask_for_leave_manage:
			intent = new Intent(this, LeaveRecordsActivity.class);
			// The records screen gets state 2 plus selectTab 1, while the approval screen below
			// gets only state 2; the target activities decide what these values mean.
			bundle.putInt("state", 2);
			bundle.putInt("selectTab", 1);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		
			
		case R.id.rl_ask_for_leave_to_my_approval:
			intent = new Intent(this, LeaveRecordsApprovalActivity.class);
			bundle.putInt("state", 2);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.rl_notify_manage:
			intent = new Intent(this, NotifyManageActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	 /**
	  * This repeats the check from init because onCreate runs once, while onResume runs every time
	  * this screen comes back to the front.
	  */
	 @Override
	    public void onResume() {
	        super.onResume();
	        if(MainActivity.bIsleaveVisible){
	    		img_ask_for_mark.setVisibility(View.VISIBLE);
	    	}else{
	    		img_ask_for_mark.setVisibility(View.GONE);
	    	}
	    }

}
