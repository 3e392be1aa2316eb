/*
 * Lists the replies under one post as single lines of colored HTML text, and routes a tap on a
 * reply to either a reply screen or a delete screen. The constructor reads the logged-in account
 * id and name once from the "user" preferences. getView parses each row's "author" and "sendTo"
 * JSON into names and ids and builds the line from them. The click handler compares the author's
 * id with the logged-in account id to choose which activity opens. The post id, the talk position
 * and both state values are passed unchanged to whichever activity opens.
 */
package com.lannovik.acsp.software.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.communicate.DelActivity;
import com.lannovik.acsp.software.communicate.TalkReplyActivity;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.util.DateUtil;
import com.lannovik.acsp.software.util.JsonAnalyze;

import java.util.List;
import java.util.Map;

public class CommReplyAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list;
	public ViewHolder holder;
	public String id;
	public int talkposition;
	/**
	 * from, to, fromId and toId are shared by all rows and overwritten on every getView call, so
	 * they only hold the values of the row bound last.
	 */
	private String from = "";
	private String to = "";
	private String fromId = "";
	private String toId = "";
	public int curr_state;
	public int parent_state;
	private SharedPreferences userspf = null;
	private String accountId = "";
	private String userName = "";

	public CommReplyAdapter(Context context, List<Map<String, Object>> list_reply,
			String id, int position, int curr_state, int parent_state) {
		this.context = context;
		this.list = list_reply;
		this.id = id;
		this.talkposition = position;
		this.curr_state = curr_state;
		this.parent_state = parent_state;
		userspf = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		userName = userspf.getString("accountName", "");
		accountId = userspf.getString("accountId", "");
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.reply_comm_item, null);
			holder = new ViewHolder();
			holder.layout_replyitem_parent = (LinearLayout) convertView
					.findViewById(R.id.layout_replyitem_parent);
			holder.text_replyitem_content = (TextView) convertView
					.findViewById(R.id.text_replyitem_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Map<String, Object> map_author = JsonAnalyze.getInstance()
				.getbyJsonObject(list.get(position).get("author").toString());
		Map<String, Object> map_sendTo = JsonAnalyze.getInstance()
				.getbyJsonObject(list.get(position).get("sendTo").toString());
		// A missing author leaves from and fromId null. A blank "name" falls back to
		// AppUtil.getLoginName of the "userName" value, and the same rule is applied to the
		// recipient below.
		if (map_author != null) {
			from = map_author.get("name").toString();
			fromId = map_author.get("accountId").toString();
			if (AppUtil.isTrimempty(from)) {
				from = AppUtil.getLoginName(map_author.get("userName")
						.toString());
			}
		} else {
			from = null;
			fromId = null;
		}
		if (map_sendTo != null) {
			to = map_sendTo.get("name").toString();
			toId = map_sendTo.get("accountId").toString();
			if (AppUtil.isTrimempty(to)) {
				to = AppUtil.getLoginName(map_sendTo.get("userName").toString());
			}
		} else {
			to = null;
			toId = null;
		}
		// Three spaces separate the content from the grey timestamp that follows it.
		String content = list.get(position).get("content").toString() + "   ";
		String str_date = list.get(position).get("createTime").toString();
		String text = "";
		String text_time = DateUtil.getDateFromstamp(str_date);
		// With no recipient id the line reads "from: content time". Otherwise the fixed reply word
		// and the recipient's name are placed between the author and the colon.
		if (AppUtil.isTrimempty(toId)) {
			text = "<font color=\"#465c9a\">" + from + ":</font>"
					+ "<font color=\"#ff000000\">" + content + "</font>"
					+ "<font color=\"#aaaaaa\">" + text_time + "</font>";
		} else {
			text = "<font color=\"#465c9a\">" + from + "</font>"
					+ "<font color=\"#ff000000\">回复</font>"
					+ "<font color=\"#465c9a\">" + to + ":</font>"
					+ "<font color=\"#ff000000\">" + content + "</font>"
					+ "<font color=\"#aaaaaa\">" + text_time + "</font>";
		}
		holder.text_replyitem_content.setText(Html.fromHtml(text));
		holder.layout_replyitem_parent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The author is parsed again here instead of read from the from and fromId fields.
				// By the time of the click, those fields hold the values of whichever row was
				// bound last.
				String fromId = "";
				String from = "";
				Map<String, Object> map_author = JsonAnalyze
						.getInstance()
						.getbyJsonObject(
								list.get(position).get("author").toString());
				if (map_author != null) {
					fromId = map_author.get("accountId").toString();
					from = map_author.get("name").toString();
					if (AppUtil.isTrimempty(from)) {
						from = AppUtil.getLoginName(map_author.get("userName")
								.toString());
					}
				}
				// A reply written by someone else opens TalkReplyActivity, addressed to that
				// author. A reply whose author id, after AppUtil.StringFirstsbu, equals the
				// logged-in account id opens DelActivity instead.
				if (!accountId.equals(AppUtil.StringFirstsbu(fromId))) {
					Intent intent = new Intent(context, TalkReplyActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("postId", id);
					bundle.putString("sendTo", fromId);
					bundle.putString("sendToName", from);
					bundle.putInt("curr_state", curr_state);
					bundle.putInt("parent_state", parent_state);
					bundle.putInt("talkposition", talkposition);
					intent.putExtras(bundle);
					context.startActivity(intent);
				} else {
					Intent intent = new Intent(context, DelActivity.class);
					Bundle bundle = new Bundle();
					// DelActivity gets the reply's own id, its position in this list and the
					// post's talkposition, with type fixed at 2.
					bundle.putString("id", list.get(position).get("id").toString());
					bundle.putInt("talkposition", talkposition);
					bundle.putInt("replyposition", position);
					bundle.putInt("type", 2);
					bundle.putInt("curr_state", curr_state);
					bundle.putInt("parent_state", parent_state);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	public final class ViewHolder {
		public LinearLayout layout_replyitem_parent;
		public TextView text_replyitem_content;
	}
}
