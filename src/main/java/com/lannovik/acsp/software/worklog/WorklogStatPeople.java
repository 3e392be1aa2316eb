/*
 * Shows a searchable, alphabetically indexed list of employees for a daily, weekly or monthly
 * report-statistics period, split into those who submitted and those who did not. Options from the
 * launching Intent pick the period and the first filter. A pull-to-refresh posts the period to the
 * server on a background thread, and daily_handler parses the reply on the UI thread into one full
 * list and two split lists. filter_user_by_search then narrows one of those lists by name prefix,
 * sorts it and rebinds it to the ListView. The top dialog, the search box and the letter index all
 * act on the shared fields type and listmap_search.
 */
package com.lannovik.acsp.software.worklog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.adapter.WorklogSubmitterAdapter;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.ResUtils;
import com.lannovik.acsp.software.util.SystemConstant;
import com.lannovik.acsp.software.view.AssortView;
import com.lannovik.acsp.software.view.AssortView.OnTouchAssortListener;
import com.lannovik.acsp.software.view.ListViewHeaderRefresh;
import com.lannovik.acsp.software.view.ListViewHeaderRefresh.OnHeaderRefreshListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The screen's state lives in instance fields shared by its callbacks, so each listener reads
 * whatever type and lists the last action left behind.
 */
