package com.lannovik.acsp.software.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * Customer levels to pick from, as CustomerLevelActivity loads them. The row whose "id" equals levelid carries the check mark.
 */
public class LevelAdapter extends PickAdapter {

	/**
	 * The chosen id; the screen sets it on a tap and calls notifyDataSetChanged.
	 */
	public String levelid = "";

	public LevelAdapter(Context context, List<Map<String, Object>> list, String levelid) {
		super(context, list, "id", "clientlevelname");
		this.levelid = levelid;
	}

	@Override
	protected String chosen() {
		return levelid;
	}
}
