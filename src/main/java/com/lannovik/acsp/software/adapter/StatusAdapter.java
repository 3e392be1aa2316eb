package com.lannovik.acsp.software.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * Customer statuses to pick from, as CustomerStatusActivity loads them. The row whose "id" equals statusid carries the check mark.
 */
public class StatusAdapter extends PickAdapter {

	/**
	 * The chosen id; the screen sets it on a tap and calls notifyDataSetChanged.
	 */
	public String statusid = "";

	public StatusAdapter(Context context, List<Map<String, Object>> list, String statusid) {
		super(context, list, "id", "clientstatusname");
		this.statusid = statusid;
	}

	@Override
	protected String chosen() {
		return statusid;
	}
}
