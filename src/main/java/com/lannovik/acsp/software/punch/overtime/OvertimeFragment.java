/*
 * Menu fragment with three rows that open the overtime records, approval list and notification
 * screens. Each resume shows or hides a mark from MainActivity.bIsAddtimeVisible, which
 * OvertimeApprovalActivity sets after each successful load.
 */
package com.lannovik.acsp.software.punch.overtime;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.MainActivity;

public class OvertimeFragment extends Fragment implements View.OnClickListener{
	private RelativeLayout rl_overtime_manage;
	private RelativeLayout rl_overtime_myapproval;
	private RelativeLayout rl_overtime_notify_manage;
	private ImageView img_overtime_mark;
	private Intent intent = null;
	private Bundle bundle = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Inflated with a null parent, so layout parameters of the root element are not applied
		// against the container.
		View view = inflater.inflate(R.layout.overtimemanage, null);
		init(view);
		return view;
	}
	private void init(View view){
		rl_overtime_manage = (RelativeLayout)view.findViewById(R.id.rl_overtime_manage);
		rl_overtime_myapproval = (RelativeLayout)view.findViewById(R.id.rl_overtime_myapproval);
		rl_overtime_notify_manage = (RelativeLayout)view.findViewById(R.id.rl_overtime_notify_manage);
		img_overtime_mark = (ImageView)view.findViewById(R.id.img_overtime_mark);
		rl_overtime_manage.setOnClickListener(this);
		rl_overtime_myapproval.setOnClickListener(this);
		rl_overtime_notify_manage.setOnClickListener(this);
	}
	/**
	 * Rechecked on every resume so that returning from the approval screen reflects the flag its
	 * last load set.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(MainActivity.bIsAddtimeVisible){
			img_overtime_mark.setVisibility(View.VISIBLE);
		}
		else {
			img_overtime_mark.setVisibility(View.GONE);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_overtime_manage:
			intent = new Intent(getActivity(), OvertimeRecordsActivity.class);
			Bundle bundle = new Bundle();
			// The records screen receives state 2 and selectTab 1.
			bundle.putInt("state", 2);
			bundle.putInt("selectTab", 1);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.rl_overtime_myapproval:
			intent = new Intent(getActivity(), OvertimeApprovalActivity.class);
			Bundle bundle1 = new Bundle();
			// State 2 makes OvertimeApprovalActivity's back navigation only finish, returning here
			// instead of starting MainActivity.
			bundle1.putInt("state", 2);
			intent.putExtras(bundle1);
			startActivity(intent);
			break;
		case R.id.rl_overtime_notify_manage:
			// Started with no extras.
			intent = new Intent(getActivity(), OvertimeNotifyActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
