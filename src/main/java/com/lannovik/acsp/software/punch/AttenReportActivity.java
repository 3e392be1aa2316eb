/*
 * Shows an attendance report that combines one day's statistics with a list of the month's
 * exception records, which it fetches with two HTTP GET requests. Each request runs on a new
 * background thread and posts its raw response string to a Handler on the main thread.
 * report_handler parses the day result and illegal_handler parses the month result. The state
 * field is set before each load and tells report_handler whether to chain on to the month query,
 * so a full load runs the day query first and then the month query. Both handlers swap in new data
 * objects and rebuild the adapter, and whichever handler ends the sequence dismisses the progress
 * dialog.
 */
package com.lannovik.acsp.software.punch;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.adapter.AttenReportAdapter;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.SystemConstant;
import com.lannovik.acsp.software.view.ListViewHeaderRefresh;
import com.lannovik.acsp.software.widgets.CustomProgressDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 考勤统计
 */
public class AttenReportActivity extends BaseActivity implements View.OnClickListener, ListViewHeaderRefresh.OnHeaderRefreshListener {
    /**
     * 返回按钮
     */
    private Button btn_attenreport_back;

    /**
     * 考勤统计listview
     */
    public ListViewHeaderRefresh listview;

    /**
     * Rebuilt with the current map_day, cal_day, listmap_month and cal_month each time a handler
     * has new data to show.
     */
    private AttenReportAdapter adapter = null;

    /**
     * Holds this activity as the context for the dialogs, adapters and HttpSend, including inside
     * the background threads.
     */
    private Activity mactivity = null;

    private HttpSend httpSend = null;

    /**
     * 当前日期
     */
    public Calendar cal_day;

    /**
     * 当前月份
     */
    public Calendar cal_month = null;

    /**
     * 查询日期
     */
    private String day = "";

    /**
     * 查询月份
     */
    private String month = "";

    // 0查询所有 1只查询日考勤 2只查询月异常
    public int state = 0;

    /**
     * Day statistics parsed from the day query's data object. report_handler replaces it with a
     * new map, which stays empty when the request fails.
     */
    private Map<String, Object> map_day = new HashMap<String, Object>();

    /**
     * Month exception rows. illegal_handler replaces it with a new list, which stays empty if the
     * response is missing, unparsable or not OK.
     */
    private List<Map<String, Object>> listmap_month = new ArrayList<Map<String, Object>>();

