/*
 * Fragment for the leave tab. It shows a menu of three rows that each open another activity, plus
 * a mark on the approval row driven by a static flag in MainActivity. Clicking a row builds an
 * Intent, adds a Bundle of extras for two of the rows, and starts the activity.
 */
package com.lannovik.acsp.software.punch;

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

public class LeaveManageFragment extends Fragment implements
        View.OnClickListener {

    /**
     * 请假管理
     */
    private RelativeLayout rl_ask_for_leave_manage;

    /**
     * 请假审批
     */
    private RelativeLayout rl_ask_for_leave_to_my_approval;

    /**
     * 通知设置
     */
    private RelativeLayout rl_notify_manage;

    /**
     * 请假审批图片是否显示
     */
    private ImageView img_ask_for_mark;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without a parent. init must run here, before onResume reads img_ask_for_mark.
        View view = inflater.inflate(R.layout.leavemanage, null);

        init(view);
        return view;
    }

    private void init(View view) {
        rl_ask_for_leave_manage = (RelativeLayout) view.findViewById(R.id.rl_ask_for_leave_manage);
        rl_ask_for_leave_to_my_approval = (RelativeLayout) view.findViewById(R.id.rl_ask_for_leave_to_my_approval);
        rl_notify_manage = (RelativeLayout) view.findViewById(R.id.rl_notify_manage);
        rl_ask_for_leave_manage.setOnClickListener(this);
        rl_ask_for_leave_to_my_approval.setOnClickListener(this);
        rl_notify_manage.setOnClickListener(this);
        img_ask_for_mark = (ImageView) view.findViewById(R.id.img_ask_for_mark);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_ask_for_leave_manage:
                // Passes "state" 2 and "selectTab" 1 as extras for LeaveRecordsActivity to read.
                Intent intent = new Intent(getActivity(), LeaveRecordsActivity.class);
                Bundle bundle1 = new Bundle();
                bundle1.putInt("state", 2);
                bundle1.putInt("selectTab", 1);
                intent.putExtras(bundle1);
                startActivity(intent);
                break;
            case R.id.rl_ask_for_leave_to_my_approval:
                Intent intent1 = new Intent(getActivity(), LeaveRecordsApprovalActivity.class);
                Bundle bundle = new Bundle();
                // Only "state" 2 is passed here, with no "selectTab".
                bundle.putInt("state", 2);
                intent1.putExtras(bundle);
                startActivity(intent1);
                break;
            case R.id.rl_notify_manage:
                Intent intent2 = new Intent(getActivity(), NotifyManageActivity.class);
                // Started with no extras.
                startActivity(intent2);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host's tab switch calls onStart and onPause directly, never onResume, so this mark
        // updates only on a real resume, such as a return from one of the launched activities.
        if (MainActivity.bIsleaveVisible) {
            img_ask_for_mark.setVisibility(View.VISIBLE);
        } else {
            img_ask_for_mark.setVisibility(View.GONE);
        }
    }
}
