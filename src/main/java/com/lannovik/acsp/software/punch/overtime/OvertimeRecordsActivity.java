/*
 * Shows one month of overtime request records in a pull-to-refresh list and lets the user move
 * between months, switch between two tabs and filter by status. A refresh (onHeaderRefresh) waits
 * 500 ms, then loadData fetches the month's records on a background thread and posts the raw
 * response to handler, tagged with a sequence number so only the newest request is applied. The
 * handler parses the response into listmap and calls getList, which filters that cached list by
 * tab and by type into listmap_sub and rebuilds the adapter. Tab and filter changes call only
 * getList, so they re-filter the last response without a new request, while month changes update
 * cal, start and end before refreshing.
 */
package com.lannovik.acsp.software.punch.overtime;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.activity.MainActivity;
import com.lannovik.acsp.software.adapter.LeaveAdapter;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.util.DateUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.ResUtils;
import com.lannovik.acsp.software.util.SystemConstant;
import com.lannovik.acsp.software.view.ListViewHeaderRefresh;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * The activity is its own click listener for the header controls and its own header-refresh
 * listener, so pulling the list down and the month controls both lead to onHeaderRefresh.
 */
public class OvertimeRecordsActivity extends BaseActivity implements View.OnClickListener,
        ListViewHeaderRefresh.OnHeaderRefreshListener {

    //组件
    private Button btn_overtime_records_back;
    private RelativeLayout rl_overtime_records_top;
    private LinearLayout ll_overtime_records_tableft;
    private LinearLayout ll_overtime_records_tabright;
    private ImageView img_overtime_records_dateleft;
    private ImageView img_overtime_records_dateright;
    private TextView text_overtime_records_date;
    private TextView text_overtime_records_title;
    private TextView text_overtime_records_tableft;
    private TextView text_overtime_records_tabright;
    private ImageView img_overtime_records_select;
    private ImageView img_overtime_records_edit;
    private TextView text_message;
    private ListViewHeaderRefresh listview;

    /**
     * Holds the selected month; the arrow buttons and the date picker move it, and start/end and
     * the title are derived from it.
     */
    private Calendar cal;

    //变量
    private Activity mactivity;
    /**
     * Replaced by a new LeaveAdapter on every getList call rather than updated in place; the third
     * argument 2 is passed unchanged each time.
     */
    private LeaveAdapter adapter = null;
    private Dialog popu_dialog = null;
    /**
     * Status filter shared by getList and the filter dialog: -1 keeps every record, 0 to 4 keep
     * only records whose "status" string equals that digit.
     */
    private int type = -1;//点击屈事件类型
    /**
     * Last successfully parsed server list for the current month; getList filters from it, so tab
     * and filter changes work without a new request.
     */
    private List<Map<String, Object>> listmap = new ArrayList<Map<String, Object>>();
    /**
     * Filtered view of listmap that backs the adapter; cleared at the start of each getList call.
     */
    private List<Map<String, Object>> listmap_sub = new ArrayList<Map<String, Object>>();
    private Intent intent = null;
    /**
     * Current tab (1 or 2). Starts from the launching intent and is changed by the two tab
     * layouts; getList reads it to decide whether to filter by account.
     */
    public int choosesTab = 1;
    /**
     * Query range sent to the server as "yyyy-MM-dd" strings, always from the first to the last
     * day of one month.
     */
    private String start = "";
    private String end = "";
    protected HttpSend httpSend;
    /**
     * Decides where back goes: 1 opens MainActivity before finishing, any other value just
     * finishes.
     */
    private int state = 1;//来源（1为首页，2为非首页）
    private int selectTab = 1;//tab类型（1为我的，2为审批）
    private int year;
    private int month;
    /**
     * Incremented for each load; only a response whose msg.what equals its current value is
     * applied, so slower, older responses are ignored.
     */
    private int requestSeq = 0;


    /**
     * Runs on the main thread and receives the raw response string that loadData's worker thread
     * posts.
     */
    Handler handler = new Handler() {


        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Called before the staleness check so the refresh indicator stops even when the
            // response is discarded.
            listview.onHeaderRefreshComplete();
            // Example: two quick refreshes get seq 1 and 2, leaving requestSeq at 2; if the
            // response tagged 1 arrives later, it returns here and the list keeps the newer data.
            if (msg.what != requestSeq) {
                return;
            }
            String result = (String) msg.obj;
            if (result != null) {
                Map<String, Object> map = JsonAnalyze.getInstance().getbyJsonObject(result);
                if (map != null) {
                    // "code" decides the outcome: the OK code replaces listmap and refilters, the
                    // FAIL code calls refreshtoken() and leaves the list as it was, and any other
                    // code changes nothing.
                    String code = map.get("code").toString();
                    if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
                        String data = map.get("data").toString();
                        // Replaces the cached list completely, so records from the previously
                        // shown month are not kept.
                        listmap = JsonAnalyze.getInstance().getByJsonArray(data);
                        //列表赋值和显示
                        getList();
                    } else if (code.equals(SystemConstant.RESPONSE_CODE_FAIL)) {
                        refreshtoken();
                    }
                } else {
                    // A response that does not parse to a map only shows the message view and
                    // leaves the current list on screen.
                    text_message.setVisibility(View.VISIBLE);
                }
            } else {
                // A null response from sendGetData is handled the same way as an unparsable one.
                text_message.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.overtime_records);
        mactivity = this;
        init();
    }


    /**
     * 初始化方法
     */
    private void init() {
        // Bundle.getInt returns 0 for a missing key, so a launch without "state" acts like a
        // non-home launch and one without "selectTab" selects neither tab.
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        state = bundle.getInt("state");
        selectTab = bundle.getInt("selectTab");
        //初始化组件
        btn_overtime_records_back = (Button) findViewById(R.id.btn_overtime_records_back);
        rl_overtime_records_top = (RelativeLayout) findViewById(R.id.rl_overtime_records_top);
        ll_overtime_records_tableft = (LinearLayout) findViewById(R.id.ll_overtime_records_tableft);
        ll_overtime_records_tabright = (LinearLayout) findViewById(R.id.ll_overtime_records_tabright);
        img_overtime_records_dateleft = (ImageView) findViewById(R.id.img_overtime_records_dateleft);
        img_overtime_records_dateright = (ImageView) findViewById(R.id.img_overtime_records_dateright);
        text_overtime_records_date = (TextView) findViewById(R.id.text_overtime_records_date);
        text_overtime_records_title = (TextView) findViewById(R.id.text_overtime_records_title);
        text_overtime_records_tableft = (TextView) findViewById(R.id.text_overtime_records_tableft);
        text_overtime_records_tabright = (TextView) findViewById(R.id.text_overtime_records_tabright);
        img_overtime_records_select = (ImageView) findViewById(R.id.img_overtime_records_select);
        img_overtime_records_edit = (ImageView) findViewById(R.id.img_overtime_records_edit);
        text_message = (TextView) findViewById(R.id.text_overtime_records_message);
        listview = (ListViewHeaderRefresh) findViewById(R.id.listview_overtime_records);
        listview.setonHeaderRefreshListener(this);

        //设置监听事件
        ll_overtime_records_tableft.setOnClickListener(this);
        ll_overtime_records_tabright.setOnClickListener(this);
        img_overtime_records_edit.setOnClickListener(this);
        img_overtime_records_select.setOnClickListener(this);
        btn_overtime_records_back.setOnClickListener(this);
        img_overtime_records_dateleft.setOnClickListener(this);
        img_overtime_records_dateright.setOnClickListener(this);
        text_overtime_records_date.setOnClickListener(this);

        // Fixing the calendar to GMT+8 makes the month read from it follow that zone, not the
        // device zone.
        cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        // Calendar.MONTH is 0-based, so one is added to get the 1-based month used in the strings
        // and in DateUtil.getDaysOfMonth.
        setMonth(cal.get(Calendar.MONTH) + 1);
        setYear(cal.get(Calendar.YEAR));
        // Example: for month 3, "%02d" pads it to "03", so start is year-03-01 and end is year-03-
        // followed by the day count DateUtil returns for that month.
        start = getYear() + "-" + String.format("%02d", getMonth()) + "-01";
        end = getYear() + "-" + String.format("%02d", getMonth()) + "-" + DateUtil.getDaysOfMonth(getYear(), getMonth());

        text_overtime_records_date.setText(getYear() + "年" + getMonth() + "月");

        // The tab passed in by the caller becomes the starting tab before the first load, so the
        // first getList already filters for it.
        choosesTab = selectTab;
        changeTabColor();

        //获取列表数据
        adapter = new LeaveAdapter(mactivity, new ArrayList<Map<String, Object>>(), 2);
        listview.setAdapter(adapter);
        listview.onHeaderRefresh();
    }

    @Override
    public void onClick(View v) {
        // Month arrows and the date picker trigger a network reload; the tab layouts only refilter
        // the cached data.
        switch (v.getId()) {
            case R.id.btn_overtime_records_back:
                // Back from a home-screen launch opens MainActivity before finishing, in the same
                // way as onKeyDown.
                if (state == 1) {
                    Intent intent = new Intent(mactivity, MainActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    finish();
                }
                break;
            case R.id.img_overtime_records_edit:
                intent = new Intent(mactivity, AskOvertimeActivity.class);
                startActivity(intent);
                break;
            case R.id.img_overtime_records_select:
                popuApprovalDialog();
                break;
            case R.id.img_overtime_records_dateleft:
                //向左选择日期
                if (cal.get(Calendar.MONTH) == cal.getActualMinimum(Calendar.MONTH)) {
                    // Example: from MONTH 0 this sets year - 1, MONTH 11, day 1, so getMonth
                    // becomes 12 and end uses December's day count.
                    cal.set((cal.get(Calendar.YEAR) - 1), cal.getActualMaximum(Calendar.MONTH), 1);
                } else {
                    cal.add(Calendar.MONTH, -1);
                }
                setYear(cal.get(Calendar.YEAR));
                setMonth(cal.get(Calendar.MONTH) + 1);
                // start and end are rebuilt from year and month, so the day held in cal has no
                // effect on the query.
                start = getYear() + "-" + String.format("%02d", getMonth()) + "-01";
                end = getYear() + "-" + String.format("%02d", getMonth()) + "-" + DateUtil.getDaysOfMonth(getYear(), getMonth());

                text_overtime_records_date.setText(getYear() + "年" + getMonth() + "月");
                listview.onHeaderRefresh();
                break;
            case R.id.img_overtime_records_dateright:
                //向右选择日期
                if (cal.get(Calendar.MONTH) == cal.getActualMaximum(Calendar.MONTH)) {
                    cal.set((cal.get(Calendar.YEAR) + 1), cal.getActualMinimum(Calendar.MONTH), 1);
                } else {
                    cal.add(Calendar.MONTH, 1);
                }
                setYear(cal.get(Calendar.YEAR));
                setMonth(cal.get(Calendar.MONTH) + 1);
                start = getYear() + "-" + String.format("%02d", getMonth()) + "-01";
                end = getYear() + "-" + String.format("%02d", getMonth()) + "-" + DateUtil.getDaysOfMonth(getYear(), getMonth());

                text_overtime_records_date.setText(getYear() + "年" + getMonth() + "月");
                listview.onHeaderRefresh();
                break;
            case R.id.text_overtime_records_date:
                //点击选择日期
                popuDateDialog();
                break;
            case R.id.ll_overtime_records_tableft:
                // No network call here: getList filters the already loaded listmap for the new tab
                // using the current type.
                choosesTab = 1;
                changeTabColor();
                getList();
                break;
            case R.id.ll_overtime_records_tabright:
                choosesTab = 2;
                changeTabColor();
                getList();
                break;
        }
    }

    /**
     * 选择tab时修改颜色
     */
    private void changeTabColor() {
        // Any tab value other than 1 or 2 leaves both tab backgrounds and colors unchanged.
        if (choosesTab == 1) {
            ll_overtime_records_tableft.setBackgroundResource(R.drawable.tab_left_pressed);
            ll_overtime_records_tabright.setBackgroundResource(R.drawable.tab_right_normal);
            text_overtime_records_tableft.setTextColor(getResources().getColor(R.color.white));
            text_overtime_records_tabright.setTextColor(getResources().getColor(R.color.black));
        } else if (choosesTab == 2) {
            ll_overtime_records_tableft.setBackgroundResource(R.drawable.tab_left_normal);
            ll_overtime_records_tabright.setBackgroundResource(R.drawable.tab_right_pressed);
            text_overtime_records_tableft.setTextColor(getResources().getColor(R.color.black));
            text_overtime_records_tabright.setTextColor(getResources().getColor(R.color.white));
        }

    }

    /**
     * Date picker opened at the calendar's current day; picking a date reloads the whole month
     * that contains it.
     */
    private void popuDateDialog() {
        DatePickerDialog dialog = new DatePickerDialog(mactivity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                String date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                text_overtime_records_date.setText(year + "年" + (monthOfYear + 1) + "月");
                // The picked date is stored in cal, so later arrow presses step from the picked
                // month.
                cal.set(year, monthOfYear, dayOfMonth);
                // monthOfYear from the picker is 0-based, so one is added before padding and
                // before passing it to DateUtil.getDaysOfMonth.
                start = year + "-" + String.format("%02d", (monthOfYear + 1)) + "-01";
                end = year + "-" + String.format("%02d", (monthOfYear + 1)) + "-" + DateUtil.getDaysOfMonth(year, (monthOfYear + 1));
                listview.onHeaderRefresh();
            }
        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
        dialog.show();
    }


    /**
     * 列表赋值和显示
     */
    private void getList() {
        //列表赋值和显示
        listmap_sub.clear();
        // Tab 2 first keeps only records whose "accountid" equals the stored "accountId"
        // (case-insensitive); tab 1 skips this step and uses every record.
        if (choosesTab != 1) {
            // Reads the "user" preferences; if no account id is stored, the fallback "0" is
            // compared against each record.
            String accountId = getSharedPreferences("user", Context.MODE_PRIVATE).getString("accountId", "0");
            List<Map<String, Object>> listmap_temp = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> map : listmap) {
                if (map.get("accountid").toString().equalsIgnoreCase(accountId)) {
                    listmap_temp.add(map);
                }
            }
            //将按accountid筛选出来的数据，再按类型筛选出来
            if (type == -1) {
                // With no status filter, the account-filtered list is used directly as
                // listmap_sub; the next getList clears it, but because a new temp list is built on
                // every call, listmap is not affected.
                listmap_sub = listmap_temp;
            } else if (type == 0) {
                for (Map<String, Object> map : listmap_temp) {
                    if (map.get("status").toString().equalsIgnoreCase("0")) {
                        listmap_sub.add(map);
                    }
                }
            } else if (type == 1) {
                for (Map<String, Object> map : listmap_temp) {
                    if (map.get("status").toString().equalsIgnoreCase("1")) {
                        listmap_sub.add(map);
                    }
                }
            } else if (type == 2) {
                for (Map<String, Object> map : listmap_temp) {
                    if (map.get("status").toString().equalsIgnoreCase("2")) {
                        listmap_sub.add(map);
                    }
                }
            } else if (type == 3) {
                for (Map<String, Object> map : listmap_temp) {
                    if (map.get("status").toString().equalsIgnoreCase("3")) {
                        listmap_sub.add(map);
                    }
                }
            } else if (type == 4) {
                for (Map<String, Object> map : listmap_temp) {
                    if (map.get("status").toString().equalsIgnoreCase("4")) {
                        listmap_sub.add(map);
                    }
                }
            }

        } else {
            //将所有的数据按类型筛选出来
            if (type == -1) {
                // On tab 1, each record is copied into listmap_sub, so the later clear() on
                // listmap_sub never empties listmap.
                for (Map<String, Object> map : listmap) {
                    listmap_sub.add(map);
                }
            } else if (type == 0) {
                for (Map<String, Object> map : listmap) {
                    if (map.get("status").toString().equalsIgnoreCase("0")) {
                        listmap_sub.add(map);
                    }
                }
            } else if (type == 1) {
                for (Map<String, Object> map : listmap) {
                    if (map.get("status").toString().equalsIgnoreCase("1")) {
                        listmap_sub.add(map);
                    }
                }
            } else if (type == 2) {
                for (Map<String, Object> map : listmap) {
                    if (map.get("status").toString().equalsIgnoreCase("2")) {
                        listmap_sub.add(map);
                    }
                }
            } else if (type == 3) {
                for (Map<String, Object> map : listmap) {
                    if (map.get("status").toString().equalsIgnoreCase("3")) {
                        listmap_sub.add(map);
                    }
                }
            } else if (type == 4) {
                for (Map<String, Object> map : listmap) {
                    if (map.get("status").toString().equalsIgnoreCase("4")) {
                        listmap_sub.add(map);
                    }
                }
            }

        }

        // The empty-message view is shown whenever filtering leaves no rows, including when a
        // refilter hides all records of a loaded month.
        if (listmap_sub != null && listmap_sub.size() > 0) {
            text_message.setVisibility(View.GONE);
        } else {
            text_message.setVisibility(View.VISIBLE);
        }
        // A new adapter is built and set so the list shows the newly filtered rows.
        adapter = new LeaveAdapter(mactivity, listmap_sub, 2);
        listview.setAdapter(adapter);
    }

    /**
     * 弹出筛选列表
     */
    public void popuApprovalDialog() {
        // Filter popup: one row for "all" and one for each status 0 to 4, with the check image of
        // the active type made visible.
        View view = LayoutInflater.from(mactivity).inflate(R.layout.dialog_type,
                null);
        popu_dialog = new Dialog(this);
        popu_dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams params = popu_dialog.getWindow().getAttributes();
        // params.y offsets the dialog by 45 dp from the top edge (it uses TOP gravity); with a
        // density of 2.0 that is 90 pixels.
        params.y = (int) (45 * ResUtils.density); // DP
        popu_dialog.getWindow().setAttributes(params);
        popu_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // requestWindowFeature must come before setContentView, or the dialog throws instead of
        // hiding its title.
        popu_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题
        popu_dialog.setContentView(view);
        popu_dialog.getWindow().setGravity(Gravity.TOP);
        popu_dialog.show();
        // After show(), the width is set again to the full display width in pixels so the popup
        // covers the whole screen width.
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = popu_dialog.getWindow().getAttributes();
        lp.width = (int) (display.getWidth()); //dialog宽
        popu_dialog.getWindow().setAttributes(lp);
        //点击各条选项事件（全部，未审批。。。）
        final ImageView img_all = (ImageView) view.findViewById(R.id.img_dialog_all);
        final ImageView img_approval = (ImageView) view.findViewById(R.id.img_dialog_approval);
        final ImageView img_approvalprocess = (ImageView) view.findViewById(R.id.img_dialog_approvalprocess);
        final ImageView img_agreed = (ImageView) view.findViewById(R.id.img_dialog_agreed);
        final ImageView img_dialog_refuse = (ImageView) view.findViewById(R.id.img_dialog_refuse);
        final ImageView img_cancel = (ImageView) view.findViewById(R.id.img_dialog_cancel);

        //初始化
        if (type == -1) {
            // Only the row matching the current type shows its check image when the dialog opens.
            img_all.setVisibility(View.VISIBLE);
            img_approval.setVisibility(View.GONE);
            img_approvalprocess.setVisibility(View.GONE);
            img_agreed.setVisibility(View.GONE);
            img_dialog_refuse.setVisibility(View.GONE);
            img_cancel.setVisibility(View.GONE);
        } else if (type == 0) {
            img_all.setVisibility(View.GONE);
            img_approval.setVisibility(View.VISIBLE);
            img_approvalprocess.setVisibility(View.GONE);
            img_agreed.setVisibility(View.GONE);
            img_dialog_refuse.setVisibility(View.GONE);
            img_cancel.setVisibility(View.GONE);
        } else if (type == 1) {
            img_all.setVisibility(View.GONE);
            img_approval.setVisibility(View.GONE);
            img_approvalprocess.setVisibility(View.VISIBLE);
            img_agreed.setVisibility(View.GONE);
            img_dialog_refuse.setVisibility(View.GONE);
            img_cancel.setVisibility(View.GONE);
        } else if (type == 2) {
            img_all.setVisibility(View.GONE);
            img_approval.setVisibility(View.GONE);
            img_approvalprocess.setVisibility(View.GONE);
            img_agreed.setVisibility(View.VISIBLE);
            img_dialog_refuse.setVisibility(View.GONE);
            img_cancel.setVisibility(View.GONE);
        } else if (type == 3) {
            img_all.setVisibility(View.GONE);
            img_approval.setVisibility(View.GONE);
            img_approvalprocess.setVisibility(View.GONE);
            img_agreed.setVisibility(View.GONE);
            img_dialog_refuse.setVisibility(View.VISIBLE);
            img_cancel.setVisibility(View.GONE);
        } else if (type == 4) {
            img_all.setVisibility(View.GONE);
            img_approval.setVisibility(View.GONE);
            img_approvalprocess.setVisibility(View.GONE);
            img_agreed.setVisibility(View.GONE);
            img_dialog_refuse.setVisibility(View.GONE);
            img_cancel.setVisibility(View.VISIBLE);
        }


        // Each row sets type, moves the check image, refilters with getList and closes the dialog;
        // rows map as all = -1, approval = 0, approvalprocess = 1, agreed = 2, refuse = 3, cancel
        // = 4.
        RelativeLayout parent_all = (RelativeLayout) view.findViewById(R.id.rl_dialog_all);
        RelativeLayout parent_approval = (RelativeLayout) view.findViewById(R.id.rl_dialog_approval);
        RelativeLayout parent_approvalprocess = (RelativeLayout) view.findViewById(R.id.rl_dialog_approvalprocess);
        RelativeLayout parent_agreed = (RelativeLayout) view.findViewById(R.id.rl_dialog_agreed);
        RelativeLayout parent_refuse = (RelativeLayout) view.findViewById(R.id.rl_dialog_refuse);
        RelativeLayout parent_cancel = (RelativeLayout) view.findViewById(R.id.rl_dialog_cancel);

        parent_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                type = -1;
                img_all.setVisibility(View.VISIBLE);
                img_approval.setVisibility(View.GONE);
                img_approvalprocess.setVisibility(View.GONE);
                img_agreed.setVisibility(View.GONE);
                img_dialog_refuse.setVisibility(View.GONE);
                img_cancel.setVisibility(View.GONE);
                // getList runs before dismiss, so the list is refiltered from the cached data
                // while the dialog is still open, with no new request.
                getList();
                popu_dialog.dismiss();
            }
        });
        parent_approval.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                type = 0;
                img_all.setVisibility(View.GONE);
                img_approval.setVisibility(View.VISIBLE);
                img_approvalprocess.setVisibility(View.GONE);
                img_agreed.setVisibility(View.GONE);
                img_dialog_refuse.setVisibility(View.GONE);
                img_cancel.setVisibility(View.GONE);
                getList();
                popu_dialog.dismiss();
            }
        });
        parent_approvalprocess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                type = 1;
                img_all.setVisibility(View.GONE);
                img_approval.setVisibility(View.GONE);
                img_approvalprocess.setVisibility(View.VISIBLE);
                img_agreed.setVisibility(View.GONE);
                img_dialog_refuse.setVisibility(View.GONE);
                img_cancel.setVisibility(View.GONE);
                getList();
                popu_dialog.dismiss();
            }
        });
        parent_agreed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                type = 2;
                img_all.setVisibility(View.GONE);
                img_approval.setVisibility(View.GONE);
                img_approvalprocess.setVisibility(View.GONE);
                img_agreed.setVisibility(View.VISIBLE);
                img_dialog_refuse.setVisibility(View.GONE);
                img_cancel.setVisibility(View.GONE);
                getList();
                popu_dialog.dismiss();
            }
        });
        parent_refuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                type = 3;
                img_all.setVisibility(View.GONE);
                img_approval.setVisibility(View.GONE);
                img_approvalprocess.setVisibility(View.GONE);
                img_agreed.setVisibility(View.GONE);
                img_dialog_refuse.setVisibility(View.VISIBLE);
                img_cancel.setVisibility(View.GONE);
                getList();
                popu_dialog.dismiss();
            }
        });
        parent_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                type = 4;
                img_all.setVisibility(View.GONE);
                img_approval.setVisibility(View.GONE);
                img_approvalprocess.setVisibility(View.GONE);
                img_agreed.setVisibility(View.GONE);
                img_dialog_refuse.setVisibility(View.GONE);
                img_cancel.setVisibility(View.VISIBLE);
                getList();
                popu_dialog.dismiss();
            }
        });
    }


    @Override
    public void onHeaderRefresh() {
        // The load starts 500 ms after the refresh is triggered, on the list's main-thread queue.
        listview.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Without a network, no request is sent: the indicator is stopped and a toast is
                // shown, while the list keeps its current rows.
                if (AppUtil.isNetworkAvailable(mactivity)) {
                    loadData(start, end);
                } else {
                    listview.onHeaderRefreshComplete();
                    AppUtil.showToast(mactivity, "网络连接异常，请先检查网络连接状态");
                }
            }
        }, 500);
    }

    /**
     * 加载数据
     */
    private void loadData(final String start, final String end) {
        // The sequence number is taken on the main thread before the worker starts, so each load
        // is tagged in call order even when responses return out of order.
        final int seq = ++requestSeq;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on a new thread so the blocking HTTP GET does not run on the main thread;
                // the result is sent back to the main thread only through handler.
                httpSend = HttpSend.getInstance(mactivity);
                // The month range is appended as startRequesttime and endRequesttime query
                // parameters on the URL from ASCPUtil.
                String url = ASCPUtil.getqueryAddTimeRequestListUrl() + "?startRequesttime=" + start + "&endRequesttime=" + end;
                String result = httpSend.sendGetData(url);
                Message msg = new Message();
                msg.obj = result;
                // Tags the message with this load's sequence so handleMessage can drop it if a
                // newer load started meanwhile.
                msg.what = seq;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * The year and month accessors store the calendar's year and 1-based month that the arrow
     * handlers and init use to build start, end and the title.
     */
    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    /**
     * 重置back键实现方法
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back follows the same route as the header back button: MainActivity for a home-screen
        // launch (state 1), otherwise just finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (state == 1) {
                Intent intent = new Intent(mactivity, MainActivity.class);
                startActivity(intent);
                finish();
            } else {
                finish();
            }
            return true;
        }
        // Back is reported as handled; other keys go to the default handling.
        return super.onKeyDown(keyCode, event);
    }

}
