/*
 * Shows the instruction list for the signed-in account, loaded either page by page under optional
 * filters or, when the intent carries a taskId, all at once for that task. Each refresh gesture
 * posts a delayed load. loadOrder or loadTaskOrder then runs the HTTP call on a new thread and
 * passes the raw reply to order_handler or taskorder_handler on the UI thread. The handler parses
 * it, fills listmap_order and rebuilds or notifies the OrderAdapter. The filter panel, status
 * popup and date picker write the shared filter fields that the next load reads, and the page
 * field ties gestures, requests and replies together.
 */
package com.lannovik.acsp.software.order;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.adapter.OrderAdapter;
import com.lannovik.acsp.software.db.OrderDBHelper;
import com.lannovik.acsp.software.image.ImageLoader;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.SystemConstant;
import com.lannovik.acsp.software.view.ListViewRefresh;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Lists instructions. Without a taskId it loads the filtered, paged list and caches page 1
 * locally when no filter is set. With a taskId it loads that task's instructions in one
 * unpaged request.
 */
public class OrderActivity extends BaseActivity implements View.OnClickListener,
		ListViewRefresh.OnHeaderRefreshListener, ListViewRefresh.OnFooterRefreshListener,
		CompoundButton.OnCheckedChangeListener {
	/**
	 * 1-based page of the paged list. It is reset to 1 by pull-down, raised by pull-up, and
	 * lowered by one when a request for a page above 1 fails.
	 */
	private int page = 1;// 页数
	/**
	 * Sent as rows. A reply with exactly this many rows is taken to mean another page may follow.
	 */
	private int size = 20;// 每页条数
	/**
	 * Set by order_handler from each reply's row count and copied into listview.isloading. Task
	 * mode always writes false there instead.
	 */
	private boolean isloading = false;// 是否可以加载更多
	private Button btn_order_back;
	private TextView text_order_message, text_orderscreen_status, text_orderscreen_finishtime;
	private Button btn_orderscreen_ok, btn_orderscreen_clear;
	/**
	 * Static. onCreate sets it, and onDestroy clears it only while it still points at that same
	 * activity.
	 */
	public static OrderActivity instance = null;
	public ListViewRefresh listview;
	/**
	 * Holds only the rows of the last parsed reply, which order_handler then appends into
	 * listmap_order.
	 */
	public List<Map<String, Object>> listmap = new ArrayList<Map<String, Object>>();// 当前页的数据集合
	/**
	 * Every row currently shown. It is replaced by a new list on page 1, by the task reply and by
	 * dbshow. recyleMemoryCache walks it.
	 */
	public List<Map<String, Object>> listmap_order = new ArrayList<Map<String, Object>>();// 指令消息的全部数据集合
	public OrderAdapter adapter = null;
	/**
	 * Reassigned by each worker thread just before it sends.
	 */
	private HttpSend httpSend = null;
	private Activity mactivity = null;
	private OrderDBHelper db = null;
	private SharedPreferences userspf = null;
	/**
	 * accountId comes from the "user" preferences, with "" if absent, and serves both as a filter
	 * value and as the cache key. taskId, read from the intent, picks the mode in every branch
	 * that tests it.
	 */
	private String accountId = "", taskId = "";
	private LinearLayout ll_order_edit;// 发布按钮
	private ImageView img_order_edit, img_order_select, img_orderstatus_all, img_orderstatus_nofinish,
			img_orderstatus_finish, img_orderstatus_cancel;// 发布图标,筛选图标,选中项图标,全部,未完成,已完成,已取消图标
	private ToggleButton btn_orderscreen_release, btn_orderscreen_executive;
	private LinearLayout order_select;// 筛选
	private View order_view;
	/**
	 * Updated at once by the toggles through onCheckedChanged, so they take effect on the next
	 * load even without pressing OK.
	 */
	public boolean isrelease = false, isexecutive = false;// 是否只看我发布的,是否只看我执行的
	/**
	 * status is "" for all, or "0", "1" or "2" as the popup labels show. endTime is the 14-digit
	 * string built in popuDateDialog. content changes only on OK or clear.
	 */
	public String status = "", content = "", endTime = "";// 指令状态,指令内容,结束时间
	private EditText edit_orderscreen_content;// 编辑框
	private RelativeLayout rl_orderscreen_release, rl_orderscreen_executive, rl_orderscreen_status,
			rl_orderscreen_finishtime;// 我发布的,我执行的,完成状态选择,完成时间
	private View mView;
	private Dialog mPop;
	private RelativeLayout ll_orderstatus_all, ll_orderstatus_nofinish, ll_orderstatus_finish, ll_orderstatus_cancel;// 全部,未完成,已完成,已取消
	private Calendar cal;
	/**
	 * Substrings of endTime cut out in initpopu, used by initscreen to build the end-date label.
	 */
	private String year = "", month = "", day = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order);
		AppUtil.setVMHeapSize();
		mactivity = OrderActivity.this;
		instance = OrderActivity.this;
		// init starts the first load, which runs 500 ms later, so in list mode the cached rows
		// from dbshow appear first. initpopu must run before any status pick or clear, because it
		// creates the status check images those touch.
		init();
		initpopu();
		if (AppUtil.isTrimempty(taskId)) {
			dbshow();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Guard so that destroying an older instance does not wipe the reference held by a newer
		// one.
		if (instance == this) {
			instance = null;
		}
	}

	private void init() {
		db = new OrderDBHelper(mactivity);
		userspf = getSharedPreferences("user", MODE_PRIVATE);
		accountId = userspf.getString("accountId", "");
		Bundle bundle = getIntent().getExtras();
		// Whether this value is empty according to AppUtil.isTrimempty decides between the
		// filtered paged list and the single-task list.
		taskId = bundle.getString("taskId");
		btn_order_back = (Button) findViewById(R.id.btn_order_back);
		ll_order_edit = (LinearLayout) findViewById(R.id.ll_order_edit);
		img_order_edit = (ImageView) findViewById(R.id.img_order_edit);
		img_order_select = (ImageView) findViewById(R.id.img_order_select);
		text_order_message = (TextView) findViewById(R.id.text_order_message);
		listview = (ListViewRefresh) findViewById(R.id.listview_order);
		listview.setonHeaderRefreshListener(this);
		listview.setonFooterRefreshListener(this);
		btn_order_back.setOnClickListener(this);
		img_order_edit.setOnClickListener(this);
		img_order_select.setOnClickListener(this);
		adapter = new OrderAdapter(mactivity, new ArrayList<Map<String, Object>>());
		listview.setAdapter(adapter);
		// The same call the clear and OK buttons use to reload the list.
		listview.onHeaderRefresh();
		// Publishing a new instruction is offered only in list mode.
		if (AppUtil.isTrimempty(taskId)) {
			ll_order_edit.setVisibility(View.VISIBLE);
		} else {
			ll_order_edit.setVisibility(View.GONE);
		}
		initscreen();
	}

	private void initscreen() {
		text_orderscreen_status = (TextView) findViewById(R.id.text_orderscreen_status);
		text_orderscreen_finishtime = (TextView) findViewById(R.id.text_orderscreen_finishtime);
		btn_orderscreen_release = (ToggleButton) findViewById(R.id.btn_orderscreen_release);
		btn_orderscreen_executive = (ToggleButton) findViewById(R.id.btn_orderscreen_executive);
		btn_orderscreen_ok = (Button) findViewById(R.id.btn_orderscreen_ok);
		edit_orderscreen_content = (EditText) findViewById(R.id.edit_orderscreen_content);
		rl_orderscreen_release = (RelativeLayout) findViewById(R.id.rl_orderscreen_release);
		rl_orderscreen_executive = (RelativeLayout) findViewById(R.id.rl_orderscreen_executive);
		rl_orderscreen_status = (RelativeLayout) findViewById(R.id.rl_orderscreen_status);
		rl_orderscreen_finishtime = (RelativeLayout) findViewById(R.id.rl_orderscreen_finishtime);
		btn_orderscreen_clear = (Button) findViewById(R.id.btn_orderscreen_clear);
		order_select = (LinearLayout) findViewById(R.id.order_select);
		order_view = (View) findViewById(R.id.order_view);
		order_view.setOnClickListener(this);
		btn_orderscreen_ok.setOnClickListener(this);
		rl_orderscreen_status.setOnClickListener(this);
		rl_orderscreen_finishtime.setOnClickListener(this);
		btn_orderscreen_release.setOnCheckedChangeListener(this);
		btn_orderscreen_executive.setOnCheckedChangeListener(this);
		btn_orderscreen_clear.setOnClickListener(this);
		edit_orderscreen_content.setText(content);
		btn_orderscreen_release.setChecked(isrelease);
		btn_orderscreen_executive.setChecked(isexecutive);
		// Same code-to-label mapping as the status popup, so the row text matches the checked
		// item.
		if (AppUtil.isTrimempty(status)) {
			text_orderscreen_status.setText("全部");
		} else if (status.equals("0")) {
			text_orderscreen_status.setText("未完成");
		} else if (status.equals("1")) {
			text_orderscreen_status.setText("已完成");
		} else if (status.equals("2")) {
			text_orderscreen_status.setText("已取消");
		}
		// year, month and day are filled by initpopu, which onCreate calls after this method. On
		// that first call endTime is "", so the label reads all.
		if (!AppUtil.isTrimempty(endTime)) {
			String date = year + "-" + month + "-" + day;
			text_orderscreen_finishtime.setText(date + "之前");
		} else {
			text_orderscreen_finishtime.setText("全部");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_order_back:
			// Frees the thumbnails of the listed rows from the image memory cache before leaving.
			recyleMemoryCache();
			finish();
			break;
		case R.id.img_order_select:// 筛选
			// Toggles the filter panel. Any other visibility state is left as it is.
			if (order_select.getVisibility() == View.VISIBLE) {
				order_select.setVisibility(View.GONE);
			} else if (order_select.getVisibility() == View.GONE) {
				order_select.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.img_order_edit:// 发布指令
			Intent intent = new Intent(mactivity, OrderAddActivity.class);
			startActivity(intent);
			break;
		// Tapping the backdrop view closes the panel without reloading.
		case R.id.order_view:
			order_select.setVisibility(View.GONE);
			break;
		case R.id.rl_orderscreen_status:// 完成状态选择
			mPop.show();
			break;
		case R.id.rl_orderscreen_finishtime:// 完成时间选择
			popuDateDialog();
			break;
		case R.id.btn_orderscreen_clear:
			// All five filters are emptied before the reload is requested, so the load reads no
			// filters. Unchecking the toggles re-enters onCheckedChanged with false, which changes
			// nothing further.
			isrelease = false;
			isexecutive = false;
			status = "";
			content = "";
			endTime = "";
			listview.onHeaderRefresh();
			order_select.setVisibility(View.GONE);
			edit_orderscreen_content.setText("");
			btn_orderscreen_release.setChecked(false);
			btn_orderscreen_executive.setChecked(false);
			text_orderscreen_status.setText("全部");
			img_orderstatus_all.setVisibility(View.VISIBLE);
			img_orderstatus_nofinish.setVisibility(View.GONE);
			img_orderstatus_finish.setVisibility(View.GONE);
			img_orderstatus_cancel.setVisibility(View.GONE);
			text_orderscreen_finishtime.setText("全部");
			break;
		case R.id.btn_orderscreen_ok:
			// Only content has to be read here. The toggles, status popup and date picker already
			// wrote their fields as the user changed them.
			content = edit_orderscreen_content.getText().toString().trim();
			listview.onHeaderRefresh();
			order_select.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	// 菜单初始化
	private void initpopu() {
		cal = Calendar.getInstance();
		if (!AppUtil.isTrimempty(endTime)) {
			// endTime is laid out as year in characters 0–4, month in 4–6 and day in 6–8. One is
			// taken from the month because Calendar.MONTH counts from 0, so "03" becomes 2.
			year = endTime.substring(0, 4);
			month = endTime.substring(4, 6);
			day = endTime.substring(6, 8);
			cal.set(Calendar.YEAR, Integer.parseInt(year));
			cal.set(Calendar.MONTH, Integer.parseInt(month) - 1);
			cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
		}
		LayoutInflater inflater = (LayoutInflater) (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated once. The same mPop dialog is shown again on every status-row click.
		mView = inflater.inflate(R.layout.popup_menu_orderstatus, null, true);
		mPop = new Dialog(mactivity);
		mPop.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mPop.setContentView(mView);
		ll_orderstatus_all = (RelativeLayout) mView.findViewById(R.id.ll_orderstatus_all);
		ll_orderstatus_nofinish = (RelativeLayout) mView.findViewById(R.id.ll_orderstatus_nofinish);
		ll_orderstatus_finish = (RelativeLayout) mView.findViewById(R.id.ll_orderstatus_finish);
		ll_orderstatus_cancel = (RelativeLayout) mView.findViewById(R.id.ll_orderstatus_cancel);
		img_orderstatus_all = (ImageView) mView.findViewById(R.id.img_orderstatus_all);
		img_orderstatus_nofinish = (ImageView) mView.findViewById(R.id.img_orderstatus_nofinish);
		img_orderstatus_finish = (ImageView) mView.findViewById(R.id.img_orderstatus_finish);
		img_orderstatus_cancel = (ImageView) mView.findViewById(R.id.img_orderstatus_cancel);
		// Exactly one check image is made visible, the one matching the current status.
		if (AppUtil.isTrimempty(status)) {
			img_orderstatus_all.setVisibility(View.VISIBLE);
			img_orderstatus_nofinish.setVisibility(View.GONE);
			img_orderstatus_finish.setVisibility(View.GONE);
			img_orderstatus_cancel.setVisibility(View.GONE);
		} else if (status.equals("0")) {
			img_orderstatus_all.setVisibility(View.GONE);
			img_orderstatus_nofinish.setVisibility(View.VISIBLE);
			img_orderstatus_finish.setVisibility(View.GONE);
			img_orderstatus_cancel.setVisibility(View.GONE);
		} else if (status.equals("1")) {
			img_orderstatus_all.setVisibility(View.GONE);
			img_orderstatus_nofinish.setVisibility(View.GONE);
			img_orderstatus_finish.setVisibility(View.VISIBLE);
			img_orderstatus_cancel.setVisibility(View.GONE);
		} else if (status.equals("2")) {
			img_orderstatus_all.setVisibility(View.GONE);
			img_orderstatus_nofinish.setVisibility(View.GONE);
			img_orderstatus_finish.setVisibility(View.GONE);
			img_orderstatus_cancel.setVisibility(View.VISIBLE);
		}
		ll_orderstatus_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each row only records the choice and updates the label. The list reloads on OK
				// or on the next refresh.
				status = "";
				text_orderscreen_status.setText("全部");
				img_orderstatus_all.setVisibility(View.VISIBLE);
				img_orderstatus_nofinish.setVisibility(View.GONE);
				img_orderstatus_finish.setVisibility(View.GONE);
				img_orderstatus_cancel.setVisibility(View.GONE);
				mPop.dismiss();
			}
		});
		ll_orderstatus_nofinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				status = "0";
				text_orderscreen_status.setText("未完成");
				img_orderstatus_all.setVisibility(View.GONE);
				img_orderstatus_nofinish.setVisibility(View.VISIBLE);
				img_orderstatus_finish.setVisibility(View.GONE);
				img_orderstatus_cancel.setVisibility(View.GONE);
				mPop.dismiss();
			}
		});
		ll_orderstatus_finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				status = "1";
				text_orderscreen_status.setText("已完成");
				img_orderstatus_all.setVisibility(View.GONE);
				img_orderstatus_nofinish.setVisibility(View.GONE);
				img_orderstatus_finish.setVisibility(View.VISIBLE);
				img_orderstatus_cancel.setVisibility(View.GONE);
				mPop.dismiss();
			}
		});
		ll_orderstatus_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				status = "2";
				text_orderscreen_status.setText("已取消");
				img_orderstatus_all.setVisibility(View.GONE);
				img_orderstatus_nofinish.setVisibility(View.GONE);
				img_orderstatus_finish.setVisibility(View.GONE);
				img_orderstatus_cancel.setVisibility(View.VISIBLE);
				mPop.dismiss();
			}
		});
	}

	// 完成时间选择
	private void popuDateDialog() {
		// Opens on cal's day. That is today at first and later the last picked day, because
		// onDateSet writes the choice back into cal.
		DatePickerDialog dialog = new DatePickerDialog(mactivity, new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// monthOfYear counts from 0, so a value of 2 is shown as "03".
				String date = year + "-" + String.format("%02d", (monthOfYear + 1)) + "-"
						+ String.format("%02d", dayOfMonth);
				// The filter covers the whole picked day up to 23:59:00, in the 14-digit layout
				// whose first 8 characters initpopu slices back into year, month and day.
				endTime = String.format("%04d%02d%02d%02d%02d%02d", year, (monthOfYear + 1), dayOfMonth, 23, 59, 0);
				text_orderscreen_finishtime.setText(date + "之前");
				cal.set(Calendar.YEAR, year);
				cal.set(Calendar.MONTH, monthOfYear);
				cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			}
		}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
		dialog.show();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Both toggles share this listener, so the view id tells them apart.
		switch (buttonView.getId()) {
		case R.id.btn_orderscreen_release:// 发布
			isrelease = isChecked;
			break;
		case R.id.btn_orderscreen_executive:// 执行
			isexecutive = isChecked;
			break;
		default:
			break;
		}
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onHeaderRefresh() {
		// After a 500 ms delay, list mode restarts from page 1, while task mode reloads the whole
		// task list.
		listview.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (AppUtil.isTrimempty(taskId)) {
					page = 1;
					loadOrder();
				} else {
					loadTaskOrder();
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
				if (AppUtil.isTrimempty(taskId)) {
					// page is raised before the request. The request takes page when it starts,
					// and the handler drops a reply whose page is no longer the current one.
					page = page + 1;
					loadOrder();
				} else {
					// The task request has no pages, so pull-up simply reloads the whole list.
					loadTaskOrder();
				}
			}
		}, 500);
	}

	Handler order_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A reply for a page other than the current one is outdated and is ignored.
			if (msg.arg1 != page) {
				return;
			}
			// The refresh indicators are ended only after the stale check. A dropped reply leaves
			// them for the reply of the current page.
			listview.onHeaderRefreshComplete();
			listview.onFooterRefreshComplete();
			String result = (String) msg.obj;
			// No reply text came back. The page is stepped back so the next pull-up asks for the
			// same page again; if page 3 fails, page becomes 2 and the next pull-up requests 3.
			if (result == null) {
				if (page > 1) {
					page = page - 1;
				}
				if (listmap_order != null && listmap_order.size() > 0) {
					text_order_message.setVisibility(View.GONE);
				} else {
					text_order_message.setVisibility(View.VISIBLE);
					// With no rows at all, an empty adapter replaces whatever was attached.
					adapter = new OrderAdapter(mactivity, new ArrayList<Map<String, Object>>());
					listview.setAdapter(adapter);
				}
			} else {
				Map<String, Object> map = JsonAnalyze.getInstance().getbyJsonObject(result);// 解析code中返回的map
				if (map != null) {
					String code = map.get("code").toString();
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						String data = map.get("data").toString();
						listmap = JsonAnalyze.getInstance().getByJsonArray(data);
						// Page 1 replaces everything. The shown list starts over, and without
						// filters this account's cached rows are deleted and rewritten. The
						// myaccountId tag is what dbshow later queries by.
						if (page == 1) {// 重新加载
							listmap_order = new ArrayList<Map<String, Object>>();
							// li is the same list object as listmap, so the myaccountId tag also
							// lands in the rows appended to listmap_order below.
							List<Map<String, Object>> li = listmap;
							if (li != null && !isrelease && !isexecutive && AppUtil.isTrimempty(status)
									&& AppUtil.isTrimempty(content) && AppUtil.isTrimempty(endTime)) {
								for (int i = 0; i < li.size(); i++) {
									li.get(i).put("myaccountId", accountId);
								}
								// Delete before insert, so the cache holds only the latest
								// unfiltered page 1 for this account.
								db.delete(accountId);
								db.insertOrder(li);// 插入数据库
							}
						}
						if (listmap != null) {
							// Example with 45 rows in total and size 20: replies of 20, 20 and 5
							// rows set isloading to true, true, false. An empty reply appends
							// nothing and stops further loading.
							if (listmap.size() == 0) {
								isloading = false;
							} else if (listmap.size() == size) {
								isloading = true;
								for (int i = 0; i < listmap.size(); i++) {
									listmap_order.add(listmap.get(i));
								}
							} else {
								isloading = false;
								for (int i = 0; i < listmap.size(); i++) {
									listmap_order.add(listmap.get(i));
								}
							}
						}
						listview.isloading = isloading;
						if (listmap_order != null && listmap_order.size() > 0) {
							text_order_message.setVisibility(View.GONE);
						} else {
							text_order_message.setVisibility(View.VISIBLE);
						}
						// Page 1 attaches a new adapter over the new listmap_order. Later pages
						// keep the adapter built on page 1 over that same list object and only
						// notify it.
						if (page == 1) {
							adapter = new OrderAdapter(mactivity, listmap_order);
							listview.setAdapter(adapter);
						} else if (page > 1) {
							listview.setVisibility(View.GONE);
							adapter.notifyDataSetChanged();
							listview.setVisibility(View.VISIBLE);
						}
					} else {
						// Any non-OK code steps the page back like a failed request. Only the FAIL
						// code also calls refreshtoken.
						if (page > 1) {
							page = page - 1;
						}
						if (code.equals(SystemConstant.RESPONSE_CODE_FAIL)) {
							refreshtoken();// 重新登录
						}
					}
				}
			}
		}
	};

	Handler taskorder_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// No page check here, since task requests carry no page tag.
			listview.onHeaderRefreshComplete();
			listview.onFooterRefreshComplete();
			String result = (String) msg.obj;
			// On no reply, rows already shown stay. Only an empty list gets the message and an
			// empty adapter.
			if (result == null) {
				if (listmap_order != null && listmap_order.size() > 0) {
					text_order_message.setVisibility(View.GONE);
				} else {
					text_order_message.setVisibility(View.VISIBLE);
					adapter = new OrderAdapter(mactivity, new ArrayList<Map<String, Object>>());
					listview.setAdapter(adapter);
				}
			} else {
				Map<String, Object> map = JsonAnalyze.getInstance().getbyJsonObject(result);// 解析code中返回的map
				if (map != null) {
					String code = map.get("code").toString();
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						String data = map.get("data").toString();
						List<Map<String, Object>> parsed = JsonAnalyze.getInstance().getByJsonArray(data);
						// A reply whose data parses to null keeps the previous rows rather than
						// clearing them.
						if (parsed != null) {
							listmap_order = parsed;
						}
						// The task list comes in one piece, so pull-up never asks for more.
						listview.isloading = false;
						if (listmap_order != null && listmap_order.size() > 0) {
							text_order_message.setVisibility(View.GONE);
						} else {
							text_order_message.setVisibility(View.VISIBLE);
						}
						adapter = new OrderAdapter(mactivity, listmap_order);
						listview.setAdapter(adapter);
					} else if (code.equals(SystemConstant.RESPONSE_CODE_FAIL)) {
						refreshtoken();// 重新登录
					}
				}
			}
		}
	};

	/**
	 * 按筛选条件分页加载指令列表
	 */
	private void loadOrder() {
		// The page is captured on the UI thread before the thread starts, so later gestures change
		// neither the request nor its arg1 tag. The filter fields, by contrast, are read when the
		// worker runs.
		final int reqPage = page;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = ASCPUtil.getinstructionPostListUrl() + "?page=" + reqPage + "&rows=" + size;
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				if (!AppUtil.isTrimempty(status)) {
					// Only non-empty filters are sent. isrelease sends the account as sender and
					// isexecutive as accountId, and both can be sent together.
					list.add(new BasicNameValuePair("excuteStatus", status));
				}
				if (isrelease) {
					list.add(new BasicNameValuePair("sender", accountId));
				}
				if (isexecutive) {
					list.add(new BasicNameValuePair("accountId", accountId));
				}
				if (!AppUtil.isTrimempty(content)) {
					list.add(new BasicNameValuePair("content", content));
				}
				if (!AppUtil.isTrimempty(endTime)) {
					list.add(new BasicNameValuePair("endTime", endTime));
				}
				httpSend = HttpSend.getInstance(mactivity);
				String result = httpSend.sendPostData(url, list);
				Message msg = new Message();
				msg.obj = result;
				// order_handler compares this tag with the current page to drop outdated replies.
				msg.arg1 = reqPage;
				order_handler.sendMessage(msg);
			}
		}).start();
	}

	private void loadTaskOrder() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Plain GET with the task id in the query string. No tag is set, since
				// taskorder_handler checks none.
				String url = ASCPUtil.getinstructionPostFindByTaskIdUrl() + "?id=" + taskId;
				httpSend = HttpSend.getInstance(mactivity);
				String result = httpSend.sendGetData(url);
				Message msg = new Message();
				msg.obj = result;
				taskorder_handler.sendMessage(msg);
			}
		}).start();
	}

	private void dbshow() {
		// The cache holds the last unfiltered page 1 saved for this account.
		listmap_order = db.queryOrderList(accountId);
		// A null result keeps the empty adapter attached in init.
		if (listmap_order != null) {
			adapter = new OrderAdapter(mactivity, listmap_order);
			listview.setAdapter(adapter);
		}
	}

	/**
	 * 监听返回按钮
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes the filter panel first and leaves only when the panel is not shown. In
			// both cases the key is consumed.
			if (order_select.getVisibility() == View.VISIBLE) {
				order_select.setVisibility(View.GONE);
			} else {
				recyleMemoryCache();
				finish();
			}
			return true;
		}
		// Other keys get the default handling.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 清理图片缓存
	 */
	private void recyleMemoryCache() {
		if (listmap_order != null) {
			for (int i = 0; i < listmap_order.size(); i++) {
				try {
					// Each row's images value is a JSON array string, and each entry's thumbUrl is
					// dropped from ImageLoader's memory cache. A row without images or thumbUrl
					// throws on toString; the catch skips the rest of that row and the loop goes
					// on.
					String images = listmap_order.get(i).get("images").toString();
					if (!AppUtil.isTrimempty(images)) {
						List<Map<String, Object>> imagelist = JsonAnalyze.getInstance().getByJsonArray(images);
						if (imagelist != null) {
							for (int j = 0; j < imagelist.size(); j++) {
								ImageLoader.getInstance(mactivity).recyleMemoryCache(
										imagelist.get(j).get("thumbUrl").toString());
							}
						}
					}
				} catch (Exception e) {

				}
			}
		}
	}
}
