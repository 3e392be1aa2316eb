/*
 * Shows the company contact list, first from the local UserDBHelper cache for the signed-in
 * accountId and then from a network refresh. init reads accountId from the "user"
 * SharedPreferences and starts a header refresh, which after 500 ms either runs loadData on a
 * worker thread or, when offline, ends the refresh with a toast. handler then rewrites the cached
 * rows for that account, sorts them by first letter and rebinds the adapter. The right-side
 * AssortView jumps the list to the first row under the touched letter and shows the letter in a
 * popup while touched.
 */
package com.lannovik.acsp.software.work;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.MainActivity;
import com.lannovik.acsp.software.adapter.UserContactAdapter;
import com.lannovik.acsp.software.db.UserDBHelper;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.ResUtils;
import com.lannovik.acsp.software.util.SystemConstant;
import com.lannovik.acsp.software.view.AssortView;
import com.lannovik.acsp.software.view.ListViewHeaderRefresh;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CompanyFragment extends Fragment implements View.OnClickListener,ListViewHeaderRefresh.OnHeaderRefreshListener {

	private AssortView assortview;
	private LinearLayout rl_addressbook_organ,ll_company_search;
	/**
	 * Static handle set in onCreateView and cleared in onDestroy only while it still points here,
	 * so an older fragment's teardown cannot wipe a newer one.
	 */
	public static CompanyFragment instance = null;
	private SharedPreferences userspf; 
	private ListViewHeaderRefresh listview;

	private UserContactAdapter adapter;
	/**
	 * Stays null until dbshow or a successful load assigns it; the item listener reads it with
	 * position - 1.
	 */
	public List<Map<String, Object>> listmap = null;
	private String accountId;
	private CompanytPinyinComparator pinyinComparator;
	private UserDBHelper db = null;
	private Intent intent = null;
	private Bundle bundle = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.company_addressbook, null);
		instance = this;
		init(view);
		// dbshow runs after init, and the refresh started in init is posted with a delay on this
		// same thread, so db exists before handler can use it.
		dbshow();
		return view;
	}

	@Override
	public void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	private void init(View view) {
        userspf=getActivity().getSharedPreferences("user", getActivity().MODE_PRIVATE);
    	// Empty string when no accountId is stored; it scopes both the cache query and the cache
    	// rewrite.
    	accountId = userspf.getString("accountId", "");
		pinyinComparator = new CompanytPinyinComparator();
		rl_addressbook_organ = (LinearLayout) view
				.findViewById(R.id.rl_addressbook_organ);
		ll_company_search=(LinearLayout)view.findViewById(R.id.ll_company_search);

		listview = (ListViewHeaderRefresh) view.findViewById(R.id.listview_addressbook);
		listview.setonHeaderRefreshListener(this);
		assortview = (AssortView) view.findViewById(R.id.addressbook_assortview);
		assortview.setOnTouchAssortListener(new onTouchAssortListener());
		rl_addressbook_organ.setOnClickListener(this);
		ll_company_search.setOnClickListener(this);
		// Empty adapter so the list has one before cached or network data is bound.
		adapter = new UserContactAdapter(getActivity(),new ArrayList<Map<String,Object>>(), 1);
		listview.setAdapter(adapter);
		listview.onHeaderRefresh();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_company_search:
			intent = new Intent(getActivity(), SearchActivity.class);
			bundle = new Bundle();
			bundle.putInt("state", 1);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.rl_addressbook_organ:
			intent = new Intent(getActivity(), OrganActivity.class);
			startActivity(intent);
			break;
		}
	}

	// 用户列表点击事件
	class onItemclickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			Intent intent = new Intent(getActivity(), UserPersonalActivity.class);
			Bundle bundle = new Bundle();
			// position - 1 skips the one leading row ahead of the data, so position 1 reads
			// listmap index 0.
			bundle.putString("accountId", listmap.get(position-1).get("accountId").toString());
			intent.putExtras(bundle);
			startActivity(intent);			
		}
	}

	// 右侧导航点击事件
	class onTouchAssortListener implements AssortView.OnTouchAssortListener {
		PopupWindow popupWindow;
		/**
		 * The popup view is inflated once per listener and reused across touches.
		 */
		View layoutView = LayoutInflater.from(getActivity()).inflate(R.layout.alert_dialog_menu_layout, null);
		TextView text = (TextView) layoutView.findViewById(R.id.text_menu_content);

		@Override
		public void onTouchAssortListener(String letter) {
			// The popup is created and shown only on the first touch; later moves just change its
			// text until onTouchAssortUP dismisses it and clears the field.
			if (popupWindow == null) {
				popupWindow = new PopupWindow(layoutView, ResUtils.dip2px(75), ResUtils.dip2px(75), false);
				popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
			}
			text.setText(letter);
			if (adapter != null) {
				// -1 means no row starts with the letter, and the list stays put; otherwise +1
				// allows for the leading row, e.g. a first "B" row at adapter index 3 selects list
				// position 4.
				int position = adapter.getPositionForSection(letter.charAt(0));
				if (position != -1) {
					listview.setSelection(position+1);
				}
			}

		}

		@Override
		public void onTouchAssortUP() {
			if (popupWindow != null) {
				popupWindow.dismiss();
				popupWindow = null;
			}
		}
	}
	
	@Override
	public void onHeaderRefresh() {
		listview.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// When offline, the refresh ends with a toast and no request is sent.
				if(AppUtil.isNetworkAvailable(getActivity())){
					loadData();
				}else{
					listview.onHeaderRefreshComplete();
					AppUtil.showToast(getActivity(),"网络连接异常，请先检查网络连接状态");
				}
			}
		},500);
	}
		/**
		 * Runs on the main thread and ends the refresh indicator first; a null result, an unparsed
		 * response or any code other than OK leaves the rows already shown unchanged.
		 */
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				listview.onHeaderRefreshComplete();
				String result = (String) msg.obj;
				System.out.println("rrr="+result);
				if(result!=null){
				 Map<String, Object> map = JsonAnalyze.getInstance().getbyJsonObject(result);
				 if(map!=null){
					String code = map.get("code").toString();
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						String data = map.get("data").toString();
						List<Map<String, Object>> parsed = JsonAnalyze.getInstance().getByJsonArray(data);
						if (parsed != null) {
							listmap = parsed;
							// The account's cached rows are deleted before the new ones are
							// inserted, so contacts missing from the response do not remain; each
							// row is stamped with myaccountId first.
							db.delete(accountId);
							for (int i = 0; i < listmap.size(); i++) {
								listmap.get(i).put("myaccountId", accountId);
							}
							db.insertUser(listmap);
							adapter = new UserContactAdapter(getActivity(), listmap,1);
							// The in-place sort by first letter, with "#" last, happens before
							// setAdapter rebinds the list.
							Collections.sort(listmap,pinyinComparator);
							System.out.println("szie="+listmap.size());
							listview.setAdapter(adapter);
							listview.setOnItemClickListener(new onItemclickListener());
						}
					} else if (code.equals(SystemConstant.RESPONSE_CODE_FAIL)) {
						MainActivity.instance.refreshtoken();
					}
				}
			   }
		     }
		};
	// 加载数据
	public void loadData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The GET blocks this worker thread, and result may be null, which handler skips.
				HttpSend httpSend =HttpSend.getInstance(getActivity());
				String url = ASCPUtil.getuseListUrl();
				String result = httpSend.sendGetData(url);
				// 发消息返回handle
				Message msg = new Message();
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}).start();
	}
		private void dbshow(){
			db = new UserDBHelper(getActivity());
			// Rows cached for this account are shown before any network response arrives; a null
			// result keeps the empty adapter from init.
			listmap = db.queryUserList(accountId);
			if(listmap!=null){
				adapter = new UserContactAdapter(getActivity(), listmap, 1);
				Collections.sort(listmap,pinyinComparator);
				listview.setAdapter(adapter);
				listview.setOnItemClickListener(new onItemclickListener());
			}
		}	
	}
