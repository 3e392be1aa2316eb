/*
 * Lists staff records fetched from the signInCount URL, sorted with PinyinComparator, with a name
 * search, a side letter index and pull-to-refresh. init wires the views and triggers the first
 * refresh. onHeaderRefresh waits 500 ms, then loadData fetches on a background thread, and
 * handler_user parses the JSON on the UI thread, filters the rows and rebuilds the adapter.
 * listmap holds the filtered list, and listmap_search holds the subset currently shown, which
 * SearchUser derives from listmap as the search text changes. Tapping a row opens
 * UserTrackActivity for that person, and back first leaves search mode before closing the screen.
 */
package com.lannovik.acsp.software.punch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.adapter.AttenOutsideAdapter;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.ResUtils;
import com.lannovik.acsp.software.util.SystemConstant;
import com.lannovik.acsp.software.view.AssortView;
import com.lannovik.acsp.software.view.ClearEditText;
import com.lannovik.acsp.software.view.ListViewHeaderRefresh;
import com.lannovik.acsp.software.work.UserTrackActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/*
 * 员工在岗查看外勤人员的界面
 */
public class AttenOutsideActivity extends BaseActivity implements View.OnClickListener,
		ListViewHeaderRefresh.OnHeaderRefreshListener {

	private Activity mactivity = null;//Activity
	private HttpSend httpSend = null;//连接类
	private LinearLayout ll_attenoutside_leftback;//左上角返回按钮
	private TextView text_attenoutside_title;//中间标题
	private ClearEditText edit_attenoutside_search;//搜索框
	private ImageView img_attenoutside_search;//搜索按钮
	
	private AssortView assortview;

	private ListViewHeaderRefresh listview;//显示列表

	/**
	 * Replaced by a new list on each successful load; SearchUser always filters from this list.
	 */
	private List<Map<String, Object>> listmap = new ArrayList<Map<String, Object>>();//列表数据源

	/**
	 * Rows currently shown. Row clicks index into this list, so it must stay the list the current
	 * adapter was built from.
	 */
	private List<Map<String, Object>> listmap_search = new ArrayList<Map<String, Object>>();//搜索后的列表数据源
	
	private AttenOutsideAdapter adapter = null;//Adapter
	private SharedPreferences userspf = null;

	/**
	 * Read from the "user" SharedPreferences, defaulting to an empty string. Rows whose accountId
	 * equals it skip the accountType filter.
	 */
	private String accountId = "";// 当前用户的accountId
    private PinyinComparator pinyinComparator;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atten_outside);
		mactivity = this;
		init();
	}

	/*
	 * 初始化
	 */
	private void init() {
		userspf = getSharedPreferences("user", 0);
		accountId = userspf.getString("accountId", "");
		pinyinComparator = new PinyinComparator();
		ll_attenoutside_leftback = (LinearLayout) findViewById(R.id.ll_attenoutside_leftback);
		text_attenoutside_title = (TextView) findViewById(R.id.text_attenoutside_title);
		edit_attenoutside_search = (ClearEditText) findViewById(R.id.edit_attenoutside_search);
		edit_attenoutside_search
				.addTextChangedListener(new onTextWatcher());
		img_attenoutside_search = (ImageView) findViewById(R.id.img_attenoutside_search);
		listview = (ListViewHeaderRefresh) findViewById(R.id.list_attenoutside);
		listview.setonHeaderRefreshListener(this);// 下拉刷新
		assortview=(AssortView)findViewById(R.id.outside_assortview);
		assortview.setOnTouchAssortListener(new onTouchAssortListener());
		ll_attenoutside_leftback.setOnClickListener(this);
		img_attenoutside_search.setOnClickListener(this);
		adapter = new AttenOutsideAdapter(mactivity, listmap);
		listview.setAdapter(adapter);
		// Starts the first load right away instead of waiting for the user to pull.
		listview.onHeaderRefresh();
	}

	/*
	 * 点击事件
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回button
		case R.id.ll_attenoutside_leftback:
			// The search icon is hidden only while search mode is open, so its visibility serves
			// as the mode flag.
			if (img_attenoutside_search.getVisibility() == View.GONE) {
				InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(mactivity.getCurrentFocus()
						.getWindowToken(), 0);
				img_attenoutside_search.setVisibility(View.VISIBLE);
				edit_attenoutside_search.setVisibility(View.GONE);
				text_attenoutside_title.setVisibility(View.VISIBLE);
				// Clearing the text fires onTextWatcher, which passes the empty text to
				// SearchUser.
				edit_attenoutside_search.setText("");
			} else {
				finish();
			}

			break;

		// 搜索按钮
		case R.id.img_attenoutside_search:
			if (img_attenoutside_search.getVisibility() == View.VISIBLE) {
				edit_attenoutside_search.setVisibility(View.VISIBLE);
				text_attenoutside_title.setVisibility(View.GONE);
				img_attenoutside_search.setVisibility(View.GONE);
				edit_attenoutside_search.requestFocus();
				edit_attenoutside_search.setFocusable(true);
				edit_attenoutside_search.setFocusableInTouchMode(true);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(edit_attenoutside_search,
						InputMethodManager.SHOW_FORCED);
			}

			break;
		}
	}
	
	/*
	 * 下拉刷新
	 */
	public void onHeaderRefresh() {
		// The 500 ms delay only postpones the request. loadData returns at once, and the result
		// arrives later through handler_user.
		listview.postDelayed(new Runnable() {		
			public void run() {
				loadData();	
			}
		}, 500);	
	}

	/*
	 * 向服务器请求数据
	 */
	private void loadData(){
		// 新建线程获取数据
		new Thread(new Runnable() {
			public void run() {
				// Runs off the UI thread because sendGetData waits on the network. The result
				// string, possibly null, is handed to handler_user for parsing on the thread that
				// created the Handler.
				httpSend = HttpSend.getInstance(mactivity);
				String url = ASCPUtil.getsignInCountUrl();
				String result = httpSend.sendGetData(url);
				Message msg = new Message();
				msg.obj = result;
				handler_user.sendMessage(msg);
			}
		}).start();
	}

	/*
	 * Handler刷新数据
	 */
	Handler handler_user = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Called before any check so the refresh header stops even when the request failed or
			// the response is unusable.
			listview.onHeaderRefreshComplete();
			String result = (String) msg.obj;
			System.out.println("rs=" + result);
			if (result != null) {
				Map<String, Object> map = JsonAnalyze.getInstance()
						.getbyJsonObject(result);// 解析json
				if (map != null) {
					String code = map.get("code").toString();
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						String data = map.get("data").toString();
						List<Map<String, Object>> listmap_all = JsonAnalyze.getInstance()
								.getByJsonArray(data);// 解析json
						if (listmap_all != null) {
							listmap=new ArrayList<Map<String,Object>>();
							for(int i=0;i<listmap_all.size();i++){
								// Example: with accountId A, the rows {A, type 2}, {B, type 1} and
								// {C, type 2} leave A and B.
								if(listmap_all.get(i).get("accountId").equals(accountId)){
									listmap.add((Map<String, Object>) listmap_all.get(i));
								}
								else{//其他用户只显示accountType为1的
									if(listmap_all.get(i).get("accountType").equals("1")){
										listmap.add((Map<String, Object>) listmap_all.get(i));
									}
								}
							}
							// Both fields now point to the same list, so the in-place sort below
							// also orders listmap, and a later empty search shows this same sorted
							// list.
							listmap_search=listmap;
							adapter = new AttenOutsideAdapter(mactivity,
									listmap_search);
							Collections.sort(listmap_search, pinyinComparator);
							listview.setAdapter(adapter);
							// A new listener is set on each load. It reads listmap_search at click
							// time, so it follows later searches.
							listview.setOnItemClickListener(new onItemClickListener());// 为listview添加点击事件
						}

					}
					// token值过期
					else if (code.equals(SystemConstant.RESPONSE_CODE_FAIL)) {
						refreshtoken();
					}
				}
			}
		}
	};



	/*
	 * 搜索func
	 */
	private void SearchUser(String sou) {
		// Matching is a case-insensitive prefix test on accountName: the query "ab" keeps "Abc"
		// and "abd" but not "cab". When AppUtil.isTrimempty accepts the query, the full list is
		// restored.
		if (!AppUtil.isTrimempty(sou)) {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> map : listmap) {
				String user_name = map.get("accountName").toString().toLowerCase();
				if (user_name.equalsIgnoreCase(sou)
						|| user_name.startsWith(sou.toLowerCase())) {
					list.add(map);
				}
			}

			listmap_search = list;
		} else {
			listmap_search = listmap;
		}

		adapter = new AttenOutsideAdapter(mactivity, listmap_search);
		
		// Sorts listmap_search in place before the adapter is attached, so the view draws rows in
		// PinyinComparator order.
		Collections.sort(listmap_search, pinyinComparator);
		listview.setAdapter(adapter);
	}

	/*
	 * 后退键：关闭搜索框或退出当前界面
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Uses the same mode test as the back button in onClick, so the hardware back key and
			// the on-screen back behave alike.
			if (img_attenoutside_search.getVisibility() == View.GONE) {
				InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(mactivity.getCurrentFocus()
						.getWindowToken(), 0);
				img_attenoutside_search.setVisibility(View.VISIBLE);
				edit_attenoutside_search.setVisibility(View.GONE);
				text_attenoutside_title.setVisibility(View.VISIBLE);
				edit_attenoutside_search.setText("");
			} else {
				finish();
			}
		}
		// Returns true for back. Other keys go to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	/*
	 * listview的点击事件
	 */
	class onItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(parent.getWindowToken(), 0);
			Intent intent = new Intent(mactivity,UserTrackActivity.class);
			Bundle bundle = new Bundle();
			// position - 1 skips the list's first row, which this code treats as not part of the
			// data; the letter index applies the matching +1 when it scrolls.
			bundle.putString("accountId", listmap_search.get(position - 1).get("accountId").toString());
			bundle.putString("accountName", listmap_search.get(position - 1).get("accountName").toString());
			bundle.putString("imgPath", listmap_search.get(position - 1).get("imgPath").toString());
			bundle.putString("orgName", listmap_search.get(position - 1).get("orgName").toString());
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	/*
	 * 输入框的监听事件
	 */
	class onTextWatcher implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			SearchUser(s.toString());
		}
	}
	
	/*
	 * 右面assortview字符导航的监听
	 */
	class onTouchAssortListener implements AssortView.OnTouchAssortListener{
		
		PopupWindow popupWindow;
		/**
		 * Inflated once per listener and reused for every popup this listener shows.
		 */
		View layoutView=LayoutInflater.from(mactivity).inflate(R.layout.alert_dialog_menu_layout, null);
		TextView text=(TextView)layoutView.findViewById(R.id.text_menu_content);
	
		public void onTouchAssortListener(String str) {	
			// Created on the first touch of a drag and kept until onTouchAssortUP, so moving
			// across letters only updates the text.
			if(popupWindow==null){
				   popupWindow=new PopupWindow(layoutView,ResUtils.dip2px(75),ResUtils.dip2px(75),false);	    
				   popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0); 
			}
			text.setText(str);	
			if(adapter!=null){
				// Looks up the first character of the touched label. -1 means no row belongs to
				// that section, and the list then stays where it is.
				int position=adapter.getPositionForSection(str.charAt(0));
				if(position!=-1){
					listview.setSelection(position+1);
				}
			}
		}

		public void onTouchAssortUP() {
			if(popupWindow!=null){
				// Setting it to null lets the next touch create and show a fresh popup.
				popupWindow.dismiss();
				popupWindow=null;
			}
		}
	}


}
