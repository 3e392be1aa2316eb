package com.lannovik.acsp.software.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * Business types to pick from, as BusiTypeActivity loads them. The row whose "id" equals busitypeid carries the check mark.
 */
public class BusiTypeAdapter extends PickAdapter {

	/**
	 * The chosen id; the screen sets it on a tap and calls notifyDataSetChanged.
	 */
	public String busitypeid = "";

	public BusiTypeAdapter(Context context, List<Map<String, Object>> list, String busitypeid) {
		super(context, list, "id", "busitypename");
		this.busitypeid = busitypeid;
	}

	@Override
	protected String chosen() {
		return busitypeid;
	}
}
