/*
 * Fills reply_item rows for the replies of one visit post shown inside CustomerVisitActivity's
 * detail list fragment, rendering avatar, author, time and content that names the recipient when
 * there is one. Rows written by the signed-in account offer deletion, and other rows offer a reply
 * action that depends on the activity's bIsCanEdit flag. Deletion flows from a confirmation dialog
 * to DeleteReply, which sends the id to the server off the calling thread, then to delete_handler.
 * On success the handler rewrites the "replies" JSON of entry talkposition in
 * CustomerVisitActivity.instance.detail_ListFragment.listmap_visit and notifies that fragment's
 * adapter. The adapter must be built with a CustomerVisitActivity, and the static instance and its
 * fragment must be set when results arrive.
 */
package com.lannovik.acsp.software.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.basedialog.BaseStyleDialog;
import com.lannovik.acsp.software.basedialog.CallBack;
import com.lannovik.acsp.software.customer.visit.CustomerVisitActivity;
import com.lannovik.acsp.software.customer.visit.VisitReplyActivity;
import com.lannovik.acsp.software.image.ImageHeadLoader;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.SystemConstant;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class VisitReplyForFragmentAdapter extends BaseAdapter {
	private Context context;
	public ViewHolder holder;
	/**
	 * cv is the constructor's context cast to CustomerVisitActivity, so any other context makes
	 * construction throw ClassCastException; getView reads bIsCanEdit from it.
	 */
	private CustomerVisitActivity cv;

	/**
	 * Reply maps bound one per row; every key getView reads (imgPath, author, authorName,
	 * createtimeStr, id, sendName, sendto, content) must hold a non-null value because toString is
	 * called on each.
	 */
	private List<Map<String, Object>> list;
	/**
	 * These four fields are reassigned on each getView call and so reflect only the most recently
	 * bound row.
	 */
	private String from = "";
	private String to = "";
	private String fromId = "";
	private String toId = "";
	/**
	 * id is the post id passed as postId to the reply screen; talkposition indexes the post in the
	 * fragment's listmap_visit, both for that intent and for the post-delete update.
	 */
	public String id;
	public int talkposition;
	private SharedPreferences userspf = null;
	private String accountId = "";
	private String userName = "";
	
	public VisitReplyForFragmentAdapter(Context context, List<Map<String, Object>> list,
			String id, int talkposition) {
		this.cv = (CustomerVisitActivity)context;
		this.context = context;
		this.list = list;
		this.id = id;
		this.talkposition = talkposition;
		// The preferences file is opened with mode 0, Context.MODE_PRIVATE, and read only once
		// here.
		userspf = context.getSharedPreferences("user", 0);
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

		// Inflation and view lookup happen only for a fresh row, whose ViewHolder is stored as its
		// tag; reused rows fetch the holder from the tag, which is why each branch below sets
		// every visibility and listener again.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.reply_item, null);

			holder = new ViewHolder();
			holder.layout_replyitem_parent = (LinearLayout) convertView
					.findViewById(R.id.layout_replyitem_parent);
			holder.iv_reply_avatar = (ImageView) convertView
					.findViewById(R.id.iv_reply_avatar);
			holder.text_replyitem_name = (TextView) convertView
					.findViewById(R.id.text_replyitem_name);
			holder.text_replyitem_content = (TextView) convertView
					.findViewById(R.id.text_replyitem_content);
			holder.text_replyitem_time = (TextView) convertView
					.findViewById(R.id.text_replyitem_time);

			holder.text_replyitem_delete = (TextView) convertView
					.findViewById(R.id.text_replyitem_delete);
			holder.text_replyitem_reply = (TextView) convertView
					.findViewById(R.id.text_replyitem_reply);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// An empty imgPath skips loading and clears the avatar view; no placeholder is
		// set here.
		if(!list.get(position).get("imgPath").toString().equalsIgnoreCase("")){
			// The URL passes the author as accountId, so author 42 yields the download URL
			// followed by ?accountId=42, with imgPath given separately.
			ImageHeadLoader.getInstance(this.context).loadHeadPhotoBitmaps(holder.iv_reply_avatar,
					ASCPUtil.getDownloadAvatarUrl()+"?accountId="+list.get(position).get("author").toString(),
					list.get(position).get("imgPath").toString(), 0);
		} else {
			holder.iv_reply_avatar.setImageDrawable(null);
		}
		holder.text_replyitem_name.setText(list.get(position).get("authorName")
				.toString());
		holder.text_replyitem_time.setText(list.get(position)
				.get("createtimeStr").toString());

		// The account id is fetched from preferences on every bind instead of using the field, and
		// matched against the author case-insensitively.
		String accountId = context.getSharedPreferences("user", 0).getString(
				"accountId", "");
		if (accountId.equalsIgnoreCase(list.get(position).get("author")
				.toString())) {
			// Own replies expose only delete.
			holder.text_replyitem_delete.setVisibility(View.VISIBLE);
			holder.text_replyitem_reply.setVisibility(View.GONE);
			holder.text_replyitem_delete
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// The dialog's OK callback is the only path to DeleteReply, using the
							// row's final position captured at bind time.
							BaseStyleDialog bsd = new BaseStyleDialog(context,
									R.style.dialog);
							bsd.setString("提醒", "是否删除此评论？", "是", "否");
							bsd.setCallBackOk(new CallBack() {

								@Override
								public void execute() {
									DeleteReply(list.get(position).get("id")
											.toString());
								}
							});
							bsd.show();
						}
					});

		} else {
			// Delete is hidden for other authors; whether reply shows depends on cv.bIsCanEdit at
			// bind time.
			holder.text_replyitem_delete.setVisibility(View.GONE);

			// 只有在可编辑的情况下才可以回复别人的评论
			if (!cv.bIsCanEdit)
				holder.text_replyitem_reply.setVisibility(View.GONE);
			else
				holder.text_replyitem_reply.setVisibility(View.VISIBLE);

			holder.text_replyitem_reply
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// The intent carries the post id, the author and name being answered,
							// talkposition and from set to "1", where VisitReplyAdapter sends "2".
							Intent intent = new Intent(context,
									VisitReplyActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("postId", id);
							bundle.putString("sendTo",
									list.get(position).get("author").toString());
							bundle.putString("sendToName", list.get(position)
									.get("authorName").toString());
							bundle.putInt("talkposition", talkposition);
							bundle.putString("from", "1");
							intent.putExtras(bundle);
							context.startActivity(intent);
						}
					});
		}

		from = list.get(position).get("authorName").toString();
		fromId = list.get(position).get("author").toString();
		to = list.get(position).get("sendName").toString();
		toId = list.get(position).get("sendto").toString();
		String content = list.get(position).get("content").toString();
		String contentStr = "";
		// When sendto is blank only the content is shown; otherwise 回复 precedes the recipient name
		// and colon in #465c9a, e.g. sendName X with content ok displays 回复X:ok.
		if (AppUtil.isTrimempty(toId)) {
			contentStr = "<font color=\"#ff000000\">" + content + "</font>";
		} else {
			contentStr = "<font color=\"#ff000000\">回复</font>" + "<font color=\"#465c9a\">"
					+ to + ":" + "</font>" + "<font color=\"#ff000000\">"
					+ content + "</font>";
		}
		// Html.fromHtml converts the font tags into colored text spans.
		holder.text_replyitem_content.setText(Html.fromHtml(contentStr));

		return convertView;

	}

	/**
	 * Holds the id of the latest delete request. Each response message carries the id of its
	 * own request, and the handler matches against that.
	 */
	public String deleteId = "";

	/**
	 * Records the id, then performs the POST on a new thread; whatever string comes back,
	 * including null, is posted to delete_handler along with the id.
	 */
	public void DeleteReply(String id) {

		deleteId = id;
		new Thread(new Runnable() {

			@Override
			public void run() {
				// 组装请求服务器的数据
				// 调用数据
				String url = ASCPUtil.getpostReplyDeleteUrl();
				HttpSend httpSend = HttpSend
						.getInstance(context);
				List<NameValuePair> list = new ArrayList<NameValuePair>();// 访问服务器的数据信息
				list.add(new BasicNameValuePair("id", id));
				String result = httpSend.sendPostData(url, list);

				Message msg = new Message();
				msg.obj = result;
				Bundle data = new Bundle();
				data.putString("id", id);
				msg.setData(data);
				delete_handler.sendMessage(msg);

			}
		}).start();
	}

	/**
	 * The no-argument Handler attaches to the creating thread's Looper, so messages are handled on
	 * that thread, where view updates are allowed; without a Looper there construction throws.
	 */
	Handler delete_handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			String result = (String) msg.obj;
			String deletedId = msg.getData().getString("id");
			System.out.println("result=" + result);
			// If the response is null or parsing yields a null map, nothing happens and no toast
			// appears.
			if (result != null) {

				// 调用方法 ，判断请求的结果
				Map<String, Object> map = JsonAnalyze.getInstance()
						.getbyJsonObject(result);
				if (map != null) {
					String code = map.get("code").toString();
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						// 删除成功
						AppUtil.showToast(
								(CustomerVisitActivity) context,
								"删除评论成功");
						List<Map<String, Object>> list_visit = CustomerVisitActivity.instance.detail_ListFragment.listmap_visit;
						// Entries other than talkposition are left alone; if talkposition is out
						// of range nothing is removed but the fragment adapter is still notified.
						for (int i = 0; i < list_visit.size(); i++) {
							if (i == talkposition) {
								String replylist = list_visit.get(i)
										.get("replies").toString();
								List<Map<String, Object>> li = JsonAnalyze
										.getInstance().getByJsonArray(replylist);
								// Only the first matching reply is removed; breaking at once after
								// remove keeps the for-each from calling its iterator again and
								// throwing ConcurrentModificationException.
								for (Map<String, Object> mapTemp : li) {
									if (deletedId.equals(mapTemp.get("id")
											.toString())) {
										li.remove(mapTemp);
										break;
									}
								}

								// The remaining replies are turned back into a JSON array string
								// so the entry keeps the form it was parsed from.
								JSONArray jsonArray = new JSONArray();
								for (int j = 0; j < li.size(); j++) {
									JSONObject json = new JSONObject(li.get(j));
									jsonArray.put(json);
								}
								list_visit.get(i).put("replies",
										jsonArray.toString());
							}
						}
						// The updated list is written back to the fragment and its adapter
						// notified, so the post is redrawn without the removed reply.
						CustomerVisitActivity.instance.detail_ListFragment.listmap_visit = list_visit;
						CustomerVisitActivity.instance.detail_ListFragment.adapter
								.notifyDataSetChanged();
					} else {
						AppUtil.showToast(
								(CustomerVisitActivity) context,
								"删除评论失败");
					}

				}
			}
		}
	};

	/**
	 * Holds the seven reply_item views looked up once per inflated row.
	 */
	public final class ViewHolder {
		public LinearLayout layout_replyitem_parent;
		public ImageView iv_reply_avatar;
		public TextView text_replyitem_name;
		public TextView text_replyitem_content;
		public TextView text_replyitem_time;
		public TextView text_replyitem_delete;
		public TextView text_replyitem_reply;

	}

}