public class WorklogStatPeople extends BaseActivity implements
		OnClickListener, OnHeaderRefreshListener {

	private Activity mActivity;
	private ImageView img_stat_choose;
	private ListViewHeaderRefresh listview;
	private HttpSend httpSend;
	private AssortView assortview;
	private WorklogSubmitterAdapter adapter;
	/**
	 * Selected filter: -1 shows everyone, 0 only unsubmitted, 1 only submitted; the dialog options
	 * change it after launch.
	 */
	private int type;
	private LinearLayout ll_stat_back;
	private LinearLayout ll_stat_choose;
	private EditText et_search;
	private ImageView img_stat_search;
	private WorklogPinyinComparator pinyinComparator;
	/**
	 * Report period code sent to the server and used to pick titles: 1, 2 or 3.
	 */
	private int dailyType;
	private String startday;
	private String endday;
	private Intent intent;
	private Bundle bundle;
	private TextView tv_stat_title;

	/**
	 * Every entry from the last good response; listmap_submit and listmap_unsubmit hold the same
	 * map objects, sorted by their isSubmit value.
	 */
	private List<Map<String, Object>> listmap = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> listmap_submit = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> listmap_unsubmit = new ArrayList<Map<String, Object>>();
	/**
	 * The list the adapter currently shows; item clicks index into it, so it must stay in step
	 * with the adapter.
	 */
	private List<Map<String, Object>> listmap_search = new ArrayList<Map<String, Object>>();
	private Dialog popu_dialog = null;

	/**
	 * A Handler created without a Looper binds to the thread that builds the activity, which is
	 * the UI thread, so list and view updates here are safe to make from the network thread's
	 * message.
	 */
	Handler daily_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Ends the refresh indicator before any checks, so it stops even when the request
			// failed or returned nothing.
			listview.onHeaderRefreshComplete();
			String result = (String) msg.obj;

			if (result != null) {

				Map<String, Object> map = JsonAnalyze.getInstance()
						.getbyJsonObject(result);
				if (map != null) {

					String code = map.get("code").toString();
					// Any other code leaves the lists as they were, so the screen keeps the last
					// good data.
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						String data = map.get("data").toString();
						List<Map<String, Object>> parsed = JsonAnalyze.getInstance().getByJsonArray(
								data);
						if (parsed != null) {
							// Replaces the full list, then rebuilds both subsets from scratch so a
							// refresh never duplicates entries.
							listmap = parsed;
							listmap_submit.clear();
							listmap_unsubmit.clear();
							for (int i = 0; i < listmap.size(); i++) {
								String isSubmit = listmap.get(i).get("isSubmit")
										.toString();
								// An entry whose isSubmit is neither "1" nor "0" stays in listmap
								// and so only appears under the all filter.
								if (isSubmit.equals("1")) {
									listmap_submit.add(listmap.get(i));
								} else if (isSubmit.equals("0")) {
									listmap_unsubmit.add(listmap.get(i));
								}
							}

							// Reapplies the current filter and search text so a refresh keeps what
							// the user was viewing.
							filter_user_by_search(et_search.getText()
									.toString().trim(), type);
						}
					}
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.worklog_stat_prsonlist);
		mActivity = this;
		init();
		initPopu();
	}

	/**
	 * Assumes the Intent carries extras; type, dailyType, startday and endday all come from that
	 * Bundle.
	 */
	private void init() {
		intent = getIntent();
		bundle = intent.getExtras();

		type = bundle.getInt("type");
		dailyType = bundle.getInt("dailyType");
		startday = bundle.getString("startday");
		endday = bundle.getString("endday");
		pinyinComparator = new WorklogPinyinComparator();
		ll_stat_back = (LinearLayout) findViewById(R.id.ll_stat_back);
		ll_stat_choose = (LinearLayout) findViewById(R.id.ll_stat_choose);
		img_stat_choose = (ImageView) findViewById(R.id.img_stat_choose);
		img_stat_search = (ImageView) findViewById(R.id.img_stat_search);

		listview = (ListViewHeaderRefresh) findViewById(R.id.listview_worklogstat);
		listview.setonHeaderRefreshListener(this);
		assortview = (AssortView) findViewById(R.id.worklogstat_assortview);
		assortview.setOnTouchAssortListener(new onTouchAssortListener());
		tv_stat_title = (TextView) findViewById(R.id.tv_stat_title);

		ll_stat_back.setOnClickListener(this);
		ll_stat_choose.setOnClickListener(this);
		img_stat_search.setOnClickListener(this);

		et_search = (EditText) findViewById(R.id.et_stat_search);
		// Filters on every keystroke, so the list follows the search box live; clearing the box
		// restores the whole category.
		et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				filter_user_by_search(s.toString(), type);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		

		// The title depends on both the period and the filter; a combination outside these values
		// leaves the layout's default text.
		if (dailyType == 1) {
			if (type == 0) {
				tv_stat_title.setText("昨天日报未提交员工");
			} else if (type == 1) {
				tv_stat_title.setText("昨天日报已提交员工");
			} else if (type == -1) {
				tv_stat_title.setText("昨天全部日志员工");
			}
		} else if (dailyType == 2) {
			if (type == 0) {
				tv_stat_title.setText("上周周报未提交员工");
			} else if (type == 1) {
				tv_stat_title.setText("上周周报已提交员工");
			} else if (type == -1) {
				tv_stat_title.setText("上周全部周报员工");
			}
		} else if (dailyType == 3) {
			if (type == 0) {
				tv_stat_title.setText("上月月报未提交员工");
			} else if (type == 1) {
				tv_stat_title.setText("上月月报已提交员工");
			} else if (type == -1) {
				tv_stat_title.setText("上月全部月报员工");
			}
		}
		// Binds the still-empty search list first so the ListView has an adapter before any data
		// arrives.
		adapter = new WorklogSubmitterAdapter(mActivity, listmap_search);
		listview.setAdapter(adapter);
		listview.onHeaderRefresh();

	}
	
	@SuppressWarnings("deprecation")
	private void initPopu() {

		View view = LayoutInflater.from(mActivity).inflate(
				R.layout.dialog_stat_type, null);
		
		popu_dialog = new Dialog(this);
		popu_dialog.getWindow().setLayout(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		WindowManager.LayoutParams params = popu_dialog.getWindow()
				.getAttributes();

		// Pushes the dialog 45dp down from the top, scaled by screen density, so it sits below the
		// header.
		params.y = (int) (45 * ResUtils.density);
		popu_dialog.getWindow().setAttributes(params);
		popu_dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		popu_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		popu_dialog.setContentView(view);
		popu_dialog.getWindow().setGravity(Gravity.TOP);

		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = popu_dialog.getWindow()
				.getAttributes();
		// Sets the dialog width to the full display width in pixels.
		lp.width = (int) display.getWidth(); // 设置宽度
		popu_dialog.getWindow().setAttributes(lp);
		
		popu_dialog
				.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						// Resets the arrow icon however the dialog is closed, undoing the up icon
						// set when it opened.
						img_stat_choose.setBackgroundResource(R.drawable.img_tabdown);
					}
				});

		final ImageView img_all = (ImageView) view
				.findViewById(R.id.img_dialogstat_all);
		final ImageView img_submit = (ImageView) view
				.findViewById(R.id.img_dialogstat_submit);
		final ImageView img_unsubmit = (ImageView) view
				.findViewById(R.id.img_dialogstat_unsubmit);

		// Check marks start on the option matching the filter the screen was launched with.
		if (type == -1) {
			img_all.setVisibility(View.VISIBLE);
			img_submit.setVisibility(View.GONE);
			img_unsubmit.setVisibility(View.GONE);
		} else if (type == 0) {
			img_all.setVisibility(View.GONE);
			img_submit.setVisibility(View.GONE);
			img_unsubmit.setVisibility(View.VISIBLE);
		} else if (type == 1) {
			img_all.setVisibility(View.GONE);
			img_submit.setVisibility(View.VISIBLE);
			img_unsubmit.setVisibility(View.GONE);
		}

		RelativeLayout parent_all = (RelativeLayout) view
				.findViewById(R.id.rl_dialogstat_all);
		RelativeLayout parent_submit = (RelativeLayout) view
				.findViewById(R.id.rl_dialogstat_submit);
		RelativeLayout parent_unsubmit = (RelativeLayout) view
				.findViewById(R.id.rl_dialogstat_unsubmit);

		parent_all.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each option follows the same steps: set type, move the check mark, retitle,
				// refilter with the trimmed search text, then close.
				type = -1;
				img_all.setVisibility(View.VISIBLE);
				img_submit.setVisibility(View.GONE);
				img_unsubmit.setVisibility(View.GONE);
				if (dailyType == 1) {
					tv_stat_title.setText("昨日全部日志员工");
				} else if (dailyType == 2) {
					tv_stat_title.setText("上周全部周报员工");
				} else if (dailyType == 3) {
					tv_stat_title.setText("上月全部月报员工");
				}
				filter_user_by_search(et_search.getText().toString().trim(),type);
				popu_dialog.dismiss();
			}
		});

		parent_submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				type = 1;
				img_all.setVisibility(View.GONE);
				img_submit.setVisibility(View.VISIBLE);
				img_unsubmit.setVisibility(View.GONE);
				if (dailyType == 1) {
					tv_stat_title.setText("昨日已提交日志员工");
				} else if (dailyType == 2) {
					tv_stat_title.setText("上周已提交周报员工");
				} else if (dailyType == 3) {
					tv_stat_title.setText("上月已提交月报员工");
				}
				filter_user_by_search(et_search.getText().toString().trim(),type);
				popu_dialog.dismiss();
			}
		});

		parent_unsubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				type = 0;
				img_all.setVisibility(View.GONE);
				img_submit.setVisibility(View.GONE);
				img_unsubmit.setVisibility(View.VISIBLE);
				if (dailyType == 1) {
					tv_stat_title.setText("昨日未提交日志员工");
				} else if (dailyType == 2) {
					tv_stat_title.setText("上周未提交周报员工");
				} else if (dailyType == 3) {
					tv_stat_title.setText("上月未提交月报员工");
				}
				filter_user_by_search(et_search.getText().toString().trim(),type);
				popu_dialog.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_stat_back:
			// A hidden search icon means search mode is open, so back first leaves search mode and
			// only finishes the activity when search is already closed.
			if (img_stat_search.getVisibility() == View.GONE) {
				InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(mActivity.getCurrentFocus()
						.getWindowToken(), 0);
				img_stat_search.setVisibility(View.VISIBLE);
				et_search.setVisibility(View.GONE);
				ll_stat_choose.setVisibility(View.VISIBLE);
				img_stat_search.setVisibility(View.VISIBLE);
				// Clearing the text fires the TextWatcher, which refilters with an empty string
				// and restores the full category list.
				et_search.setText("");
			} else {
				finish();
			}
			break;
		case R.id.ll_stat_choose:
			// Opening the dialog flips the arrow to the up icon; the dismiss listener flips it
			// back.
			popu_dialog.show();
			img_stat_choose.setBackgroundResource(R.drawable.img_tabup);
			break;
		case R.id.img_stat_search:
			if (img_stat_search.getVisibility() == View.VISIBLE) {
				et_search.setVisibility(View.VISIBLE);
				ll_stat_choose.setVisibility(View.GONE);
				img_stat_search.setVisibility(View.GONE);
				// Gives the box focus before forcing the soft keyboard, so typing goes into the
				// search field.
				et_search.requestFocus();
				et_search.setFocusable(true);
				et_search.setFocusableInTouchMode(true);
				InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
				imm.showSoftInput(et_search, InputMethodManager.SHOW_FORCED);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onHeaderRefresh() {
		// Waits 500ms on the UI thread before starting the request, then the work moves to a
		// background thread in loadDaily.
		listview.postDelayed(new Runnable() {

			@Override
			public void run() {
				loadDaily();
			}
		}, 500);
	}

	/**
	 * Network I/O runs on a new thread because it must not block the UI thread; the result, which
	 * may be null, goes back through daily_handler.
	 */
	private void loadDaily() {

		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = ASCPUtil.dailyPostStatisticsDetailUrl();
				httpSend = HttpSend.getInstance(mActivity);
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				// The server is asked for one period: the report type plus the begin and end day
				// strings from the Intent.
				list.add(new BasicNameValuePair("dailyType", dailyType + ""));
				list.add(new BasicNameValuePair("dailyTimeBegin", startday));
				list.add(new BasicNameValuePair("dailyTimeEnd", endday));
				
				String result = httpSend.sendPostData(url, list);

				Message msg = new Message();
				msg.obj = result;
				daily_handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Takes its filter from the type argument; callers pass the field. A type outside -1, 0 and 1
	 * rebinds the old adapter unchanged.
	 */
	public void filter_user_by_search(String content, int type) {
		if (type == 0) {
			if (content.equalsIgnoreCase("")) {
				// With no search text, listmap_search becomes the same list object as the subset,
				// so the sort below reorders that subset in place.
				listmap_search = listmap_unsubmit;
			} else {
				listmap_search = getListByString(content, listmap_unsubmit);
			}
			// The adapter is built before sorting, but it gets the same list object, so it sees
			// the sorted order once it is set on the ListView.
			adapter = new WorklogSubmitterAdapter(mActivity, listmap_search);
			Collections.sort(listmap_search, pinyinComparator);
		} else if (type == 1) {
			if (content.equalsIgnoreCase("")) {
				listmap_search = listmap_submit;
			} else {
				listmap_search = getListByString(content, listmap_submit);
			}
			adapter = new WorklogSubmitterAdapter(mActivity, listmap_search);
			Collections.sort(listmap_search, pinyinComparator);
		} else if (type == -1) {
			if (content.equalsIgnoreCase("")) {
				listmap_search = listmap;
			} else {
				listmap_search = getListByString(content, listmap);
			}
			adapter = new WorklogSubmitterAdapter(mActivity, listmap_search);
			Collections.sort(listmap_search, pinyinComparator);
		}
		
		// Setting the adapter again makes the ListView show the newly built adapter; the click
		// listener is set again with it.
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new OnItemclickListener());
	}

	/**
	 * Keeps entries whose authorName begins with the search text, ignoring case; for example "Li"
	 * becomes "li", and "Lin Wei" lowered to "lin wei" starts with it, so it is kept. Each entry
	 * must have an authorName, or toString fails.
	 */
	public List<Map<String, Object>> getListByString(String content,
			List<Map<String, Object>> listMain) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> map : listMain) {
			String name = map.get("authorName").toString().toLowerCase();
			if (name.equalsIgnoreCase(content) || name.startsWith(content.toLowerCase())) {
				list.add(map);
			}
		}
		return list;
	}

	/**
	 * Opens the selected person's worklog, passing their author value as the only extra.
	 */
	public class OnItemclickListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(mActivity, WorklogActivity.class);
			Bundle bundle = new Bundle();
			// Subtracts one from the click position, which matches the +1 used when the letter
			// index scrolls the list; both offsets must change together.
			bundle.putString("author", listmap_search
					.get(position - 1).get("author")
					.toString());
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	/**
	 * Drives the side letter index: while a finger is on it, a centered popup shows the current
	 * letter and the list jumps to that letter's first entry.
	 */
	class onTouchAssortListener implements OnTouchAssortListener {
		/**
		 * The popup's layout is inflated once when the listener is built and reused for every
		 * touch.
		 */
		View layoutView = LayoutInflater.from(mActivity).inflate(
				R.layout.alert_dialog_menu_layout, null);
		TextView text = (TextView) layoutView
				.findViewById(R.id.text_menu_content);
		PopupWindow popupWindow;

		/**
		 * Dismisses the popup and clears the reference, so the next touch creates and shows a new
		 * one.
		 */
		public void onTouchAssortUP() {
			if (popupWindow != null) {
				popupWindow.dismiss();
				popupWindow = null;
			}
		}

		@Override
		public void onTouchAssortListener(String str) {

			// The popup is created only on the first move of a touch; later moves only change its
			// text.
			if (popupWindow == null) {
				// A 75dp square popup that is not focusable, so touches keep going to the index.
				popupWindow = new PopupWindow(layoutView,
						ResUtils.dip2px(75), ResUtils.dip2px(75), false);
				popupWindow.showAtLocation(getWindow().getDecorView(),
						Gravity.CENTER, 0, 0);
			}
			text.setText(str);

			if (adapter == null) {
				return;
			}
			// Looks up the first letter of the touched label; -1 means no entry in that section,
			// so the list stays where it is.
			int position = adapter.getPositionForSection(str.charAt(0));

			if (position != -1) {
				listview.setSelection(position + 1);
			}
		}
	}

	/**
	 * The hardware back key follows the same two steps as the header back button: close search
	 * mode first, otherwise finish.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按下键盘上返回按钮
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (img_stat_search.getVisibility() == View.GONE) {
				InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(mActivity.getCurrentFocus()
						.getWindowToken(), 0);
				img_stat_search.setVisibility(View.VISIBLE);
				et_search.setVisibility(View.GONE);
				ll_stat_choose.setVisibility(View.VISIBLE);
				img_stat_search.setVisibility(View.VISIBLE);
				et_search.setText("");
			} else {
				finish();
			}
			// Returns true in both branches, so the system's default back handling never runs.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	};
}