    /**
     * Progress dialog shared by the load methods and both handlers. It is set to null after
     * dismissal so a second dismiss is skipped, and the pull-to-refresh path creates none, so it
     * can be null there.
     */
    private Dialog dialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.atten_report);
        mactivity = this;
        init();
    }

    private void init() {
        cal_day = Calendar.getInstance();
        cal_month = Calendar.getInstance();
        btn_attenreport_back = (Button) findViewById(R.id.btn_attenreport_back);
        listview = (ListViewHeaderRefresh) findViewById(R.id.listview_attenreport);
        listview.setonHeaderRefreshListener(this);
        btn_attenreport_back.setOnClickListener(this);
        adapter = new AttenReportAdapter(mactivity, map_day, cal_day, listmap_month, cal_month);
        listview.setAdapter(adapter);
        // Runs after the adapter is set, so the list starts out with the empty initial map and
        // list until the responses arrive.
        loadData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_attenreport_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onHeaderRefresh() {
        // Pull-to-refresh always reloads both parts, so illegal_handler runs at the end and calls
        // onHeaderRefreshComplete to close the header.
        state = 0;
        // The query starts 500 ms later, posted to the main thread through the list view.
        listview.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadReport();
            }
        }, 500);
    }

    Handler report_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // In day-only mode this handler ends the sequence, so it closes the dialog. In full
            // mode it starts the month query now and leaves the dialog to illegal_handler.
            if (state == 1) {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            } else if (state == 0) {
                // The month response reaches illegal_handler on this same main thread only after
                // this method returns, so map_day below is already assigned when that handler
                // builds its adapter.
                loadIllegal();
            }
            String result = (String) msg.obj;
            // Reset first so that a missing or unparsable response leaves an empty day map rather
            // than the previous one.
            map_day = new HashMap<String, Object>();
            if (result != null) {
                Map<String, Object> map = JsonAnalyze.getInstance().getbyJsonObject(result);
                if (map != null) {
                    String code = map.get("code").toString();
                    if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
                        String data = map.get("data").toString();
                        map_day = JsonAnalyze.getInstance().getbyJsonObject(data);
                        if (map_day != null) {
                            // The adapter is rebuilt here only in day-only mode; in full mode
                            // illegal_handler rebuilds it with both results.
                            if (state == 1) {
                                adapter = new AttenReportAdapter(mactivity, map_day, cal_day, listmap_month, cal_month);
                                listview.setAdapter(adapter);
                            }
                        }
                    } else if (code.equals(SystemConstant.RESPONSE_CODE_FAIL)) {
                        // A FAIL code calls refreshtoken and leaves the list unchanged.
                        refreshtoken();
                    }
                } else {
                    if (state == 1) {
                        adapter = new AttenReportAdapter(mactivity, map_day, cal_day, listmap_month, cal_month);
                        listview.setAdapter(adapter);
                    }
                }
            } else {
                if (state == 1) {
                    adapter = new AttenReportAdapter(mactivity, map_day, cal_day, listmap_month, cal_month);
                    listview.setAdapter(adapter);
                }
            }
        }

        ;
    };

    private void loadReport() {
        // Builds yyyyMMdd from cal_day. Calendar.MONTH is zero-based, so index 2 plus one is
        // formatted as "03", and day 5 becomes "05", giving the four-digit year followed by
        // "0305".
        day = (cal_day.get(Calendar.YEAR)) + String.format("%02d", (cal_day.get(Calendar.MONTH) + 1)) + String.format("%02d", cal_day.get(Calendar.DAY_OF_MONTH));
        // The network call runs off the main thread, and its result, possibly null, goes back
        // through report_handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = ASCPUtil.getqueryStatisitcAttendanceByDayUrl() + "?queryDate=" + day;
                httpSend = HttpSend.getInstance(mactivity);
                String result = httpSend.sendGetData(url);
                Message msg = new Message();
                msg.obj = result;
                report_handler.sendMessage(msg);
            }
        }).start();
    }

    Handler illegal_handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every month response ends the sequence, so the dialog and the pull-to-refresh header
            // are closed before parsing, whatever the outcome.
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            listview.onHeaderRefreshComplete();
            String result = (String) msg.obj;
            listmap_month = new ArrayList<Map<String, Object>>();
            if (result != null) {
                Map<String, Object> map = JsonAnalyze.getInstance().getbyJsonObject(result);
                if (map != null) {
                    String code = map.get("code").toString();
                    if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
                        String data = map.get("data").toString();
                        List<Map<String, Object>> listmap = JsonAnalyze.getInstance().getByJsonArray(data);
                        if (listmap != null) {
                            // Copies each parsed row into a fresh list instead of keeping the
                            // parser's list.
                            listmap_month = new ArrayList<Map<String, Object>>();
                            for (int i = 0; i < listmap.size(); i++) {
                                listmap_month.add(listmap.get(i));
                            }
                            adapter = new AttenReportAdapter(mactivity, map_day, cal_day, listmap_month, cal_month);
                            listview.setAdapter(adapter);
                        }
                    } else if (code.equals(SystemConstant.RESPONSE_CODE_FAIL)) {
                        // As in the day handler, a FAIL code runs refreshtoken and the adapter is
                        // not rebuilt.
                        refreshtoken();
                    }
                } else {
                    adapter = new AttenReportAdapter(mactivity, map_day, cal_day, listmap_month, cal_month);
                    listview.setAdapter(adapter);
                }
            } else {
                adapter = new AttenReportAdapter(mactivity, map_day, cal_day, listmap_month, cal_month);
                listview.setAdapter(adapter);
            }
        }

        ;
    };

    private void loadIllegal() {
        // Builds yyyyMM from cal_month with the month padded as in loadReport; for example, month
        // index 10 gives "11".
        month = (cal_month.get(Calendar.YEAR)) + String.format("%02d", (cal_month.get(Calendar.MONTH) + 1));
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = ASCPUtil.getqueryStatisitcAttendanceByMonthUrl() + "?queryMonth=" + month;
                httpSend = HttpSend.getInstance(mactivity);
                String result = httpSend.sendGetData(url);
                Message msg = new Message();
                msg.obj = result;
                illegal_handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 此方法加载考勤统计和月异常统计
     */
    public void loadData() {
        dialog = CustomProgressDialog.createDialog(mactivity, "正在加载...");
        dialog.show();
        // state must be set before the query starts because report_handler reads it when the
        // response arrives.
        state = 0;
        loadReport();
    }

    /**
     * 此方法只加载日考勤统计
     */
    public void loadOnlyReport() {
        dialog = CustomProgressDialog.createDialog(mactivity, "正在加载...");
        dialog.show();
        // Day-only mode: report_handler closes the dialog and does not chain to the month query.
        state = 1;
        loadReport();
    }

    /**
     * 此方法只加载月异常统计
     */
    public void loadOnlyIllegal() {
        dialog = CustomProgressDialog.createDialog(mactivity, "正在加载...");
        dialog.show();
        // Month-only mode: report_handler never runs, and illegal_handler closes the dialog and
        // rebuilds the adapter with the existing map_day.
        state = 2;
        loadIllegal();
    }
}
