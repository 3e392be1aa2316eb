/*
 * Lists the visits of one client for a CompanyDetailAndVisitListActivity, fetching 20 rows per
 * page with pull-down reload and pull-up paging. Refresh callbacks set page on the UI thread after
 * a 500 ms delay. loadData fetches on a worker thread with the activity's clientid, and
 * visit_handler merges the rows into listmap_visit and updates the adapter. The public list and
 * adapter are also edited by VisitReplyActivity after a reply is posted.
 */
package com.lannovik.acsp.software.customer.visit;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.adapter.VisitDetailsForFragmentForTwoAdapter;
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

public class VisitListFragment extends Fragment implements ListViewRefresh.OnFooterRefreshListener, ListViewRefresh.OnHeaderRefreshListener{
	private ListViewRefresh listview;
	private CompanyDetailAndVisitListActivity mActivity;
	private View view;
	protected String clientid;
	/**
	 * The 1-based page the next load asks for: pull-down sets it to 1, pull-up raises it, and a
	 * failed later page lowers it again.
	 */
	protected int page = 1;
	private int size = 20;
	public VisitDetailsForFragmentForTwoAdapter adapter;
	protected List<Map<String, Object>> listmap;
	protected HttpSend httpSend;
	/**
	 * Holds all rows loaded so far; VisitReplyActivity rewrites a row's replies here and then
	 * notifies adapter.
	 */
	public List<Map<String, Object>> listmap_visit;
	protected boolean isloading;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = (CompanyDetailAndVisitListActivity) getActivity();
		view = inflater.inflate(R.layout.visit_list_fragment, null);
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
		listview = (ListViewRefresh) view.findViewById(R.id.visit_listview);
		adapter = new VisitDetailsForFragmentForTwoAdapter(mActivity,  new ArrayList<Map<String,Object>>());
		listview.setAdapter(adapter);
		listview.setonHeaderRefreshListener(this);
		listview.setonFooterRefreshListener(this);
		// Starts a header refresh on the list view as soon as it is set up, rather than waiting
		// for the user to pull.
		listview.onHeaderRefresh();
	}
	
	/**
	 * 下拉刷新
	 * */
	@Override
	public void onHeaderRefresh() {
		listview.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Resetting to page 1 makes visit_handler drop the earlier rows and bind a new
				// adapter.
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
				page++;
				loadData();
			}
		}, 500);
	}
	
	private void loadData(){
		// The page is frozen here and sent back in msg.arg1, so the handler judges the result by
		// the page it asked for even if page moves on meanwhile.
		final int requestPage = page;
		new Thread(new Runnable() {
			@Override
			public void run() {
				 // page is read when the load starts, so page 2 gives "?page=2&rows=20".
				 String url = ASCPUtil.getqueryClientVisitListUrl()+"?page="+requestPage+"&rows="+size;
				 httpSend = HttpSend.getInstance(mActivity);
				 List<NameValuePair> list = new ArrayList<NameValuePair>();
				 // The activity's clientid is the only form field sent.
				 list.add(new BasicNameValuePair("clientid",mActivity.clientid));
				 String result = httpSend.sendPostData(url, list);
				 Log.e("test","*** result == "+result);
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
			// Both refresh indicators are closed before anything is parsed, so a null result or an
			// error code still ends the refresh.
			listview.onHeaderRefreshComplete();
			listview.onFooterRefreshComplete();
			String result = (String) msg.obj;
			int requestPage = msg.arg1;
			boolean loaded = false;
			System.out.println("result="+result);
			if (result!=null) {
				Map<String, Object> resultmap = JsonAnalyze.getInstance().getbyJsonObject(result);
				if (resultmap!=null) {
					String code = resultmap.get("code").toString();
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						loaded = true;
						String data = resultmap.get("data").toString();
						listmap = JsonAnalyze.getInstance().getByJsonArray (data);
						// A page-1 success replaces the list even when it brings no rows, which
						// leaves an empty list; later pages add to it.
						if (requestPage==1) {
							listmap_visit = new ArrayList<Map<String,Object>>();
						}
						if (listmap!=null) {
							// Rows of a later page get the states that the adapter gives the rows it
							// is built with, since getView reads both.
							for (Map<String, Object> map : listmap) {
								map.put("reply_status", "0");
								map.put("details_status", "0");
							}
							// Exactly 20 rows leaves paging on and fewer ends it: 20 rows are
							// appended with isloading true, 12 are appended with isloading false,
							// and 0 appends nothing.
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
						// Page 1 needs a new adapter because listmap_visit is a new list; later
						// pages notify the adapter already bound to it.
						if (requestPage == 1) {
							adapter = new VisitDetailsForFragmentForTwoAdapter(mActivity,listmap_visit);
							listview.setAdapter(adapter);
						}else if(requestPage>1){
							adapter.notifyDataSetChanged();
						}
					}else if (code.equals(SystemConstant.RESPONSE_CODE_FAIL)) {
						// The failure code hands off to the activity's refreshtoken and leaves the
						// rows as they were; a later page is still rolled back below.
						mActivity.refreshtoken();
					}
				}
			}
			// A failed later page steps page back so pull-up retries it, but only if no newer
			// refresh has changed page since: page 4 failing returns page to 3.
			if (!loaded && requestPage > 1 && page == requestPage) {
				page--;
			}
		}
	};
	
	 /** 回退按键的监听 */
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	     // On back, each row's images JSON array is walked and every orignUrl is evicted from the
	     // image memory cache. true is returned whether or not it was the back key.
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
