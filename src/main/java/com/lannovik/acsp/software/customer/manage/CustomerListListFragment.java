/*
 * Splits the screen into a department list placed in R.id.titles and a detail list placed in
 * R.id.details, both filled from lists held by PeopleSelectActivity. init must run before
 * updateData, because updateData writes to the department fragment that init creates. showDetails
 * swaps in a new detail pane for a chosen index.
 */
package com.lannovik.acsp.software.customer.manage;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannovik.acsp.software.R;

public class CustomerListListFragment extends Fragment {
	private Context mContext;
	private PeopleSelectActivity mActivity;
	private DepartmentListFragment dlf;
	public DetailListFragment detaillf;
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = (PeopleSelectActivity) getActivity();
		mContext = mActivity;
		view = inflater.inflate(R.layout.customer_list_listfragment, null);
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
		dlf = new DepartmentListFragment();
		dlf.setParent(this);
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.titles, dlf);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.commit();
	}

	void showDetails(int index) {
		detaillf = DetailListFragment.newInstance(index);
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.details, detaillf);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.commit();
		// commit only schedules the replace, so update runs before the transaction has been
		// carried out. An index at or past list_right's size only logs an error: with 3 entries,
		// index 3 skips the update.
		if (mActivity.list_right.size() > index) {
			detaillf.update(mActivity.list_right.get(index));
		} else {
			Log.e("debug", "list_right IndexOutOfBounds ");
		}
	}

	public void updateData(int index) {
		// Each entry's "text" value becomes one label, in list order. An entry without that key
		// makes toString throw.
		String[] ss = new String[mActivity.list_left.size()];
		for (int i = 0; i < mActivity.list_left.size(); i++) {
			String s = mActivity.list_left.get(i).get("text").toString();
			ss[i] = s;
		}
		dlf.setData(ss, index);
	}
}
