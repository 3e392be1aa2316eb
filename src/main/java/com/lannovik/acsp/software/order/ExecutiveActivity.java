/*
 * Lets the user pick executors for an order from a server-loaded, pinyin-sorted list that can be
 * narrowed by a name search or jumped through with a letter index bar. A pull-down refresh (also
 * fired once at start-up) waits 500 ms, fetches the list on a worker thread and hands the raw
 * response to a main-thread handler that replaces the full list and its adapter. Search text
 * rebuilds the adapter from a filtered copy. The confirm button writes the comma-joined ids and
 * names straight into OrderAddActivity.instance, updates its executor label, and closes this
 * screen.
 */
package com.lannovik.acsp.software.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.adapter.ExecutiveAdapter;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.ResUtils;
import com.lannovik.acsp.software.util.SystemConstant;
import com.lannovik.acsp.software.view.AssortView;
import com.lannovik.acsp.software.view.ClearEditText;
import com.lannovik.acsp.software.view.ListViewHeaderRefresh;
import com.lannovik.acsp.software.work.CompanytPinyinComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ExecutiveActivity extends BaseActivity implements View.OnClickListener,
		ListViewHeaderRefresh.OnHeaderRefreshListener {

	private ImageView img_select_executive_ok, img_select_executive_search;
	private LinearLayout ll_select_executive_back;
	private TextView text_select_executive_title;
	private ClearEditText et_search;
	private ListViewHeaderRefresh listview;
	private ExecutiveAdapter adapter;
	/**
	 * Comma-joined account ids and user names of the chosen executors; both are seeded from the
	 * launching intent.
	 */
	private String ids, names;
	private HttpSend httpSend = null;
	private Activity mactivity = null;
	/**
	 * Full list from the last successful load; every search filters this list.
	 */
	private List<Map<String, Object>> listmap = new ArrayList<Map<String, Object>>();
	/**
	 * List currently bound to the adapter: a filtered subset, or the full list itself when the
	 * search text is blank.
	 */
	public List<Map<String, Object>> listsearch = new ArrayList<Map<String, Object>>();
	private CompanytPinyinComparator pinyinComparator;
	private AssortView assortview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.executive);
		mactivity = this;
		init();
	}

	/**
	 * The intent must carry both "ids" and "names" extras, since toString() is called on each
	 * without a null check.
	 */
	private void init() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		ids = bundle.get("ids").toString();
		names = bundle.get("names").toString();
		pinyinComparator = new CompanytPinyinComparator();
		ll_select_executive_back = (LinearLayout) findViewById(R.id.ll_select_executive_back);
		text_select_executive_title = (TextView) findViewById(R.id.text_select_executive_title);
		img_select_executive_ok = (ImageView) findViewById(R.id.img_select_executive_ok);
		img_select_executive_search = (ImageView) findViewById(R.id.img_select_executive_search);
		et_search = (ClearEditText) findViewById(R.id.edit_select_executive_search);
		listview = (ListViewHeaderRefresh) findViewById(R.id.list_select_executive);
		listview.setonHeaderRefreshListener(this);
		assortview = (AssortView) findViewById(R.id.executive_assortview);
		assortview.setOnTouchAssortListener(new onTouchAssortListener());
		ll_select_executive_back.setOnClickListener(this);
		img_select_executive_ok.setOnClickListener(this);
		img_select_executive_search.setOnClickListener(this);
		adapter = new ExecutiveAdapter(mactivity,
				new ArrayList<Map<String, Object>>(), ids);
		listview.setAdapter(adapter);

		// Fires the same refresh path a pull-down would, so the first load goes through
		// onHeaderRefresh.
		listview.onHeaderRefresh();
		et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				filter_user_by_search(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_select_executive_back:
			// A hidden search icon means search mode is on, so back leaves search mode instead of
			// closing the screen.
			if (img_select_executive_search.getVisibility() == View.GONE) {
				InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(mactivity.getCurrentFocus()
						.getWindowToken(), 0);
				img_select_executive_search.setVisibility(View.VISIBLE);
				et_search.setVisibility(View.GONE);
				text_select_executive_title.setVisibility(View.VISIBLE);
				// Clearing the text triggers onTextChanged, which restores the full list through
				// the blank-search branch.
				et_search.setText("");
			} else
				finish();
			break;
		case R.id.img_select_executive_search:
			if (img_select_executive_search.getVisibility() == View.VISIBLE) {
				et_search.setVisibility(View.VISIBLE);
				text_select_executive_title.setVisibility(View.GONE);
				img_select_executive_search.setVisibility(View.GONE);
				et_search.requestFocus();
				et_search.setFocusable(true);
				et_search.setFocusableInTouchMode(true);
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.showSoftInput(et_search, InputMethodManager.SHOW_FORCED);
			}
			break;
		case R.id.img_select_executive_ok:
			// Taps that isFastClick reports as too quick are ignored, so a burst of taps confirms
			// only once.
			if (!AppUtil.isFastClick()) {
				SetPerson();
			}
			break;
		}
	}

	@Override
	public void onHeaderRefresh() {
		// The load starts 500 ms after the refresh gesture.
		listview.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadPerson();
			}
		}, 500);
	}

	/**
	 * Created with no looper argument while the activity is constructed, so it runs on the main
	 * thread and may touch views that the worker thread in loadPerson must not.
	 */
	Handler handler_pepole = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Stops the refresh indicator before parsing, so it ends even when the result is null,
			// unparsable or carries an unknown code.
			listview.onHeaderRefreshComplete();
			String result = (String) msg.obj;
			if (result != null) {
				Map<String, Object> map = JsonAnalyze.getInstance()
						.getbyJsonObject(result);
				if (map != null) {
					String code = map.get("code").toString();
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						String data = map.get("data").toString();
						List<Map<String, Object>> parsed = JsonAnalyze.getInstance().getByJsonArray(
								data);
						if (parsed != null) {
							// A successful load replaces the whole list and its adapter, so any
							// search filter in effect is not reapplied.
							listmap = parsed;
							adapter = new ExecutiveAdapter(mactivity, listmap,
									ids);
							Collections.sort(listmap, pinyinComparator);
							listview.setAdapter(adapter);
						}
					} else if (code.equals(SystemConstant.RESPONSE_CODE_FAIL)) {
						// token expired, fetch a new one
						refreshtoken();
					}
				}
			}
		}
	};

	private void loadPerson() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs the blocking GET off the main thread; a null result is passed on and
				// ignored by the handler.
				httpSend = HttpSend.getInstance(mactivity);
				String url = ASCPUtil.getAvailableApproval();
				String result = httpSend.sendGetData(url);
				Message msg = new Message();
				msg.obj = result;
				handler_pepole.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Keeps a row when its lower-cased userName or accountName starts with the typed text in lower
	 * case; the else-if adds each row at most once. For example "zh" keeps a row whose userName is
	 * "Zhang". Every row needs non-null userName and accountName values.
	 */
	public void filter_user_by_search(String name) {
		if (!AppUtil.isTrimempty(name)) {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> map : listmap) {
				String userName = map.get("userName").toString().toLowerCase();
				String accountName = map.get("accountName").toString()
						.toLowerCase();
				if (userName.equalsIgnoreCase(name)
						|| userName.startsWith(name.toLowerCase())) {
					list.add(map);
				} else if (accountName.equalsIgnoreCase(name)
						|| accountName.startsWith(name.toLowerCase())) {
					list.add(map);
				}
			}
			listsearch = list;
		} else {
			// Blank text shares the full list rather than copying it, so the sort below also
			// reorders listmap.
			listsearch = listmap;
		}

		if (listsearch != null) {
			adapter = new ExecutiveAdapter(mactivity, listsearch, ids);
			Collections.sort(listsearch, pinyinComparator);
			listview.setAdapter(adapter);
		}
	}

	/*
	 * Copies the selections of the shown list into the full list and rebuilds
	 * the selected ids and names
	 */
	public void SetSelect() {
		for (Map<String, Object> map : adapter.list) {
			if (map.get("select").toString().equalsIgnoreCase("1")) {
				for (Map<String, Object> mapTemp : listmap) {
					if (map.get("accountId")
							.toString()
							.equalsIgnoreCase(
									mapTemp.get("accountId").toString())) {
						mapTemp.put("select", "1");
					}
				}
			}
		}
		String id = "";
		String name = "";
		for (Map<String, Object> map : listmap) {
			if (map.get("select").toString().equalsIgnoreCase("1")) {
				// Separators go in only from the second match on; with accounts 7 and 9 selected,
				// ids becomes "7,9" and names lists their two user names in the same order.
				if (!id.equalsIgnoreCase("")) {
					id += ",";
					name += ",";
				}
				id += map.get("accountId").toString();
				name += map.get("userName").toString();
			}
		}
		ids = id;
		names = name;
	}

	/*
	 * Passes the selected executors back to the order form
	 */
	public void SetPerson() {
		// Splitting "" yields a one-element array, so the count below comes from the split only
		// when ids is not blank.
		String[] str_ids = ids.split(",");
		String[] str_names = names.split(",");
		OrderAddActivity.instance.ids = ids;
		OrderAddActivity.instance.names = names;
		int count = 0;
		if (!AppUtil.isTrimempty(ids)) {
			count = str_ids.length;
		}
		// Zero selections restore the label's fixed text, one shows that name, and more show the
		// count before a fixed suffix, so three ids give "3" followed by the suffix.
		if (count == 0)
			OrderAddActivity.instance.text_orderadd_executioner.setText("\u6267\u884c\u4eba");
		else if (count == 1)
			OrderAddActivity.instance.text_orderadd_executioner
					.setText(str_names[0]);
		else
			OrderAddActivity.instance.text_orderadd_executioner.setText(count
					+ "\u4e2a\u6267\u884c\u4eba");
		finish();
	}

	// Back closes the search field first, then the screen
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Mirrors the back button in onClick: leave search mode first, otherwise finish;
			// returning true consumes the key either way.
			if (img_select_executive_search.getVisibility() == View.GONE) {
				InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(mactivity.getCurrentFocus()
						.getWindowToken(), 0);
				img_select_executive_search.setVisibility(View.VISIBLE);
				et_search.setVisibility(View.GONE);
				text_select_executive_title.setVisibility(View.VISIBLE);
				et_search.setText("");
			} else
				finish();
			return true;
		}
		// Other keys go to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shows the touched index letter in a popup and scrolls the list to that letter's section.
	 */
	class onTouchAssortListener implements AssortView.OnTouchAssortListener {
		PopupWindow popupWindow;
		View layoutView = LayoutInflater.from(mactivity).inflate(
				R.layout.alert_dialog_menu_layout, null);
		TextView text = (TextView) layoutView
				.findViewById(R.id.text_menu_content);

		@Override
		public void onTouchAssortListener(String s) {
			// The popup is built once per touch gesture and reused while the finger moves, so only
			// the letter text changes.
			if (popupWindow == null) {
				// A 75 dp square, not focusable, centred over the whole window.
				popupWindow = new PopupWindow(layoutView, ResUtils.dip2px(75),
						ResUtils.dip2px(75), false);

				popupWindow
						.showAtLocation(mactivity.getWindow().getDecorView(),
								Gravity.CENTER, 0, 0);
			}
			text.setText(s);

			if (adapter != null) {
				// Only the first character of the index label is looked up; the label must not be
				// empty.
				int position = adapter.getPositionForSection(s.charAt(0));
				// -1 means no row has that letter, so the list stays put; otherwise position 4
				// scrolls to row 5.
				if (position != -1)
					listview.setSelection(position + 1);
			}
		}

		@Override
		public void onTouchAssortUP() {
			if (popupWindow != null) {
				popupWindow.dismiss();
				// Clearing the field makes the next touch build and show a fresh popup.
				popupWindow = null;
			}
		}
	}
}
