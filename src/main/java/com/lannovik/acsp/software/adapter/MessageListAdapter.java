/*
 * Lists the account's pushed messages: for each row getView parses the stored "message" JSON into
 * a map, shows its title and description with the formatted "createtime", and attaches a click
 * that passes the same two strings to the details screen. The parse runs on every draw, so nothing
 * parsed is kept between redraws.
 */
package com.lannovik.acsp.software.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.setting.MessageDetailsActivity;
import com.lannovik.acsp.software.util.DateUtil;
import com.lannovik.acsp.software.util.JsonAnalyze;

import java.util.List;
import java.util.Map;

/**
 * Pushed messages of the account: each map has "createtime" and "message", a JSON string with
 * "title" and "description". A tap opens the message in MessageDetailsActivity.
 */
public class MessageListAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list;
	public ViewHolder holder;

	public MessageListAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_messagelist, null);
			holder = new ViewHolder();
			holder.text_messagelistitem_title = (TextView) convertView.findViewById(R.id.text_messagelistitem_title);
			holder.text_messagelistitem_description = (TextView) convertView.findViewById(R.id.text_messagelistitem_description);
			holder.text_messagelistitem_time = (TextView) convertView.findViewById(R.id.text_messagelistitem_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String title = "";
		String description = "";
		// Both "message" and "createtime" must be present, since toString is called on them
		// directly, unlike title and description, which fall back to "".
		Map<String, Object> map = JsonAnalyze.getInstance().getbyJsonObject(list.get(position).get("message").toString());
		// A cached message whose text did not parse has no title or description.
		if (map != null) {
			// A key present with a null value also maps to "", so the TextViews never receive
			// null.
			title = map.get("title") == null ? "" : map.get("title").toString();
			description = map.get("description") == null ? "" : map.get("description").toString();
		}
		holder.text_messagelistitem_title.setText(title);
		holder.text_messagelistitem_description.setText(description);
		holder.text_messagelistitem_time.setText(DateUtil.getDate(list.get(position).get("createtime").toString()));
		// Copied into finals so the anonymous listener captures this draw's values; a recycled row
		// gets a new listener carrying its new row's text.
		final String ftitle = title;
		final String fdescription = description;
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MessageDetailsActivity.class);
				Bundle bundle = new Bundle();
				// state 2: the app is running, so the details screen just closes on back.
				bundle.putInt("state", 2);
				bundle.putString("title", ftitle);
				bundle.putString("description", fdescription);
				bundle.putLong("time", 0);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	public final class ViewHolder {
		private TextView text_messagelistitem_title;
		private TextView text_messagelistitem_description;
		private TextView text_messagelistitem_time;
	}
}
