package com.lannovik.acsp.software.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * One customer's contacts: the same rows ContactsAdapter draws ("relusername", "degreename",
 * "clientName"), in the server's order, so without the letter headers (orderby 0).
 */
public class CustomerContactAdapter extends ContactsAdapter {

	public CustomerContactAdapter(Context context, List<Map<String, Object>> list) {
		super(context, list, 0);
	}
}
