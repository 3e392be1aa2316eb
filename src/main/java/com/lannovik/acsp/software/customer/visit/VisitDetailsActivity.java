/*
 * Shows a paged list of visit records loaded from the server, filtered by visit kind (all or
 * important) and a time range, and optionally by an author, a client or an id taken from the
 * launching intent's extras. onCreate reads the extras and the edit permission in init, builds the
 * kind-picker dialog in initPopu, then sets the title in showColor. Each header or footer refresh
 * schedules loadData after 500 ms. loadData posts the request on a worker thread and passes the
 * reply to visit_handler, tagged with the page it asked for. The handler adds rows to
 * listmap_visit, and the fields type, timeType, beginTime, endTime and page are shared by the
 * dialogs, the worker thread and the handler.
 */
package com.lannovik.acsp.software.customer.visit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.adapter.VisitDetailsAdapter;
import com.lannovik.acsp.software.image.ImageLoader;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.util.DateUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.ResUtils;
import com.lannovik.acsp.software.util.SystemConstant;
import com.lannovik.acsp.software.view.ListViewRefresh;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 功能描述：拜访详情
 */
public class VisitDetailsActivity extends BaseActivity implements View.OnClickListener,
        ListViewRefresh.OnHeaderRefreshListener, ListViewRefresh.OnFooterRefreshListener {
    // -----------------title----------------------
    private Button btn_visitdetails_back;
    private RelativeLayout rl_visitdetails_top;
    /**
     * Tapping this opens the kind dialog, but only when the screen was not opened for a client.
     */
    private LinearLayout ll_visitdetails_choose;
    private TextView text_visitdetails_title;
    /**
     * Arrow whose background flips to img_tabup when the kind dialog opens and back to img_tabdown
     * on dismiss. It is hidden when a clientid came in the extras.
     */
    private ImageView img_visitdetails_choose;
    private ImageView img_visitdetails_time;

    // -----------------popu----------------------
    private Dialog popu_dialog = null;

    /**
     * Context passed to the dialogs, the adapters, HttpSend and ImageLoader, including from the
     * worker thread.
     */
    private Activity mactivity = null;

    // 显示条件(1:所有；2:重要)
    private int type = 1;
    /**
     * Sent as the "id" parameter only when non-empty. It becomes "" if reading the extras throws.
     */
    private String id = "";

    /**
     * Fetched again on the worker thread at every loadData.
     */
    private HttpSend httpSend = null;

    /**
     * Rows of the last reply only. listmap_visit holds the running total.
     */
    public List<Map<String, Object>> listmap = null;
    /**
     * Rows shown so far, across all pages. It is replaced by a new list on each page-1 reply and
     * handed to the adapter. recyleMemoryCache scans it for thumbnails.
     */
    public List<Map<String, Object>> listmap_visit = null;
    /**
     * True only when the last reply held exactly size rows. It is copied into listview.isloading
     * after each successful reply.
     */
    private boolean isloading = false;
    /**
     * Replaced by a new adapter on every page-1 reply, and only notified for later pages.
     */
    public VisitDetailsAdapter adapter = null;

    /**
     * Banner shown for a custom date range and when the server answers RESPONSE_CODE_THIRTEEN.
     */
    private RelativeLayout main_float_title;
    private TextView tv_time_info;
    public ListViewRefresh listview;
    /**
     * Page last requested, starting at 1. Replies carry their page in arg1, and the handler drops
     * any reply whose page no longer matches this one.
     */
    private int page = 1;
    /**
     * Rows per page, sent as "rows". A reply with exactly this many rows counts as a full page, so
     * more may follow.
     */
    private int size = 20;

    /**
     * Day passed in the extras. When non-empty, it sets a one-day range in init and gives the
     * title its date text.
     */
    private String date = "";
    /**
     * Extra that picks the visit kind: "0" gives type 1, "1" gives type 2, and other values leave
     * type as it is.
     */
    private String status = "0";
    /**
     * Sent as the "author" parameter. When non-empty, showColor builds the title from authorName
     * before it checks date or clientid.
     */
    private String author = "";
    private String authorName = "";

    /**
     * Static reference to the running screen, set in onCreate. This class does not reset it.
     */
    public static VisitDetailsActivity instance = null;

    /**
     * Range sent as "begin" and "end". loadData checks only beginTime, so an empty beginTime sends
     * no range at all.
     */
    public String beginTime = "";
    public String endTime = "";
    /**
     * A non-empty value turns on bIsCompany and the client-specific titles.
     */
    private String clientid = "";
    private String clientname = "";


    // 是否有编辑权限
    public boolean bIsCanEdit;
    /**
     * When true, the kind dialog cannot be opened. The page-1 adapter is built with the negation
     * of this flag.
     */
    public boolean bIsCompany = false; //该页面是否为从客户详细信息中跳转过来的
    /**
     * When true, onResume shows the custom-range banner and reloads. This class itself only ever
     * sets it to false.
     */
    public boolean bIsCusDate = false;

    /**
     * Labels whose positions match timeType 0 to 5, which popuTimeType and showColor use.
     */
    private List<String> list_times;
    /**
     * Array copy of list_times, as setSingleChoiceItems needs it.
     */
    private String[] s = null;

    /**
     * 时间选择 0：全部，1：今日，2：本周，3：本月, 4:本季度,5:自定义
     */
    private int timeType = 1;

    /**
     * Calls init, initPopu and showColor in that order. showColor uses img_visittype_all and
     * img_visittype_important, which exist only after initPopu.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.visitdetails);
        mactivity = this;
        instance = this;
        init();
        initPopu();
        showColor();
    }

    private void init() {
        // 获取SharedPreferences对象
        Context ctx = VisitDetailsActivity.this;
        // The defaults "4" and "0" deny editing when the preferences hold nothing. Editing is
        // allowed when accountType is "1" or type is 2 or less. For example, type "3" with
        // accountType "0" gives false. parseInt throws on a non-numeric type.
        SharedPreferences sp = ctx.getSharedPreferences("user", Context.MODE_PRIVATE);
        String userType = sp.getString("type", "4");
        String isManager = sp.getString("accountType", "0");
        if (!isManager.equalsIgnoreCase("1") && Integer.parseInt(userType) > 2) {
            bIsCanEdit = false;
        } else {
            bIsCanEdit = true;
        }

        btn_visitdetails_back = (Button) findViewById(R.id.btn_visitdetails_back);
        rl_visitdetails_top = (RelativeLayout) findViewById(R.id.rl_visitdetails_top);
        ll_visitdetails_choose = (LinearLayout) findViewById(R.id.ll_visitdetails_choose);

        // title
        text_visitdetails_title = (TextView) findViewById(R.id.text_visitdetails_title);
        img_visitdetails_choose = (ImageView) findViewById(R.id.img_visitdetails_choose);
        img_visitdetails_time = (ImageView) findViewById(R.id.img_visitdetails_time);
        main_float_title = (RelativeLayout) findViewById(R.id.main_float_title);
        tv_time_info = (TextView) findViewById(R.id.tv_time_info);
        listview = (ListViewRefresh) findViewById(R.id.listview_visitdetails);
        listview.setonHeaderRefreshListener(this);
        listview.setonFooterRefreshListener(this);

        btn_visitdetails_back.setOnClickListener(this);
        ll_visitdetails_choose.setOnClickListener(this);
        img_visitdetails_time.setOnClickListener(this);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // 从客户拜访列表进入时，不允许切换拜访类型
        try {
        	// Starts from "all time" and overrides the field's initial 1. If bundle is null, the
        	// getString below throws, the catch clears clientid, and timeType stays 0.
        	timeType = 0;
            clientid = bundle.getString("clientid");
            clientname = bundle.getString("clientname");
            // With no client, nothing changes and the kind picker stays available.
            if (clientid == null || clientid.equalsIgnoreCase("")) {
            } else {
                bIsCompany = true;
                img_visitdetails_choose.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            clientid = "";
        }
        try {
            id = bundle.getString("id");
            String idfortitle = bundle.getString("idfortitle");
            // The passed title is shown until showColor overwrites it, which happens only when
            // author, date or clientid is non-empty.
            if (idfortitle != null && !idfortitle.equalsIgnoreCase("")) {
                text_visitdetails_title.setText(idfortitle);
            }
        } catch (Exception e) {
            id = "";
        }
        try {
            date = bundle.getString("date");
            status = bundle.getString("status");
            // A passed day switches to today mode with a one-day range. For example, date D gives
            // beginTime = endTime = D, whatever day D is.
            if (!AppUtil.isTrimempty(date)) {
            	timeType = 1;
            	beginTime = date;
            	endTime = date;
            }
            //设置显示一般还是重要拜访
            if (!AppUtil.isTrimempty(status)) {
                // Only "0" and "1" are recognised. Any other status keeps the default type 1.
                if (status.equals("0")) {
                    type = 1;
                } else if (status.equals("1")) {
                    type = 2;
                }
            }
        } catch (Exception e) {
        }
        try {
            // authorName is read together with author and is used only in the title.
            author = bundle.getString("author");
            authorName = bundle.getString("authorName");
        } catch (Exception e) {
            author = "";
        }

        // Gives the list an empty adapter until the first reply replaces it on page 1.
        adapter = new VisitDetailsAdapter(mactivity, new ArrayList<Map<String, Object>>(), true);
        listview.setAdapter(adapter);
        // Asks the list for a header refresh, the same call used after every filter change, so the
        // first load starts here.
        listview.onHeaderRefresh();
        
        // The order matters: index i must mean timeType i, because popuTimeType preselects item
        // timeType and stores `which` back into it.
        list_times = new ArrayList<String>();
        list_times.add("全部");
        list_times.add("今日");
        list_times.add("本周");
        list_times.add("本月");
        list_times.add("本季度");
        list_times.add("自定义日期");
        
        // choose初始化
        s = new String[list_times.size()];
        for (int i=0; i<s.length; i++) {
        	s[i] = list_times.get(i).toString();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_visitdetails_back:
            	// Frees cached thumbnails of the listed rows before leaving, the same as the back
            	// key.
            	recyleMemoryCache();
                finish();
                break;
            case R.id.ll_visitdetails_choose:
                if (!bIsCompany) {
                    // Shown only when not opened for a client. The arrow points up until the
                    // dismiss listener resets it.
                    popu_dialog.show();
                    img_visitdetails_choose.setBackgroundResource(R.drawable.img_tabup);
                }
                break;
            case R.id.img_visitdetails_time:
            	popuTimeType();
            	break;
            case R.id.rl_visittype_important:
                if (bIsCompany) {
                    bIsCompany = false;
                }
                // Type 2 makes loadData send status=1.
                type = 2;
                showColor();
                popu_dialog.dismiss();
                // Reloads from page 1 with the new kind. The dialog is dismissed first, which also
                // resets the arrow.
                listview.onHeaderRefresh();
                break;
            case R.id.rl_visittype_all:
                if (bIsCompany) {
                    bIsCompany = false;
                }
                type = 1;
                showColor();
                popu_dialog.dismiss();
                listview.onHeaderRefresh();
                break;
        }
    }

    /**
     * Runs after onCreate and on every return, for example from SelectTimeActivity. While
     * bIsCusDate stays true, each resume shows the range banner and reloads page 1.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (bIsCusDate) {
            main_float_title.setVisibility(View.VISIBLE);
            tv_time_info.setText("自定义日期:" + beginTime + "/" + endTime);
            listview.onHeaderRefresh();
            showColor();
        } else {
            main_float_title.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a title-less, full-width dialog pinned to the top, 45 density-scaled pixels down,
     * with a transparent background. It holds the two kind rows, and their check images are kept
     * for showColor.
     */
    private void initPopu() {
        // 一。popu
        View view = LayoutInflater.from(mactivity).inflate(
                R.layout.visit_type_for_two, null);
        popu_dialog = new Dialog(this);
        popu_dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams params = popu_dialog.getWindow().getAttributes();
        params.y = (int) (ResUtils.density * 45);
        popu_dialog.getWindow().setAttributes(params);
        popu_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // requestWindowFeature has to come before setContentView, or Android throws.
        popu_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popu_dialog.setContentView(view);
        popu_dialog.getWindow().setGravity(Gravity.TOP);

        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = popu_dialog.getWindow().getAttributes();
        // Uses the display width so the dialog spans the screen.
        lp.width = display.getWidth();
        popu_dialog.getWindow().setAttributes(lp);
        // End popu

        // img
        img_visittype_all = (ImageView) view.findViewById(R.id.img_visittype_all);
        img_visittype_important = (ImageView) view.findViewById(R.id.img_visittype_important);

        // 选择
        rl_visittype_all = (RelativeLayout) view.findViewById(R.id.rl_visittype_all);
        rl_visittype_important = (RelativeLayout) view.findViewById(R.id.rl_visittype_important);
        view_visittype = (RelativeLayout) view.findViewById(R.id.view_visittype);
        rl_visittype_all.setOnClickListener(this);
        rl_visittype_important.setOnClickListener(this);

        // Restores the down arrow however the dialog closes, whether by a pick or by an outside
        // tap.
        popu_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                img_visitdetails_choose.setBackgroundResource(R.drawable.img_tabdown);
            }
        });
    }
    
    /**
     * Single-choice list preselected at the current timeType. Picks 0 to 4 set a preset range,
     * hide the banner and reload. For example, picking 2 gives getWeekFirstDay to getWeekEndDay.
     * Pick 5 only opens SelectTimeActivity and loads nothing here.
     */
    private void popuTimeType() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(mactivity);
		dialog.setSingleChoiceItems(s, timeType, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Calendar c = Calendar.getInstance();
				timeType = which;
				// Empty bounds mean loadData sends no "begin" or "end" parameter.
				if (timeType == 0) { // 全部
					beginTime = "";
					endTime = "";
					bIsCusDate = false;
					main_float_title.setVisibility(View.GONE);
					listview.onHeaderRefresh();
				} else if (timeType == 1) { // 今日
					beginTime = DateUtil.getCurrentDay();
					endTime = DateUtil.getCurrentDay();
					bIsCusDate = false;
					main_float_title.setVisibility(View.GONE);
					listview.onHeaderRefresh();
				} else if (timeType == 2) { // 本周
					beginTime = DateUtil.getWeekFirstDay();
					endTime = DateUtil.getWeekEndDay();
					bIsCusDate = false;
					main_float_title.setVisibility(View.GONE);
					listview.onHeaderRefresh();
				} else if (timeType == 3) { // 本月
					beginTime = DateUtil.getMonthFirstDay();
					endTime = DateUtil.getMonthEndDay();
					bIsCusDate = false;
					main_float_title.setVisibility(View.GONE);
					listview.onHeaderRefresh();
				} else if (timeType == 4) { // 本季度
					beginTime = DateUtil.getQuarterFirstDay();
					endTime = DateUtil.getQuarterEndDay();
					bIsCusDate = false;
					main_float_title.setVisibility(View.GONE);
					listview.onHeaderRefresh();
				} else if (timeType == 5) { // 自定义
					// The custom pick keeps the old bounds here and sets timeType to 5. A reload
					// happens in onResume only if bIsCusDate is true.
					Intent intent = new Intent(mactivity, SelectTimeActivity.class);
					startActivity(intent);
				}
				// Runs for every pick, including 5, so the title changes before a custom range
				// exists.
				showColor();
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton("取消", null);
		dialog.show();
    }

    /**
     * Shows the check image of the current kind and rebuilds the title from type and timeType.
     * Author comes first, then date, then clientid. If none is set, the title stays as it was. For
     * example, type 1, timeType 3 and only clientid set give "客户本月拜访".
     */
    private void showColor() {
        if (type == 1) {

            img_visittype_all.setVisibility(View.VISIBLE);
            img_visittype_important.setVisibility(View.GONE);
            if (!AppUtil.isTrimempty(author)) {
            	if (timeType == 0) {
            		text_visitdetails_title.setText(authorName 
            				+ "(全部拜访)");
            	} else if (timeType == 1) {
            		text_visitdetails_title.setText(authorName 
            				+ "(今日拜访)");
            	} else if (timeType == 2) {
            		text_visitdetails_title.setText(authorName 
            				+ "(本周拜访)");
            	} else if (timeType == 3) {
            		text_visitdetails_title.setText(authorName 
            				+ "(本月拜访)");
            	} else if (timeType == 4) {
            		text_visitdetails_title.setText(authorName 
            				+ "(本季度拜访)");
            	} else if (timeType == 5) {
            		text_visitdetails_title.setText(authorName 
            				+ "(拜访自定义)");
            	}
            } else if (!AppUtil.isTrimempty(date)) {
            	if (timeType == 0) {
            		text_visitdetails_title.setText("新增拜访(全部)");
            	} else if (timeType == 1) {
            		// Today mode shows the passed day rather than the current day.
            		text_visitdetails_title.setText("新增拜访(" + date + ")");
            	} else if (timeType == 2) {
            		text_visitdetails_title.setText("新增拜访(本周)");
            	} else if (timeType == 3) {
            		text_visitdetails_title.setText("新增拜访(本月)");
            	} else if (timeType == 4) {
            		text_visitdetails_title.setText("新增拜访(本季度)");
            	} else if (timeType == 5) {
            		text_visitdetails_title.setText("新增拜访(自定义)");
            	}
            }  else if (!AppUtil.isTrimempty(clientid)) {
            	if (timeType == 0) {
            		text_visitdetails_title.setText("客户全部拜访");
            	} else if (timeType == 1) {
            		text_visitdetails_title.setText("客户今日拜访");
            	} else if (timeType == 2) {
            		text_visitdetails_title.setText("客户本周拜访");
            	} else if (timeType == 3) {
            		text_visitdetails_title.setText("客户本月拜访");
            	} else if (timeType == 4) {
            		text_visitdetails_title.setText("客户本季度拜访");
            	} else if (timeType == 5) {
            		text_visitdetails_title.setText("客户全部拜访(自定义)");
            	}
            }
        } else if (type == 2) {
            img_visittype_all.setVisibility(View.GONE);
            img_visittype_important.setVisibility(View.VISIBLE);
            if (!AppUtil.isTrimempty(author)) {
            	if (timeType == 0) {
            		text_visitdetails_title.setText(authorName 
            				+ "(重要拜访)");
            	} else if (timeType == 1) {
            		text_visitdetails_title.setText(authorName 
            				+ "(今日重要拜访)");
            	} else if (timeType == 2) {
            		text_visitdetails_title.setText(authorName 
            				+ "(本周重要拜访)");
            	} else if (timeType == 3) {
            		text_visitdetails_title.setText(authorName 
            				+ "(本月重要拜访)");
            	} else if (timeType == 4) {
            		text_visitdetails_title.setText(authorName 
            				+ "(本季度重要拜访)");
            	} else if (timeType == 5) {
            		text_visitdetails_title.setText(authorName 
            				+ "(重要拜访自定义)");
            	}
            } else  if (!AppUtil.isTrimempty(date)) {
            	if (timeType == 0) {
            		text_visitdetails_title.setText("重要拜访(" + "全部" + ")");
            	} else if (timeType == 1) {
            		// As in the all-visits branch, today mode shows the passed date.
            		text_visitdetails_title.setText("重要拜访(" + date + ")");
            	} else if (timeType == 2) {
            		text_visitdetails_title.setText("重要拜访(" + "本周" + ")");
            	} else if (timeType == 3) {
            		text_visitdetails_title.setText("重要拜访(" + "本月" + ")");
            	} else if (timeType == 4) {
            		text_visitdetails_title.setText("重要拜访(" + "本季度" + ")");
            	} else if (timeType == 5) {
            		text_visitdetails_title.setText("重要拜访(" + "自定义" + ")");
            	}
            }  else if (!AppUtil.isTrimempty(clientid)) {
            	if (timeType == 0) {
            		text_visitdetails_title.setText("客户重要拜访");
            	} else if (timeType == 1) {
            		text_visitdetails_title.setText("客户今日重要拜访");
            	} else if (timeType == 2) {
            		text_visitdetails_title.setText("客户本周重要拜访");
            	} else if (timeType == 3) {
            		text_visitdetails_title.setText("客户本月重要拜访");
            	} else if (timeType == 4) {
            		text_visitdetails_title.setText("客户本季度重要拜访");
            	} else if (timeType == 5) {
            		text_visitdetails_title.setText("客户重要拜访(自定义)");
            	}
            }
        }
    }

    /**
     * Views from the kind dialog. They stay null until initPopu runs.
     */
    private ImageView img_visittype_all;
    private ImageView img_visittype_important;
    private RelativeLayout rl_visittype_all, rl_visittype_important, view_visittype;

    /******************************上下拉******************************************/

    Handler visit_handler = new Handler() {
        // Built on the main thread at field setup, so it runs on the main looper and can touch
        // views. It gets arg1 = requested page and obj = raw reply or null.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A reply for a page other than the current one is outdated and is ignored.
            if (msg.arg1 != page) {
                return;
            }
            // Both spinners stop for any reply that matches the page, even a failed one.
            listview.onHeaderRefreshComplete();
            listview.onFooterRefreshComplete();
            String result = (String) msg.obj;
            // A null reply means the request failed. Stepping back lets the next footer pull ask
            // for the same page. For example, a failed page 3 leaves page at 2, and the next pull
            // asks for 3 again.
            if (result == null && page > 1) {
                page--;
            }
            if (result != null) {
                Map<String, Object> lResultJson = JsonAnalyze
                        .getInstance(
                        ).getbyJsonObject(
                                result
                        );
                if (lResultJson != null) {
                    // A reply without "code" or "data" makes toString throw here.
                    String rescode = lResultJson.get("code").toString();
                    if (rescode.equals(SystemConstant.RESPONSE_CODE_OK)) {
                        // 获取后的初始数据
                        String data = lResultJson.get("data").toString();
                        listmap = JsonAnalyze.getInstance().getByJsonArray(
                                data);
                        // A new list on page 1 drops the earlier rows. Later pages append to the
                        // existing list.
                        if (page == 1) {
                            listmap_visit = new ArrayList<Map<String, Object>>();
                        }
                        if (listmap != null) {
                            // Rows of a later page get the states that the adapter gives the rows
                            // it is built with, since getView reads both.
                            for (Map<String, Object> map : listmap) {
                                map.put("reply_status", "0");
                                map.put("details_status", "0");
                            }
                            // With size 20, a 20-row reply sets isloading true and a 7-row reply
                            // sets it false. Both append their rows. An empty reply appends
                            // nothing.
                            if (listmap.size() == 0) { // 没数据
                                isloading = false;
                            } else if (listmap.size() == size) { // 有数据，并且满足一页数据
                                isloading = true;
                                for (int i = 0; i < listmap.size(); i++) {
                                    listmap_visit.add(listmap
                                            .get(
                                                    i
                                            )
                                    );
                                }
                            } else { // 有数据，并且不满足一页数据
                                isloading = false;
                                for (int i = 0; i < listmap.size(); i++) {
                                    listmap_visit.add(listmap
                                            .get(
                                                    i
                                            )
                                    );
                                }
                            }
                        }
                        listview.isloading = isloading;
                        if (page == 1) {
                            // Page 1 gets a new adapter over the new list. Later pages changed the
                            // same list in place, so notifying the current adapter is enough.
                            adapter = new VisitDetailsAdapter(mactivity,
                                    listmap_visit, !bIsCompany);
                            listview.setAdapter(adapter);
                        } else if (page > 1) {
                            listview.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                            listview.setVisibility(View.VISIBLE);
                        }
                    } else if (rescode.equals(SystemConstant.RESPONSE_CODE_FAIL)) {
                        // Calls refreshtoken, which BaseActivity provides. This handler starts no
                        // reload afterwards.
                        refreshtoken();
                    } else if (rescode.equals(SystemConstant.RESPONSE_CODE_THIRTEEN)) {
                        // This code hides the list, the time and kind pickers, and shows the
                        // banner instead.
                        img_visitdetails_time.setVisibility(View.GONE);
                        listview.setVisibility(View.GONE);
                        img_visitdetails_choose.setVisibility(View.GONE);
                        main_float_title.setVisibility(View.VISIBLE);
                    }
                }

            }
        }
    };

    @Override
    public void onHeaderRefresh() {
        // Page resets to 1 inside the delayed task, so an older reply for another page is dropped
        // by the page check.
        listview.postDelayed(new Runnable() {
            @Override
            public void run() {
                page = 1;
                loadData();
            }
        }, 500);

    }

    @Override
    public void onFooterRefresh() {
        // Runs 500 ms after the pull, like the header refresh.
        listview.postDelayed(new Runnable() {
            @Override
            public void run() {
                // page is advanced before the request and is rolled back if no reply comes back,
                // so the next pull asks for the same page again.
                page++;
                loadData();
            }
        }, 500);
    }

    /**
     * Builds the POST form from the current filters and sends it on a new thread. The result goes
     * to visit_handler. For example, type 2 with author A and a range gives author=A, status=1,
     * begin and end.
     */
    private void loadData() {
        // Takes a copy of page now, so the URL and the arg1 tag name the same page even if page
        // changes before the thread runs.
        final int reqPage = page;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Paging travels in the query string. The filters travel as form fields.
                String url = ASCPUtil.getqueryClientVisitListUrl() + "?page=" + reqPage + "&rows=" + size;
                httpSend = HttpSend.getInstance(mactivity);
                List<NameValuePair> list = new ArrayList<NameValuePair>();
                if (!(id == null || id.equalsIgnoreCase(""))) {
                    list.add(new BasicNameValuePair("id", id));
                }
                if (!(author == null || author.equalsIgnoreCase(""))) {
                    list.add(new BasicNameValuePair("author", author));
                }
                if (!(clientid == null || clientid.equalsIgnoreCase(""))) {
                    list.add(new BasicNameValuePair("clientid", clientid));
                }
                // Type 1 adds no status field, so the server applies no importance filter.
                if (type == 1) {
                } else if (type == 2) {
                    list.add(new BasicNameValuePair("status", 1 + ""));
                }
                Log.e("test", "**************beginTime == " + beginTime + "**********endTime == " + endTime);
                // An empty beginTime means no range. A non-empty one sends endTime as it is.
                if (!beginTime.equalsIgnoreCase("")) {
                    list.add(new BasicNameValuePair("begin", beginTime));
                    list.add(new BasicNameValuePair("end", endTime));
                }
                // A null result reaches the handler and counts as a failed page.
                String result = httpSend.sendPostData(url, list);
                Message msg = new Message();
                msg.obj = result;
                msg.arg1 = reqPage;
                visit_handler.sendMessage(msg);

            }
        }).start();
    }

    /**
     * Only back is consumed here; other keys go to default handling. Back releases cached
     * thumbnails before finishing.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	recyleMemoryCache();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * For each listed row, parses its "images" JSON array and evicts every thumbUrl from the
     * ImageLoader memory cache. Any exception inside a row, such as a missing key, skips only that
     * row.
     */
    private void recyleMemoryCache(){
    	if(listmap_visit != null){
			for(int i=0; i<listmap_visit.size(); i++){
				try{
					String images = listmap_visit.get(i).get("images").toString();
					if(!AppUtil.isTrimempty(images)){
						List<Map<String, Object>> imagelist = JsonAnalyze.getInstance().getByJsonArray(images);
						if(imagelist != null){
							for(int j=0; j<imagelist.size(); j++){
								ImageLoader.getInstance(mactivity).recyleMemoryCache(imagelist.get(j).get("thumbUrl").toString());
							}
						}
					}
				}catch(Exception e){
					
				}
    		}
    	}
    }

}
