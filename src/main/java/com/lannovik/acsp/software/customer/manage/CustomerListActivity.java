/*
 * Shows a paged, filterable customer list for the signed-in account. On creation it first shows
 * this account's rows from a local database, while a header refresh fetches page 1 from the
 * server; pull-down resets to page 1 and pull-up asks for the next page. loadData posts the
 * request on a background thread and the handler merges the reply on the main thread, dropping
 * replies for a page that is no longer current. Filter values live in public fields, readable
 * through the static instance, and a slide-in panel shows and changes them. Tapping a row opens
 * the customer detail screen.
 */
package com.lannovik.acsp.software.customer.manage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.activity.MainActivity;
import com.lannovik.acsp.software.adapter.CustomerAdapter;
import com.lannovik.acsp.software.db.CustomerDBHelper;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.SystemConstant;
import com.lannovik.acsp.software.view.ListViewRefresh;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CustomerListActivity extends BaseActivity implements View.OnClickListener, ListViewRefresh.OnHeaderRefreshListener, ListViewRefresh.OnFooterRefreshListener {

	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at this object, so an
	 * older instance being destroyed cannot clear a newer one.
	 */
	public static CustomerListActivity instance = null;
	/** 标题左边按钮 */
	private Button btn_customerlist_back;
	/**
	 * The add-customer button; init shows it only for some account kinds.
	 */
	private ImageView img_customerlist_edit;
	/** ListViewRefresh列表控件 */
	public ListViewRefresh listview;
	/**
	 * True only when the last page came back with exactly rows items; the handler copies it to
	 * listview.isloading.
	 */
	private boolean isloading = false;
	/**
	 * Rows parsed from the most recent server reply.
	 */
	private List<Map<String, Object>> listmap = null;
	/**
	 * Rows behind the shown list: page 1 replaces it, later pages append to it, and item clicks
	 * index into it.
	 */
	public List<Map<String, Object>> listmap_customer = null;
	/** 页面之间传递的intent */
	private Intent intent = null;
	/** 页面之间传递的bundle */
	private Bundle bundle = null;
	/**　httpsend请求 */
	private HttpSend httpSend = null;
	private Activity mactivity = null;
	/** 客户列表适配器 */
	private CustomerAdapter adapter = null;
	/**　下拉刷新的页码 */
	private int page = 1;
	/**
	 * Page size sent with every request. A reply with exactly this many rows is taken to mean more
	 * pages may follow.
	 */
	private int rows = 20;
	/** 客户数据库 */
	private CustomerDBHelper db = null;
	/** 用户信息 */
	private SharedPreferences userspf;
	/**
	 * Parsed with Integer.parseInt in init, so the stored value must be digits.
	 */
	private String userType;
	private String userAccountType;
	/**
	 * Key under which cached rows are stored, deleted and read back.
	 */
	private String accountId;
	/** 筛选条件 */
	private LinearLayout rl_customerscreen_screen;
	private LinearLayout ll_customerscreen_search;
	private RelativeLayout rl_customerscreen_busitype, rl_customerscreen_clientLevel, rl_customerscreen_clientstatus, rl_customerscreen_clientfollow, rl_customerscreen_followman, rl_customerscreen_createtime;
	private TextView text_customeradd_busitype, text_customerscreen_clientlevel, text_customerscreen_clientstatus, text_customerscreen_clientfollow, text_customerscreen_followman, text_customerscreen_createtime;
	private Button btn_customerscreen_clear, btn_customerscreen_ok;
	private ImageView img_customerlist_select;
	private View v_customerscreen_view;
	/** 传递的参数 */
	public String clientlevel = "", clientlevelName = "全部";
	public String busitype = "", busitypeName = "全部";
	public String clientstatus = "", clientstatusName = "全部";
	public String clientfollow = "", clientfollowName = "全部";
	/**
	 * Unlike the other filters, an unset follow-up person shows an empty name rather than 全部.
	 */
	public String followman = "", followmanName = "";
	public String userclientname = "";
	public String startCreateTime = "", endCreateTime = "";
	/** 创建时间筛选的起止年月日 */
	public int sY, sM, sD;
	public int eY, eM, eD;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customerlist);
		mactivity = this;
		instance = this;
		// init also starts a header refresh, but its load runs 500 ms later on a posted task. That
		// load's reply uses db, which dbshow creates here.
		init();
		dbshow();
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Relabels the filter panel from the current fields each time the screen returns.
		text_customeradd_busitype.setText(busitypeName);
		text_customerscreen_clientlevel.setText(clientlevelName);
		text_customerscreen_clientstatus.setText(clientstatusName);
		text_customerscreen_clientfollow.setText(clientfollowName);
		text_customerscreen_followman.setText(followmanName);
		// With a start date set, the range is shown as start, a dash and end on three lines;
		// otherwise 全部.
		if (!AppUtil.isTrimempty(startCreateTime)) {
			text_customerscreen_createtime.setText(startCreateTime + "\n" + "-" + "\n" + endCreateTime);
		} else {
			text_customerscreen_createtime.setText("全部");
		}
	}

	/**
	 * 初始化控件和数据
	 */
	private void init() {
		// Panel views are bound first, so the views onResume writes to exist by the time the
		// activity resumes.
		initScreen();
		userspf = getSharedPreferences("user", 0);
		// Read before the first refresh, because the reply handler keys the cache by this id.
		accountId = userspf.getString("accountId", "");
		btn_customerlist_back = (Button) findViewById(R.id.btn_customerlist_back);
		img_customerlist_edit = (ImageView) findViewById(R.id.img_customerlist_edit);
		img_customerlist_select = (ImageView) findViewById(R.id.img_customerlist_select);
		listview = (ListViewRefresh) findViewById(R.id.list_customerlist);
		listview.setonHeaderRefreshListener(this);
		listview.setonFooterRefreshListener(this);
		btn_customerlist_back.setOnClickListener(this);
		img_customerlist_edit.setOnClickListener(this);
		img_customerlist_select.setOnClickListener(this);
		// Normalizes any "0" filter ids before the first request.
		change();
		// An empty placeholder adapter, so the list has an adapter before any data arrives.
		adapter = new CustomerAdapter(mactivity, new ArrayList<Map<String, Object>>());
		listview.setAdapter(adapter);
		// Starts the first server load; it runs after the delay in onHeaderRefresh.
		listview.onHeaderRefresh();
		SharedPreferences userspf = getSharedPreferences("user", Context.MODE_PRIVATE);
		userType = userspf.getString("type", "4");
		userAccountType = userspf.getString("accountType", "0");
		// The add button shows when accountType is "1" or type is 2 or less. For example, type "2"
		// with accountType "0" shows it, and type "3" with accountType "0" hides it.
		if (userAccountType.equalsIgnoreCase("1") || Integer.parseInt(userType) <= 2) {// 判断为公司员工账号，然后再判断职位
			img_customerlist_edit.setVisibility(View.VISIBLE);
		} else {
			img_customerlist_edit.setVisibility(View.GONE);
		}
	}

	/**
	 * Treats "0" as "all" for each filter, clearing the id and resetting the name. Runs before
	 * each header refresh and when the panel's OK is pressed.
	 */
	private void change() {
		if (busitype.equals("0")) {
			busitype = "";
			busitypeName = "全部";
		}
		if (clientlevel.equals("0")) {
			clientlevel = "";
			clientlevelName = "全部";
		}
		if (clientstatus.equals("0")) {
			clientstatus = "";
			clientstatusName = "全部";
		}
		if (clientfollow.equals("0")) {
			clientfollow = "";
			clientfollowName = "全部";
		}
		if (followman.equals("0")) {
			followman = "";
			followmanName = "";
		}
	}

	/**
	 * Binds the filter panel views and sends all their clicks to onClick.
	 */
	private void initScreen() {
		rl_customerscreen_screen = (LinearLayout) findViewById(R.id.rl_customerscreen_screen);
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
		btn_customerscreen_ok = (Button) findViewById(R.id.btn_customerscreen_ok);
		v_customerscreen_view = findViewById(R.id.v_customerscreen_view);
		ll_customerscreen_search.setOnClickListener(this);
		rl_customerscreen_busitype.setOnClickListener(this);
		rl_customerscreen_clientLevel.setOnClickListener(this);
		rl_customerscreen_clientstatus.setOnClickListener(this);
		rl_customerscreen_clientfollow.setOnClickListener(this);
		rl_customerscreen_followman.setOnClickListener(this);
		rl_customerscreen_createtime.setOnClickListener(this);
		btn_customerscreen_clear.setOnClickListener(this);
		btn_customerscreen_ok.setOnClickListener(this);
		v_customerscreen_view.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each filter row opens its picker with the current id, the current name and state 2.
		switch (v.getId()) {
		case R.id.ll_customerscreen_search:
			intent = new Intent(mactivity, CustomerSearchActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_customerscreen_busitype:
			intent = new Intent(mactivity, BusiTypeActivity.class);
			bundle = new Bundle();
			bundle.putString("busitypeid", busitype);
			bundle.putString("busitypename", busitypeName);
			bundle.putInt("state", 2);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.rl_customerscreen_clientLevel:
			intent = new Intent(mactivity, CustomerLevelActivity.class);
			bundle = new Bundle();
			bundle.putString("levelid", clientlevel);
			bundle.putString("levelname", clientlevelName);
			bundle.putInt("state", 2);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.rl_customerscreen_clientstatus:
			intent = new Intent(mactivity, CustomerStatusActivity.class);
			bundle = new Bundle();
			bundle.putString("statusid", clientstatus);
			bundle.putString("statusname", clientstatusName);
			bundle.putInt("state", 2);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.rl_customerscreen_clientfollow:
			intent = new Intent(mactivity, CustomerFollowActivity.class);
			bundle = new Bundle();
			bundle.putString("followid", clientfollow);
			bundle.putString("followname", clientfollowName);
			bundle.putInt("state", 2);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.rl_customerscreen_followman:
			intent = new Intent(mactivity, PeopleSelectActivity.class);
			bundle = new Bundle();
			bundle.putString("followmanid", followman);
			bundle.putString("followmanname", followmanName);
			bundle.putInt("state", 2);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.rl_customerscreen_createtime:
			intent = new Intent(mactivity, CustomerTimeSelectActivity.class);
			bundle = new Bundle();
			bundle.putString("startCreateTime", startCreateTime);
			bundle.putString("endCreateTime", endCreateTime);
			bundle.putInt("sY", sY);
			bundle.putInt("sM", sM);
			bundle.putInt("sD", sD);
			bundle.putInt("eY", eY);
			bundle.putInt("eM", eM);
			bundle.putInt("eD", eD);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.btn_customerscreen_clear:
			// Clear resets every filter to "all" and reloads page 1. The date parts sY to eD are
			// left as they are.
			busitypeName = "全部";
			busitype = "";
			clientlevelName = "全部";
			clientlevel = "";
			clientfollowName = "全部";
			clientfollow = "";
			clientstatusName = "全部";
			clientstatus = "";
			followmanName = "";
			followman = "";
			startCreateTime = "";
			endCreateTime = "";
			listview.onHeaderRefresh();
			rl_customerscreen_screen.setVisibility(View.GONE);
			// Called directly so the panel labels show the cleared values at once.
			onResume();
			break;
		case R.id.btn_customerlist_back:
			finish();
			break;
		case R.id.img_customerlist_select:
			// Toggles the panel. If it is INVISIBLE, neither branch runs.
			if (rl_customerscreen_screen.getVisibility() == View.VISIBLE) {
				rl_customerscreen_screen.setVisibility(View.GONE);
			} else if (rl_customerscreen_screen.getVisibility() == View.GONE) {
				rl_customerscreen_screen.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.img_customerlist_edit:
			intent = new Intent(mactivity, CustomerAddActivity.class);
			startActivity(intent);
			break;
		case R.id.v_customerscreen_view:
			// The view outside the panel closes it without applying anything.
			rl_customerscreen_screen.setVisibility(View.GONE);
			break;
		case R.id.btn_customerscreen_ok:
			// Normalizes the chosen filters, reloads from page 1, then hides the panel.
			change();
			listview.onHeaderRefresh();
			rl_customerscreen_screen.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * 下拉列表刷新
	 */
	@Override
	public void onHeaderRefresh() {
		// Filters are normalized at once, but the page reset and the load run in the task posted
		// below.
		change();
		listview.postDelayed(new Runnable() {
			@Override
			public void run() {
				// With no network the page number is left unchanged; the header indicator is
				// closed and a toast is shown.
				if (AppUtil.isNetworkAvailable(mactivity)) {
					page = 1;
					loadData();
				} else {
					listview.onHeaderRefreshComplete();
					AppUtil.showToast(mactivity, "网络连接异常，请先检查网络连接状态");
				}
			}
		}, 500);
	}

	/**
	 * 上拉加载更多
	 */
	@Override
	public void onFooterRefresh() {
		listview.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (AppUtil.isNetworkAvailable(mactivity)) {
					// The page is claimed before the request; the handler gives it back if the
					// load does not succeed.
					page = page + 1;
					loadData();
				} else {
					listview.onFooterRefreshComplete();
					AppUtil.showToast(mactivity, "网络连接异常，请先检查网络连接状态");
				}
			}
		}, 500);
	}

	/**
	 * 获取客户列表数据
	 */
	private void loadData() {
		// The request is sent off the main thread. The filter fields are read at the moment the
		// thread runs; the page is read when loadData is called.
		final int reqPage = page;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Page and size go in the query string; filters go as POST parameters, added only
				// when not blank.
				String url = ASCPUtil.getUserClientUrl() + "?page=" + reqPage + "&rows=" + rows;
				httpSend = HttpSend.getInstance(mactivity);
				List<NameValuePair> listparams = new ArrayList<NameValuePair>();
				if (!AppUtil.isTrimempty(userclientname)) {
					listparams.add(new BasicNameValuePair("userclientname", userclientname));
				}
				if (!AppUtil.isTrimempty(clientlevel)) {
					listparams.add(new BasicNameValuePair("clientlevel", clientlevel));
				}
				if (!AppUtil.isTrimempty(busitype)) {
					listparams.add(new BasicNameValuePair("busitype", busitype));
				}
				if (!AppUtil.isTrimempty(clientstatus)) {
					listparams.add(new BasicNameValuePair("clientstatus", clientstatus));
				}
				if (!AppUtil.isTrimempty(clientfollow)) {
					listparams.add(new BasicNameValuePair("clientfollow", clientfollow));
				}
				if (!AppUtil.isTrimempty(followman)) {
					listparams.add(new BasicNameValuePair("followman", followman));
				}
				if (!AppUtil.isTrimempty(startCreateTime)) {
					listparams.add(new BasicNameValuePair("startCreateTime", startCreateTime));
				}
				if (!AppUtil.isTrimempty(endCreateTime)) {
					listparams.add(new BasicNameValuePair("endCreateTime", endCreateTime));
				}
				// Blocks this background thread until the server answers; the reply may be null.
				String result = httpSend.sendPostData(url, listparams);
				Message msg = new Message();
				msg.obj = result;
				// Carries the requested page, so the handler can tell a stale reply from the
				// current one.
				msg.arg1 = reqPage;
				// 0 means no filter at all was sent, including the name search. Only such a page-1
				// reply may overwrite the local cache.
				msg.arg2 = listparams.isEmpty() ? 0 : 1;
				// The handler was created with the activity, so handleMessage runs on the main
				// thread.
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Applies each server reply on the main thread: closes both refresh indicators, parses the
	 * JSON, then fills or extends the list, updates the cache, or asks for a new token.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Both indicators are closed whatever the outcome, since either refresh could have
			// sent this request.
			isloading = false;
			listview.onHeaderRefreshComplete();
			listview.onFooterRefreshComplete();
			String result = (String) msg.obj;
			boolean loaded = false;
			if (result != null) {// http访问不能为空
				Map<String, Object> map = JsonAnalyze.getInstance().getbyJsonObject(result);
				if (map != null) {// 获得data
					// The reply map must hold a code entry; toString is called on it directly.
					String code = map.get("code").toString();
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						// A reply for a page that is no longer current is dropped. For example, a
						// footer load of page 3 that returns after a pull-down reset page to 1 is
						// ignored, and the page counter is left untouched.
						if (msg.arg1 != page) {
							return;
						}
						String data = map.get("data").toString();
						listmap = JsonAnalyze.getInstance().getByJsonArray(data);
						// Page 1 resets the shown list and, when no filter is sent, replaces this
						// account's local cache.
						// Rows are tagged with myaccountId so that dbshow can read them back later
						// for the same account. Later pages only append and never touch the cache.
						if (msg.arg1 == 1) {
							listmap_customer = new ArrayList<Map<String, Object>>();
							List<Map<String, Object>> li = listmap;
							// The cache is replaced only when the parse gave a list and no filter
							// was sent, so filtered results never overwrite the account's full
							// cached list.
							if (li != null && msg.arg2 == 0) {
								db.delete(accountId);
								for (int i = 0; i < li.size(); i++) {
									li.get(i).put("myaccountId", accountId);
								}
								db.insertCustomer(li);
							}
						}
						if (listmap != null) {// 防止解析对象为空
							loaded = true;
							// An empty page adds nothing; on page 1 the list is left empty.
							if (listmap.size() == 0) {// 没有更多数据时
								isloading = false;
							} else if (listmap.size() == rows) {// 单页数据填满页面时
								isloading = true;
								for (int i = 0; i < listmap.size(); i++) {
									listmap_customer.add(listmap.get(i));
								}
							} else {// 最后一页数据时
								isloading = false;
								for (int i = 0; i < listmap.size(); i++) {
									listmap_customer.add(listmap.get(i));
								}
							}
							listview.isloading = isloading;
							// Page 1 gets a new adapter over the new list; later pages only notify
							// the adapter already set.
							if (msg.arg1 == 1) {
								adapter = new CustomerAdapter(mactivity, listmap_customer);
								listview.setAdapter(adapter);
							} else if (msg.arg1 > 1) {
								adapter.notifyDataSetChanged();
							}
							listview.setOnItemClickListener(new onItemClickListener());
						}
					} else if (code.equals(SystemConstant.RESPONSE_CODE_FAIL)) {
						MainActivity.instance.refreshtoken();
					}
				}
			}
			// A failed footer load gives back the page it claimed, so the next load asks again.
			if (!loaded && msg.arg1 == page && page > 1) {
				page--;
			}
		}
	};

	/**
	 * Creates the database helper that the reply handler later uses. It shows this account's
	 * cached rows at once; if the query gives null, the empty adapter from init stays.
	 */
	private void dbshow() {
		db = new CustomerDBHelper(mactivity);
		listmap_customer = db.queryCustyomerList(accountId);
		if (listmap_customer != null) {
			adapter = new CustomerAdapter(mactivity, listmap_customer);
			listview.setAdapter(adapter);
			listview.setOnItemClickListener(new onItemClickListener());
		}
	}

	/**
	 * 监听ListView的每个单元格点击事件(进入客户详情页面)
	 */
	class onItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position - 1 turns the list position into a data index, because one row comes before
			// the data items. Every key read below is converted with toString, so each row must
			// hold a non-null value for all of them.
			Intent intent = new Intent(mactivity, CustomerActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("id", listmap_customer.get(position - 1).get("id")
					.toString());
			bundle.putString("userclientname", listmap_customer.get(position - 1)
					.get("userclientname").toString());
			bundle.putString("usershortname", listmap_customer.get(position - 1)
					.get("usershortname").toString());
			bundle.putString("mobile", listmap_customer.get(position - 1).get(
					"mobile").toString());
			bundle.putString("locationname", listmap_customer.get(position - 1)
					.get("locationname").toString());
			bundle.putString("busiTypeName", listmap_customer.get(position - 1)
					.get("busiTypeName").toString());
			bundle.putString("clientFollowName", listmap_customer.get(
					position - 1).get("clientFollowName").toString());
			bundle.putString("clientLevelName", listmap_customer.get(
					position - 1).get("clientLevelName").toString());
			bundle.putString("clientStatusName", listmap_customer.get(
					position - 1).get("clientStatusName").toString());
			bundle.putString("clientfax", listmap_customer.get(position - 1)
					.get("clientfax").toString());
			bundle.putString("clientnet", listmap_customer.get(position - 1)
					.get("clientnet").toString());
			bundle.putString("userName", listmap_customer.get(position - 1)
					.get("userName").toString());
			bundle.putString("addtimeStr", listmap_customer.get(position - 1)
					.get("addtimeStr").toString());
			bundle.putString("visitCount", listmap_customer.get(position - 1)
					.get("visitCount").toString());
			// The detail screen gets both display names and the raw ids, taken from keys busitype,
			// clientlevel, clientstatus, clientfollow and followman.
			bundle.putString("busiTypeId", listmap_customer.get(position - 1)
					.get("busitype").toString());
			bundle.putString("clientlevelId", listmap_customer.get(position - 1)
					.get("clientlevel").toString());
			bundle.putString("clientstatusId", listmap_customer.get(position - 1)
					.get("clientstatus").toString());
			bundle.putString("clientfollowId", listmap_customer.get(position - 1)
					.get("clientfollow").toString());
			bundle.putString("followmanId", listmap_customer.get(position - 1)
					.get("followman").toString());
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	/**
	 * Back first closes an open filter panel and finishes only when the panel is gone. Other keys
	 * get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (rl_customerscreen_screen.getVisibility() == View.VISIBLE) {
				rl_customerscreen_screen.setVisibility(View.GONE);
			} else if (rl_customerscreen_screen.getVisibility() == View.GONE) {
				finish();
			}
			// Back is always consumed here, even when the panel is INVISIBLE and neither branch
			// runs.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
