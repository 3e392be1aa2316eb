package com.lannovik.acsp.software.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * The people who praised a work log or an order: the same rows PraiseGridAdapter draws
 * ("zanauthor", "imgPath", "userName"), under the name the detail and praise-list screens use.
 */
public class PraiseListAdapter extends PraiseGridAdapter {

	public PraiseListAdapter(Context context, List<Map<String, Object>> list) {
		super(context, list);
	}
}
