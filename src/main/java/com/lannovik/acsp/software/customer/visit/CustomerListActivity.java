/*
 * Lists customers in pages of rows entries and lets the user pick one for a new visit. A header
 * pull reloads from page 1, and a footer pull asks for the next page; both wait 200 ms and then
 * call getList. getList's background GET sends its page number back to handler in msg.arg1.
 * handler appends each page to listmap_get_customer, binds or refreshes the adapter, and sets
 * listview.isloading according to whether a full page came back. Tapping a row copies that
 * customer onto NewCustomerVisitActivity.instance and closes the screen.
 */
package com.lannovik.acsp.software.customer.visit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.adapter.CompanyAdapter;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.SystemConstant;
import com.lannovik.acsp.software.view.ListViewRefresh;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 客户列表页
 * 
 */
public class CustomerListActivity extends BaseActivity implements
		View.OnClickListener , ListViewRefresh.OnHeaderRefreshListener, ListViewRefresh.OnFooterRefreshListener{

	private Activity mActivity = null;
	private ListViewRefresh listview;// 客户列表
	private Button btn_customer_back;
	private TextView text_customer_title;
	private CompanyAdapter adapter;
	String content = "";
	protected String userclientname = "";//客户名称
	protected String id = "";//客户id
	protected String latitudeposition;
	protected  String longitudeposition;
	protected HttpSend httpSend;
	protected List<Map<String, Object>> listmap = null;
	protected List<Map<String, Object>> listmap_get_customer = null;//获取到的客户列表
	protected String[] customerArr = null;
	private List<String> customer;//客户列表
	private String profession;
	/**
	 * Current page, counted from 1. onFooterRefresh raises it before the request, and handler
	 * lowers it again when a later page fails.
	 */
	private int page = 1;
	private int rows = 20;
	/**
	 * True only after a page came back with exactly rows entries, which marks that more pages may
	 * follow; handler copies it into listview.isloading.
	 */
	private boolean isloading = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer_list);
		mActivity = this;
		init();
	}

	private void init() {
		// The intent must carry extras with an id entry; that customer id is handed to
		// CompanyAdapter.
		id = this.getIntent().getExtras().getString("id");
		btn_customer_back =(Button)findViewById(R.id.btn_customer_back);
		text_customer_title =(TextView)findViewById(R.id.text_customer_title);
		listview = (ListViewRefresh) findViewById(R.id.list_customer);
		listview.setonHeaderRefreshListener(this);
		listview.setonFooterRefreshListener(this);
		btn_customer_back.setOnClickListener(this);
		adapter = new CompanyAdapter(mActivity, new ArrayList<Map<String, Object>>(),id);
		listview.setAdapter(adapter);
		// Starts the first load through the list's own header refresh, just as a pull would.
		listview.onHeaderRefresh();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		//返回
		case R.id.btn_customer_back:
			finish();
			break;
			default:
				break;
		}
	}

	@Override
	public void onHeaderRefresh() {
		listview.postDelayed(new Runnable() {

			@Override
			public void run() {
				page = 1;
				getList();

			}
		}, 200);
	}

	@Override
	public void onFooterRefresh() {
		listview.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Example: with pages 1 and 2 shown, a footer pull sets page to 3, and getList
				// asks for page 3. If that load fails, handler sets page back to 2.
				page++;
				getList();
			}
		}, 200);

	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// A reply for a page other than the current one is outdated and is ignored.
			if(msg.arg1 != page){
				return;
			}
			// Both indicators are ended whichever pull started the load, but only for the reply of
			// the current page.
			listview.onHeaderRefreshComplete();
			listview.onFooterRefreshComplete();
			String result = (String) msg.obj;
			boolean loaded = false;
			if(result!=null){
				Map<String, Object> map =  JsonAnalyze.getInstance().getbyJsonObject(result);
				if(map!=null){
					String errcode = map.get("code").toString();
					if(errcode.equals(SystemConstant.RESPONSE_CODE_OK)){
						String data = map.get("data").toString();
						listmap=JsonAnalyze.getInstance().getByJsonArray(data);
						// Page 1 starts a fresh accumulator, so a header refresh drops the rows of
						// earlier pages.
						if(page == 1){
							listmap_get_customer = new ArrayList<Map<String, Object>>();
						}
						if(listmap!=null){
							loaded = true;
							if(listmap.size()==0){
								isloading = false;
							} else {
								// Example: 20 rows on page 2 sets isloading and brings the list to
								// 40 entries; 7 rows on page 3 clears it and brings the list to
								// 47.
								if(listmap.size() == rows){
									isloading = true;
									for(int i = 0 ; i < listmap.size() ; i++){
										listmap_get_customer.add(listmap.get(i));
									}
								} else {
									isloading = false;
									for(int i = 0 ; i < listmap.size() ; i++){
										listmap_get_customer.add(listmap.get(i));
									}
								}
							}
							listview.isloading = isloading;
							if(page == 1){
								// Page 1 binds a new adapter over the new accumulator, because the
								// old adapter still holds the discarded list.
								adapter = new CompanyAdapter(mActivity, listmap_get_customer,id);
								listview.setAdapter(adapter);
							} else {
								// 列表已绑定的适配器共享同一数据列表，只需通知刷新
								adapter.notifyDataSetChanged();
							}
							// The click listener is set again on each loaded page. It reads rows
							// from listmap_get_customer.
							listview.setOnItemClickListener(new onItemClickListener());
						}
					}else if(errcode.equals(SystemConstant.RESPONSE_CODE_FAIL)){
						refreshtoken();
					}
				}
			}
			// A failed footer load gives back the page it claimed, so the next load asks again.
			if(!loaded && page > 1){
				page--;
			}

		};
	};
	/**
	 * 绑定listview单击事件
	 */
	class onItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long rowId) {
			// position is shifted by one, so row 1 maps to the first customer; this relies on one
			// list row coming before the data. Each of the four keys read here must be present.
			userclientname = listmap_get_customer.get(position-1).get("userclientname").toString();
			id = listmap_get_customer.get(position-1).get("id").toString();
			latitudeposition = listmap_get_customer.get(position-1).get("latitudeposition").toString();
			longitudeposition = listmap_get_customer.get(position-1).get("longitudeposition").toString();
			// NewCustomerVisitActivity.instance must already exist. The choice is passed back by
			// writing its fields directly before this screen finishes.
			NewCustomerVisitActivity.instance.id = id;
			NewCustomerVisitActivity.instance.userclientname = userclientname;
			NewCustomerVisitActivity.instance.clientlatitudeposition = latitudeposition;
			NewCustomerVisitActivity.instance.clientlongitudeposition = longitudeposition;
			adapter.id = id;
			adapter.notifyDataSetChanged();
			finish();
		}
		

	}
	/**
	 * 获取数据
	 */
	private void getList() {
		final int reqPage = page;
		new Thread(new Runnable() {
			public void run() {
				// page is taken when getList is called. For example, page 3 sends "?page=3&rows=20".
				String url = ASCPUtil.getUserClientUrl()+"?page="+reqPage+"&rows="+rows;
				httpSend = HttpSend.getInstance(mActivity);
				String result = httpSend.sendGetData(url);
				Message msg = new Message();
				msg.obj = result;
				msg.arg1 = reqPage;
				handler.sendMessage(msg);
			}
		}).start();
	}
}
