package com.lannovik.acsp.software.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * Fixed two-row choice (attendance type or binding state) built by UserAttenActivity and UserBindActivity. The row whose "type" equals attentype carries the check mark.
 */
public class UserAttenAdapter extends PickAdapter {

	/**
	 * The chosen id; the screen sets it on a tap and calls notifyDataSetChanged.
	 */
	public String attentype = "";

	public UserAttenAdapter(Context context, List<Map<String, Object>> list, String attentype) {
		super(context, list, "type", "name");
		this.attentype = attentype;
	}

	@Override
	protected String chosen() {
		return attentype;
	}
}
