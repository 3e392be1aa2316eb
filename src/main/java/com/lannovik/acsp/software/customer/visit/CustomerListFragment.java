/*
 * Shows the customer visit list inside CustomerVisitActivity and leaves the loading to that
 * activity. init binds an empty adapter and starts a header refresh. Each refresh waits 500 ms and
 * then calls the activity's loadNum. setAdapter rebuilds the list from the activity's
 * list_current, total and vipcnt.
 */
package com.lannovik.acsp.software.customer.visit;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.adapter.CustomerVisitAdapter;
import com.lannovik.acsp.software.view.ListViewHeaderRefresh;

import java.util.ArrayList;
import java.util.Map;

public class CustomerListFragment extends Fragment implements ListViewHeaderRefresh.OnHeaderRefreshListener{
	private Context mContext;
	private CustomerVisitActivity mActivity;
	public ListViewHeaderRefresh listview;
	private CustomerVisitAdapter adapter;
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The host must be a CustomerVisitActivity, or this cast throws ClassCastException.
		mActivity= (CustomerVisitActivity) getActivity();
		mContext = mActivity;
		view=inflater.inflate(R.layout.customer_list_fragment, null);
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
	public void init(View view){
		listview = (ListViewHeaderRefresh) view.findViewById(R.id.listview);
		listview.setonHeaderRefreshListener(this);
		// The empty adapter starts with total and vipcnt both "0" until setAdapter is called.
		adapter = new CustomerVisitAdapter(mActivity, new ArrayList<Map<String, Object>>(),"0","0");
		listview.setAdapter(adapter);
		listview.onHeaderRefresh();
	}

	@Override
	public void onHeaderRefresh() {
		listview.postDelayed(new Runnable() {

			@Override
			public void run() {
				mActivity.loadNum();

			}
		}, 500);
	}
	/**
	 * Reads the activity's list_current, total and vipcnt at call time, so those fields should
	 * already be filled when this runs.
	 */
	public void setAdapter(){
		adapter = new CustomerVisitAdapter(mActivity,mActivity.list_current,mActivity.total,mActivity.vipcnt);
		listview.setAdapter(adapter);
	}
}
