package com.lannovik.acsp.software.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * Follow-up types to pick from, as CustomerFollowActivity loads them. The row whose "id" equals followid carries the check mark.
 */
public class FollowAdapter extends PickAdapter {

	/**
	 * The chosen id; the screen sets it on a tap and calls notifyDataSetChanged.
	 */
	public String followid = "";

	public FollowAdapter(Context context, List<Map<String, Object>> list, String followid) {
		super(context, list, "id", "clientfollowname");
		this.followid = followid;
	}

	@Override
	protected String chosen() {
		return followid;
	}
}
