/*
 * Shows the visits of a CustomerVisitActivity page by page, 20 rows per request, with pull-down to
 * reload and pull-up to fetch more. Refresh callbacks set page on the UI thread. loadData posts
 * the request from a worker thread, and visit_handler merges the returned rows into listmap_visit
 * and then rebinds or notifies the adapter. The activity's type decides which filter goes with
 * each request.
 */
package com.lannovik.acsp.software.customer.visit;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.adapter.VisitDetailsForFragmentAdapter;
import com.lannovik.acsp.software.image.ImageLoader;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.SystemConstant;
import com.lannovik.acsp.software.view.ListViewRefresh;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class VisitDetailListFragment extends Fragment implements ListViewRefresh.OnFooterRefreshListener, ListViewRefresh.OnHeaderRefreshListener{
	public ListViewRefresh listview;
	private CustomerVisitActivity mActivity;
	private View view;
	protected HttpSend httpSend;
	/**
	 * Records whether the last page came back full; visit_handler copies it onto the list view
	 * after each successful load.
	 */
	protected boolean isloading ;
	private int page = 1;
	private int size = 20;
	public VisitDetailsForFragmentAdapter adapter;
	public List<Map<String,Object>> listmap ;
	/**
	 * Holds all rows loaded so far. A successful page-1 load replaces it, and each later page
	 * appends to it.
	 */
	public List<Map<String,Object>> listmap_visit ;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = (CustomerVisitActivity) getActivity();
		view = inflater.inflate(R.layout.visitdetails_for_fragment, null);
		init(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	public void init(View view) {
		listview = (ListViewRefresh) view.findViewById(R.id.lv_visitdetails);
		// Starts with an empty adapter; the first successful page-1 load swaps in a new adapter
		// over listmap_visit.
		adapter = new VisitDetailsForFragmentAdapter(mActivity,  new ArrayList<Map<String,Object>>());
		listview.setAdapter(adapter);
		listview.setonHeaderRefreshListener(this);
		listview.setonFooterRefreshListener(this);
	}
	
	/**
	 * 下拉刷新
	 * */
	@Override
	public void onHeaderRefresh() {
		// The runnable runs on the UI thread 500 ms later, so page is only changed on the same
		// thread that visit_handler reads it on.
		listview.postDelayed(new Runnable() {
			@Override
			public void run() {
				page = 1;
				loadData();
			}
		}, 500);
	}
	
	/**
	 * 上拉加载更多 
	 * */
	@Override
	public void onFooterRefresh() {
		listview.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Moves to the next page before loading; if that load fails, visit_handler steps
				// page back.
				page++;
				loadData();
			}
		}, 500);
	}
	
	private void loadData(){
		// Captured so that a refresh started before this response arrives cannot change which page
		// the result counts as; it travels back in msg.arg1.
		final int requestPage = page;
		new Thread(new Runnable() {
			@Override
			public void run() {
				 // page is read when the load starts, so page 3 gives "?page=3&rows=20".
				 String url = ASCPUtil.getqueryClientVisitListUrl()+"?page="+requestPage+"&rows="+size;
				 httpSend = HttpSend.getInstance(mActivity);
				 List<NameValuePair> list = new ArrayList<NameValuePair>();
				// Type 2 asks for visits by the stored accountId (empty if none is saved), type 3
				// sends status 1, and any other type sends no filter.
				if (mActivity.type==2) {
					String userid = mActivity.getSharedPreferences("user", 0).getString("accountId", "");
					 list.add(new BasicNameValuePair("author",userid));
				}else if (mActivity.type==3) {
					 list.add(new BasicNameValuePair("status","1"));
				}
				String result = httpSend.sendPostData(url, list);
				Message msg = new Message();
				msg.obj = result;
				msg.arg1 = requestPage;
				visit_handler.sendMessage(msg);
			}
		}).start();
	}
	
	Handler visit_handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Both indicators are cleared first so the list stops refreshing whatever the outcome,
			// including a null or failed response.
			listview.onHeaderRefreshComplete();
			listview.onFooterRefreshComplete();
			String result = (String) msg.obj;
			int requestPage = msg.arg1;
			boolean loaded = false;
			if (result!=null) {
				Map<String, Object> resultmap = JsonAnalyze.getInstance().getbyJsonObject(result);
				if (resultmap!=null) {
					String code = resultmap.get("code").toString();
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						loaded = true;
						String data = resultmap.get("data").toString();
						listmap = JsonAnalyze.getInstance().getByJsonArray(data);
						// Only page 1 starts a fresh list; later pages append to the list built so
						// far.
						if (requestPage==1) {
							listmap_visit = new ArrayList<Map<String,Object>>();
						}
						if (listmap!=null) {
								// Rows of a later page get the states that the adapter gives the rows
								// it is built with, since getView reads both.
								for (Map<String, Object> map : listmap) {
									map.put("reply_status", "0");
									map.put("details_status", "0");
								}
								// A full page of 20 rows means another page may exist, so loading
								// stays on: 20 rows are appended with true, 7 rows are appended
								// with false, and 0 rows append nothing and give false.
								if (listmap.size()==0) {//判断不再有下一页
									isloading = false;
								}else if(listmap.size()==size){
									isloading  = true;
									for (int i = 0; i < listmap.size(); i++) {
										listmap_visit.add(listmap.get(i));
									}
								}else{//最后一页
									isloading = false;
									for (int i = 0; i < listmap.size(); i++) {
										listmap_visit.add(listmap.get(i));
									}
								}
						}
						listview.isloading = isloading;
						// Page 1 binds a new adapter to the replaced list; later pages only
						// notify, because they appended to the list the adapter already holds.
						if (requestPage == 1) {
							adapter = new VisitDetailsForFragmentAdapter(mActivity, listmap_visit);
							listview.setAdapter(adapter);
						}else if(requestPage>1){
							adapter.notifyDataSetChanged();
						}
					}else if (code.equals(SystemConstant.RESPONSE_CODE_FAIL)) {
						// The failure code asks the activity to renew its token and leaves the
						// rows unchanged.
						mActivity.refreshtoken();
					}
				}
			}
			// Rolls back a failed later page so the next pull-up asks for it again: page 3 failing
			// sets page back to 2. If a pull-down reset page to 1 meanwhile, page no longer equals
			// requestPage and is left alone.
			if (!loaded && requestPage > 1 && page == requestPage) {
				page--;
			}
		}
	};
	
	 /** 回退按键的监听 */
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	     // On back, frees each row's images from the memory cache, keyed by the orignUrl of every
	     // entry in the row's images JSON array; the method returns true in every case.
	     if (keyCode == KeyEvent.KEYCODE_BACK && listmap_visit!=null ) {
	    	 for (int i = 0; i < listmap_visit.size(); i++) {
				String images = listmap_visit.get(i).get("images").toString();
				if (!AppUtil.isTrimempty(images)) {
					List<Map<String, Object>> imagelist = JsonAnalyze.getInstance().getByJsonArray(images);
					if(imagelist!=null){
						for (int j = 0; j < imagelist.size(); j++) {
							ImageLoader.getInstance(getActivity()).recyleMemoryCache(imagelist.get(j).get("orignUrl").toString());
				    	 }
					}
				}
	    	 } 
	 		     return true;
	 	     }
	 	     return true;
	 }
}
