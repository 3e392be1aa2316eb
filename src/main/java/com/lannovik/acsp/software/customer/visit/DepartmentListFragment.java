/*
 * Reuses the left-column department list from customer management; showDetails, called by setData
 * and by row clicks in the base class, goes to the visit parent set here instead.
 */
package com.lannovik.acsp.software.customer.visit;

/**
 * 左栏部门名列表（客户拜访）：与客户管理的同一个，选中一行时由本包的
 * CustomerListListFragment.showDetails 在右栏显示该部门下的条目。
 */
public class DepartmentListFragment extends com.lannovik.acsp.software.customer.manage.DepartmentListFragment {
	private CustomerListListFragment parent;

	public void setParent(CustomerListListFragment parent) {
		this.parent = parent;
	}

	@Override
	protected void showDetails(int index) {
		parent.showDetails(index);
	}
}
