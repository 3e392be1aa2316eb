/*
 * Shows a refreshable customer list inside PeopleSelectActivity, which holds the data. Creating
 * the view starts a header refresh that asks the activity to load data 500 ms later, and
 * setAdapter rebuilds the list from the activity's list_current. The host must be
 * PeopleSelectActivity, since onCreateView casts its activity to that type.
 */
package com.lannovik.acsp.software.customer.manage;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.adapter.CustomerVisitListViewForSelectAdapter;
import com.lannovik.acsp.software.view.ListViewHeaderRefresh;

import java.util.ArrayList;

public class CustomerListFragment extends Fragment implements
		ListViewHeaderRefresh.OnHeaderRefreshListener {
	private PeopleSelectActivity mActivity;
	private Context mContext;
	public ListViewHeaderRefresh listview;
	public CustomerVisitListViewForSelectAdapter adapter_list;
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = (PeopleSelectActivity) getActivity();
		mContext = mActivity;
		view = inflater.inflate(R.layout.customer_list_fragment_for_select,
				null);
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
		listview = (ListViewHeaderRefresh) view.findViewById(R.id.listview);
		listview.setonHeaderRefreshListener(this);
		// Starts with an empty list so the view is bound before any data exists; the refresh
		// called just after this asks the activity for data.
		adapter_list = new CustomerVisitListViewForSelectAdapter(mActivity,
				new ArrayList<>());
		listview.setAdapter(adapter_list);
		listview.onHeaderRefresh();
	}

	@Override
	public void onHeaderRefresh() {
		// The load runs on the list view's message queue 500 ms later, not inside this callback.
		listview.postDelayed(new Runnable() {

			@Override
			public void run() {
				mActivity.loadData();
			}
		}, 500);

	}

	/**
	 * Builds a new adapter around the activity's list_current instead of updating the old one, so
	 * the list shows whatever list_current holds at the time of the call.
	 */
	public void setAdapter() {
		adapter_list = new CustomerVisitListViewForSelectAdapter(mActivity,
				mActivity.list_current);
		listview.setAdapter(adapter_list);
	}
}
