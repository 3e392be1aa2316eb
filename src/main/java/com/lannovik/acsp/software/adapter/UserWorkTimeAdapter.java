package com.lannovik.acsp.software.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * Common work times to pick from, as UserWorkTimeActivity loads them. The row whose "id" equals worktimeid carries the check mark.
 */
public class UserWorkTimeAdapter extends PickAdapter {

	/**
	 * The chosen id; the screen sets it on a tap and calls notifyDataSetChanged.
	 */
	public String worktimeid = "";

	public UserWorkTimeAdapter(Context context, List<Map<String, Object>> list, String worktimeid) {
		super(context, list, "id", "name");
		this.worktimeid = worktimeid;
	}

	@Override
	protected String chosen() {
		return worktimeid;
	}
}
