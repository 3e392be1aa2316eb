package com.lannovik.acsp.software.customer.manage;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * 左栏：上一级的部门名列表，选中的一行高亮。点一行（或 setData 选定一行）时由
 * CustomerListListFragment.showDetails 在右栏显示该部门下的条目。
 * setData may come before this fragment's view exists (its transaction is still pending); the
 * names are kept and shown in onActivityCreated.
 */
public class DepartmentListFragment extends ListFragment {
	private CustomerListListFragment parent;
	private String[] data = new String[0];
	private int curIndex = 0;

	public void setParent(CustomerListListFragment parent) {
		this.parent = parent;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		showData();
	}

	/**
	 * 设置部门名并选中第 index 行，右栏随之显示该行的条目
	 */
	public void setData(String[] data, int index) {
		this.data = data;
		curIndex = index;
		showData();
		showDetails(index);
	}

	/**
	 * 右栏显示第 index 行的条目
	 */
	protected void showDetails(int index) {
		parent.showDetails(index);
	}

	private void showData() {
		if (getActivity() == null || getView() == null) {
			return;
		}
		setListAdapter(new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_activated_1, data));
		if (curIndex < data.length) {
			getListView().setItemChecked(curIndex, true);
			getListView().setSelection(curIndex);
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		curIndex = position;
		getListView().setItemChecked(position, true);
		showDetails(position);
	}
}
