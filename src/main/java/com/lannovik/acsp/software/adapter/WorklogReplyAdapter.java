/*
 * Binds each reply of a work log to a list row and wires the row's taps to other screens. A row
 * shows the author's avatar, name and formatted time, the content (optionally prefixed by the user
 * it answers), a praise count and an image strip. Taps open the author profile, the reply editor,
 * the praise list or the image viewer. Praising and withdrawing praise each run an HTTP POST on a
 * background thread and pass the response string to a Handler, which updates the row's map in
 * place and calls notifyDataSetChanged to redraw. The tapped row index is kept in the shared field
 * pos, so the thread and the Handler work on the same map; the progress dialog field is shared the
 * same way.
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
import android.text.TextUtils;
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
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.util.DateUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.SystemConstant;
import com.lannovik.acsp.software.widgets.CustomProgressDialog;
import com.lannovik.acsp.software.work.UserPersonalActivity;
import com.lannovik.acsp.software.worklog.PraiseListActivity;
import com.lannovik.acsp.software.worklog.WorklogSendReplyActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 工作日志回复适配器
 */
public class WorklogReplyAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list;
	/**
	 * Reassigned on every getView call, so it only refers to the holder of the row bound most
	 * recently.
	 */
	public ViewHolder holder;
	/**
	 * Id of the work log these replies belong to; sent as postid when the reply editor is opened.
	 */
	private String id;
	/**
	 * Row index of the last praise tap, written on the UI thread before a request starts and read
	 * by the request thread and both Handlers.
	 */
	private int pos = 0;
	private Dialog dialog = null;
	private HttpSend httpSend = null;
	private SharedPreferences userspf = null;
	/**
	 * The signed-in account read from the "user" preferences, sent as the praising account; empty
	 * if nothing was stored.
	 */
	private String accountId = "";

	public WorklogReplyAdapter(Context context,
			List<Map<String, Object>> list, String id) {
		this.context = context;
		this.list = list;
		this.id = id;
		httpSend = HttpSend.getInstance(this.context);
		userspf = context.getSharedPreferences("user",
				0);
		// Read once here, so a change of account after construction is not seen by this adapter.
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
		// Rows are inflated once and then recycled, with the holder stored as the view's tag to
		// save repeated findViewById lookups. Every view below must be reset for each position,
		// because a recycled view still shows the previous row's state.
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
		// Only the last row hides its divider; with 5 replies, position 4 hides it and positions 0
		// to 3 show it.
		if (position == list.size() - 1) {
			holder.rl_worklogreplyitem_divide.setVisibility(View.GONE);
		} else {
			holder.rl_worklogreplyitem_divide.setVisibility(View.VISIBLE);
		}
		String createtime = list.get(position).get("createtime").toString();
		holder.text_worklogreplyitem_name.setText(AppUtil.setValue(list
				.get(position).get("authorName").toString()));
		String imgPath = list.get(position).get("imgPath").toString();
		holder.iv_worklogreplyitem_avatar.setTag(imgPath);
		// The default photo is set before loading starts so a recycled row does not keep the
		// previous author's photo; the tag carries imgPath alongside the view for the head loader.
		holder.iv_worklogreplyitem_avatar.setImageResource(R.drawable.head_photo);
		// The avatar URL is the download base plus the reply author's account as the accountId
		// query parameter.
		ImageHeadLoader.getInstance(context).loadHeadPhotoforListView(
				holder.iv_worklogreplyitem_avatar,
				ASCPUtil.getDownloadAvatarUrl()
						+ "?accountId="
						+ list.get(position).get("author").toString(), imgPath,
				0);
		holder.text_worklogreplyitem_time.setText(DateUtil.getDate(createtime));
		String sendto = list.get(position).get("sendto").toString();
		// Name and content are HTML-escaped before being wrapped in font tags, so text such as
		// "a<b" shows literally instead of being read as markup by Html.fromHtml.
		String sendName = TextUtils.htmlEncode(list.get(position)
				.get("sendName").toString());
		String content = TextUtils.htmlEncode(list.get(position)
				.get("content").toString());
		String text = "";
		// A reply with no target shows only its content in black; otherwise the content is
		// prefixed with a reply label and "@name:" in blue.
		if (AppUtil.isTrimempty(sendto)) {
			text = "<font color=\"#ff000000\">" + content + "</font>";
		} else {
			text = "<font color=\"#ff000000\">回复</font>"
					+ "<font color=\"#465c9a\">@" + sendName + ":</font>"
					+ "<font color=\"#ff000000\">" + content + "</font>";
		}
		holder.text_worklogreplyitem_content
				.setText(Html.fromHtml(text));
		// zanCount must be an integer string; after a praise the Handler stores an Integer, whose
		// toString still parses here.
		int pariseCount = Integer.parseInt(list.get(position).get("zanCount")
				.toString());
		String haveZan = list.get(position).get("haveZan").toString();
		// The count label shows only when the count is positive, e.g. 3 gives "被点赞3次  >"; at zero
		// it is hidden and so can't be tapped.
		if (pariseCount > 0) {
			holder.text_worklogreplyitem_praisecount.setVisibility(View.VISIBLE);
			holder.text_worklogreplyitem_praisecount.setText("被点赞" + pariseCount
					+ "次" + "  >");
		} else {
			holder.text_worklogreplyitem_praisecount.setVisibility(View.GONE);
		}
		// haveZan "1" marks a reply the current account has praised; it selects the dark icon and
		// makes the praise tap withdraw instead of add.
		if (haveZan.equals("1")) {
			holder.img_worklogreplyitem_praise
					.setBackgroundResource(R.drawable.img_praise_dark);
		} else {
			holder.img_worklogreplyitem_praise
					.setBackgroundResource(R.drawable.img_praise);
		}
		String images = list.get(position).get("images").toString();
		// images is a JSON array string, and each element must carry thumbUrl and orignUrl.
		final List<Map<String, Object>> list_images = JsonAnalyze
				.getInstance().getByJsonArray(images);
		if (list_images != null && list_images.size() > 0) {
			holder.rl_worklogreplyitem_pic.setVisibility(View.VISIBLE);
			// Only the first thumbnail is shown; with 3 images the label reads "共3张  >", and with
			// a single image the label is hidden.
			ImageLoader.getInstance(context).loadBitmaps(
					holder.img_worklogreplyitem_pic,
					list_images.get(0).get("thumbUrl").toString(), 0);
			if (list_images.size() == 1) {
				holder.text_worklogreplyitem_picsize.setVisibility(View.GONE);
			} else {
				holder.text_worklogreplyitem_picsize
						.setVisibility(View.VISIBLE);
				holder.text_worklogreplyitem_picsize.setText("共"
						+ list_images.size() + "张" + "  >");
			}
			holder.img_worklogreplyitem_pic
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							String srclist = "";
							String thumbList = "";
							// Joins all original and thumbnail URLs with commas and no trailing
							// comma, e.g. a, b, c gives "a,b,c", then opens the viewer on the
							// first image.
							for (int i = 0; i < list_images.size(); i++) {
								if (i == list_images.size() - 1) {
									srclist += list_images.get(i)
											.get("orignUrl").toString();
									thumbList += list_images.get(i)
											.get("thumbUrl").toString();
								} else {
									srclist += list_images.get(i)
											.get("orignUrl").toString()
											+ ",";
									thumbList += list_images.get(i)
											.get("thumbUrl").toString()
											+ ",";
								}
							}
							Intent intent = new Intent();
							intent.putExtra("count", list_images.size());
							intent.putExtra("position", 0);
							intent.putExtra("srclist", srclist);
							intent.putExtra("thumbList", thumbList);
							intent.setClass(context, ShowWebImageActivity.class);
							context.startActivity(intent);

						}
					});
		} else {
			holder.rl_worklogreplyitem_pic.setVisibility(View.GONE);
		}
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
		// Opens the reply editor aimed at this reply's author, carrying the work log id rather
		// than this reply's id, with state 2, postType 1 and the row index.
		holder.ll_worklogreplyitem_reply.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						WorklogSendReplyActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("postid", id);
				bundle.putString("sendto", list.get(position).get("author")
						.toString());
				bundle.putString("sendName", list.get(position)
						.get("authorName").toString());
				bundle.putInt("state", 2);
				bundle.putInt("postType", 1);
				bundle.putInt("pos", position);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}

		});
		holder.ll_worklogreplyitem_praise
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// pos must be set before either request starts, because both the request
						// thread and its Handler find the row through it.
						pos = position;
						if (list.get(position).get("haveZan").toString()
								.equals("1")) {
							deletepraise();
						} else {
							logpraise();
						}
					}
				});
		holder.text_worklogreplyitem_praisecount
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the list of who praised this reply, keyed by the reply's own id,
						// with state 1.
						Intent intent = new Intent(context,
								PraiseListActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("postid", list.get(position).get("id")
								.toString());
						bundle.putInt("state", 1);
						intent.putExtras(bundle);
						context.startActivity(intent);
					}
				});
		return convertView;
	}

	/**
	 * Shows a progress dialog, then sends the reply id, its author, the current account and
	 * postType "2" on a new thread, because network calls can't run on the UI thread. The raw
	 * result, possibly null, goes to praise_handler.
	 */
	private void logpraise() {
		dialog = CustomProgressDialog.createDialog(context, "正在点赞...");
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = ASCPUtil.getdailyPostZanAddUrl();
				httpSend = HttpSend.getInstance(context);
				List<NameValuePair> list_pair = new ArrayList<NameValuePair>();
				String param1 = list.get(pos).get("id").toString();
				String param2 = list.get(pos).get("author").toString();
				list_pair.add(new BasicNameValuePair("postid", param1));
				list_pair.add(new BasicNameValuePair("author", param2));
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
	 * Created when the adapter is constructed, so it runs on that thread's Looper. The adapter
	 * must therefore be built on the UI thread for the dialog, toast and list updates made here.
	 */
	Handler praise_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog is dismissed and cleared first, so the next request creates a fresh one.
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			String result = (String) msg.obj;
			// A null result or a body that doesn't parse to a map leaves the row unchanged and
			// shows no message.
			if (result != null) {
				Map<String, Object> map = JsonAnalyze.getInstance()
						.getbyJsonObject(result);
				if (map != null) {
					String code = map.get("code").toString();
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						// Casting context to Activity means the adapter must be given an Activity
						// as its context.
						AppUtil.showToast((Activity) context, "恭喜你,点赞成功");
						// Updates the local copy instead of reloading: a count of 3 becomes 4 and
						// haveZan becomes "1", then notifyDataSetChanged redraws the label and the
						// dark icon.
						int zanCount = Integer.parseInt(list.get(pos)
								.get("zanCount").toString());
						zanCount++;
						list.get(pos).put("zanCount", zanCount);
						list.get(pos).put("haveZan", "1");
						notifyDataSetChanged();
					} else {
						// Any other code shows the server's message field, and the row keeps its
						// state.
						AppUtil.showToast((Activity) context, map.get("message")
								.toString());
					}
				}
			}

		}
	};

	/**
	 * Same flow as logpraise but against the delete URL, sending the reply id, the current account
	 * and postType "2" without the author; the result goes to delpraise_handler.
	 */
	private void deletepraise() {
		dialog = CustomProgressDialog.createDialog(context, "正在取消点赞...");
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = ASCPUtil.getdailyPostZanDeleteUrl();
				httpSend = HttpSend.getInstance(context);
				List<NameValuePair> list_pair = new ArrayList<NameValuePair>();
				String param1 = list.get(pos).get("id").toString();
				list_pair.add(new BasicNameValuePair("postid", param1));
				list_pair.add(new BasicNameValuePair("zanAauthor", accountId));
				list_pair.add(new BasicNameValuePair("postType", "2"));
				String result = httpSend.sendPostData(url, list_pair);
				Message msg = new Message();
				msg.obj = result;
				delpraise_handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Mirror of praise_handler: on success it lowers zanCount by one and sets haveZan to "0". For
	 * example, a count of 1 becomes 0, which hides the count label on redraw.
	 */
	Handler delpraise_handler = new Handler() {
		@Override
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
						AppUtil.showToast((Activity) context, "恭喜你,取消点赞成功");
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
	 * Caches one row's views; created in getView and stored as the row view's tag.
	 */
	public class ViewHolder {
		private RelativeLayout rl_worklogreplyitem_divide;
		private ImageView iv_worklogreplyitem_avatar;
		private FrameLayout fl_worklogreplyitem_headphoto;
		private TextView text_worklogreplyitem_name;
		private TextView text_worklogreplyitem_time;
		private TextView text_worklogreplyitem_content;
		private TextView text_worklogreplyitem_reply;
		private TextView text_worklogreplyitem_praise;
		private TextView text_worklogreplyitem_praisecount;
		private LinearLayout ll_worklogreplyitem_praise;
		private LinearLayout ll_worklogreplyitem_reply;
		private ImageView img_worklogreplyitem_praise;
		private ImageView img_worklogreplyitem_reply;
		private RelativeLayout rl_worklogreplyitem_pic;
		private ImageView img_worklogreplyitem_pic;
		private TextView text_worklogreplyitem_picsize;
	}
}
