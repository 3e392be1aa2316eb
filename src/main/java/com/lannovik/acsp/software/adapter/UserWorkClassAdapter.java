package com.lannovik.acsp.software.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * Work classes to pick from, as UserWorkClassActivity loads them. The row whose "id" equals workclassId carries the check mark.
 */
public class UserWorkClassAdapter extends PickAdapter {

	/**
	 * The chosen id; the screen sets it on a tap and calls notifyDataSetChanged.
	 */
	public String workclassId = "";

	public UserWorkClassAdapter(Context context, List<Map<String, Object>> list, String workclassId) {
		super(context, list, "id", "className");
		this.workclassId = workclassId;
	}

	@Override
	protected String chosen() {
		return workclassId;
	}
}
