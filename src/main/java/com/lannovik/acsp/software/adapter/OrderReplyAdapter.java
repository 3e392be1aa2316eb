/*
 * Shows the replies to one post as list rows and handles taps on them, including liking and
 * unliking a reply. Each map in list supplies one reply: author, avatar path, timestamp, content,
 * reply target, like count and flag, and a JSON array of images. getView fills a recycled
 * worklog_reply_item view from that map. Its tap listeners open a profile, the image viewer, the
 * reply composer or the list of likers, and the composer gets the post id passed to the
 * constructor. A like tap stores the row index in pos, shows dialog and sends the request on a new
 * thread; praise_handler or delpraise_handler then dismisses dialog, updates list.get(pos) on
 * success and calls notifyDataSetChanged so the row redraws.
 */
package com.lannovik.acsp.software.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.community.ShowWebImageActivity;
import com.lannovik.acsp.software.image.ImageHeadLoader;
import com.lannovik.acsp.software.image.ImageLoader;
import com.lannovik.acsp.software.order.OrderSendReplyActivity;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.util.DateUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.SystemConstant;
import com.lannovik.acsp.software.widgets.CustomProgressDialog;
import com.lannovik.acsp.software.work.UserPersonalActivity;
import com.lannovik.acsp.software.worklog.PraiseListActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class OrderReplyAdapter extends BaseAdapter {
	private Context context;
	/**
	 * One map per reply row. getView calls toString on every key it reads, so a missing key gives
	 * null and throws NullPointerException while binding.
	 */
	private List<Map<String, Object>> list;
	public ViewHolder holder;
	/**
	 * Post id, passed as postid to OrderSendReplyActivity when a row's reply area is tapped.
	 */
	private String id;
	/**
	 * Index of the row whose like control was last tapped. The background request and its handler
	 * read it to choose which row to send and which row to update.
	 */
	private int pos = 0;
	/**
	 * Progress dialog shown while a like request runs. Both handlers dismiss it and set it back to
	 * null.
	 */
	private Dialog dialog = null;
	private HttpSend httpSend = null;
	private SharedPreferences userspf = null;
	/**
	 * Current user's account id from the "user" preferences, or an empty string if none is stored.
	 * It is sent as zanAauthor on like and unlike requests.
	 */
	private String accountId = "";

	public OrderReplyAdapter(Context context, List<Map<String, Object>> list,
			String id) {
		this.context = context;
		this.list = list;
		this.id = id;
		this.httpSend = HttpSend.getInstance(context);
		userspf = context
				.getSharedPreferences("user", Context.MODE_PRIVATE);
		accountId = userspf.getString("accountId", "");
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * The final position lets the tap listeners created here read the same row later.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Child views are looked up only when a new view is inflated; a recycled view brings its
		// holder back through its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.worklog_reply_item, null);
			holder.iv_worklogreplyitem_avatar = (ImageView) convertView
					.findViewById(R.id.iv_worklogreplyitem_avatar);
			holder.fl_worklogreplyitem_headphoto = (FrameLayout) convertView
					.findViewById(R.id.fl_worklogreplyitem_headphoto);
			holder.text_worklogreplyitem_name = (TextView) convertView
					.findViewById(R.id.text_worklogreplyitem_name);
			holder.text_worklogreplyitem_time = (TextView) convertView
					.findViewById(R.id.text_worklogreplyitem_time);
			holder.text_worklogreplyitem_content = (TextView) convertView
					.findViewById(R.id.text_worklogreplyitem_content);
			holder.text_worklogreplyitem_reply = (TextView) convertView
					.findViewById(R.id.text_worklogreplyitem_reply);
			holder.text_worklogreplyitem_praise = (TextView) convertView
					.findViewById(R.id.text_worklogreplyitem_praise);
			holder.text_worklogreplyitem_praisecount = (TextView) convertView
					.findViewById(R.id.text_worklogreplyitem_praisecount);
			holder.rl_worklogreplyitem_divide = (RelativeLayout) convertView
					.findViewById(R.id.rl_worklogreplyitem_divide);
			holder.ll_worklogreplyitem_praise = (LinearLayout) convertView
					.findViewById(R.id.ll_worklogreplyitem_praise);
			holder.ll_worklogreplyitem_reply = (LinearLayout) convertView
					.findViewById(R.id.ll_worklogreplyitem_reply);
			holder.img_worklogreplyitem_praise = (ImageView) convertView
					.findViewById(R.id.img_worklogreplyitem_praise);
			holder.img_worklogreplyitem_reply = (ImageView) convertView
					.findViewById(R.id.img_worklogreplyitem_reply);
			holder.rl_worklogreplyitem_pic = (RelativeLayout) convertView
					.findViewById(R.id.rl_worklogreplyitem_pic);
			holder.img_worklogreplyitem_pic = (ImageView) convertView
					.findViewById(R.id.img_worklogreplyitem_pic);
			holder.text_worklogreplyitem_picsize = (TextView) convertView
					.findViewById(R.id.text_worklogreplyitem_picsize);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The divider is hidden only under the last row. With 5 rows, position 4 has none and
		// positions 0 to 3 show it.
		if (position == list.size() - 1) {
			holder.rl_worklogreplyitem_divide.setVisibility(View.GONE);
		} else {
			holder.rl_worklogreplyitem_divide.setVisibility(View.VISIBLE);
		}

		String createtime = list.get(position).get("createtime").toString();
		String postType = list.get(position).get("postType").toString();
		holder.text_worklogreplyitem_name.setText(AppUtil.setValue(list
				.get(position).get("authorName").toString()));

		String imgPath = list.get(position).get("imgPath").toString();
		holder.iv_worklogreplyitem_avatar.setTag(imgPath);
		// The default head photo is set before loading, so a recycled view shows it until this
		// row's photo arrives.
		holder.iv_worklogreplyitem_avatar
				.setImageResource(R.drawable.head_photo);
		// The avatar URL is the download base plus "?accountId=" and the author's id.
		ImageHeadLoader.getInstance(context).loadHeadPhotoforListView(
				holder.iv_worklogreplyitem_avatar,
				ASCPUtil.getDownloadAvatarUrl() + "?accountId="
						+ list.get(position).get("author").toString(), imgPath,
				0);

		// postType "3" adds a completed note after the date and "4" a cancelled note; any other
		// value shows the date alone.
		if (postType.equals("3")) {
			holder.text_worklogreplyitem_time.setText(DateUtil.getDate(createtime)
					+ ",设置为已完成");
		} else if(postType.equals("4")){
			holder.text_worklogreplyitem_time.setText(DateUtil.getDate(createtime)
					+ ",设置为已取消");
		}else{
			holder.text_worklogreplyitem_time.setText(DateUtil
					.getDate(createtime));
		}

		String sendto = list.get(position).get("sendto").toString();
		String sendName = list.get(position).get("sendName").toString();
		String content = list.get(position).get("content").toString();
		String text = "";
		// With no sendto the content is shown alone. Otherwise it is prefixed with a reply label
		// and "@sendName:" in a second colour. For example, sendName "A" and content "ok" render
		// as 回复@A:ok.
		if (AppUtil.isTrimempty(sendto)) {
			text = "<font color=\"#ff000000\">" + content + "</font>";
		} else {
			text = "<font color=\"#ff000000\">回复</font><font color=\"#465c9a\">@"
					+ sendName
					+ ":</font><font color=\"#ff000000\">"
					+ content
					+ "</font>";
		}
		// Html.fromHtml turns the font tags into coloured spans.
		holder.text_worklogreplyitem_content.setText(Html.fromHtml(text));

		// zanCount must parse as an int, or parseInt throws NumberFormatException. A count of 3
		// shows "被点赞3次  >", and a count of 0 hides the label.
		int pariseCount = Integer.parseInt(list.get(position).get("zanCount")
				.toString());
		String haveZan = list.get(position).get("haveZan").toString();
		if (pariseCount > 0) {
			holder.text_worklogreplyitem_praisecount.setVisibility(View.VISIBLE);
			holder.text_worklogreplyitem_praisecount.setText("被点赞" + pariseCount
					+ "次  >");
		} else {
			holder.text_worklogreplyitem_praisecount.setVisibility(View.GONE);
		}

		// haveZan "1" is the value the like handler stores after a successful like, and it selects
		// the dark icon.
		if (haveZan.equals("1")) {
			holder.img_worklogreplyitem_praise
					.setBackgroundResource(R.drawable.img_praise_dark);
		} else {
			holder.img_worklogreplyitem_praise
					.setBackgroundResource(R.drawable.img_praise);
		}

		// Only the first image's thumbUrl is shown. The count label appears only when there is
		// more than one image; 3 images give "共3张  >".
		String images = list.get(position).get("images").toString();
		final List<Map<String, Object>> list_images = JsonAnalyze
				.getInstance().getByJsonArray(images);
		if (list_images != null && list_images.size() > 0) {
			holder.rl_worklogreplyitem_pic.setVisibility(View.VISIBLE);
			ImageLoader.getInstance(context).loadBitmaps(
					holder.img_worklogreplyitem_pic,
					list_images.get(0).get("thumbUrl").toString(), 0);
			if (list_images.size() == 1) {
				holder.text_worklogreplyitem_picsize.setVisibility(View.GONE);
			} else {
				holder.text_worklogreplyitem_picsize.setVisibility(View.VISIBLE);
				holder.text_worklogreplyitem_picsize.setText("共"
						+ list_images.size() + "张  >");
			}

			// The listener is set again on each bind, so it always holds this row's image list.
			holder.img_worklogreplyitem_pic
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							String srclist = "";
							String thumbList = "";
							// The URLs are joined with commas and no trailing comma. Two images
							// give "o1,o2" for srclist and "t1,t2" for thumbList, and the viewer
							// opens at index 0.
							for (int i = 0; i < list_images.size(); i++) {
								if (i == list_images.size() - 1) {
									srclist += list_images.get(i)
											.get("orignUrl").toString();
									thumbList += list_images.get(i)
											.get("thumbUrl").toString();
								} else {
									srclist += list_images.get(i)
											.get("orignUrl").toString() + ",";
									thumbList += list_images.get(i)
											.get("thumbUrl").toString() + ",";
								}
							}
							Intent intent = new Intent();
							intent.putExtra("count", list_images.size());
							intent.putExtra("position", 0);
							intent.putExtra("srclist", srclist);
							intent.putExtra("thumbList", thumbList);
							intent.setClass(context, ShowWebImageActivity.class);
							// 启动ShowWebImageActivity
							context.startActivity(intent);
						}
					});
		} else {
			holder.rl_worklogreplyitem_pic.setVisibility(View.GONE);
		}

		// Tapping the avatar frame opens the author's profile, keyed by the row's author id.
		holder.fl_worklogreplyitem_headphoto
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								UserPersonalActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("accountId", list.get(position)
								.get("author").toString());
						intent.putExtras(bundle);
						context.startActivity(intent);
					}
				});

		// The reply composer gets the adapter's post id, this row's author as the reply target,
		// and state, postType and pos values.
		holder.ll_worklogreplyitem_reply
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								OrderSendReplyActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("postid", id);
						bundle.putString("sendto", list.get(position)
								.get("author").toString());
						bundle.putString("sendName", list.get(position)
								.get("authorName").toString());
						bundle.putInt("state", 2);
						bundle.putInt("postType", 2);
						bundle.putInt("pos", position);
						intent.putExtras(bundle);
						context.startActivity(intent);
					}
				});

		// pos must be set before the request starts, because the thread and the handler read pos
		// rather than position. haveZan chooses between unlike and like.
		holder.ll_worklogreplyitem_praise
				.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						pos = position;
						if (list.get(position).get("haveZan").toString()
								.equals("1")) {
							deletepraise();
						} else {
							logpraise();
						}
					}
				});

		// This opens the likers of the reply itself, using the row's own "id" rather than the
		// adapter's post id.
		holder.text_worklogreplyitem_praisecount
				.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						Intent intent = new Intent(context,
								PraiseListActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("postid", list.get(position)
								.get("id")
								.toString());
						bundle.putInt("state", 2);
						intent.putExtras(bundle);
						context.startActivity(intent);
					}
				});
		return convertView;
	}

	/**
	 * Holds a row's child views so a recycled view skips findViewById. It is stored as the view's
	 * tag.
	 */
	public class ViewHolder {
		private ImageView iv_worklogreplyitem_avatar;
		private FrameLayout fl_worklogreplyitem_headphoto;
		private TextView text_worklogreplyitem_name;
		private TextView text_worklogreplyitem_time;
		private TextView text_worklogreplyitem_content;
		private TextView text_worklogreplyitem_reply;
		private TextView text_worklogreplyitem_praise;
		private TextView text_worklogreplyitem_praisecount;
		private RelativeLayout rl_worklogreplyitem_divide;
		private LinearLayout ll_worklogreplyitem_reply;
		private LinearLayout ll_worklogreplyitem_praise;
		private ImageView img_worklogreplyitem_praise;
		private ImageView img_worklogreplyitem_reply;
		private RelativeLayout rl_worklogreplyitem_pic;
		private ImageView img_worklogreplyitem_pic;
		private TextView text_worklogreplyitem_picsize;
	}

	/**
	 * 点赞
	 */
	Handler praise_handler = new Handler() {
		// The dialog is dismissed first for every result. A null result or a null parsed map
		// changes nothing. On the OK code the row's count goes up by one and haveZan becomes "1";
		// any other code shows the server's message. context must be an Activity for the toasts.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			String result = (String) msg.obj;
			if (result != null) {
				Map<String, Object> map = JsonAnalyze.getInstance()
						.getbyJsonObject(result);
				if (map != null) {
					String code = map.get("code").toString();
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						AppUtil.showToast(
								(Activity) context,
								"恭喜你," + "点赞成功");
						// For example, "2" becomes 3 and is stored as an Integer; toString still
						// parses on the next bind or tap.
						int zanCount = Integer.parseInt(list.get(pos)
								.get("zanCount").toString());
						zanCount++;
						list.get(pos).put("zanCount", zanCount);
						list.get(pos).put("haveZan", "1");
						notifyDataSetChanged();
					} else {
						AppUtil.showToast((Activity) context, map.get("message")
								.toString());
					}
				}
			}
		}
	};

	/**
	 * The dialog is shown before the thread starts. The thread posts the row's id, its author, the
	 * current user as zanAauthor and postType "2", then passes the response string to
	 * praise_handler in a Message.
	 */
	private void logpraise() {
		dialog = CustomProgressDialog.createDialog(context, "正在点赞...");
		dialog.show();
		new Thread(new Runnable() {
			public void run() {
				String url = ASCPUtil.getinstructionPostZanAddUrl();
				httpSend = HttpSend.getInstance(context);
				List<NameValuePair> list_pair = new ArrayList<NameValuePair>();
				list_pair.add(new BasicNameValuePair("postid",
						list.get(pos).get("id").toString()));
				list_pair.add(new BasicNameValuePair("author", list.get(pos)
						.get("author").toString()));
				list_pair.add(new BasicNameValuePair("zanAauthor", accountId));
				list_pair.add(new BasicNameValuePair("postType", "2"));
				String result = httpSend.sendPostData(url, list_pair);
				Message msg = new Message();
				msg.obj = result;
				praise_handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 取消点赞
	 */
	Handler delpraise_handler = new Handler() {
		// This mirrors praise_handler. On the OK code the count drops by one and haveZan becomes
		// "0". A count going from 1 to 0 hides the count label on the next bind.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			String result = (String) msg.obj;
			if (result != null) {
				Map<String, Object> map = JsonAnalyze.getInstance()
						.getbyJsonObject(result);
				if (map != null) {
					String code = map.get("code").toString();
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						AppUtil.showToast(
								(Activity) context,
								"恭喜你," + "取消点赞成功");
						int zanCount = Integer.parseInt(list.get(pos)
								.get("zanCount").toString());
						zanCount--;
						list.get(pos).put("zanCount", zanCount);
						list.get(pos).put("haveZan", "0");
						notifyDataSetChanged();
					} else {
						AppUtil.showToast((Activity) context, map.get("message")
								.toString());
					}
				}
			}
		}
	};

	/**
	 * 删除点赞
	 */
	private void deletepraise() {
		// Unlike sends the row's id, zanAauthor and postType "2" but no author field, and passes
		// the response to delpraise_handler.
		dialog = CustomProgressDialog.createDialog(context, "正在取消点赞...");
		dialog.show();
		new Thread(new Runnable() {
			public void run() {
				String url = ASCPUtil.getinstructionPostZanDeleteUrl();
				httpSend = HttpSend.getInstance(context);
				List<NameValuePair> list_pair = new ArrayList<NameValuePair>();
				list_pair.add(new BasicNameValuePair("postid",
						list.get(pos).get("id").toString()));
				list_pair.add(new BasicNameValuePair("zanAauthor",
						accountId));
				list_pair.add(new BasicNameValuePair("postType","2"));
				String result = httpSend.sendPostData(url, list_pair);
				Message msg = new Message();
				msg.obj = result;
				delpraise_handler.sendMessage(msg);
			}
		}).start();
	}
}
