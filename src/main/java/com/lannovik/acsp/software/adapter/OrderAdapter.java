/*
 * Binds a list of instruction entries, each a map whose values are read through toString, to rows
 * showing sender, status line, content, photos, counts and reply notes, and wires each row's
 * buttons. Taps on the head photo or the row open other activities, copying the entry's fields
 * into a Bundle. The reply button either does the same or opens a two-option menu dialog built
 * once in the constructor. Praise, unpraise and revoke set the shared pos field, show a progress
 * dialog, post on a background thread and pass the response string to a Handler. That Handler
 * dismisses the dialog, edits list.get(pos) and refreshes the adapter.
 */
package com.lannovik.acsp.software.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.image.ImageHeadLoader;
import com.lannovik.acsp.software.order.OrderDetailActivity;
import com.lannovik.acsp.software.order.OrderSendReplyActivity;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.util.DateUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.SystemConstant;
import com.lannovik.acsp.software.view.MyListView;
import com.lannovik.acsp.software.view.NoScrollGridView;
import com.lannovik.acsp.software.widgets.CustomProgressDialog;
import com.lannovik.acsp.software.work.UserPersonalActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class OrderAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference: the handlers below write praise counts and revoked entries straight into
	 * this list, so the caller sees the same changes.
	 */
	private List<Map<String, Object>> list;
	/**
	 * Reassigned on every getView call, so after binding it refers to the holder of whichever row
	 * was bound last, not to any fixed row.
	 */
	public ViewHolder holder;
	/**
	 * Reply menu built once by initpopu and shared by all rows; its two buttons read pos to learn
	 * which entry the menu was opened for.
	 */
	private Dialog mPop;
	private View mView;
	private SharedPreferences userspf = null;
	private HttpSend httpSend = null;
	/**
	 * Current user's id, read once here from the "user" preferences (empty if never stored);
	 * compared with each entry's accountId and sender to decide revoke visibility and reply
	 * routing, and sent as the acting author in requests.
	 */
	private String accountId = "";
	/**
	 * Index of the entry targeted by the last reply, praise or revoke action; set just before the
	 * action and read again later by the menu buttons, worker threads and handlers, so it must
	 * still name the same row when those run.
	 */
	private int pos = 0;
	/**
	 * Progress dialog of the request in flight; each handler dismisses and nulls it, and a new
	 * request overwrites it.
	 */
	private Dialog dialog = null;

	public OrderAdapter(Context context, List<Map<String, Object>> list) {

		this.context = context;
		this.list = list;
		httpSend = HttpSend.getInstance(context);
		userspf = context.getSharedPreferences("user", 0);
		accountId = userspf.getString("accountId", "");
		// Builds the menu here so mPop already exists before any reply button can be tapped.
		initpopu();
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
		// The row position serves as the id, so ids are not stable if the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// View lookups run only when a row is first inflated; recycled rows fetch the cached
		// holder from the view tag instead.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.order_item, null);
			holder.rl_orderitem_divide = (RelativeLayout) convertView
					.findViewById(R.id.rl_orderitem_divide);
			holder.ll_orderitem = (LinearLayout) convertView
					.findViewById(R.id.ll_orderitem);
			holder.fl_orderitem_headphoto = (FrameLayout) convertView
					.findViewById(R.id.fl_orderitem_headphoto);
			holder.img_orderitem_headphoto = (ImageView) convertView
					.findViewById(R.id.img_orderitem_headphoto);
			holder.text_orderitem_username = (TextView) convertView
					.findViewById(R.id.text_orderitem_username);
			holder.text_orderitem_state = (TextView) convertView
					.findViewById(R.id.text_orderitem_state);
			holder.text_orderitem_date = (TextView) convertView
					.findViewById(R.id.text_orderitem_date);
			holder.text_orderitem_process = (TextView) convertView
					.findViewById(R.id.text_orderitem_process);
			holder.text_orderitem_content = (TextView) convertView
					.findViewById(R.id.text_orderitem_content);

			holder.gv = (NoScrollGridView) convertView
					.findViewById(R.id.gridview_orderitem);

			holder.ll_orderitem_revoke = (LinearLayout) convertView
					.findViewById(R.id.ll_orderitem_revoke);
			holder.ll_orderitem_reply = (LinearLayout) convertView
					.findViewById(R.id.ll_orderitem_reply);
			holder.ll_orderitem_praise = (LinearLayout) convertView
					.findViewById(R.id.ll_orderitem_praise);
			holder.img_orderitem_praise = (ImageView) convertView
					.findViewById(R.id.img_orderitem_praise);
			holder.text_orderitem_replycount = (TextView) convertView
					.findViewById(R.id.text_orderitem_replycount);
			holder.text_orderitem_praisecount = (TextView) convertView
					.findViewById(R.id.text_orderitem_praisecount);

			holder.ll_orderitem_node = (LinearLayout) convertView
					.findViewById(R.id.ll_orderitem_node);
			holder.listview_node = (MyListView) convertView
					.findViewById(R.id.listview_node);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Hides the separator above the first row so the list does not start with a divider.
		if (position == 0) {
			holder.rl_orderitem_divide.setVisibility(View.GONE);
		} else {
			holder.rl_orderitem_divide.setVisibility(View.VISIBLE);
		}

		long curr_time = System.currentTimeMillis();

		// endTime is parsed for every entry regardless of status, so each entry must carry an
		// endTime in yyyyMMddHHmmss form or this throws.
		long end_time = Long.parseLong(DateUtil.DateforTimeStamp(list
				.get(position).get("endTime").toString(), "yyyyMMddHHmmss"));
		String excuteStatus = list.get(position).get("excuteStatus").toString();
		list.get(position).get("accountId").toString();
		String authorName = list.get(position).get("accountName").toString();
		// Status codes map to the state labels listed on the ViewHolder field: "0" unfinished, "1"
		// finished, "2" cancelled, "3" in progress; only "0" and "3" can be flagged as overdue.
		if (excuteStatus.equals("0")) {
			holder.text_orderitem_state.setText("指令 - 未完成");
			String text = "<font color=\"#8580B1\">" + "该指令由"
					+ authorName
					+ "执行,应于"
					+ DateUtil.TimeStampforDate_3(end_time + "")
					+ "前完成。" + "</font>";
			// The parsed end time is compared directly with System.currentTimeMillis; once the
			// current time passes it, a red overdue note is appended after the deadline text.
			if (curr_time > end_time) {
				text += "<font color=\"#FF3232\">" + "该指令已超时." + "</font>";
			}
			holder.text_orderitem_process.setText(Html.fromHtml(text));
		} else if (excuteStatus.equals("1")) {
			// finishTime is only read for finished entries, and cancelTime only for cancelled
			// ones, so those keys need parsable values only in those states.
			long finish_time = Long.parseLong(DateUtil.DateforTimeStamp(list
					.get(position).get("finishTime").toString(),
					"yyyyMMddHHmmss"));
			holder.text_orderitem_state.setText("指令 - 已完成");
			String text = "<font color=\"#8580B1\">" + "该指令由"
					+ authorName
					+ "执行,已于"
					+ DateUtil.TimeStampforDate_3(finish_time + "")
					+ "完成。" + "</font>";
			holder.text_orderitem_process.setText(Html.fromHtml(text));
		} else if (excuteStatus.equals("2")) {
			long cancel_Time = Long.parseLong(DateUtil.DateforTimeStamp(list
					.get(position).get("cancelTime").toString(),
					"yyyyMMddHHmmss"));
			holder.text_orderitem_state.setText("指令 - 已取消");
			String text = "<font color=\"#8580B1\">" + "该指令由"
					+ authorName
					+ "执行,已于"
					+ DateUtil.TimeStampforDate_3(cancel_Time + "")
					+ "取消。" + "</font>";
			holder.text_orderitem_process.setText(Html.fromHtml(text));
		} else if (excuteStatus.equals("3")) {
			holder.text_orderitem_state.setText("指令 - 进行中");
			String text = "<font color=\"#8580B1\">" + "该指令由"
					+ authorName
					+ "执行,应于"
					+ DateUtil.TimeStampforDate_3(end_time + "")
					+ "前完成。" + "</font>";
			if (curr_time > end_time) {
				text += "<font color=\"#FF3232\">" + "该指令已超时." + "</font>";
			}
			holder.text_orderitem_process.setText(Html.fromHtml(text));
		}
		holder.text_orderitem_content.setText(list.get(position).get("content")
				.toString());
		holder.text_orderitem_username.setText(AppUtil.setValue(list
				.get(position).get("senderName").toString()));

		// The default photo is set before loading starts so a recycled row does not keep the
		// previous entry's photo; the avatar URL is built from the sender's account id.
		String imgPath = list.get(position).get("imgPath").toString();
		holder.img_orderitem_headphoto.setTag(imgPath);
		holder.img_orderitem_headphoto.setImageResource(R.drawable.head_photo);
		ImageHeadLoader.getInstance(context).loadHeadPhotoforListView(
				holder.img_orderitem_headphoto,
				ASCPUtil.getDownloadAvatarUrl() + "?accountId="
						+ list.get(position).get("sender").toString(),
				imgPath, 0);
		String createtime = list.get(position).get("createTime").toString();
		holder.text_orderitem_date.setText(DateUtil.getDate(createtime));
		String replyCount = list.get(position).get("replyCount").toString();
		String zanCount = list.get(position).get("zanCount").toString();
		String haveZan = list.get(position).get("haveZan").toString();
		// A count of "0" shows a text label instead of the number; any other value is shown as is.
		if (!replyCount.equals("0")) {
			holder.text_orderitem_replycount.setText(list.get(position)
					.get("replyCount").toString());
		} else {
			holder.text_orderitem_replycount.setText("回复");
		}

		// The dark praise icon appears only when the count is nonzero and haveZan is "1"; a zero
		// count always resets to the light icon.
		if (!zanCount.equals("0")) {
			holder.text_orderitem_praisecount.setText(list.get(position)
					.get("zanCount").toString());
			if (haveZan.equals("1")) {
				holder.img_orderitem_praise
						.setBackgroundResource(R.drawable.img_praise_dark);
			} else {
				holder.img_orderitem_praise
						.setBackgroundResource(R.drawable.img_praise);
			}
		} else {
			holder.text_orderitem_praisecount.setText("点赞");
			holder.img_orderitem_praise
					.setBackgroundResource(R.drawable.img_praise);
		}

		String images = list.get(position).get("images").toString();
		List<Map<String, Object>> listmap_images = JsonAnalyze.getInstance()
				.getByJsonArray(images);
		// A null parse result clears the grid adapter, so a recycled row never shows the previous
		// entry's images.
		if (listmap_images != null) {
			VisitGridAdapter adapter_gv = new VisitGridAdapter(context,
					listmap_images);

			holder.gv.setAdapter(adapter_gv);
		} else {
			holder.gv.setAdapter(null);
		}
		// The listener answers false to every touch on an invalid grid position.
		holder.gv
				.setOnTouchInvalidPositionListener(new NoScrollGridView.OnTouchInvalidPositionListener() {
					@Override
					public boolean onTouchInvalidPosition(int motionEvent) {
						return false;
					}
				});

		// Revoke is shown only when the current user is the entry's accountId or its sender and
		// the entry is not already cancelled (status "2").
		if (!accountId.equals(list.get(position).get("accountId").toString())
				&& !accountId.equals(list.get(position).get("sender")
						.toString())) {
			holder.ll_orderitem_revoke.setVisibility(View.GONE);
		} else {
			if (list.get(position).get("excuteStatus").toString().equals("2")) {
				holder.ll_orderitem_revoke.setVisibility(View.GONE);
			} else {
				holder.ll_orderitem_revoke.setVisibility(View.VISIBLE);
			}

		}

		String replyVos = list.get(position).get("replyVos").toString();
		List<Map<String, Object>> list_replyVos = JsonAnalyze.getInstance()
				.getByJsonArray(replyVos);
		// The note list is shown only for a non-empty replyVos array; a null or empty parse hides
		// the whole block.
		if (list_replyVos != null && list_replyVos.size() > 0) {
			holder.ll_orderitem_node.setVisibility(View.VISIBLE);
			OrderNoteAdapter adapter_note = new OrderNoteAdapter(context,
					list_replyVos, 1);
			holder.listview_node.setAdapter(adapter_note);
		} else {
			holder.ll_orderitem_node.setVisibility(View.GONE);
		}

		// Opens the sender's personal page, passing the sender id under the "accountId" key.
		holder.fl_orderitem_headphoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						UserPersonalActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("accountId",
						list.get(position).get("sender").toString());
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});

		// pos is set only when the user confirms, and revokerOrder then sends the request for that
		// entry.
		holder.ll_orderitem_revoke
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						AlertDialog.Builder del_dialog = new AlertDialog.Builder(
								context);
						del_dialog.setTitle("取消提示");

						del_dialog.setMessage("确定要取消该指令吗");

						del_dialog.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										pos = position;
										revokerOrder();
									}
								});
						del_dialog.setNegativeButton("取消", null);
						del_dialog.show();
					}
				});

		// Participants (accountId or sender equal to the current user) on an open entry (status
		// "0" or "3") get the menu dialog; everyone else, or any closed entry, falls through to
		// the direct reply or the detail page. Example: a non-participant on status "3" goes to
		// the direct path; the sender on status "0" sees the menu.
		holder.ll_orderitem_reply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pos = position;
				if (!(accountId.equals(list.get(position).get("accountId")
						.toString()) || accountId.equals(list.get(position)
						.get("sender").toString()))
						|| (!list.get(position).get("excuteStatus").toString()
								.equals("3") && !list.get(position)
								.get("excuteStatus").toString().equals("0"))) {
					// With no replies yet the reply screen opens directly with postType 1;
					// otherwise the detail page opens so existing replies are visible.
					if (list.get(position).get("replyCount").toString()
							.equals("0")) {
						Intent intent = new Intent(context,
								OrderSendReplyActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("postid",
								list.get(position).get("id").toString());
						bundle.putString("sendto", "");
						bundle.putString("sendName", "");
						bundle.putInt("state", 1);
						bundle.putInt("postType", 1);
						bundle.putInt("pos", position);
						intent.putExtras(bundle);
						context.startActivity(intent);

					} else {
						Intent intent = new Intent(context,
								OrderDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("id",
								list.get(position).get("id").toString());
						bundle.putString("accountId",
								list.get(position).get("accountId").toString());
						bundle.putString("accountName",
								list.get(position).get("accountName")
										.toString());
						bundle.putString("cancelTime",
								list.get(position).get("cancelTime")
										.toString());
						bundle.putString("cancelUser",
								list.get(position).get("cancelUser")
										.toString());
						bundle.putString("content",
								list.get(position).get("content").toString());
						bundle.putString("createTime",
								list.get(position).get("createTime").toString());
						bundle.putString("endTime",
								list.get(position).get("endTime").toString());
						bundle.putString("excuteStatus",
								list.get(position).get("excuteStatus")
										.toString());
						bundle.putString("finishTime",
								list.get(position).get("finishTime").toString());
						bundle.putString("finishUser",
								list.get(position).get("finishUser").toString());
						bundle.putString("haveZan",
								list.get(position).get("haveZan").toString());
						bundle.putString("ifOverTime",
								list.get(position).get("ifOverTime").toString());
						bundle.putString("images",
								list.get(position).get("images").toString());
						bundle.putString("imgPath",
								list.get(position).get("imgPath").toString());
						bundle.putString("notifier",
								list.get(position).get("notifier").toString());
						bundle.putString("notifierName",
								list.get(position).get("notifierName")
										.toString());
						bundle.putString("notifierOrgIds",
								list.get(position).get("notifierOrgIds")
										.toString());
						bundle.putString("notifierOrgNames",
								list.get(position).get("notifierOrgNames")
										.toString());
						bundle.putString("sender",
								list.get(position).get("sender").toString());
						bundle.putString("senderName",
								list.get(position).get("senderName").toString());
						bundle.putString("taskId",
								list.get(position).get("taskId").toString());
						bundle.putString("title",
								list.get(position).get("title").toString());
						// zanCount and replyCount must be numeric strings; after a praise handler
						// stores an Integer, toString still yields plain digits.
						bundle.putInt(
								"zanCount",
								Integer.parseInt(list.get(position)
										.get("zanCount").toString()));
						bundle.putInt(
								"replyCount",
								Integer.parseInt(list.get(position)
										.get("replyCount").toString()));
						bundle.putString("replyVos",
								list.get(position).get("replyVos").toString());
						bundle.putInt("pos", position);
						bundle.putInt("state", 1);
						intent.putExtras(bundle);
						context.startActivity(intent);
					}
				} else {
					// The menu buttons read pos, which was set at the top of this listener, to
					// know which entry to reply to.
					mPop.show();
				}

			}
		});

		// Toggles praise: haveZan "1" removes the current user's praise, any other value adds one.
		holder.ll_orderitem_praise.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pos = position;
				if (list.get(position).get("haveZan").toString().equals("1"))
					deletepraise();
				else
					orderpraise();
			}
		});

		// Tapping the row body always opens the detail page with the same Bundle the reply path
		// builds when replies exist.
		holder.ll_orderitem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, OrderDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("id", list.get(position).get("id").toString());
				bundle.putString("accountId", list.get(position)
						.get("accountId").toString());
				bundle.putString("accountName", list.get(position)
						.get("accountName").toString());
				bundle.putString("cancelTime", list.get(position)
						.get("cancelTime").toString());
				bundle.putString("cancelUser", list.get(position)
						.get("cancelUser").toString());
				bundle.putString("content", list.get(position).get("content")
						.toString());
				bundle.putString("createTime", list.get(position)
						.get("createTime").toString());
				bundle.putString("endTime", list.get(position).get("endTime")
						.toString());
				bundle.putString("excuteStatus", list.get(position)
						.get("excuteStatus").toString());
				bundle.putString("finishTime", list.get(position)
						.get("finishTime").toString());
				bundle.putString("finishUser", list.get(position)
						.get("finishUser").toString());
				bundle.putString("haveZan", list.get(position).get("haveZan")
						.toString());
				bundle.putString("ifOverTime", list.get(position)
						.get("ifOverTime").toString());
				bundle.putString("images", list.get(position).get("images")
						.toString());
				bundle.putString("imgPath", list.get(position).get("imgPath")
						.toString());
				bundle.putString("notifier", list.get(position).get("notifier")
						.toString());
				bundle.putString("notifierName", list.get(position)
						.get("notifierName").toString());
				bundle.putString("notifierOrgIds", list.get(position)
						.get("notifierOrgIds").toString());
				bundle.putString("notifierOrgNames", list.get(position)
						.get("notifierOrgNames").toString());
				bundle.putString("sender", list.get(position).get("sender")
						.toString());
				bundle.putString("senderName", list.get(position)
						.get("senderName").toString());
				bundle.putString("taskId", list.get(position).get("taskId")
						.toString());
				bundle.putString("title", list.get(position).get("title")
						.toString());
				bundle.putInt(
						"zanCount",
						Integer.parseInt(list.get(position).get("zanCount")
								.toString()));
				bundle.putInt(
						"replyCount",
						Integer.parseInt(list.get(position).get("replyCount")
								.toString()));
				bundle.putString("replyVos", list.get(position).get("replyVos")
						.toString());
				bundle.putInt("pos", position);
				bundle.putInt("state", 1);
				intent.putExtras(bundle);
				context.startActivity(intent);

			}
		});

		return convertView;
	}

	public class ViewHolder {

		private LinearLayout ll_orderitem;
		/** 分隔条 */
		private RelativeLayout rl_orderitem_divide;
		/** 点赞 */
		private LinearLayout ll_orderitem_praise;
		/** 回复 */
		private LinearLayout ll_orderitem_reply;
		/** 撤销 */
		private LinearLayout ll_orderitem_revoke;

		private ImageView img_orderitem_praise;
		/** 头像 */
		private FrameLayout fl_orderitem_headphoto;
		private ImageView img_orderitem_headphoto;
		/** 名字 */
		private TextView text_orderitem_username;
		/** 指令 - 进行中/未完成/已完成/已取消 */
		private TextView text_orderitem_state;
		/** 时间 */
		private TextView text_orderitem_date;
		/** 状态 */
		private TextView text_orderitem_process;
		/** 内容 */
		private TextView text_orderitem_content;

		private NoScrollGridView gv;

		private LinearLayout ll_orderitem_node;

		private MyListView listview_node;

		private TextView text_orderitem_replycount;

		private TextView text_orderitem_praisecount;

	}

	/**
	 * Inflates the reply menu into a dialog without a title bar; its two buttons differ only in
	 * the postType they pass (3 or 1), and each dismisses the dialog after starting the reply
	 * screen.
	 */
	private void initpopu() {
		mView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.popup_menu_reply, null, true);

		mPop = new Dialog(context);
		mPop.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mPop.setContentView(mView);

		LinearLayout ll_menu_report = (LinearLayout) mView
				.findViewById(R.id.ll_menu_report);
		LinearLayout ll_menu_relpy = (LinearLayout) mView
				.findViewById(R.id.ll_menu_relpy);
		ll_menu_report.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, OrderSendReplyActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("postid", list.get(pos).get("id")
						.toString());
				bundle.putString("sendto", "");
				bundle.putString("sendName", "");
				bundle.putInt("state", 1);
				bundle.putInt("postType", 3);
				bundle.putInt("pos", pos);
				intent.putExtras(bundle);
				context.startActivity(intent);
				mPop.dismiss();
			}
		});
		ll_menu_relpy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, OrderSendReplyActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("postid", list.get(pos).get("id")
						.toString());
				bundle.putString("sendto", "");
				bundle.putString("sendName", "");
				bundle.putInt("state", 1);
				bundle.putInt("postType", 1);
				bundle.putInt("pos", pos);
				intent.putExtras(bundle);
				context.startActivity(intent);
				mPop.dismiss();
			}
		});

	}
	
	/**
	 * Shows the progress dialog on the calling thread, then sends the request on a new thread so
	 * the network call stays off the UI thread; praise_handler receives the result.
	 */
	private void orderpraise() {

		dialog = CustomProgressDialog.createDialog(context, "正在点赞...");
		dialog.show();

		new Thread(new Runnable() {

			@Override
			public void run() {

				String url = ASCPUtil.getinstructionPostZanAddUrl();
				httpSend = HttpSend.getInstance(context);
				List<NameValuePair> list_pair = new ArrayList<NameValuePair>();
				list_pair.add(new BasicNameValuePair("postid", list.get(pos)
						.get("id").toString()));
				list_pair.add(new BasicNameValuePair("author", list.get(pos)
						.get("accountId").toString()));
				list_pair.add(new BasicNameValuePair("zanAauthor", accountId));
				list_pair.add(new BasicNameValuePair("postType", 1 + ""));
				// Blocks the worker until the response arrives; the result string may be null, and
				// the handler skips all updates in that case.
				String result = httpSend.sendPostData(url, list_pair);
				Message msg = new Message();
				msg.obj = result;
				praise_handler.sendMessage(msg);

			}
		}).start();

	}

	/**
	 * Created with the no-argument constructor, so messages run on the looper of the thread that
	 * constructs the adapter; this is what lets the dialog and list be touched safely after the
	 * worker sends its result.
	 */
	Handler praise_handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog is dismissed whether or not the request succeeded, before the response is
			// examined.
			if (null != dialog) {
				dialog.dismiss();
				dialog = null;
			}
			String result = (String) msg.obj;
			if (result != null) {
				Map<String, Object> map = JsonAnalyze.getInstance()
						.getbyJsonObject(result);
				if (map != null) {
					// The response JSON must contain a code key; anything other than the OK code
					// shows the server's message text instead.
					String code = map.get("code").toString();
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						AppUtil.showToast(((Activity) context), "恭喜你,点赞成功");
						// On success the stored count is incremented and the entry marked as
						// praised, e.g. "4" becomes the Integer 5 with haveZan "1", then
						// notifyDataSetChanged rebinds the row with the dark icon.
						int zanCount = Integer.parseInt(list.get(pos)
								.get("zanCount").toString());
						zanCount = zanCount + 1;
						list.get(pos).put("zanCount", zanCount);
						list.get(pos).put("haveZan", "1");
						OrderAdapter.this.notifyDataSetChanged();
					} else {
						AppUtil.showToast(((Activity) context), map.get(
								"message").toString());
					}

				}
			}
		}
	};

	/**
	 * Same thread and handler pattern as orderpraise, but it posts to the delete URL and sends no
	 * author field.
	 */
	private void deletepraise() {
		dialog = CustomProgressDialog.createDialog(context, "正在取消点赞...");
		dialog.show();

		new Thread(new Runnable() {

			@Override
			public void run() {

				String url = ASCPUtil.getinstructionPostZanDeleteUrl();
				httpSend = HttpSend.getInstance(context);
				List<NameValuePair> list_pair = new ArrayList<NameValuePair>();
				list_pair.add(new BasicNameValuePair("postid", list.get(pos)
						.get("id").toString()));
				list_pair.add(new BasicNameValuePair("zanAauthor", accountId));
				list_pair.add(new BasicNameValuePair("postType", 1 + ""));
				String result = httpSend.sendPostData(url, list_pair);
				Message msg = new Message();
				msg.obj = result;
				delpraise_handler.sendMessage(msg);

			}
		}).start();

	}

	Handler delpraise_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (null != dialog) {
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
						AppUtil.showToast(((Activity) context), "恭喜你,取消点赞成功");
						int zanCount = Integer.parseInt(list.get(pos)
								.get("zanCount").toString());
						// Mirrors the praise handler: a count of 5 becomes 4 and haveZan becomes
						// "0", which rebinds the row with the light icon or, at zero, the text
						// label.
						zanCount = zanCount - 1;
						list.get(pos).put("zanCount", zanCount);
						list.get(pos).put("haveZan", "0");
						OrderAdapter.this.notifyDataSetChanged();
					} else {
						AppUtil.showToast(((Activity) context), map.get(
								"message").toString());
					}

				}
			}
		}
	};

	/**
	 * Revoking is sent as a reply of replyType "2" on the instruction reply URL, with empty
	 * sendto, content and images fields.
	 */
	private void revokerOrder() {
		dialog = CustomProgressDialog.createDialog(context, "正在取消指令...");
		dialog.show();

		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = ASCPUtil.getinstructionPostReplyUrl();
				httpSend = HttpSend.getInstance(context);
				List<NameValuePair> list_revoker = new ArrayList<NameValuePair>();

				list_revoker.add(new BasicNameValuePair("replyType", "2"));
				list_revoker.add(new BasicNameValuePair("postid", list.get(pos)
						.get("id").toString()));
				list_revoker.add(new BasicNameValuePair("author", accountId));
				list_revoker.add(new BasicNameValuePair("sendto", ""));
				list_revoker.add(new BasicNameValuePair("content", ""));
				list_revoker.add(new BasicNameValuePair("postType", 1 + ""));
				list_revoker.add(new BasicNameValuePair("images", ""));
				String result = httpSend.sendPostData(url, list_revoker);
				Message msg = new Message();
				msg.obj = result;
				revoker_handler.sendMessage(msg);

			}
		}).start();

	}

	Handler revoker_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (null != dialog) {
				dialog.dismiss();
				dialog = null;
			}
			String result = (String) msg.obj;
			System.out.println("rrr=" + result);
			if (result != null) {

				Map<String, Object> map = JsonAnalyze.getInstance()
						.getbyJsonObject(result);
				if (map != null) {
					String code = map.get("code").toString();
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						AppUtil.showToast(((Activity) context), "恭喜你,取消指令成功");
						// On success the server's data object replaces the whole entry at pos, so
						// the row rebinds with the new status; if data does not parse, the old
						// entry stays but the adapter still refreshes.
						String data = map.get("data").toString();
						Map<String, Object> map_ = JsonAnalyze.getInstance()
								.getbyJsonObject(data);
						if (map_ != null) {
							list.set(pos, map_);
						}
						OrderAdapter.this.notifyDataSetChanged();
					} else {
						AppUtil.showToast(((Activity) context), map.get(
								"message").toString());
					}

				}
			}

		}
	};

}
