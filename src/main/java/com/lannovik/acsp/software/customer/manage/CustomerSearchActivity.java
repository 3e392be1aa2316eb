/*
 * Searches customers by name and shows the results as a paged list that grows as more pages load.
 * A header refresh captures the search text, resets paging to page 1 and loads; a footer refresh
 * moves to the next page and loads. loadData posts the request on a background thread and sends
 * the response string and the page it asked for to the handler on the main thread. The handler
 * ignores replies for any page other than the current one, starts a fresh result list on page 1
 * and appends on later pages. Tapping a row copies that customer's fields into a Bundle and opens
 * CustomerActivity.
 */
package com.lannovik.acsp.software.customer.manage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.adapter.CustomerAdapter;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.SystemConstant;
import com.lannovik.acsp.software.view.ClearEditText;
import com.lannovik.acsp.software.view.ListViewRefresh;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 客户信息搜索
 */
public class CustomerSearchActivity extends BaseActivity implements View.OnClickListener,ListViewRefresh.OnHeaderRefreshListener,
ListViewRefresh.OnFooterRefreshListener{
	private TextView text_customersearch_cancel = null;
	private TextView text_customersearch_ok = null;
	private ClearEditText edit_customersearch_content = null;
	private ListViewRefresh listview= null;
	private CustomerAdapter adapter = null;
	/**
	 * True only after a page came back with exactly rows entries; it is copied to
	 * listview.isloading so the list knows more rows may follow.
	 */
	private boolean isloading = false;
	/**
	 * One-based page of the latest request: a header refresh resets it to 1, a footer refresh
	 * increments it, and the handler rolls it back when a footer load fails.
	 */
	private int page =1;
	private int rows= 20;
	/**
	 * listmap holds only the last page parsed; listmap_customer keeps every page since the last
	 * page-1 load and backs both the adapter and item clicks.
	 */
	private List<Map<String,Object>> listmap = null;
	public List<Map<String,Object>> listmap_customer = null;
	private Activity mactivity = null;
	private HttpSend httpSend = null;
	/**
	 * Search text captured at header refresh, so edits made before a footer load do not change the
	 * query for later pages.
	 */
	private String userclientname = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.customer_search);
		mactivity = this;
		init();
	}
	
	private void init(){
		text_customersearch_cancel = (TextView)findViewById(R.id.text_customersearch_cancel);
		text_customersearch_ok = (TextView)findViewById(R.id.text_customersearch_ok);
		edit_customersearch_content = (ClearEditText)findViewById(R.id.edit_customersearch_content);
		listview = (ListViewRefresh)findViewById(R.id.listview_customersearch);
		listview.setonHeaderRefreshListener(this);
		listview.setonFooterRefreshListener(this);
		
		text_customersearch_cancel.setOnClickListener(this);
		text_customersearch_ok.setOnClickListener(this);
		
		// Starts with an empty list, so nothing shows until the first search.
		adapter = new CustomerAdapter(mactivity,new ArrayList<Map<String,Object>>());
		listview.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.text_customersearch_cancel:
			finish();
			break;
		case R.id.text_customersearch_ok:
			// The search box is read only in onHeaderRefresh, so a search always restarts paging
			// from page 1.
			listview.onHeaderRefresh();
			break;
		}
	}

	@Override
	public void onHeaderRefresh() {
		listview.postDelayed(new Runnable() {
			public void run() {
				if(AppUtil.isNetworkAvailable(mactivity)){
					// The text and page are set before loadData so its snapshot asks for page 1
					// with the new query.
					userclientname = edit_customersearch_content.getText().toString();
					page = 1;
					loadData();
				}else{
					// No request will be sent, so no reply arrives to close the header indicator;
					// it is closed here.
					listview.onHeaderRefreshComplete();
					AppUtil.showToast(mactivity,"网络连接异常，请先检查网络连接状态");
				}
			}
		}, 500);
	}

	@Override
	public void onFooterRefresh() {
		listview.postDelayed(new Runnable() {
			public void run() {
				if (AppUtil.isNetworkAvailable(mactivity)) {
				 // The page is claimed before loading; if the reply fails, the handler gives it
				 // back.
				 page++;
				 loadData();
				} else {
					listview.onFooterRefreshComplete();
					AppUtil.showToast(mactivity, "网络连接异常，请先检查网络连接状态");
				}
			}
		}, 500);
	}
	
	private void loadData(){
		// page can change before the thread runs or the reply comes back, so the requested page is
		// frozen here and returned in arg1.
		final int reqPage = page;
		new Thread(new Runnable(){
			public void run() {
				// For example, the third page gives "?page=3&rows=20".
				String request_url = ASCPUtil.getUserClientUrl() + "?page=" + reqPage + "&rows=" + rows;
				httpSend = HttpSend.getInstance(mactivity);
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				System.out.println("userclientname=" + userclientname);
				
				// The name parameter is always sent; when AppUtil.isTrimempty reports the text as
				// empty, an empty value goes instead.
				if(!AppUtil.isTrimempty(userclientname))
					pairs.add(new BasicNameValuePair("userclientname",userclientname));
				else
					 pairs.add(new BasicNameValuePair("userclientname", ""));
				
				String res = httpSend.sendPostData(request_url, pairs);
				Message msg = new Message();
				msg.obj = res;
				msg.arg1 = reqPage;
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Both indicators are closed and isloading cleared on every reply, whatever its
			// content.
			isloading = false;
			listview.onHeaderRefreshComplete();
			listview.onFooterRefreshComplete();
			// A reply for another page than the current one is stale: a refresh restarted paging.
			if(msg.arg1!=page){
				// Example: a footer load for page 3 is in flight when a header refresh sets page
				// to 1; its reply has arg1 3, so it is dropped before it can touch the new list.
				return;
			}
			String res = (String)msg.obj;
			boolean loaded = false;
			System.out.println("res=" + res);
			if(res!=null){
				Map<String,Object> map = JsonAnalyze.getInstance().getbyJsonObject(res);
				if(map!=null){
					// Only the OK and FAIL codes are acted on; any other code loads nothing.
					String code = map.get("code").toString();
					if(code.equals(SystemConstant.RESPONSE_CODE_OK)){
						String data = map.get("data").toString();
						listmap = JsonAnalyze.getInstance().getByJsonArray(data);
						// Page 1 starts a new accumulated list; later pages append to the one
						// already shown.
						if(page==1){
							listmap_customer = new ArrayList<Map<String,Object>>();
						}
							
						if(listmap!=null){
							loaded = true;
							
							// a full page means more rows may follow
							if(listmap.size()==0){
								// With rows 20: 20 rows set isloading and are appended, 7 rows are
								// appended and clear it, 0 rows append nothing.
								isloading = false;
							}else if(listmap.size()==rows){
								isloading = true;
								for(int i=0; i<listmap.size(); i++){
									listmap_customer.add(listmap.get(i));
								}
							}else{
								isloading = false;
								for(int i=0; i<listmap.size(); i++){
									listmap_customer.add(listmap.get(i));
								}
							}
							
							listview.isloading = isloading;
							if(page==1){
								// Page 1 builds a new adapter over the new list; later pages only
								// notify the adapter built on page 1.
								adapter = new CustomerAdapter(mactivity,listmap_customer);
								listview.setAdapter(adapter);
							}else if(page>1){	
								adapter.notifyDataSetChanged();
							}
							listview.setOnItemClickListener(new onItemClickListener());
						}
					}else if(code.equals(SystemConstant.RESPONSE_CODE_FAIL)){
						// No rows are loaded on this path, so loaded stays false and a footer page
						// is given back below.
						refreshtoken();
					}
				}
			}
			// A failed footer load gives back the page it claimed, so the next load asks again.
			if(!loaded && page>1){
				// Example: a footer load moves page from 2 to 3 and the reply is null; page
				// returns to 2, so the next footer load asks for page 3 again.
				page--;
			}
		}
	};
	
	class onItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// position 0 is the refresh header
			Intent intent = new Intent(mactivity,CustomerActivity.class);
			Bundle bundle = new Bundle();
			// Every key read here is converted with toString, so each row must carry all of these
			// keys with non-null values.
			bundle.putString("id",listmap_customer.get(position-1).get("id").toString());
			bundle.putString("userclientname",listmap_customer.get(position-1).get("userclientname").toString());
			bundle.putString("usershortname",listmap_customer.get(position-1).get("usershortname").toString());
			bundle.putString("mobile",listmap_customer.get(position-1).get("mobile").toString());
			bundle.putString("locationname",listmap_customer.get(position-1).get("locationname").toString());
			bundle.putString("busiTypeName",listmap_customer.get(position-1).get("busiTypeName").toString());
			bundle.putString("clientFollowName",listmap_customer.get(position-1).get("clientFollowName").toString());
			bundle.putString("clientLevelName",listmap_customer.get(position-1).get("clientLevelName").toString());
			bundle.putString("clientStatusName",listmap_customer.get(position-1).get("clientStatusName").toString());
			bundle.putString("clientfax",listmap_customer.get(position-1).get("clientfax").toString());
			bundle.putString("clientnet",listmap_customer.get(position-1).get("clientnet").toString());
			bundle.putString("userName",listmap_customer.get(position-1).get("userName").toString());
			bundle.putString("addtimeStr",listmap_customer.get(position-1).get("addtimeStr").toString());
			bundle.putString("visitCount",listmap_customer.get(position-1).get("visitCount").toString());
			
			// The id fields are passed under different names from their JSON keys, such as
			// busitype as busiTypeId.
			bundle.putString("busiTypeId",listmap_customer.get(position-1).get("busitype").toString());
			bundle.putString("clientlevelId",listmap_customer.get(position-1).get("clientlevel").toString());
			bundle.putString("clientstatusId",listmap_customer.get(position-1).get("clientstatus").toString());
			bundle.putString("clientfollowId",listmap_customer.get(position-1).get("clientfollow").toString());
			bundle.putString("followmanId",listmap_customer.get(position-1).get("followman").toString());
			
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
}
