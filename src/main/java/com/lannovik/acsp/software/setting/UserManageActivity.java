/*
 * Shows the signed-in account's staff list, first from the local database and then from a network
 * request that replaces the cached rows. Two filters combine into the shown list: a radio choice
 * from a top dialog (all, entries whose machineStatus is not "1", or entries with fpCount "0") and
 * a name/account prefix keyword typed in the header search box. Every path that changes the data
 * or a filter goes through filter_user_by_search, which filters, sorts with the pinyin comparator
 * and attaches a fresh adapter. The alphabet bar jumps to a letter's section, and an add menu
 * opens screens for adding users or departments and for the department list.
 */
package com.lannovik.acsp.software.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.adapter.UserManageAdapter;
import com.lannovik.acsp.software.db.UserDBHelper;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.ResUtils;
import com.lannovik.acsp.software.util.SystemConstant;
import com.lannovik.acsp.software.view.AssortView;
import com.lannovik.acsp.software.view.AssortView.OnTouchAssortListener;
import com.lannovik.acsp.software.view.ListViewHeaderRefresh;
import com.lannovik.acsp.software.view.ListViewHeaderRefresh.OnHeaderRefreshListener;
import com.lannovik.acsp.software.work.CompanytPinyinComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class UserManageActivity extends BaseActivity implements
		OnClickListener, OnHeaderRefreshListener {
	/**
	 * Static reference set to the most recently created instance in onCreate.
	 */
	public static UserManageActivity instance = null;

	private UserManageActivity mActivity;
	private RelativeLayout rl_adduser_top;
	private Button btn_adduser_back;
	private TextView text_adduser_headtitle;
	private RelativeLayout rl_adduser_add;
	private ImageView img_adduser_add;
	private ImageView img_adduser_search;
	private ImageView img_adduser_choose;
	public ListViewHeaderRefresh listview;
	private AssortView assortview;
	private LinearLayout ll_adduser_choose;
	private EditText et_search;
	private String accountId;
	private ViewGroup addView;
	private PopupWindow maddPop;
	private UserManageAdapter adapter;
	private CompanytPinyinComparator pinyinComparator;//排序的比较器
	private SharedPreferences userspf;
	private UserDBHelper db = null;
	/**
	 * Filtered and sorted rows currently shown; item clicks index into this list, so it must match
	 * what the adapter displays.
	 */
	List<Map<String,Object>> listCurrent=null;//最终显示的数据
	/**
	 * Full unfiltered rows, from the database in dbshow or from the network in the handler; both
	 * filters read from it.
	 */
	List<Map<String,Object>> listmap=null;
	/**
	 * Only 0, 1 or 2 is ever assigned; filter_user_by_spinner returns null for any other value.
	 */
	private int index_radio=0;//记录筛选弹窗选中的项
	private Dialog popu_dialog=null;//筛选弹窗
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.adduser);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mActivity = this;
		instance = this;
		// init must run before dbshow, because dbshow reads accountId and et_search, which init
		// sets up.
		init();// 初始化
		initPopu();
		dbshow();
	}

	private void init() {
		userspf = getSharedPreferences("user", Context.MODE_PRIVATE); 
		// Empty when no account is stored, so the database query and delete then use the empty
		// string as the key.
		accountId = userspf.getString("accountId", "");
		pinyinComparator = new CompanytPinyinComparator();
		rl_adduser_top = (RelativeLayout) findViewById(R.id.adduser_top);
		btn_adduser_back = (Button) findViewById(R.id.btn_adduser_back);
		ll_adduser_choose=(LinearLayout) findViewById(R.id.ll_adduser_choose);
		text_adduser_headtitle = (TextView) findViewById(R.id.text_adduser_headtitle);
		rl_adduser_add = (RelativeLayout) findViewById(R.id.rl_adduser_add);
		img_adduser_add=(ImageView) findViewById(R.id.img_adduser_add);
		img_adduser_search=(ImageView) findViewById(R.id.img_adduser_search);
		img_adduser_choose=(ImageView)findViewById(R.id.img_adduser_choose);
		assortview = (AssortView) findViewById(R.id.adduser_assortview);
		assortview.setOnTouchAssortListener(new onTouchAssortListener());
		
		btn_adduser_back.setOnClickListener(this);
		ll_adduser_choose.setOnClickListener(this);
		img_adduser_add.setOnClickListener(this);
		img_adduser_search.setOnClickListener(this);
		
		et_search=(EditText)findViewById(R.id.et_search);
		// Refilters on every edit, including the setText("") that ends search mode, so clearing
		// the box restores the whole radio selection.
		et_search.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//关键字筛选数据
				filter_user_by_search(s.toString(),index_radio);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});

		listview = (ListViewHeaderRefresh) findViewById(R.id.listview_adduser);
		listview.setonHeaderRefreshListener(this);
		
		listmap=new ArrayList<Map<String,Object>>();
		adapter = new UserManageAdapter(mActivity, listmap,1);
		listview.setAdapter(adapter);
		// Starts with an empty list so the view has an adapter before any data arrives.
		listview.onHeaderRefresh();
	}

	/**
	 * 按钮监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_adduser_back:
			// A hidden search icon means search mode is active; the first back press only leaves
			// search mode, and a second one closes the screen.
			if (img_adduser_search.getVisibility()==View.GONE) {
				InputMethodManager im = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE); 
				im.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), 0);
				img_adduser_search.setVisibility(View.VISIBLE);
				et_search.setVisibility(View.GONE);
				text_adduser_headtitle.setVisibility(View.VISIBLE);
				img_adduser_choose.setVisibility(View.VISIBLE);
				// Clearing the text fires the TextWatcher, which re-runs the filter with an empty
				// keyword.
				et_search.setText("");
			} else {
				this.finish();
			}
			break;
		case R.id.ll_adduser_choose:
			popu_dialog.show();
			// The arrow icon flips up here and is flipped back by the dialog's dismiss listener in
			// initPopu.
			img_adduser_choose.setBackgroundResource(R.drawable.img_tabup);
			break;
		case R.id.img_adduser_add:
			maddPop.showAsDropDown(rl_adduser_add, 0, 0);
			break;
		case R.id.img_adduser_search:
			// Switches the header into search mode: the title and filter icon hide, the input
			// shows and the keyboard is forced open.
			if (img_adduser_search.getVisibility()==View.VISIBLE) {
				et_search.setVisibility(View.VISIBLE);
				text_adduser_headtitle.setVisibility(View.GONE);
				img_adduser_choose.setVisibility(View.GONE);
				img_adduser_search.setVisibility(View.GONE);
				et_search.requestFocus();
				et_search.setFocusable(true);
				et_search.setFocusableInTouchMode(true);
				InputMethodManager imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.showSoftInput(et_search, InputMethodManager.SHOW_FORCED);
			}
			break;

		default:
			break;
		}

	}

	/**
	 * 下拉刷新回调
	 */
	@Override
	public void onHeaderRefresh() {
		// Waits 500 ms on the UI thread before checking the network; with no connection the
		// refresh header is closed at once and a toast is shown instead.
		listview.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (AppUtil.isNetworkAvailable(mActivity)) {
					loadData();
				} else {
					listview.onHeaderRefreshComplete();
					AppUtil.showToast(mActivity, "网络连接异常，请先检查网络连接状态");
				}
			}
		}, 500);
	}

	
	/**
	 * 从网络接口获取员工数据
	 */
	public void loadData() {
		// The blocking GET runs off the UI thread, and its result, possibly null, is passed to the
		// handler to update views.
		new Thread(new Runnable() {

			@Override
			public void run() {
				HttpSend httpSend = HttpSend.getInstance(mActivity);
				String url = ASCPUtil.getuseListUrl();
				String result = httpSend.sendGetData(url);
				Message msg = new Message();
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Created on the UI thread, so handleMessage runs there and may touch views and the adapter.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Called first so the refresh header stops on every response, even a null or
			// unparsable one.
			listview.onHeaderRefreshComplete();
			String result = (String) msg.obj;
			if (result != null) {
				Map<String, Object> map = JsonAnalyze.getInstance()
						.getbyJsonObject(result);
				if (map != null) {
					String code = map.get("code").toString();
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						String data = map.get("data").toString();
						List<Map<String,Object>> listNew = JsonAnalyze.getInstance().getByJsonArray(data);
						if(listNew!=null){
							// A server list replaces the cached one only when it parses; a null
							// parse keeps the current data on screen.
							listmap = listNew;
							//先清空数据库
							db.delete(accountId);
							for (int i = 0; i < listmap.size(); i++) {
								// Tags each row with the owning account so the database can store
								// and later query rows per account.
								listmap.get(i).put("myaccountId", accountId);
								
							}
							//再插入
							db.insertUser(listmap);
							//关键字和spinner相关的过滤
							filter_user_by_search(et_search.getText().toString().toLowerCase(),index_radio);
						}
					} else if (code.equals(SystemConstant.RESPONSE_CODE_FAIL)) {
						// Any code other than OK or FAIL is ignored, and the list stays as it was.
						refreshtoken();
					}
				} 
			}
		}
	};
	
	/**
	 * 关键字搜索
	 */
	public void filter_user_by_search(String s,int index_spinner){
		List<Map<String,Object>> listSpinner=filter_user_by_spinner(index_spinner);
		//如果关键字搜索为空
		if (s.equalsIgnoreCase("")) {
			listCurrent=listSpinner;
		}else {
			listCurrent=getListByString(s,listSpinner);//根据关键字进行集合筛选
		}
		refreshList();
		
	}
	/**
	 * 	Spinner筛选结果集合
	 */
	public List<Map<String,Object>> filter_user_by_spinner(int index){
		// Stays null for an index outside 0 to 2.
		List<Map<String,Object>> listCurrentBySpinner=null;
		switch (index) {
		case 0:
			listCurrentBySpinner=listmap;
			break;
		case 1:
		case 2:
			listCurrentBySpinner=getListByIndex(index,listmap);
			break;
		}
		return listCurrentBySpinner;
		
	}
	/**
	 * 刷新列表
	 */
	public void refreshList() {
		// Builds a new adapter on each refresh rather than updating the old one, then sorts the
		// shown list with the pinyin comparator.
		adapter = new UserManageAdapter(mActivity, listCurrent,1);
		Collections.sort(listCurrent,pinyinComparator);//排序
		listview.setAdapter(adapter);
	}
	
	/**
	 * 关键字筛选
	 * @param keyword
	 * @param listMain
	 * @return
	 */
	public List<Map<String,Object>> getListByString(String keyword,List<Map<String,Object>> listMain){
		// Matches are case-insensitive prefixes of either userName or accountName; for example,
		// "Li" becomes "li" and matches userName "lisa" but not "ali". A row matching both fields
		// is added once.
		keyword=keyword.toLowerCase();
		List<Map<String,Object>> list=new ArrayList<Map<String,Object>>(); 
		for (Map<String, Object> map : listMain) {
			String name=map.get("userName").toString().toLowerCase();
			String account=map.get("accountName").toString().toLowerCase();
			if(name.equalsIgnoreCase(keyword)||name.startsWith(keyword)){
				list.add(map);
			} else if (account.equalsIgnoreCase(keyword)||account.startsWith(keyword)) {
				list.add(map);
			}
		}
		return list;
	}
	
	/**
	 * 下拉框筛选(是否下发)
	 * @param index
	 * @param listMain
	 * @return
	 */
	public List<Map<String,Object>> getListByIndex(int index,List<Map<String,Object>> listMain){
		List<Map<String,Object>> list=new ArrayList<Map<String,Object>>(); 
		for (Map<String, Object> map : listMain) {
			// Index 1 keeps rows whose machineStatus is anything but "1"; index 2 keeps rows whose
			// fpCount is exactly "0". Given rows with machineStatus "1", "0", "2", index 1 keeps
			// the last two.
			if (index==1) {
				String machineStatus=map.get("machineStatus").toString();
				if (machineStatus!=null&&machineStatus.equalsIgnoreCase("1")) {
				} else {
					list.add(map);
				}
			} else if (index==2) {
				String fpCount=map.get("fpCount").toString();
				if (fpCount.equalsIgnoreCase("0")) {
					list.add(map);
				}
			} 
		}
		return list;
	}


	/**
	 * 弹窗1
	 */
	private void initPopu() {
		LayoutInflater inflater = LayoutInflater.from(mActivity);
		View view = inflater.inflate(R.layout.dialog_usermanage_type, null);
		popu_dialog = new Dialog(this);
		// The dialog sits at the top of the window, 45 dp down, and spans the full display width
		// with a transparent background.
		popu_dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		WindowManager.LayoutParams params=popu_dialog.getWindow().getAttributes();
		params.y=(int)(45*ResUtils.density);
		popu_dialog.getWindow().setAttributes(params);
		popu_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popu_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		popu_dialog.setContentView(view);
		popu_dialog.getWindow().setGravity(Gravity.TOP);
		
		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = popu_dialog.getWindow().getAttributes();
		lp.width= display.getWidth();
		popu_dialog.getWindow().setAttributes(lp);
		
		popu_dialog.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				img_adduser_choose.setBackgroundResource(R.drawable.img_tabdown);
			}
		});
		

		final ImageView img_all=(ImageView)view.findViewById(R.id.img_dialoguser_all);
		final ImageView img_noissued=(ImageView)view.findViewById(R.id.img_dialoguser_noissued);
		final ImageView img_nofingerprint=(ImageView)view.findViewById(R.id.img_dialoguser_nofingerprint);
		
		// initPopu runs once in onCreate while index_radio still holds its initial 0, so the first
		// branch sets the starting check mark and title.
		if (index_radio==0) {
			img_all.setVisibility(View.VISIBLE);
			img_noissued.setVisibility(View.GONE);
			img_nofingerprint.setVisibility(View.GONE);
			text_adduser_headtitle.setText("全部员工");
		} else if (index_radio==1) {
			img_all.setVisibility(View.GONE);
			img_noissued.setVisibility(View.VISIBLE);
			img_nofingerprint.setVisibility(View.GONE);
			text_adduser_headtitle.setText("未下发员工");
		} else if (index_radio==2) {
			img_all.setVisibility(View.GONE);
			img_noissued.setVisibility(View.GONE);
			img_nofingerprint.setVisibility(View.VISIBLE);
			text_adduser_headtitle.setText("未录指纹员工");
		}
		
		RelativeLayout parent_all = (RelativeLayout) view.findViewById(R.id.rl_dialoguser_all);
		RelativeLayout parent_noissued=(RelativeLayout)view.findViewById(R.id.rl_dialoguser_noissued);
		RelativeLayout parent_nofingerprint=(RelativeLayout)view.findViewById(R.id.rl_dialoguser_nofingerprint); 
		// Each option stores its index, shows only its own check mark, retitles the header and
		// refilters with the current keyword before closing the dialog.
		parent_all.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				index_radio=0;
				img_all.setVisibility(View.VISIBLE);
				img_noissued.setVisibility(View.GONE);
				img_nofingerprint.setVisibility(View.GONE);
				text_adduser_headtitle.setText("全部用户");
				filter_user_by_search(et_search.getText().toString(),index_radio);
				popu_dialog.dismiss();
			}
		});
		parent_noissued.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				index_radio=1;
				img_all.setVisibility(View.GONE);
				img_noissued.setVisibility(View.VISIBLE);
				img_nofingerprint.setVisibility(View.GONE);
				text_adduser_headtitle.setText("未下发用户");
				filter_user_by_search(et_search.getText().toString(),index_radio);
				popu_dialog.dismiss();
			}
		});
		parent_nofingerprint.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				index_radio=2;
				img_all.setVisibility(View.GONE);
				img_noissued.setVisibility(View.GONE);
				img_nofingerprint.setVisibility(View.VISIBLE);
				text_adduser_headtitle.setText("未录指纹用户");
				filter_user_by_search(et_search.getText().toString(),index_radio);
				popu_dialog.dismiss();
			}
		});
		
		//添加用户，添加部门，部门列表
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		addView = (ViewGroup) mLayoutInflater.inflate(
				R.layout.popup_menu_add, null, true);
		// Focusable popup; with a background drawable set, touching outside it dismisses it.
		maddPop = new PopupWindow(addView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		maddPop.setOutsideTouchable(true);
		maddPop.setBackgroundDrawable(new ColorDrawable(0));
		LinearLayout ll_menu_adduser = (LinearLayout) addView
				.findViewById(R.id.ll_menu_adduser);
		LinearLayout ll_menu_adddep = (LinearLayout) addView
				.findViewById(R.id.ll_menu_adddep);
		LinearLayout ll_menu_deplist = (LinearLayout) addView
				.findViewById(R.id.ll_menu_deplist);
		// Each menu entry starts its screen and then closes the popup.
		ll_menu_adduser.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, AddUserActivity.class);
				startActivity(intent);
				maddPop.dismiss();
			}
		});
		ll_menu_adddep.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity,
						AddDepartmentActivity.class);
				startActivity(intent);
				maddPop.dismiss();
			}
		});
		ll_menu_deplist.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity,
						DepartmentListActivity.class);
				startActivity(intent);
				maddPop.dismiss();
			}
		});
		
	}
	

	/**
	 * 从数据库显示数据
	 */
	private void dbshow(){
		// The helper is created here, after init has run; the handler's delete and insert use this
		// same instance.
		db=new UserDBHelper(mActivity);
		List<Map<String,Object>> listDb=db.queryUserList(accountId);
		// With no cached rows the list stays empty until the network load arrives.
		if(listDb!=null){
			listmap=listDb;
			filter_user_by_search(et_search.getText().toString(),index_radio);
		}
	}
	/**
	 * 返回键监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is consumed; other keys get the default handling. Back follows the same two
		// steps as the back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (img_adduser_search.getVisibility()==View.GONE) {
				InputMethodManager im = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE); 
				im.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), 0);
				img_adduser_search.setVisibility(View.VISIBLE);
				et_search.setVisibility(View.GONE);
				text_adduser_headtitle.setVisibility(View.VISIBLE);
				img_adduser_choose.setVisibility(View.VISIBLE);
				et_search.setText("");
			} else {
				this.finish();
			}
			// Returning true stops the default back handling, so a back press in search mode does
			// not also close the screen.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	
	/**
	 * 右侧索引响应事件
	 * 
	 */
	class onTouchAssortListener implements OnTouchAssortListener {

		PopupWindow popupWindow;
		/**
		 * Inflated once per listener instance; the same label view is reused by every popup that
		 * instance creates.
		 */
		View layoutView=LayoutInflater.from(mActivity).inflate(R.layout.alert_dialog_menu_layout, null);
		TextView text=(TextView)layoutView.findViewById(R.id.text_menu_content);
		@Override
		public void onTouchAssortListener(String str) {
			// The popup is created and shown only on the first touch of a drag; later touches only
			// change its letter and scroll position.
			if (popupWindow==null) {
				popupWindow=new PopupWindow(layoutView,ResUtils.dip2px(75.0F),ResUtils.dip2px(75.0F),false);
				popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
			}
			text.setText(str);
			if(adapter!=null){
				// Looks up the adapter's first position for the touched letter; -1 means that
				// letter has no rows, and the list does not move.
				int position=adapter.getPositionForSection(str.charAt(0));
				if (position!=-1) {//显示第一个，所以要加1
					listview.setSelection(position+1);
				}
			}
		}
		@Override
		public void onTouchAssortUP() {
			// Setting the field to null makes the next touch create and show a new popup.
			if(popupWindow!=null){
				popupWindow.dismiss();// 隐藏索引提示
				popupWindow=null;
			}
		}
	}

	/**
	 * 点击listview中item时监听
	 * 
	 */
	class OnItemclickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			Intent intent = new Intent(mActivity, UserActivity.class);
			Bundle bundle=new Bundle();
			// Subtracts one from the clicked position, the same one-row offset that the alphabet
			// jump adds, so clicks map back onto listCurrent; every copied key must be present in
			// the row, since toString is called on each value.
			bundle.putString("accountId", listCurrent.get(position-1).get("accountId").toString());
			bundle.putString("userName", listCurrent.get(position-1).get("userName").toString());
			bundle.putString("accountName", listCurrent.get(position-1).get("accountName").toString());
			bundle.putString("fpCount", listCurrent.get(position-1).get("fpCount").toString());
			bundle.putString("imgPath", listCurrent.get(position-1).get("imgPath").toString());
			intent.putExtras(bundle);
			startActivity(intent);

		}
	}
	


}
