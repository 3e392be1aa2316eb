/*
 * Shows one level of an organisation tree as a pull-to-refresh list of accounts and departments,
 * fetched from the server on a background thread. A header refresh waits 500 ms, then posts the
 * "id" parameter to the org-account list URL. The response goes through handler back to the UI
 * thread, where it is parsed into listmap. The entries whose attributes mark them as "org" are
 * also gathered into a JSON string. Tapping an account opens its profile. Tapping a department
 * swaps in OrganListFragment, which gets that JSON string and the tapped id.
 */
package com.lannovik.acsp.software.work;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.adapter.OrganAdapter;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.SystemConstant;
import com.lannovik.acsp.software.view.ListViewHeaderRefresh;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class OrganRootFragment extends Fragment implements ListViewHeaderRefresh.OnHeaderRefreshListener {
	public ListViewHeaderRefresh listview;

	private OrganAdapter adapter;

	private View rootView;
	private HttpSend httpSend = null;

	private String id = "";
	/**
	 * Entries from the latest successful response, in the order the adapter shows them; the click
	 * listener indexes into it.
	 */
	private List<Map<String, Object>> listmap = null;
	/**
	 * Only the entries whose "btype" attribute is "org", rebuilt on every successful load.
	 */
	private List<Map<String, Object>> listmap_department = null;
	/**
	 * JSON array text of listmap_department, handed to OrganListFragment as its "data" argument.
	 */
	private String data_department = "";
	/**
	 * Created on the first department tap and reused for later taps, each time with fresh
	 * arguments.
	 */
	private OrganListFragment organListFragment = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated once and kept across view recreation, so it must be detached from
		// its old parent first; a view can only have one parent.
		if (rootView != null) {
			ViewGroup viewGroup = (ViewGroup) rootView.getParent();
			if (viewGroup != null) {
				viewGroup.removeView(rootView);
			}
		} else {
			rootView = inflater.inflate(R.layout.organ_root, null);
			init(rootView);
		}
		return rootView;
	}

	private void init(View view) {
		listview = (ListViewHeaderRefresh) view
				.findViewById(R.id.list_organroot);
		listview.setonHeaderRefreshListener(this);
		adapter = new OrganAdapter(getActivity(), new ArrayList<Map<String, Object>>());
		listview.setAdapter(adapter);
		// Triggers the first load at once through the same path a user pull would take.
		listview.onHeaderRefresh();
	}

	@Override
	public void onHeaderRefresh() {
		// Loading is posted 500 ms later on the list's message queue rather than run right away.
		listview.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadData();
			}
		}, 500);
	}

	private void loadData() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The network call runs off the UI thread, and its result, which may be null, is
				// carried back as the message's obj.
				String url = ASCPUtil.getqueryOrgAccountListUrl();
				httpSend = HttpSend.getInstance(getActivity());
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("id", id));
				String result = httpSend.sendPostData(url, list);
				Message msg = new Message();
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}

	/**
	 * Built as a field with the no-arg constructor, so it is bound to the looper of the thread
	 * that creates the fragment; handleMessage then touches the list views on that thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The refresh header is closed before any parsing, so a null, unparsable or non-OK
			// response still ends the spinner.
			listview.onHeaderRefreshComplete();
			String result = (String) msg.obj;
			System.out.println("rr="+result);
			if(result != null){
				Map<String, Object> map = JsonAnalyze.getInstance().getbyJsonObject(result);
				if(map != null){
					String code = map.get("code").toString();
					if(code.equals(SystemConstant.RESPONSE_CODE_OK)){
						String data = map.get("data").toString();
						List<Map<String, Object>> parsed = JsonAnalyze.getInstance().getByJsonArray(data);
						if(parsed != null){
							listmap = parsed;
							listmap_department = new ArrayList<Map<String,Object>>();
							JSONArray jsonArray = new JSONArray();
							for(int i=0;i<listmap.size();i++){
								Map<String, Object> map1 = listmap.get(i);
								String attributes = map1.get("attributes").toString();
								Map<String, Object> map_attr = JsonAnalyze.getInstance().getbyJsonObject(attributes);
								// An entry goes to the department list only when its attributes
								// parse to a map whose "btype" equals "org"; for example, "acc"
								// entries stay only in listmap.
								if(map_attr!=null && map_attr.get("btype").equals("org")){
									listmap_department.add(map1);
									JSONObject json = new JSONObject(map1);
									jsonArray.put(json);
								}
							}
							data_department = String.valueOf(jsonArray);
							// A new adapter replaces the empty one set up in init, and the click
							// listener is only attached once data has arrived.
							adapter = new OrganAdapter(getActivity(), listmap);
							listview.setAdapter(adapter);
							listview.setOnItemClickListener(new onItemClickListener());
						}
					}
				}
			}
		}
	};

	class onItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The click position is shifted down by one before indexing, so position 1 selects
			// listmap entry 0.
			Map<String, Object> map = listmap.get(position-1);
			String accountId = map.get("id").toString();
			String attributes = map.get("attributes").toString();
			Map<String, Object> map_attr = JsonAnalyze.getInstance().getbyJsonObject(attributes);
			if(map_attr!= null){
				String btype = map_attr.get("btype").toString();
				if(btype.equals("acc")){
					Intent intent = new Intent(getActivity(),UserPersonalActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("accountId", accountId);
					intent.putExtras(bundle);
					startActivity(intent);
				}else if(btype.equals("org")){
					// Records on the hosting activity that the second fragment level is now
					// showing.
					OrganActivity.instance.fragment_index = 1;
					FragmentManager fm = getFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					if(organListFragment == null){
						organListFragment = new OrganListFragment();
					}
					Bundle bundle = new Bundle();
					bundle.putString("data", data_department);
					bundle.putString("id", accountId);
					organListFragment.setArguments(bundle);
					ft.replace(R.id.ll_organ_select, organListFragment);
					// Adding the replace to the back stack lets the back key return to this root
					// list.
					ft.addToBackStack(null);
					ft.commit();
				}
			}
		}

	}
}
