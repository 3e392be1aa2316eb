/*
 * Fragment hosted by PeopleSelectActivity that shows a list of maps through
 * CustomerVisitListViewForSelectAdapter in a ListViewHeaderRefresh. The host can push data with
 * update at any time. Before the view exists the list is only stored, and onCreateView later
 * builds the adapter from it. After that, each update replaces the adapter.
 */
package com.lannovik.acsp.software.customer.manage;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.adapter.CustomerVisitListViewForSelectAdapter;
import com.lannovik.acsp.software.view.ListViewHeaderRefresh;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class DetailListFragment extends Fragment {
	public CustomerVisitListViewForSelectAdapter adapter_list;
	private ListViewHeaderRefresh listview;
	private View view;
	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private PeopleSelectActivity mActivity;

	public static DetailListFragment newInstance(int index) {
		DetailListFragment f = new DetailListFragment();
		// Supply index input as an argument.
		Bundle args = new Bundle();
		args.putInt("index", index);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no container the fragment creates no view, so listview stays null and update only
		// stores the data.
		if (container == null) {
			return null;
		}
		// The cast requires the host activity to be a PeopleSelectActivity.
		mActivity = (PeopleSelectActivity) getActivity();
		view = inflater.inflate(R.layout.customer_sublist_listfragment, null);
		listview = (ListViewHeaderRefresh) view.findViewById(R.id.listview);
		adapter_list = new CustomerVisitListViewForSelectAdapter(mActivity, list);
		listview.setAdapter(adapter_list);
		return view;
	}

	public void update(List<Map<String, Object>> list) {
		this.list = list;
		// listview is set only in onCreateView together with mActivity, so the adapter is never
		// built without its activity.
		if (listview != null) {
			adapter_list = new CustomerVisitListViewForSelectAdapter(
					mActivity, list);
			listview.setAdapter(adapter_list);
		}
	}

}
