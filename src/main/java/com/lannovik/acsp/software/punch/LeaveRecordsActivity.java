/*
 * Shows one month's leave requests in a pull-to-refresh list that can be filtered by owner tab and
 * by approval status. Each load waits 500 ms, checks the network, then loadData fetches the
 * month's start and end range on a worker thread and posts the JSON reply to handler, tagged with
 * a request number. handler parses the reply into listmap only when that number matches requestId,
 * and getList then filters listmap into listmap_sub and builds a fresh adapter. Tab taps and
 * status-dialog choices re-filter the cached listmap without going to the network. The back button
 * and the back key both return to MainActivity when state is 1; otherwise they only finish.
 */
package com.lannovik.acsp.software.punch;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
 * 请假记录页面
 *
 */
public class LeaveRecordsActivity extends BaseActivity implements View.OnClickListener,
        ListViewHeaderRefresh.OnHeaderRefreshListener {

    private LinearLayout ll_leaverecords_leftback, ll_leaverecords_tableft,
            ll_leaverecords_tabright;
    private LinearLayout ll_leaverecords_title;
    private TextView text_leaverecords_title, text_leaverecords_tableft, text_leaverecords_tabright;
    private RelativeLayout rl_leaverecords_top;
    private ImageView img_leaverecords_dateleft, img_leaverecords_dateright;
    private ImageView img_leaverecords_select, img_leaverecords_edit;

    private TextView text_leaverecords_date;
    private ListViewHeaderRefresh listview;
    private TextView text_message;
    /**
     * Starts as an empty adapter from init, and getList replaces it with a new instance on every
     * filter pass.
     */
    private LeaveAdapter adapter = null;

    /**
     * Kept in a field so the row listeners created inside popuApprovalDialog can dismiss the
     * dialog after a choice.
     */
    private Dialog popu_dialog = null;
    /**
     * Lives for the whole activity, so a reload from a month change is filtered by the last status
     * chosen in the dialog.
     */
    private int type = -1;// -1：全部 0：待审批 1：审批中3：未通过4：已撤销2：已通过

    /**
     * Full list from the last accepted reply. handler replaces it whole rather than merging, and
     * getList only reads it.
     */
    private List<Map<String, Object>> listmap = new ArrayList<>();
    /**
     * Filtered rows handed to the adapter. getList clears and refills it, except on tab 2 with
     * type -1, where it is pointed at that pass's temporary list.
     */
    private List<Map<String, Object>> listmap_sub = new ArrayList<>();
    private Intent intent = null;

    // 1：全部记录 2：本人记录
    public int choosesTab = 1;
    /**
     * Assigned from HttpSend.getInstance on the worker thread at the start of each load.
     */
    protected HttpSend httpSend;
    /**
     * Month cursor for the query range. The arrow buttons and the date picker move it, and
     * initDate pins it to the GMT+8 zone.
     */
    private Calendar cal;
    /**
     * Calendar year of the shown month; only initDate and the arrow handlers set it.
     */
    private int year;

    /**
     * Month of the shown range, 1-based (1 to 12), unlike Calendar.MONTH.
     */
    private int month;
    private Activity mactivity;
    // 1：返回时跳转到主页面
    private int state = 1;
    /**
     * Range bounds sent as startRequesttime and endRequesttime. Every place that sets start and
     * end sets both together from the same year and month.
     */
    private String start = "";
    private String end = "";
    /**
     * Initial tab from the launching intent, copied into choosesTab by init.
     */
    private int selectTab = 1;
    // Number of the latest load; only its reply updates the list.
    private int requestId = 0;

    /**
     * Runs on the main thread, because the Handler is built with the field initialisers while the
     * activity is constructed there. The header spinner is stopped before the requestId check, so
     * a stale reply still ends it. Example: loads 1 and 2 are started, reply 1 arrives with arg1 1
     * while requestId is 2, so it is dropped and only reply 2 can change the list.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            listview.onHeaderRefreshComplete();
            if (msg.arg1 != requestId) {
                return;
            }
            // loadData passes whatever sendGetData returned, so a null here means the request
            // produced no body.
            String jsonStr = (String) msg.obj;
            if (jsonStr != null) {
                Map<String, Object> map = JsonAnalyze.getInstance().getbyJsonObject(
                        jsonStr);
                if (map != null) {
                    // The reply must carry a code entry, because toString is called on it
                    // directly. A code that matches neither constant leaves the list and message
                    // as they were.
                    String code = map.get("code").toString();
                    if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
                        String datajson = map.get("data").toString();
                        // Replaces the whole cached list, then re-filters it with the current tab
                        // and status, so the user's filters survive a reload.
                        listmap = JsonAnalyze.getInstance().getByJsonArray(
                                datajson);
                        getList();
                    } else if (code.equals(SystemConstant.RESPONSE_CODE_FAIL)) {
                        // refreshtoken is inherited from BaseActivity. The shown list is left
                        // unchanged on this path.
                        refreshtoken();
                    }
                } else {
                    // A body that JsonAnalyze cannot turn into a map shows the empty-state
                    // message, but the old rows stay in the adapter.
                    text_message.setVisibility(View.VISIBLE);
                }
            } else {
                text_message.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init must run before the first refresh, because the load reads start and end, which
        // initDate sets, and needs listview to exist.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.leaverecords);
        mactivity = this;
        init();
        // Starts the first load through the list view's header refresh as soon as the screen is
        // built.
        listview.onHeaderRefresh();

    }

    // 日期访问
    private void initDate() {
        img_leaverecords_dateleft = (ImageView) findViewById(R.id.img_leaverecords_dateleft);
        img_leaverecords_dateright = (ImageView) findViewById(R.id.img_leaverecords_dateright);
        text_leaverecords_date = (TextView) findViewById(R.id.text_leaverecords_date);

        img_leaverecords_dateleft.setOnClickListener(this);
        img_leaverecords_dateright.setOnClickListener(this);
        text_leaverecords_date.setOnClickListener(this);
        // The cursor starts at the current moment in GMT+8, so the first range is the current
        // month in that zone.
        cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        // Calendar.MONTH counts from 0, so 1 is added to get the 1 to 12 value that the range
        // strings and label use.
        this.setMonth(cal.get(Calendar.MONTH) + 1);
        this.setYear(cal.get(Calendar.YEAR));
        // The month is zero-padded to two digits and the day is fixed at 01. The day part of end
        // is whatever DateUtil.getDaysOfMonth returns for that year and month.
        start = getYear() + "-" + String.format("%02d", getMonth()) + "-" + "01";
        end = getYear() + "-" + String.format("%02d", getMonth()) + "-" + DateUtil.getDaysOfMonth(getYear(),
                getMonth());
        // The label uses the unpadded month, unlike the query strings.
        text_leaverecords_date.setText(getYear() + "年" + getMonth() + "月");

    }

    /**
     * Reads state and selectTab from the intent extras, builds the date header, wires every click
     * target to onClick and installs an empty adapter. With selectTab 0, changeTabColor highlights
     * neither tab, and getList treats the screen as tab 2, filtering to the user's own records.
     */
    private void init() {
        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();
        state = bundle.getInt("state");
        selectTab = bundle.getInt("selectTab");
        // initDate must come before the first refresh started in onCreate so that start and end
        // are set.
        initDate();
        rl_leaverecords_top = (RelativeLayout) findViewById(R.id.rl_leaverecords_top);
        ll_leaverecords_leftback = (LinearLayout) findViewById(R.id.ll_leaverecords_leftback);
        ll_leaverecords_title = (LinearLayout) findViewById(R.id.ll_leaverecords_title);
        ll_leaverecords_tableft = (LinearLayout) findViewById(R.id.ll_leaverecords_tableft);
        ll_leaverecords_tabright = (LinearLayout) findViewById(R.id.ll_leaverecords_tabright);
        text_leaverecords_title = (TextView) findViewById(R.id.text_leaverecords_title);

        text_leaverecords_tableft = (TextView) findViewById(R.id.text_leaverecords_tableft);
        text_leaverecords_tabright = (TextView) findViewById(R.id.text_leaverecords_tabright);
        img_leaverecords_select = (ImageView) findViewById(R.id.img_leaverecords_select);
        img_leaverecords_edit = (ImageView) findViewById(R.id.img_leaverecords_edit);

        text_message = (TextView) findViewById(R.id.text_leaverecords_message);
        listview = (ListViewHeaderRefresh) findViewById(R.id.listview);
        listview.setonHeaderRefreshListener(this);

        ll_leaverecords_leftback.setOnClickListener(this);
        ll_leaverecords_tableft.setOnClickListener(this);
        ll_leaverecords_tabright.setOnClickListener(this);
        img_leaverecords_edit.setOnClickListener(this);
        img_leaverecords_select.setOnClickListener(this);
        // Copying selectTab before changeTabColor makes the highlighted tab match the tab getList
        // filters by.
        choosesTab = selectTab;
        changeTabColor();
        // An empty adapter gives the list something to show until the first reply arrives.
        adapter = new LeaveAdapter(this, new ArrayList<Map<String, Object>>(), 1);
        listview.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Same rule as onKeyDown: state 1 opens MainActivity and then finishes this screen;
            // any other state only finishes.
            case R.id.ll_leaverecords_leftback: {
                if (state == 1) {
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    finish();
                }
            }
            break;
            case R.id.img_leaverecords_edit: {// 编辑
                // Opens the form for a new request; this screen does not reload by itself when
                // that form returns.
                intent = new Intent(mactivity, AskLeaveActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.img_leaverecords_select: {
                popuApprovalDialog();
            }
            break;

            case R.id.img_leaverecords_dateleft: {
                // In January, the cursor jumps to December of the previous year on day 1, because
                // decrementing the month field would not change the year on its own.
                if (cal.get(Calendar.MONTH) == cal
                        .getActualMinimum(Calendar.MONTH)) {
                    cal.set(cal.get(Calendar.YEAR) - 1,
                            cal.getActualMaximum(Calendar.MONTH), 1);
                } else {
                    // The day is set to 1 before the month changes. Otherwise, moving back from
                    // March 31 would ask for February 31, which a lenient Calendar rolls forward
                    // into March.
                    cal.set(Calendar.DAY_OF_MONTH, 1);
                    cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) - 1);
                }
                // year and month are re-read from the cursor so that the range, the label and the
                // getters all agree with it.
                this.setYear(cal.get(Calendar.YEAR));
                this.setMonth(cal.get(Calendar.MONTH) + 1);
                start = getYear() + "-" + String.format("%02d", getMonth()) + "-" + "01";
                end = getYear() + "-" + String.format("%02d", getMonth()) + "-" + DateUtil.getDaysOfMonth(getYear(),
                        getMonth());
                text_leaverecords_date.setText(getYear() + "年" + getMonth() + "月");
                // A month change always goes back to the server. The current tab and status
                // filters are then applied to the new reply.
                listview.onHeaderRefresh();
            }
            break;

            case R.id.text_leaverecords_date: {
                popuDateDialog();

            }
            break;
            case R.id.img_leaverecords_dateright: {
                // In December, the cursor moves to January of the next year, because adding 1 to
                // the month field would not roll the year here.
                if (cal.get(Calendar.MONTH) == cal
                        .getActualMaximum(Calendar.MONTH)) {
                    cal.set(cal.get(Calendar.YEAR) + 1,
                            cal.getActualMinimum(Calendar.MONTH), 1);
                } else {
                    // Same day-1 reset as the left arrow. Moving right from January 31 would
                    // otherwise ask for February 31 and land in March.
                    cal.set(Calendar.DAY_OF_MONTH, 1);
                    cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) + 1);
                }
                this.setYear(cal.get(Calendar.YEAR));
                this.setMonth(cal.get(Calendar.MONTH) + 1);
                start = getYear() + "-" + String.format("%02d", getMonth()) + "-" + "01";
                end = getYear() + "-" + String.format("%02d", getMonth()) + "-" + DateUtil.getDaysOfMonth(getYear(),
                        getMonth());
                text_leaverecords_date.setText(getYear() + "年" + getMonth() + "月");
                listview.onHeaderRefresh();
            }
            break;

            case R.id.ll_leaverecords_tableft: {
                // Switching tabs only re-filters the cached listmap; no request is sent.
                choosesTab = 1;
                changeTabColor();
                getList();
            }
            break;
            case R.id.ll_leaverecords_tabright: {
                choosesTab = 2;
                changeTabColor();
                getList();
            }
            break;

            default:
                break;
        }
    }

    private void popuDateDialog() {
        // The picker opens on the cursor's current day. Choosing a date reloads the whole month
        // that contains it.
        final DatePickerDialog dialog = new DatePickerDialog(mactivity,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        String date = year + "-" + (monthOfYear + 1)
                                + "-" + dayOfMonth;
                        text_leaverecords_date.setText(year + "年" + (monthOfYear + 1) + "月");
                        // Only cal, the label and the range change here. The year and month fields
                        // are recomputed from cal on the next arrow press.
                        cal.set(Calendar.YEAR, year);
                        cal.set(Calendar.MONTH, monthOfYear);
                        cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        // monthOfYear from the picker counts from 0, so 1 is added before padding,
                        // as in initDate.
                        start = year + "-" + String.format("%02d", monthOfYear + 1) + "-" + "01";
                        end = year + "-" + String.format("%02d", monthOfYear + 1) + "-" + DateUtil.getDaysOfMonth(year, monthOfYear + 1);
                        listview.onHeaderRefresh();
                    }
                }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

        dialog.show();
    }

    /**
     * Builds listmap_sub from listmap in two stages. On any tab other than 1, it first keeps the
     * records whose accountid matches the stored accountId; it then keeps the records whose status
     * string equals type. A type outside -1 to 4 leaves listmap_sub empty, which shows the
     * empty-state message.
     */
    private void getList() {
        listmap_sub.clear();
        if (choosesTab != 1) {
            SharedPreferences sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
            // If no accountId is stored, "0" is used, so only records whose accountid is "0" would
            // survive the owner filter.
            String accountId = sharedPreferences.getString("accountId", "0");
            List<Map<String, Object>> listmap_temp = new ArrayList<>();
            for (Map<String, Object> map : listmap) {
                // The match is case-insensitive, and every record must have an accountid entry,
                // because toString is called on it directly.
                if (map.get("accountid").toString().equalsIgnoreCase(accountId)) {
                    listmap_temp.add(map);
                }
            }
            if (type == -1) {// 全部
                // type -1 skips the status filter and reuses the owner-filtered list as it is.
                listmap_sub = listmap_temp;
            } else if (type == 0) {// 待审批
                for (Map<String, Object> map : listmap_temp) {
                    // Status is compared as text, so a record's status must print as the digit,
                    // for example "0".
                    if (map.get("status").toString().equalsIgnoreCase("0")) {
                        listmap_sub.add(map);
                    }
                }
            } else if (type == 1) {// 审批中
                for (Map<String, Object> map : listmap_temp) {
                    if (map.get("status").toString().equalsIgnoreCase("1")) {
                        listmap_sub.add(map);
                    }
                }
            } else if (type == 2) {// 已通过
                for (Map<String, Object> map : listmap_temp) {
                    if (map.get("status").toString().equalsIgnoreCase("2")) {
                        listmap_sub.add(map);
                    }
                }
            } else if (type == 3) {// 未通过
                for (Map<String, Object> map : listmap_temp) {
                    if (map.get("status").toString().equalsIgnoreCase("3")) {
                        listmap_sub.add(map);
                    }
                }
            } else if (type == 4) {// 已撤销
                for (Map<String, Object> map : listmap_temp) {
                    if (map.get("status").toString().equalsIgnoreCase("4")) {
                        listmap_sub.add(map);
                    }
                }
            }
        } else {
            // On tab 1, every record in listmap is a candidate, with no owner filter.
            if (type == -1) {// 全部
                for (Map<String, Object> map : listmap) {
                    listmap_sub.add(map);
                }
            } else if (type == 0) {// 待审批
                for (Map<String, Object> map : listmap) {
                    if (map.get("status").toString().equalsIgnoreCase("0")) {
                        listmap_sub.add(map);
                    }
                }
            } else if (type == 1) {// 审批中
                for (Map<String, Object> map : listmap) {
                    if (map.get("status").toString().equalsIgnoreCase("1")) {
                        listmap_sub.add(map);
                    }
                }
            } else if (type == 2) {// 已通过
                for (Map<String, Object> map : listmap) {
                    if (map.get("status").toString().equalsIgnoreCase("2")) {
                        listmap_sub.add(map);
                    }
                }
            } else if (type == 3) {// 未通过
                for (Map<String, Object> map : listmap) {
                    if (map.get("status").toString().equalsIgnoreCase("3")) {
                        listmap_sub.add(map);
                    }
                }
            } else if (type == 4) {// 已撤销
                for (Map<String, Object> map : listmap) {
                    if (map.get("status").toString().equalsIgnoreCase("4")) {
                        listmap_sub.add(map);
                    }
                }
            }
        }

        // The empty-state message is shown whenever the filter leaves no rows, including when
        // listmap itself is empty.
        if (listmap_sub != null && listmap_sub.size() > 0) {
            text_message.setVisibility(View.GONE);
        } else {
            text_message.setVisibility(View.VISIBLE);
        }
        // A new adapter is built over the filtered list on each pass rather than updating the old
        // one.
        adapter = new LeaveAdapter(this, listmap_sub, 1);
        listview.setAdapter(adapter);
    }

    @Override
    public void onHeaderRefresh() {

        // The load is posted 500 ms later on the list view's thread. Without a network, the
        // spinner is stopped and a toast is shown; requestId does not change, so no load is
        // counted.
        listview.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 检查网络状况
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
     * Shows the status chooser as a full-width dialog pinned to the top of the screen, with a
     * checkmark on the current type. Each row sets type, moves the checkmark, re-filters the
     * cached list and closes the dialog.
     */
    public void popuApprovalDialog() {
        LayoutInflater inflater = LayoutInflater.from(mactivity);
        View view = inflater.inflate(R.layout.dialog_type, null);
        popu_dialog = new Dialog(this);
        popu_dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams params = popu_dialog.getWindow().getAttributes();
        // The top offset is 45 scaled by ResUtils.density, so the dialog sits below the top bar at
        // a consistent size across screen densities.
        params.y = (int) (45 * ResUtils.density);
        popu_dialog.getWindow().setAttributes(params);
        popu_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        // requestWindowFeature must be called before setContentView; Android rejects feature
        // requests once content is added.
        popu_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popu_dialog.setContentView(view);
        popu_dialog.getWindow().setGravity(Gravity.TOP);
        popu_dialog.show();

        WindowManager wm = this.getWindowManager();
        Display d = wm.getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams lp = popu_dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        // After the dialog is shown, its width is replaced with the display's width in pixels.
        lp.width = d.getWidth(); // 宽度是手机屏幕宽度
        popu_dialog.getWindow().setAttributes(lp);

        final ImageView img_all = (ImageView) view.findViewById(R.id.img_dialog_all);
        final ImageView img_approval = (ImageView) view.findViewById(R.id.img_dialog_approval);
        final ImageView img_approvalprocess = (ImageView) view
                .findViewById(R.id.img_dialog_approvalprocess);
        final ImageView img_agreed = (ImageView) view.findViewById(R.id.img_dialog_agreed);
        final ImageView img_dialog_refuse = (ImageView) view.findViewById(R.id.img_dialog_refuse);
        final ImageView img_cancel = (ImageView) view.findViewById(R.id.img_dialog_cancel);

        // Only the current type's checkmark is shown. A type outside -1 to 4 leaves the marks as
        // they were inflated.
        if (type == -1) {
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

        RelativeLayout parent_all = (RelativeLayout) view.findViewById(R.id.rl_dialog_all);
        RelativeLayout parent_approval = (RelativeLayout) view.findViewById(R.id.rl_dialog_approval);
        RelativeLayout parent_approvalprocess = (RelativeLayout) view
                .findViewById(R.id.rl_dialog_approvalprocess);
        RelativeLayout parent_agreed = (RelativeLayout) view.findViewById(R.id.rl_dialog_agreed);
        RelativeLayout parent_refuse = (RelativeLayout) view.findViewById(R.id.rl_dialog_refuse);
        RelativeLayout parent_cancel = (RelativeLayout) view.findViewById(R.id.rl_dialog_cancel);

        parent_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row listener sets type first, so getList filters by the new status before
                // the dialog closes.
                type = -1;
                img_all.setVisibility(View.VISIBLE);
                img_approval.setVisibility(View.GONE);
                img_approvalprocess.setVisibility(View.GONE);
                img_agreed.setVisibility(View.GONE);
                img_dialog_refuse.setVisibility(View.GONE);
                img_cancel.setVisibility(View.GONE);
                getList();
                popu_dialog.dismiss();
            }
        });

        parent_approval.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
            public void onClick(View v) {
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
            public void onClick(View v) {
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
            public void onClick(View v) {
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
            public void onClick(View v) {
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

    // 改变选项卡颜色和文字颜色
    private void changeTabColor() {
        // Any choosesTab other than 1 or 2 leaves both tabs' colours unchanged.
        if (choosesTab == 1) {
            ll_leaverecords_tableft.setBackgroundResource(R.drawable.tab_left_pressed);
            ll_leaverecords_tabright.setBackgroundResource(R.drawable.tab_right_normal);
            text_leaverecords_tableft.setTextColor(getResources().getColor(R.color.white));
            text_leaverecords_tabright.setTextColor(getResources().getColor(R.color.black));
        } else if (choosesTab == 2) {
            ll_leaverecords_tableft.setBackgroundResource(R.drawable.tab_left_normal);
            ll_leaverecords_tabright.setBackgroundResource(R.drawable.tab_right_pressed);
            text_leaverecords_tableft.setTextColor(getResources().getColor(R.color.black));
            text_leaverecords_tabright.setTextColor(getResources().getColor(R.color.white));
        }
    }

    private void loadData(final String start, final String end) {
        // requestId is incremented on the calling thread before the worker starts, and the worker
        // captures this value as id. handler then accepts only the reply of the newest load.
        final int id = ++requestId;
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                httpSend = HttpSend.getInstance(mactivity);
                // start and end are appended to the query string as they are, without URL
                // encoding.
                String url = ASCPUtil.getLeaveRequestList() + "?" + "startRequesttime="
                        + start + "&" + "endRequesttime=" + end;
                // Whatever sendGetData returns, including null, is forwarded; handler deals with
                // the null case.
                String jsonStr = httpSend.sendGetData(url);
                Message message = new Message();
                message.obj = jsonStr;
                // arg1 carries the load's number so that handler can drop replies from superseded
                // loads.
                message.arg1 = id;
                // Sending through handler moves parsing and all view updates back onto the main
                // thread.
                handler.sendMessage(message);
            }
        });
        th.start();
    }

    /**
     * year and month are kept through these accessors; only initDate and the arrow handlers write
     * them.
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Mirrors the back button in onClick. Returning true consumes the key, so the default back
        // handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 回退
            if (state == 1) {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
            } else {
                finish();
            }
            return true;
        }

        // Other keys go to the default Activity handling.
        return super.onKeyDown(keyCode, event);
    }
}
