/*
 * Hosts two tabs, a leave fragment and an overtime fragment, in one container and switches between
 * them with show and hide transactions instead of replacing them. initFragment reuses any fragment
 * the FragmentManager already holds under its tag and creates the rest, but adds only the leave
 * tab at first; the overtime tab is added the first time it is selected. A tab switch pauses the
 * current fragment by its index in fragments, starts the target by calling its lifecycle method
 * directly, and then restyles the two tab titles. onResume shows or hides a mark on each tab from
 * static flags in MainActivity.
 */
package com.lannovik.acsp.software.punch;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.activity.MainActivity;
import com.lannovik.acsp.software.punch.overtime.OvertimeFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 请假和加班
 */
public class LeaveAndOvertimeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 返回按钮
     */
    private Button btn_leaveovertime_back;

    /**
     * 请假
     */
    private TextView text_leaveovertime_qingjia;

    /**
     * 加班
     */
    private TextView text_leaveovertime_jiaban;

    private LinearLayout ll_leaveovertime_selected;

    /**
     * 请假图片是否显示
     */
    private ImageView img_leaveovertime_qingji_mark;

    /**
     * 加班图片是否显示
     */
    private ImageView img_leaveovertime_jiaban_mark;

    /**
     * Reassigned on each switch, because a FragmentTransaction can be committed only once and a
     * new one must be begun every time.
     */
    public FragmentManager fragmentManager = null;

    public FragmentTransaction transaction = null;

    public Fragment leavefragment;

    public Fragment overtimefragment;
    /**
     * Order matters: index 0 is the leave fragment and index 1 is the overtime fragment, matching
     * the values stored in currIndex.
     */
    public List<Fragment> fragments = null;

    /**
     * Index into fragments of the tab now shown. It starts at 0 because the leave tab is shown
     * first.
     */
    public int currIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.leaveovertime);
        init();
        initFragment();
    }

    private void init() {
        btn_leaveovertime_back = (Button) findViewById(R.id.btn_leaveovertime_back);
        ll_leaveovertime_selected = (LinearLayout) findViewById(R.id.ll_leaveovertime_selected);
        text_leaveovertime_qingjia = (TextView) findViewById(R.id.text_leaveovertime_qingjia);
        text_leaveovertime_jiaban = (TextView) findViewById(R.id.text_leaveovertime_jiaban);
        img_leaveovertime_qingji_mark = (ImageView) findViewById(R.id.img_leaveovertime_qingji_mark);
        img_leaveovertime_jiaban_mark = (ImageView) findViewById(R.id.img_leaveovertime_jiaban_mark);
        btn_leaveovertime_back.setOnClickListener(this);
        text_leaveovertime_qingjia.setOnClickListener(this);
        text_leaveovertime_jiaban.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume, so a mark set while another screen was open is shown on return.
        if (MainActivity.bIsleaveVisible) {
            img_leaveovertime_qingji_mark.setVisibility(View.VISIBLE);
        } else {
            img_leaveovertime_qingji_mark.setVisibility(View.GONE);
        }

        if (MainActivity.bIsAddtimeVisible) {
            img_leaveovertime_jiaban_mark.setVisibility(View.VISIBLE);
        } else {
            img_leaveovertime_jiaban_mark.setVisibility(View.GONE);
        }
    }

    /**
     * The same tag is used both to add a fragment and to look it up, so a fragment restored by the
     * FragmentManager after recreation is reused instead of duplicated.
     */
    private static final String TAG_LEAVE = "leave";

    private static final String TAG_OVERTIME = "overtime";

    private void initFragment() {
        fragments = new ArrayList<Fragment>();
        fragmentManager = getSupportFragmentManager();
        // After recreation the manager may already hold these fragments, so only the missing ones
        // are created.
        leavefragment = fragmentManager.findFragmentByTag(TAG_LEAVE);
        if (leavefragment == null) {
            leavefragment = new LeaveManageFragment();
        }
        overtimefragment = fragmentManager.findFragmentByTag(TAG_OVERTIME);
        if (overtimefragment == null) {
            overtimefragment = new OvertimeFragment();
        }
        fragments.add(leavefragment);
        fragments.add(overtimefragment);
        transaction = fragmentManager.beginTransaction();
        // Only the leave tab is added at start; the overtime tab waits until showOvertime.
        if (!leavefragment.isAdded()) {
            transaction.add(R.id.ll_leaveovertime_selected, leavefragment, TAG_LEAVE);
        }
        // A restored overtime fragment is hidden so that the leave tab is the visible one.
        if (overtimefragment.isAdded()) {
            transaction.hide(overtimefragment);
        }
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_leaveovertime_back:
                finish();
                break;
            case R.id.text_leaveovertime_qingjia:
                showLeave();
                break;
            case R.id.text_leaveovertime_jiaban:
                showOvertime();
                break;
            default:
                break;
        }
    }

    public void showLeave() {
        transaction = fragmentManager.beginTransaction();
        // Runs even when the leave tab is already current, in which case the same fragment gets
        // onPause and then onStart.
        fragments.get(currIndex).onPause(); // 暂停当前tab
        if (leavefragment.isAdded()) {
            // A fragment that is already added gets onStart called directly, because show and hide
            // only change visibility. A newly added fragment goes through its normal lifecycle
            // when the transaction commits.
            leavefragment.onStart(); // 启动目标tab的onStart()
        } else {
            transaction.add(R.id.ll_leaveovertime_selected, leavefragment, TAG_LEAVE);
        }
        // Showing the target and hiding the other tab in one transaction keeps exactly one tab
        // visible.
        transaction.show(leavefragment);
        transaction.hide(overtimefragment);
        transaction.commit();

        text_leaveovertime_qingjia.setBackgroundResource(R.drawable.tab_title_pressed);
        text_leaveovertime_jiaban.setBackgroundResource(R.drawable.tab_title_bg);
        text_leaveovertime_qingjia.setTextColor(getResources().getColor(R.color.lightblue));
        text_leaveovertime_jiaban.setTextColor(getResources().getColor(R.color.white));
        // Must be updated here so that the next switch pauses this tab.
        currIndex = 0;
    }

    public void showOvertime() {
        transaction = fragmentManager.beginTransaction();
        // Pauses the fragment at currIndex, which is the leave fragment when currIndex is 0.
        fragments.get(currIndex).onPause(); // 暂停当前tab
        if (overtimefragment.isAdded()) {
            overtimefragment.onStart(); // 启动目标tab的onStart()
        } else {
            transaction.add(R.id.ll_leaveovertime_selected, overtimefragment, TAG_OVERTIME);
        }
        transaction.show(overtimefragment);
        transaction.hide(leavefragment);
        transaction.commit();

        text_leaveovertime_qingjia.setBackgroundResource(R.drawable.tab_title_bg);
        text_leaveovertime_jiaban.setBackgroundResource(R.drawable.tab_title_pressed);
        text_leaveovertime_qingjia.setTextColor(getResources().getColor(R.color.white));
        text_leaveovertime_jiaban.setTextColor(getResources().getColor(R.color.lightblue));
        // Marks the overtime tab as current so the next switch pauses it.
        currIndex = 1;
    }
}
