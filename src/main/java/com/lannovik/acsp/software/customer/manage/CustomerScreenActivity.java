/*
 * Edits the filter for the customer list. init reads the current criteria from the launching
 * intent's extras and turns each blank criterion id into "0" with the name "全部". showcustomer
 * renders the criteria, and it runs on every resume. Tapping a row opens a picker screen that
 * receives the current id and name. Confirm or clear writes the criteria into the public fields of
 * CustomerListActivity.instance, asks its list view to refresh, and finishes. init binds the views
 * before showcustomer runs, because onCreate always precedes onResume.
 */
package com.lannovik.acsp.software.customer.manage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.util.AppUtil;

/**
 * 客户筛选
 *
 */
public class CustomerScreenActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the live screen, or null after it is destroyed. onDestroy clears it only while it
     * still points at this object, so an instance that replaced it in the meantime is kept.
     */
    public static CustomerScreenActivity instance = null;

    /**
     * 搜索布局
     */
    private LinearLayout ll_customerscreen_search;

    /**
     * 业务类型
     */
    private RelativeLayout rl_customerscreen_busitype;

    /**
     * 客户级别
     */
    private RelativeLayout rl_customerscreen_clientLevel;

    /**
     * 跟进状态
     */
    private RelativeLayout rl_customerscreen_clientfollow;

    /**
     * 客户状态
     */
    private RelativeLayout rl_customerscreen_clientstatus;

    /**
     * 负责人
     */
    private RelativeLayout rl_customerscreen_followman;

    /**
     * 建档时间
     */
    private RelativeLayout rl_customerscreen_createtime;

    private TextView text_customeradd_busitype;
    private TextView text_customerscreen_clientlevel;
    private TextView text_customerscreen_clientfollow;
    private TextView text_customerscreen_clientstatus;
    private TextView text_customerscreen_followman;
    private TextView text_customerscreen_createtime;

    /**
     * 清空筛选条件
     */
    private Button btn_customerscreen_clear;

    /**
     * 返回
     */
    private Button btn_customerscreen_back;

    /**
     * 确定
     */
    private ImageView img_customerscreen_ok;

    /**
     * 跳转意图
     */
    private Intent intent = null;
    /**
     * First holds the incoming extras read by init, then is replaced by a fresh Bundle on each
     * picker launch in onClick.
     */
    private Bundle bundle = null;

    /**
     * 接收传过来的值,更新界面
     */
    public String busitypename = "";
    /**
     * Each criterion is an id and display-name pair, where id "0" means no restriction. The empty
     * initial values are overwritten in init by whatever the extras hold.
     */
    public String busitypeid = "";
    public String levelname = "";
    public String levelid = "";
    public String followname = "";
    public String followid = "";
    public String statusname = "";
    public String statusid = "";
    public String followmanname = "";
    public String followmanid = "";
    public String startCreateTime = "";
    public String endCreateTime = "";

    private Activity mactivity = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_screen);
        // In WindowManager.LayoutParams, -2 is WRAP_CONTENT and -1 is MATCH_PARENT, so the window
        // wraps its content in width and fills the screen's height.
        getWindow().setLayout(-2, -1);
        // Published as a static so other screens can reach this live instance; it is cleared
        // again when this instance is destroyed.
        instance = this;
        mactivity = this;
        // Must run before showcustomer, which uses the views bound here and the values read here.
        init();// 初始化
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-renders on every return to this screen, so public selection fields that changed while
        // another screen was in front are shown.
        showcustomer();
    }

    @Override
    protected void onDestroy() {
        // Clearing unconditionally could erase a newer instance that has already registered
        // itself.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    private void init() {

        intent = this.getIntent();
        // The reads below call getString on this bundle directly, so the launcher must always
        // supply extras.
        bundle = intent.getExtras();
        // Keys use the list screen's field names, with the id under the bare name and the display
        // name under the same key plus "Name", matching the fields written back on confirm.
        levelid = bundle.getString("clientlevel");
        levelname = bundle.getString("clientlevelName");
        busitypeid = bundle.getString("busitype");
        busitypename = bundle.getString("busitypeName");
        statusid = bundle.getString("clientstatus");
        statusname = bundle.getString("clientstatusName");
        followid = bundle.getString("clientfollow");
        followname = bundle.getString("clientfollowName");
        followmanid = bundle.getString("followman");
        followmanname = bundle.getString("followmanName");
        startCreateTime = bundle.getString("startCreateTime");
        endCreateTime = bundle.getString("endCreateTime");

        ll_customerscreen_search = (LinearLayout) findViewById(R.id.ll_customerscreen_search);

        rl_customerscreen_busitype = (RelativeLayout) findViewById(R.id.rl_customerscreen_busitype);
        rl_customerscreen_clientLevel = (RelativeLayout) findViewById(R.id.rl_customerscreen_clientLevel);
        rl_customerscreen_clientstatus = (RelativeLayout) findViewById(R.id.rl_customerscreen_clientstatus);
        rl_customerscreen_clientfollow = (RelativeLayout) findViewById(R.id.rl_customerscreen_clientfollow);
        rl_customerscreen_followman = (RelativeLayout) findViewById(R.id.rl_customerscreen_followman);
        rl_customerscreen_createtime = (RelativeLayout) findViewById(R.id.rl_customerscreen_createtime);

        text_customeradd_busitype = (TextView) findViewById(R.id.text_customeradd_busitype);
        text_customerscreen_clientlevel = (TextView) findViewById(R.id.text_customerscreen_clientlevel);
        text_customerscreen_clientstatus = (TextView) findViewById(R.id.text_customerscreen_clientstatus);
        text_customerscreen_clientfollow = (TextView) findViewById(R.id.text_customerscreen_clientfollow);
        text_customerscreen_followman = (TextView) findViewById(R.id.text_customerscreen_followman);
        text_customerscreen_createtime = (TextView) findViewById(R.id.text_customerscreen_createtime);

        btn_customerscreen_clear = (Button) findViewById(R.id.btn_customerscreen_clear);
        btn_customerscreen_back = (Button) findViewById(R.id.btn_customerscreen_back);
        img_customerscreen_ok = (ImageView) findViewById(R.id.img_customerscreen_ok);

        ll_customerscreen_search.setOnClickListener(this);
        rl_customerscreen_busitype.setOnClickListener(this);
        rl_customerscreen_clientLevel.setOnClickListener(this);
        rl_customerscreen_clientstatus.setOnClickListener(this);
        rl_customerscreen_clientfollow.setOnClickListener(this);
        rl_customerscreen_followman.setOnClickListener(this);
        rl_customerscreen_createtime.setOnClickListener(this);

        btn_customerscreen_clear.setOnClickListener(this);
        btn_customerscreen_back.setOnClickListener(this);
        img_customerscreen_ok.setOnClickListener(this);

        // A blank id becomes "0"/"全部". For example, a missing busitype extra gives busitypeid "0",
        // which confirm later turns back into an empty filter on the list. The creation times get
        // no default and keep whatever the extras hold.
        if (AppUtil.isTrimempty(busitypeid)) {
            busitypeid = "0";
            busitypename = "全部";
        }
        if (AppUtil.isTrimempty(levelid)) {
            levelid = "0";
            levelname = "全部";
        }
        if (AppUtil.isTrimempty(followid)) {
            followid = "0";
            followname = "全部";
        }
        if (AppUtil.isTrimempty(statusid)) {
            statusid = "0";
            statusname = "全部";
        }
        if (AppUtil.isTrimempty(followmanid)) {
            followmanid = "0";
            followmanname = "全部";
        }

    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id of the ten views registered in init.
        switch (v.getId()) {
            case R.id.ll_customerscreen_search:
                // Opens search without passing any criteria, and leaves this screen open
                // underneath.
                intent = new Intent(mactivity, CustomerSearchActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_customerscreen_busitype:
                intent = new Intent(mactivity, BusiTypeActivity.class);
                // Each picker gets the current id and name, under lowercase keys that differ from
                // the ones init reads, along with state 2.
                bundle = new Bundle();
                bundle.putString("busitypeid", busitypeid);
                bundle.putString("busitypename", busitypename);
                bundle.putInt("state", 2);// 来自筛选
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.rl_customerscreen_clientLevel:
                intent = new Intent(mactivity, CustomerLevelActivity.class);
                bundle = new Bundle();
                bundle.putString("levelid", levelid);
                bundle.putString("levelname", levelname);
                bundle.putInt("state", 2);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.rl_customerscreen_clientstatus:
                intent = new Intent(mactivity, CustomerStatusActivity.class);
                bundle = new Bundle();
                bundle.putString("statusid", statusid);
                bundle.putString("statusname", statusname);
                bundle.putInt("state", 2);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.rl_customerscreen_clientfollow:
                intent = new Intent(mactivity, CustomerFollowActivity.class);
                bundle = new Bundle();
                bundle.putString("followid", followid);
                bundle.putString("followname", followname);
                bundle.putInt("state", 2);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.rl_customerscreen_followman:
                intent = new Intent(mactivity, PeopleSelectActivity.class);
                bundle = new Bundle();
                bundle.putString("followmanid", followmanid);
                bundle.putString("followmanname", followmanname);
                bundle.putInt("state", 2);// 来自筛选
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.rl_customerscreen_createtime:
                // Unlike the other pickers, the time picker receives no state flag, only the
                // current start and end times.
                intent = new Intent(mactivity, CustomerTimeSelectActivity.class);
                bundle = new Bundle();
                bundle.putString("startCreateTime", startCreateTime);
                bundle.putString("endCreateTime", endCreateTime);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.btn_customerscreen_clear:

                /**
                 * 修改为显示状态
                 */
                busitypename = "全部";
                // Resets the five id/name criteria to the "all" state. The creation times on this
                // screen are left as they are, but the list's times are emptied below, as is
                // userclientname, which confirm never touches.
                busitypeid = "0";
                levelname = "全部";
                levelid = "0";
                followname = "全部";
                followid = "0";
                statusname = "全部";
                statusid = "0";
                followmanname = "全部";
                followmanid = "0";

                showcustomer();
                //清空查询条件
                CustomerListActivity.instance.clientlevel = "";
                CustomerListActivity.instance.clientlevelName = "";
                CustomerListActivity.instance.busitype = "";
                CustomerListActivity.instance.busitypeName = "";
                CustomerListActivity.instance.clientstatus = "";
                CustomerListActivity.instance.clientstatusName = "";
                CustomerListActivity.instance.clientfollow = "";
                CustomerListActivity.instance.clientfollowName = "";
                CustomerListActivity.instance.followman = "";
                CustomerListActivity.instance.followmanName = "";
                CustomerListActivity.instance.userclientname = "";
                CustomerListActivity.instance.startCreateTime = "";
                CustomerListActivity.instance.endCreateTime = "";

                // The refresh is triggered only after every list field is written, so it runs with
                // the complete new set of criteria.
                CustomerListActivity.instance.listview.onHeaderRefresh();

                finish();
                break;
            case R.id.btn_customerscreen_back:
                finish();
                break;
            case R.id.img_customerscreen_ok:
                // 返回上一级页面，刷新列表
                // "0" 表示全部，此时清空对应的筛选条件

                if (busitypeid.equals("0")) {
                    CustomerListActivity.instance.busitype = "";
                    CustomerListActivity.instance.busitypeName = "";
                } else {
                    // A non-zero id is passed on together with its name. For example, busitypeid
                    // "3" sets the list's busitype to "3" and busitypeName to the chosen name.
                    CustomerListActivity.instance.busitype = busitypeid;
                    CustomerListActivity.instance.busitypeName = busitypename;
                }

                // Same mapping as for the business type: "0" clears both list fields, and any
                // other id copies the id and name.
                if (levelid.equals("0")) {
                    CustomerListActivity.instance.clientlevel = "";
                    CustomerListActivity.instance.clientlevelName = "";
                } else {
                    CustomerListActivity.instance.clientlevel = levelid;
                    CustomerListActivity.instance.clientlevelName = levelname;
                }

                if (statusid.equals("0")) {
                    CustomerListActivity.instance.clientstatus = "";
                    CustomerListActivity.instance.clientstatusName = "";
                } else {
                    CustomerListActivity.instance.clientstatus = statusid;
                    CustomerListActivity.instance.clientstatusName = statusname;
                }

                if (followid.equals("0")) {
                    CustomerListActivity.instance.clientfollow = "";
                    CustomerListActivity.instance.clientfollowName = "";
                } else {
                    CustomerListActivity.instance.clientfollow = followid;
                    CustomerListActivity.instance.clientfollowName = followname;
                }

                if (followmanid.equals("0")) {
                    CustomerListActivity.instance.followman = "";
                    CustomerListActivity.instance.followmanName = "";
                } else {
                    CustomerListActivity.instance.followman = followmanid;
                    CustomerListActivity.instance.followmanName = followmanname;
                }

                // The times are copied as they are, with no "0" mapping, because init never sets
                // them to "0". Empty values pass straight through and mean no time limit.
                CustomerListActivity.instance.startCreateTime = startCreateTime;
                CustomerListActivity.instance.endCreateTime = endCreateTime;

                CustomerListActivity.instance.listview.onHeaderRefresh();// 用户列表刷新
                // Finishing returns to the list screen, whose refresh was already requested on the
                // line above.
                this.finish();
                break;
        }
    }


    /**
     * 界面显示筛选条件
     */
    private void showcustomer() {

        // When an id is blank, the text is left as it is rather than set. After init the ids are
        // never blank unless a field was later set blank from outside.
        if (!AppUtil.isTrimempty(busitypeid)) {
            text_customeradd_busitype.setText(busitypename);
        }

        if (!AppUtil.isTrimempty(levelid)) {
            text_customerscreen_clientlevel
                    .setText(levelname);
        }

        if (!AppUtil.isTrimempty(followid)) {
            text_customerscreen_clientfollow.setText(followname);
        }

        if (!AppUtil.isTrimempty(statusid)) {
            text_customerscreen_clientstatus.setText(statusname);
        }

        if (!AppUtil.isTrimempty(followmanid)) {
            text_customerscreen_followman.setText(followmanname);
        }

        // 填加建档时间显示
        if (!AppUtil.isTrimempty(startCreateTime)) {
            // Four cases, with start A and end B: both present gives "A - B", only A gives "A以后",
            // only B gives "B以前", and neither gives "全部".
            if (!AppUtil.isTrimempty(endCreateTime)) {
                text_customerscreen_createtime.setText(startCreateTime + " - " + endCreateTime);
            } else {
                text_customerscreen_createtime.setText(startCreateTime + "以后");
            }
        } else {
            if (!AppUtil.isTrimempty(endCreateTime)) {
                text_customerscreen_createtime.setText(endCreateTime + "以前");
            } else {
                text_customerscreen_createtime.setText("全部");
            }
        }

    }

}
