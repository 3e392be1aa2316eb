package com.lannovik.acsp.software.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * Roles to pick from, as UserRoleActivity loads them. The row whose "id" equals roleid carries the check mark.
 */
public class UserRoleAdapter extends PickAdapter {

	/**
	 * The chosen id; the screen sets it on a tap and calls notifyDataSetChanged.
	 */
	public String roleid = "";

	public UserRoleAdapter(Context context, List<Map<String, Object>> list, String roleid) {
		super(context, list, "id", "name");
		this.roleid = roleid;
	}

	@Override
	protected String chosen() {
		return roleid;
	}
}
