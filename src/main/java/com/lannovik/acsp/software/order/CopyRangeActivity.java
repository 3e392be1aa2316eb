/*
 * Lets the user pick a copy range of colleagues and departments on two tabs that share one
 * pull-to-refresh list; the list's adapter is swapped whenever the tab changes. Each tab's data is
 * fetched once on a background thread after a pull or a first visit, then handed to a main-thread
 * Handler that parses the JSON and caches it. The current selection comes in as four comma-joined
 * extras, is kept in fields, and can be rebuilt by SetSelect. SetPerson writes the selection back
 * into OrderAddActivity.instance, sets its summary label and closes the screen.
 */
package com.lannovik.acsp.software.order;

import android.app.Activity;
import android.content.Context;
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
import com.lannovik.acsp.software.adapter.CopyColleagueAdapter;
import com.lannovik.acsp.software.adapter.CopyDepartmentAdapter;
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

import org.apache.http.NameValuePair;

public class CopyRangeActivity extends BaseActivity implements View.OnClickListener,ListViewHeaderRefresh.OnHeaderRefreshListener{
	
	private LinearLayout ll_copyrang_back;
	private TextView text_copyrang_title;
	
	private ImageView img_copyrang_ok;
	private ImageView img_copyrang_search;
	
	
	private ClearEditText edit_copyrang_search;
	
	private LinearLayout ll_copyrang_tableft;
	private LinearLayout ll_copyrang_tabright;

	private TextView text_copyrang_tableft;
	private TextView text_copyrang_tabright;

	/**
	 * Value 1 selects the colleague tab and 2 the department tab. Loading, searching, the back key
	 * and the letter index all branch on this value. It starts at 1, so the first load fetches
	 * colleagues.
	 */
	public int choosesTab = 1;
	private HttpSend httpSend = null;

	private Activity mactivity = null;

	private ListViewHeaderRefresh listview;
	private AssortView assortview;
	private CopyColleagueAdapter adapter_coll = null;
	private CopyDepartmentAdapter adapter_dep = null;


	/**
	 * These hold the last successfully parsed server lists and are replaced, not merged, on each
	 * response.
	 */
	private List<Map<String, Object>> listmap_department = new ArrayList<Map<String,Object>>();
	private List<Map<String, Object>> listmap_colleague = new ArrayList<Map<String,Object>>();
	
	/**
	 * Holds the colleague list currently shown by a search. When the query is blank, it is the
	 * same list object as listmap_colleague.
	 */
	public List<Map<String, Object>> listSearch_department = new ArrayList<Map<String,Object>>();
	public List<Map<String, Object>> listSearch_colleague = new ArrayList<Map<String,Object>>();


	private CompanytPinyinComparator pinyinComparator;

	/**
	 * Each flag stays true until its tab's first response is handled. While it is true, opening
	 * that tab starts a fresh load; afterwards the cached list is reused.
	 */
	private boolean depisrefresh = true;
	private boolean collisrefresh = true;

	
	/**
	 * Holds comma-joined account ids and user names of the selected colleagues, in matching order.
	 */
	private String coll_ids = "";
	private String coll_names = "";
	
	public String dep_ids = "";
	public String dep_names = "";
	
