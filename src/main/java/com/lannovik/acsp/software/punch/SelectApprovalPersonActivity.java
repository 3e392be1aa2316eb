/*
 * Lets the user pick approvers or notifiers for a leave or overtime request from an account list
 * fetched from the server, then passes the chosen ids and names back to the form that opened it.
 * init reads the user's accountId and type from the "user" preferences and the preselected ids,
 * mode and tab from the intent. It then triggers a header refresh: onHeaderRefresh waits 500 ms,
 * loadApprovalPerson fetches on a worker thread, and handlerAvailableApproval rebuilds
 * listAvailableApproval on the main thread. Search text and the letter index only change what is
 * displayed, while listAvailableApproval keeps the full list. On confirm, the selections are
 * merged into it, joined with commas and written into the static instance of AskLeaveActivity or
 * AskOvertimeActivity.
 */
package com.lannovik.acsp.software.punch;

import android.app.Dialog;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.adapter.SelectApprovalPersonAdapter;
import com.lannovik.acsp.software.punch.overtime.AskOvertimeActivity;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.ResUtils;
import com.lannovik.acsp.software.util.SystemConstant;
import com.lannovik.acsp.software.view.AssortView;
import com.lannovik.acsp.software.view.ListViewHeaderRefresh;
import com.lannovik.acsp.software.work.CompanytPinyinComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SelectApprovalPersonActivity extends BaseActivity implements
		View.OnClickListener, ListViewHeaderRefresh.OnHeaderRefreshListener {
	private Button btn_select_approval_back;
	private ImageView img_select_approval_search,img_select_approval_ok;
	private ListViewHeaderRefresh listview;
	private TextView tv_title;
	private EditText et_search;
	private AssortView assortview;
	protected HttpSend httpSend;
	/**
	 * ids holds the comma-joined preselected accountIds that each new adapter receives. type "1"
	 * means approver mode and any other value means notifier mode. accountId and userType come
	 * from the "user" preferences.
	 */
	private String ids,names,type,accountId,userType;
	private Dialog dialog;
	/**
	 * Tab 1 targets AskLeaveActivity and its URL, and tab 2 targets AskOvertimeActivity and its
	 * URL.
	 */
	private int choosetab=1;
	private CompanytPinyinComparator pinyinComparator;
	private SelectApprovalPersonAdapter adapter;
	private SelectApprovalPersonActivity mActivity;
	/**
	 * The full list from the last successful load, replaced on each load. Search results are
	 * separate sublists that hold the same map objects.
	 */
	private List<Map<String, Object>> listAvailableApproval=new ArrayList<Map<String, Object>>();
	List<Integer> list_select_index = new ArrayList<Integer>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_approval_person);
		mActivity = this;
		init();
	}

	private void init() {
		SharedPreferences userspf = getSharedPreferences("user",
				MODE_PRIVATE);
		accountId = userspf.getString("accountId", "");
		userType=userspf.getString("type","");
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The extras must contain "id", "name" and "type"; calling toString on a missing value
		// throws a NullPointerException.
		ids = bundle.get("id").toString();
		names = bundle.get("name").toString();
		type = bundle.get("type").toString();
		choosetab=bundle.getInt("choosetab");
		pinyinComparator = new CompanytPinyinComparator();
		tv_title = (TextView) findViewById(R.id.tv_title);
		if(type.equalsIgnoreCase("1")){
			tv_title.setText("选择审批人");
		}else{
			tv_title.setText("选择通知人");
		}
		
		img_select_approval_ok = (ImageView) findViewById(R.id.img_select_approval_ok);
		img_select_approval_search = (ImageView) findViewById(R.id.img_select_approval_search);

		img_select_approval_ok.setOnClickListener(this);
		img_select_approval_search.setOnClickListener(this);
		
		btn_select_approval_back = (Button) findViewById(R.id.btn_select_approval_back);
		listview = (ListViewHeaderRefresh) findViewById(R.id.list_select_approval);
		listview.setonHeaderRefreshListener(this);

		assortview = (AssortView) findViewById(R.id.approval_assortview);
		assortview.setOnTouchAssortListener(new onTouchAssortListener());

		btn_select_approval_back.setOnClickListener(this);
		// The adapter starts empty and is replaced once the first load returns.
		adapter = new SelectApprovalPersonAdapter(mActivity, new ArrayList<Map<String, Object>>(), ids);
		listview.setAdapter(adapter); 

		// Starts the first load through the same path a user-triggered refresh takes.
		listview.onHeaderRefresh();
		
		et_search = (EditText) findViewById(R.id.et_search);
		et_search.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Filters on every keystroke, so clearing the field restores the full list.
				filter_user_by_search(s.toString());
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * An empty string shows the whole list again. Otherwise an entry is kept when its userName or
	 * accountName starts with the text, ignoring case. Because of the else-if, each entry is added
	 * at most once. For example, "li" keeps an entry with userName "Liwei" or accountName
	 * "lisa01". Each map must have "userName" and "accountName" keys.
	 */
	public void filter_user_by_search(String str){
		if(str.equalsIgnoreCase("")){
			adapter = new SelectApprovalPersonAdapter(mActivity, listAvailableApproval, ids);
			 Collections.sort(listAvailableApproval, pinyinComparator);
			listview.setAdapter(adapter); 
		}
		else {
			List<Map<String, Object>> listAvailableApproval_sub = new ArrayList<Map<String,Object>>();
			if(listAvailableApproval != null) {
				for(Map<String, Object> map : listAvailableApproval) {
					String userName = map.get("userName").toString().toLowerCase();
					String accountName = map.get("accountName").toString().toLowerCase();
					
					if(userName.equalsIgnoreCase(str) ||  userName.startsWith(str.toLowerCase())) {
						listAvailableApproval_sub.add(map);
					} else if(accountName.equalsIgnoreCase(str) || accountName.startsWith(str.toLowerCase()))  {
						listAvailableApproval_sub.add(map);
					}
					
				}
			}
			adapter =  new SelectApprovalPersonAdapter(mActivity, listAvailableApproval_sub, ids);
			 Collections.sort(listAvailableApproval_sub, pinyinComparator);
			listview.setAdapter(adapter); 
		}
	}
	/**
	 * Copies each "select" = "1" mark from the displayed list onto the entry with the same
	 * accountId in the full list. It never clears a mark. It then rebuilds ids from the full list,
	 * so adapters created later preselect the same accounts.
	 */
	public void SetSelect() {
		for(Map<String, Object> map : adapter.list) {
			if(map.get("select").toString().equalsIgnoreCase("1")){
				for(Map<String, Object> mapTemp : listAvailableApproval){
					if(map.get("accountId").toString().equalsIgnoreCase(mapTemp.get("accountId").toString())){	
						mapTemp.put("select", "1");
					}
				}
			}
		}
		String id="",name="";
		for(Map<String, Object> map : listAvailableApproval){
			if(map.get("select").toString().equalsIgnoreCase("1")){
				if(!id.equalsIgnoreCase("")){
					id=id+",";
				}
				if(!name.equalsIgnoreCase("")){
					name=name+",";
				}
				id=id+map.get("accountId").toString();
				name=name+map.get("userName").toString();
			}			
		}
		ids = id;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_select_approval_back:
			// A hidden search icon means search mode is on. Back then leaves search mode instead
			// of closing the screen, and clearing the text makes the watcher restore the full
			// list.
			if(img_select_approval_search.getVisibility()==View.GONE){
				InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
				im.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(),0);
				img_select_approval_search.setVisibility(View.VISIBLE);
				et_search.setVisibility(View.GONE);
				tv_title.setVisibility(View.VISIBLE);
				et_search.setText("");
			}
			else{
				finish();
			}
			break;
		case R.id.img_select_approval_search:
			// Enters search mode by swapping the title for the edit field and forcing the soft
			// keyboard open.
			if(img_select_approval_search.getVisibility()==View.VISIBLE){
				et_search.setVisibility(View.VISIBLE);
				tv_title.setVisibility(View.GONE);
				img_select_approval_search.setVisibility(View.GONE);
				et_search.requestFocus();
				et_search.setFocusable(true); // 请求焦点
				et_search.setFocusableInTouchMode(true);
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); // 显示输入法 
				imm.showSoftInput(et_search, InputMethodManager.SHOW_FORCED);
			}
			break;
		case R.id.img_select_approval_ok:
			SetApprovalPerson();
			break;
		}

	}

	/**
	 * Merges selections from the displayed list into the full list, then reads the full list. A
	 * choosetab other than 1 or 2 stores nothing but still finishes.
	 */
	public void SetApprovalPerson() {
		// The merge must run first so that marks made in a filtered view reach the full list read
		// below.
		SetSelect();
		String id="",name="";
		for(Map<String, Object> map : listAvailableApproval){
			if(map.get("select").toString().equalsIgnoreCase("1")){
				if(!id.equalsIgnoreCase("")){
					id=id+",";
				}
				if(!name.equalsIgnoreCase("")){
					name=name+",";
				}
				// Two selected entries with accountIds 12 and 40 and names A and B give id "12,40"
				// and name "A,B".
				id=id+map.get("accountId").toString();
				name=name+map.get("userName").toString();
			}			
		}
		// Writes straight into the static instance of the form that opened this screen, so that
		// form's instance must already be set.
		if(choosetab==1){
			if(type.equalsIgnoreCase("1")){
				AskLeaveActivity.instance.str_approval=id;
				AskLeaveActivity.instance.str_approval_name=name;
			}else{
				AskLeaveActivity.instance.str_notifier=id;
				AskLeaveActivity.instance.str_notifier_name=name;
			}
		}else if(choosetab==2){
			if(type.equalsIgnoreCase("1")){
				AskOvertimeActivity.instance.str_approval=id;
				AskOvertimeActivity.instance.str_approval_name=name;
			}else{
				AskOvertimeActivity.instance.str_notifier=id;
				AskOvertimeActivity.instance.str_notifier_name=name;
			}
		}
		finish();
	}

	class onTouchAssortListener implements AssortView.OnTouchAssortListener {
		/**
		 * The popup is created on the first touch and nulled on release, so every drag gets a
		 * fresh popup showing the touched letter.
		 */
		PopupWindow popupWindow;
		View layoutView = LayoutInflater.from(mActivity).inflate(R.layout.alert_dialog_menu_layout,
				null);
		TextView text = (TextView) layoutView.findViewById(R.id.text_menu_content);

		@Override
		public void onTouchAssortListener(String str) {
			if (popupWindow == null) {
				popupWindow = new PopupWindow(layoutView, ResUtils.dip2px(75f),
						ResUtils.dip2px(75f), false);
				popupWindow.showAtLocation(mActivity.getWindow().getDecorView(),
						Gravity.CENTER, 0, 0);
			}
			text.setText(str);

			if (adapter != null) {
				// A result of -1 means no entry starts with that letter, and the list stays where
				// it is. Otherwise the list scrolls to the adapter position plus 1.
				int position = adapter.getPositionForSection((char) str
						.charAt(0));
				if (position != -1) {
					listview.setSelection(position + 1);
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
		// The 500 ms delay passes before the load starts.
		listview.postDelayed(new Runnable() {

			@Override
			public void run() {
				loadApprovalPerson();
			}
		}, 500);
	}

	private void loadApprovalPerson() {
		// The HTTP request runs off the main thread, and its result, possibly null, goes back to
		// the main thread through the handler. If choosetab is neither 1 nor 2, the request is
		// sent with an empty URL.
		new Thread(new Runnable() {

			@Override
			public void run() {
				httpSend = HttpSend.getInstance(mActivity);
				String url="";
				if(choosetab==1){
					url= ASCPUtil.getAvailableApproval();
				}else if(choosetab==2){
					url= ASCPUtil.getqueryAvailableAddTimeApprovalUrl();
				}
				String result = httpSend.sendGetData(url);
				Message msg = new Message();
				msg.obj = result;
				handlerAvailableApproval.sendMessage(msg);
			}
		}).start();
	}
	
	// 获取可用审批人
	Handler handlerAvailableApproval = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Ends the refresh indicator before any parsing, so it also stops when the result is
			// null or unparsable.
			listview.onHeaderRefreshComplete();
			String result = (String) msg.obj;
			if (result != null) {
				Map<String, Object> map = JsonAnalyze.getInstance()
						.getbyJsonObject(result);
				if (map != null) {
					String code = map.get("code").toString();
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						String data = map.get("data").toString();

						// 获取到userAccount list
						List<Map<String, Object>> listmap = JsonAnalyze
								.getInstance().getByJsonArray(data);
						listAvailableApproval = new ArrayList<Map<String, Object>>();
						String[] approval_person = null;
						int i,j;
						
						// In approver mode, users whose type is not "2" cannot pick themselves.
						// Their own accountId is skipped. Type "2" users and notifier mode keep
						// everyone.
						if(type.equalsIgnoreCase("1")) {	// 需要判读和自己的名字关系,只能是通知人，不能是审批人
							if(userType.equals("2")){
								approval_person = new String[listmap.size()];
							}else{
								approval_person = new String[listmap.size()];
							}
						} else {
							approval_person = new String[listmap.size()];
							
						}
						j = 0;
						// j counts the kept entries. With 5 accounts that include the user's own,
						// approver mode and userType "1", four are kept.
						for (i = 0; i < listmap.size(); i++) {
							if(type.equalsIgnoreCase("1")) { // 需要判读和自己的名字关系,只能是通知人，不能是审批人
								if(userType.equals("2")){
									approval_person[j++] = listmap.get(i).get("userName").toString();
									listAvailableApproval.add(listmap.get(i));
								}else if(!accountId.equals(listmap.get(i).get("accountId").toString())){
									approval_person[j++] = listmap.get(i).get("userName").toString();
									listAvailableApproval.add(listmap.get(i));
								}
							} else {
								approval_person[j++] = listmap.get(i).get("userName").toString();
								listAvailableApproval.add(listmap.get(i));
								
							}
						}
						
						if (listmap != null) {
							// Passing ids re-checks the accounts that were already selected. The
							// list is then sorted with the pinyin comparator.
							adapter = new SelectApprovalPersonAdapter(mActivity, listAvailableApproval, ids);
							 Collections.sort(listAvailableApproval, pinyinComparator);
							listview.setAdapter(adapter); 
						}

					} else if (code.equals(SystemConstant.RESPONSE_CODE_FAIL)) {
						// A failure code triggers refreshtoken, and no retry of the load happens
						// here.
						refreshtoken();
					}
				}
			}
		}
	};

	@Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
			// The hardware Back key behaves like the back button. Only Back is consumed; other
			// keys get the default handling.
			if(keyCode==KeyEvent.KEYCODE_BACK){
				if(img_select_approval_search.getVisibility()==View.GONE){
					InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
					im.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(),0);
					img_select_approval_search.setVisibility(View.VISIBLE);
					et_search.setVisibility(View.GONE);
					tv_title.setVisibility(View.VISIBLE);
					et_search.setText("");
				}
				else{
					finish();
				}
				return true;
			}
			return super.onKeyDown(keyCode, event);
	 }
}