	/**
	 * Parallel lists of the selected departments' ids and names, given to every
	 * CopyDepartmentAdapter.
	 */
	public List<String> ids = new ArrayList<String>();
	public List<String> names = new ArrayList<String>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.copyrange);
		mactivity = this;
		init();
	}


	private void init() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		
		// bundle.get(...).toString() needs all four extras to be present.
		coll_ids = bundle.get("coll_ids").toString();
		coll_names = bundle.get("coll_names").toString();
		dep_ids =  bundle.get("dep_ids").toString();
		dep_names =  bundle.get("dep_names").toString();
		
		// The ids and names are split in parallel. For example, "3,7" with "Sales,Ops" gives ids
		// [3,7] and names [Sales,Ops]. The loop indexes names by the length of ids, so dep_names
		// needs at least as many entries as dep_ids.
		String [] str_ids = dep_ids.split(",");
		String [] str_names = dep_names.split(",");
		
		for(int i = 0; i < str_ids.length; i++){
			ids.add(str_ids[i]);
			names.add(str_names[i]);
		}
		
		pinyinComparator = new CompanytPinyinComparator();
		
		ll_copyrang_back = (LinearLayout)findViewById(R.id.ll_copyrang_back);
		text_copyrang_title = (TextView)findViewById(R.id.text_copyrang_title);
		img_copyrang_ok = (ImageView)findViewById(R.id.img_copyrang_ok);
		img_copyrang_search = (ImageView)findViewById(R.id.img_copyrang_search);
		
		edit_copyrang_search = (ClearEditText)findViewById(R.id.edit_copyrang_search);
		
		ll_copyrang_tableft = (LinearLayout)findViewById(R.id.ll_copyrang_tableft);
		ll_copyrang_tabright = (LinearLayout)findViewById(R.id.ll_copyrang_tabright);
		
		text_copyrang_tableft = (TextView)findViewById(R.id.text_copyrang_tableft);
		text_copyrang_tabright = (TextView)findViewById(R.id.text_copyrang_tabright);
		
		listview = (ListViewHeaderRefresh)findViewById(R.id.list_select_copyrang);
		listview.setonHeaderRefreshListener(this);
		
		assortview = (AssortView)findViewById(R.id.copyrang_assortview);
		assortview.setOnTouchAssortListener(new onTouchAssortListener());
		
		ll_copyrang_back.setOnClickListener(this);
		img_copyrang_ok.setOnClickListener(this);
		img_copyrang_search.setOnClickListener(this);
		ll_copyrang_tableft.setOnClickListener(this);
		ll_copyrang_tabright.setOnClickListener(this);
		edit_copyrang_search.addTextChangedListener(new onTextWatcher());
		
		listmap_department = new ArrayList<Map<String,Object>>();
		listmap_colleague = new ArrayList<Map<String,Object>>();
		
		adapter_coll = new CopyColleagueAdapter(mactivity, listmap_colleague,coll_ids);
		listview.setAdapter(adapter_coll);
		// Starts the first load of the colleague tab through onHeaderRefresh, which runs after a
		// 500 ms delay.
		listview.onHeaderRefresh();
		
	}
	

	/**
	 * This Handler is created with the activity on the main thread, so handleMessage runs there.
	 * The result string arrives from loadPerson's worker thread.
	 */
	Handler handler_pepole = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The spinner is stopped and the flag cleared before parsing. A null or failed
			// response still marks the tab as loaded, so a later tab switch will not reload it.
			listview.onHeaderRefreshComplete();
			collisrefresh = false;
			String result = (String)msg.obj;
			if(result != null){
				Map<String, Object> map = JsonAnalyze.getInstance().getbyJsonObject(result);
				if(map != null){
					String code = map.get("code").toString();
					if(code.equals(SystemConstant.RESPONSE_CODE_OK)){
						String data = map.get("data").toString();
						List<Map<String, Object>> parsed = JsonAnalyze.getInstance().getByJsonArray(data);
						if(parsed != null){
							listmap_colleague = parsed;
							adapter_coll = new CopyColleagueAdapter(mactivity, listmap_colleague,coll_ids);
							// The list is sorted with the pinyin comparator, and the letter index
							// looks up positions in this order.
							Collections.sort(listmap_colleague, pinyinComparator);
							// If the user has moved to the department tab, the data is only
							// cached. updatelistView shows it when the tab is chosen again.
							if(choosesTab == 1){
								listview.setAdapter(adapter_coll);
							}
						}
						
					}else if(code.equals(SystemConstant.RESPONSE_CODE_FAIL)){
						refreshtoken();
					}
				}
			}
		}
	};
	
	Handler handler_department = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			listview.onHeaderRefreshComplete();
			depisrefresh = false; 
			String result = (String)msg.obj;
			if(result != null){
				Map<String, Object> map = JsonAnalyze.getInstance().getbyJsonObject(result);
				if(map != null){
					String code = map.get("code").toString();
					if(code.equals(SystemConstant.RESPONSE_CODE_OK)){
						String data = map.get("data").toString();
						List<Map<String, Object>> parsed = JsonAnalyze.getInstance().getByJsonArray(data);
						if(parsed != null){
							listmap_department = parsed;
							// The department list is not sorted, and the letter index is hidden on
							// this tab.
							adapter_dep = new CopyDepartmentAdapter(mactivity, listmap_department,ids,names);
							if(choosesTab == 2){
								listview.setAdapter(adapter_dep);
							}
						}
						
					}else if(code.equals(SystemConstant.RESPONSE_CODE_FAIL)){
						refreshtoken();
					}
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_copyrang_back:
			// On the colleague tab with the search box open (search icon hidden), back first hides
			// the keyboard and closes the box. Otherwise it leaves without publishing the
			// selection.
			if(choosesTab == 1){
				if(img_copyrang_search.getVisibility() == View.GONE){
					InputMethodManager im = (InputMethodManager)  getSystemService(Context.INPUT_METHOD_SERVICE);  
					im.hideSoftInputFromWindow(mactivity.getCurrentFocus().getWindowToken(),0);
					
					img_copyrang_search.setVisibility(View.VISIBLE);
					edit_copyrang_search.setVisibility(View.GONE);
					text_copyrang_title.setVisibility(View.VISIBLE);
				}else{

					finish();
				}
			}else{

				finish();
			}
			break;
		case R.id.img_copyrang_search:
			// The search is opened by swapping the title and icon for the edit box, then focusing
			// it and raising the keyboard. The value 2 is InputMethodManager.SHOW_FORCED.
			if(img_copyrang_search.getVisibility() == View.VISIBLE){
				edit_copyrang_search.setVisibility(View.VISIBLE);
				text_copyrang_title.setVisibility(View.GONE);
				img_copyrang_search.setVisibility(View.GONE);
				edit_copyrang_search.requestFocus();
				edit_copyrang_search.setFocusable(true);  
				edit_copyrang_search.setFocusableInTouchMode(true); 
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
				imm.showSoftInput(edit_copyrang_search, 2);
			}
			break;
		case R.id.img_copyrang_ok:
			// isFastClick filters rapid repeat taps so SetPerson runs once per deliberate tap.
			if(!AppUtil.isFastClick()){
				SetPerson();
			}
			
			break;
		case R.id.ll_copyrang_tableft://人员
			choosesTab = 1;
			changeTabColor();
			// updatelistView either shows the cached colleagues or starts a load.
			updatelistView();
			assortview.setVisibility(View.VISIBLE);
			
			InputMethodManager im = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
			im.hideSoftInputFromWindow(v.getWindowToken(),0);
			
			img_copyrang_search.setVisibility(View.VISIBLE);
			edit_copyrang_search.setVisibility(View.GONE);
			text_copyrang_title.setVisibility(View.VISIBLE);
			
			// Clearing the text fires onTextWatcher. Because choosesTab is already 1, Search("")
			// restores the full colleague list.
			edit_copyrang_search.setText("");
			break;
		case R.id.ll_copyrang_tabright://部门
			choosesTab = 2;
			changeTabColor();
			updatelistView();
			assortview.setVisibility(View.GONE);
			
			InputMethodManager im2 = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
			im2.hideSoftInputFromWindow(v.getWindowToken(),0);
			
			// The department tab has no search, so the icon is hidden too.
			img_copyrang_search.setVisibility(View.GONE);
			edit_copyrang_search.setVisibility(View.GONE);
			text_copyrang_title.setVisibility(View.VISIBLE);
			
			// Here choosesTab is 2, so the Search call fired by this change does nothing.
			edit_copyrang_search.setText("");
			
			break;
		}
	}
	/**
	 * Back behaves like ll_copyrang_back. Other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			if(choosesTab == 1){
				if(img_copyrang_search.getVisibility() == View.GONE){
					InputMethodManager im = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
					im.hideSoftInputFromWindow(mactivity.getCurrentFocus().getWindowToken(),0);
					
					img_copyrang_search.setVisibility(View.VISIBLE);
					edit_copyrang_search.setVisibility(View.GONE);
					text_copyrang_title.setVisibility(View.VISIBLE);
				}else{

					finish();
				}
			}else{

				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}	
	
	/**
	 * Every edit re-runs Search on the whole current text.
	 */
	class onTextWatcher implements TextWatcher
	{

		@Override
		public void afterTextChanged(Editable s) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence text, int start, int before, int count) {
			Search(text.toString());
		}
	}
	
	class onTouchAssortListener implements AssortView.OnTouchAssortListener
	{
	    /**
	     * The popup layout is inflated once, when this listener is built in init, after mactivity
	     * has been set.
	     */
	    View layoutView = LayoutInflater.from(mactivity).inflate(R.layout.alert_dialog_menu_layout, null);
	    TextView text = (TextView) layoutView.findViewById(R.id.text_menu_content);
	    PopupWindow popupWindow;

	    @Override
	    public void onTouchAssortListener(String s)
	    {
	        // The popup is created on the first touch and reused while the finger moves, so there
	        // is only one bubble until release.
	        if (popupWindow == null)
	        {
	            // A 75 dp square that is not focusable, so it does not take touch focus from the
	            // index bar.
	            popupWindow = new PopupWindow(layoutView, ResUtils.dip2px(75), ResUtils.dip2px(75), false);
	            popupWindow.showAtLocation(mactivity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	        }
	        text.setText(s);
	        if (choosesTab == 1&&adapter_coll != null)
	        {
	            // The letter is looked up in the colleague adapter. A result of -1 means no
	            // colleague falls under it, and the list does not move.
	            int position = adapter_coll.getPositionForSection(s.charAt(0));
	            if (position != -1)
	            {
	                listview.setSelection(position+1);
	            }
	        }
	    }
	    @Override
	    public void onTouchAssortUP()
	    {
	        // Setting the field to null lets the next touch create and show a new popup.
	        if (popupWindow != null)
	        {
	            popupWindow.dismiss();
	            popupWindow = null;
	 
	        }
	    }

	}
	/**
	 * The selected tab gets the pressed background and white text, and the other gets the normal
	 * background and black text.
	 */
	private void changeTabColor(){
		if(choosesTab == 1){
			this.ll_copyrang_tableft.setBackgroundResource(R.drawable.tab_left_pressed);
			this.ll_copyrang_tabright.setBackgroundResource(R.drawable.tab_right_normal);
				
			this.text_copyrang_tableft.setTextColor(getResources().getColor(R.color.white));
			this.text_copyrang_tabright.setTextColor(getResources().getColor(R.color.black));
		}else if(choosesTab == 2){
			this.ll_copyrang_tableft.setBackgroundResource(R.drawable.tab_left_normal);
			this.ll_copyrang_tabright.setBackgroundResource(R.drawable.tab_right_pressed);
				
			this.text_copyrang_tableft.setTextColor(getResources().getColor(R.color.black));
			this.text_copyrang_tabright.setTextColor(getResources().getColor(R.color.white));
		}
	}
	/**
	 * A tab that has not loaded yet gets an empty adapter plus a header refresh. A loaded tab gets
	 * a new adapter over its cached list.
	 */
	private void updatelistView(){
		if(choosesTab == 1){
			if(collisrefresh){
				adapter_coll = new CopyColleagueAdapter(mactivity, new ArrayList<Map<String,Object>>(),coll_ids);
				listview.setAdapter(adapter_coll);
				listview.onHeaderRefresh();
			}else{
				adapter_coll = new CopyColleagueAdapter(mactivity, listmap_colleague,coll_ids);
				Collections.sort(listmap_colleague, pinyinComparator);
				listview.setAdapter(adapter_coll);
			}
			// The hint reads "Search colleagues" here and "Search departments" in the department
			// branch.
			edit_copyrang_search.setHint("搜索同事");
		}else if(choosesTab == 2){
			if(depisrefresh){
				adapter_dep = new CopyDepartmentAdapter(mactivity, new ArrayList<Map<String,Object>>(),ids,names);
				listview.setAdapter(adapter_dep);
				listview.onHeaderRefresh();
			}else{
				adapter_dep = new CopyDepartmentAdapter(mactivity, listmap_department,ids,names);
				listview.setAdapter(adapter_dep);
			}
			edit_copyrang_search.setHint("搜索部门");
		}
	}
	/**
	 * The GET runs off the main thread. Its result, which may be null, is handed to handler_pepole
	 * for parsing on the main thread.
	 */
	private void loadPerson() {
		new Thread(new Runnable() {
			public void run() {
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
	 * The department tree is fetched by a POST with an empty parameter list, and
	 * handler_department parses the reply.
	 */
	private void loadDepartment() {
		
		new Thread(new Runnable() {
			public void run() {
				httpSend = HttpSend.getInstance(mactivity);
				String url = ASCPUtil.getshowSubTreeDataUrl();
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				String result = httpSend.sendPostData(url, list);
				Message msg = new Message();
				msg.obj = result;
				handler_department.sendMessage(msg);
			}
		}).start();
	}
	/**
	 * Only the colleague tab is searched. An entry matches when its lowercased userName or
	 * accountName equals the query ignoring case or starts with the lowercased query. For example,
	 * "Li" matches userName "lisa" or accountName "li.wei". Every entry needs both keys to be
	 * non-null.
	 */
	private void Search(String name){
		if(choosesTab == 1){
			if(!AppUtil.isTrimempty(name)){
				List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
				
				for(Map<String, Object> map:listmap_colleague){
					String userName = map.get("userName").toString().toLowerCase();
					String accountName = map.get("accountName").toString().toLowerCase();
					if(userName.equalsIgnoreCase(name) || userName.startsWith(name.toLowerCase())){
						list.add(map);
					}else if(accountName.equalsIgnoreCase(name) || accountName.startsWith(name.toLowerCase())){
						list.add(map);
					}
				}
				listSearch_colleague = list;
			}else{
				// A blank query shares the full list itself, so the sort below also reorders
				// listmap_colleague.
				listSearch_colleague = listmap_colleague;
			}
			if(listSearch_colleague != null){
				adapter_coll = new CopyColleagueAdapter(mactivity, listSearch_colleague,coll_ids);
				Collections.sort(listSearch_colleague, pinyinComparator);
				listview.setAdapter(adapter_coll);
			}
		}
	}
	
	/**
	 * With select 1, "select" flags equal to "1" are copied from the shown list, which may be
	 * filtered, onto the full list by matching accountId. coll_ids and coll_names are then rebuilt
	 * from every flagged entry in list order. For example, entries 5/Ann and 9/Bo give "5,9" and
	 * "Ann,Bo". This pass only sets flags to "1", and every map needs a "select" key.
	 */
	public void SetSelect(int select){	
		if(select == 1){
			for(Map<String, Object> map: adapter_coll.list){
				if(map.get("select").toString().equalsIgnoreCase("1")){
					for(Map<String, Object> mapTemp: listmap_colleague){
						if(map.get("accountId").toString().equalsIgnoreCase(mapTemp.get("accountId").toString())){
							mapTemp.put("select", "1");
						}
					}
				}
			}
			String id = "";
			String name = "";
			for(Map<String, Object> map: listmap_colleague){
				if(map.get("select").toString().equalsIgnoreCase("1")){
					if(!id.equalsIgnoreCase("")){
						id += ",";
						name += ",";
					}
					id += map.get("accountId").toString();
					name += map.get("userName").toString();
				}
			}
			coll_ids = id;
			coll_names = name;
		}else if(select == 2){
			// With select 2, the department strings are rebuilt by joining the parallel ids and
			// names lists with commas.
			String id = "";
			String name = "";

			for(int i = 0; i < ids.size(); i++){
				if(!id.equalsIgnoreCase("")){
					id += ",";
					name += ",";
				}
				id += ids.get(i).toString();
				name += names.get(i).toString();
			}
			dep_ids = id;
			dep_names = name;
		}
	}

	/**
	 * Writes the four strings straight into OrderAddActivity.instance, so that activity's static
	 * instance must be set before this runs.
	 */
	public void SetPerson(){

		String []str_collids = coll_ids.split(",");
		String []str_collnames = coll_names.split(","); 
		String []str_depids = dep_ids.split(","); 
		String []str_depnames = dep_names.split(",");
		
		OrderAddActivity.instance.coll_ids = coll_ids;
		OrderAddActivity.instance.coll_names = coll_names;
		OrderAddActivity.instance.dep_ids = dep_ids;
		OrderAddActivity.instance.dep_names = dep_names;

		
		int coll_count = 0;
		int dep_length = 0;
		
		// The blank checks matter because "".split(",") yields one empty element, which would
		// otherwise count as one entry.
		if(!AppUtil.isTrimempty(coll_ids)){
			coll_count = str_collids.length;
		}
		if(!AppUtil.isTrimempty(dep_ids)){
			dep_length = str_depids.length;
		}
		
		// With nothing selected, the label is "抄送范围" (copy range). One department shows its name,
		// and more show "N个部门" (N departments). Colleagues follow the same rule with "个同事"
		// (colleagues) and get a leading comma when a department part exists. For example,
		// department "Sales" with 3 colleagues gives "Sales,3个同事".
		if(coll_count == 0 && dep_length == 0){
			OrderAddActivity.instance.text_orderadd_copy.setText("抄送范围");
		}else{
			String str = "";
			
			if(dep_length > 0){
				if(dep_length == 1){
					str += str_depnames[0];
				}else{
					str += dep_length + "个部门";
				}
			}
			
			if(coll_count > 0){
				if(coll_count == 1){
					if(dep_length == 0){
						str += str_collnames[0];
					}else{
						str += "," + str_collnames[0];
					}
				}else{
					if(dep_length == 0){
						str += coll_count + "个同事";
					}else{
						str += "," + coll_count + "个同事";
					}
				}
			}
			OrderAddActivity.instance.text_orderadd_copy.setText(str);
		}
		finish();
	}

	@Override
	public void onHeaderRefresh() {//下拉刷新
		// The tab is read when the delayed runnable runs, 500 ms later, so a tab switch in between
		// loads the new tab.
		listview.postDelayed(new Runnable() {
			public void run() {
				if(choosesTab == 1){
					loadPerson();
				}else if(choosesTab == 2){
					loadDepartment();
				}
			}
		}, 500);
		
	}
}
