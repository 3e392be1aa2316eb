/*
 * Binds a list of work-log records, each a map of string-keyed fields, to rows of a list view, and
 * handles the actions on each row. getView fills a recycled row from the map at its position. It
 * also wires click listeners that open the author's profile, the reply screen or the details
 * screen, or start a delete, like or unlike request. Each request shows a progress dialog, posts
 * form fields on a background thread, and hands the raw reply to a Handler, which updates the
 * shared list and calls notifyDataSetChanged. The row index for a request is stored in the pos
 * field just before the request starts, and both the thread and the handler read it again when
 * they run.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.image.ImageHeadLoader;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.util.DateUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.SystemConstant;
import com.lannovik.acsp.software.view.NoScrollGridView;
import com.lannovik.acsp.software.widgets.CustomProgressDialog;
import com.lannovik.acsp.software.work.UserPersonalActivity;
import com.lannovik.acsp.software.worklog.WorklogDetailsActivity;
import com.lannovik.acsp.software.worklog.WorklogSendReplyActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Every map in list must hold non-null values for each key read here (dailytype, content1-3,
 * authorName, imgPath, author, createtime, replyCount, zanCount, haveZan, images, id, dailytime),
 * because each value is read with toString.
 */
public class WorklogAdapter extends BaseAdapter{
	/**
	 * Used to inflate rows, start activities and show dialogs. It is also cast to Activity for
	 * toasts, so it must be an Activity context.
	 */
	private Context context;
	/**
	 * Held by reference, not copied: deletes remove entries and likes rewrite zanCount and haveZan
	 * in place, so the caller's list sees those changes.
	 */
	private List<Map<String, Object>> list;
	/**
	 * Reassigned on every getView call, so it refers to the holder of the row bound most recently.
	 */
	public ViewHolder holder;
	
	/**
	 * One progress dialog shared by delete, like and unlike. Each handler dismisses it and sets it
	 * back to null once its reply arrives.
	 */
	private Dialog dialog = null;
	private SharedPreferences userspf = null;
	private HttpSend httpSend = null;
	/**
	 * Read once when the adapter is built. It decides which rows show the delete button and is
	 * sent as the liker's id. It is empty if no account is stored.
	 */
	private String accountId = "";
	
	/**
	 * Index of the row the current request acts on. It is written on the UI thread when a confirm
	 * or like tap happens, and read later by the worker thread and by the handler.
	 */
	private int pos=0;
	
	public WorklogAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
		
		// Fetched again inside each worker thread before sending.
		httpSend = HttpSend.getInstance(context);
		userspf = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		accountId = userspf.getString("accountId", "");
	}
	/**
	 * Caches a row's child views after one set of findViewById lookups. It is stored as the row's
	 * tag so a recycled row can reuse it.
	 */
	public class ViewHolder{
		private FrameLayout fl_worklogitem_headphoto;
		private LinearLayout ll_worklogitem;
		private RelativeLayout rl_worklogitem_divide;
		private ImageView img_worklogitem_headphoto, img_worklogitem_praise;
		private TextView text_worklogitem_username, text_worklogitem_date, text_worklogitem_typelog;
		private TextView text_worklogitem_todayplan,text_worklogitem_todaycontent,text_worklogitem_tomorrowplan,
						 text_worklogitem_tomorrowcontent,text_worklogitem_experienceplan,text_worklogitem_experiencecontent,
						 text_worklogitem_replycount,text_worklogitem_praisecount;
		private NoScrollGridView gv;
		private LinearLayout ll_worklogitem_reply,ll_worklogitem_praise,ll_worklogitem_del;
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
		// A null convertView means a new row, so the layout is inflated and looked up. Otherwise
		// the holder saved in the tag is reused, and every field below must be reset for the new
		// position.
		if (convertView==null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.worklog_item, null);
			holder.ll_worklogitem = (LinearLayout) convertView.findViewById(R.id.ll_worklogitem);
			holder.rl_worklogitem_divide = (RelativeLayout) convertView.findViewById(R.id.rl_worklogitem_divide);
			holder.fl_worklogitem_headphoto = (FrameLayout) convertView.findViewById(R.id.fl_worklogitem_headphoto);
			holder.img_worklogitem_headphoto = (ImageView) convertView.findViewById(R.id.img_worklogitem_headphoto);
			holder.text_worklogitem_username = (TextView) convertView.findViewById(R.id.text_worklogitem_username);
			holder.text_worklogitem_date = (TextView) convertView.findViewById(R.id.text_worklogitem_date);
			holder.text_worklogitem_typelog = (TextView) convertView.findViewById(R.id.text_worklogitem_typelog);
			holder.text_worklogitem_todayplan = (TextView) convertView.findViewById(R.id.text_worklogitem_todayplan);
			holder.text_worklogitem_todaycontent = (TextView) convertView.findViewById(R.id.text_worklogitem_todaycontent);
			holder.text_worklogitem_tomorrowplan = (TextView) convertView.findViewById(R.id.text_worklogitem_tomorrowplan);
			holder.text_worklogitem_tomorrowcontent = (TextView) convertView.findViewById(R.id.text_worklogitem_tomorrowcontent);
			holder.text_worklogitem_experienceplan = (TextView) convertView.findViewById(R.id.text_worklogitem_experienceplan);
			holder.text_worklogitem_experiencecontent = (TextView) convertView.findViewById(R.id.text_worklogitem_experiencecontent);
			holder.ll_worklogitem_reply = (LinearLayout) convertView.findViewById(R.id.ll_worklogitem_reply);
			holder.ll_worklogitem_praise = (LinearLayout) convertView.findViewById(R.id.ll_worklogitem_praise);
			holder.text_worklogitem_replycount = (TextView) convertView.findViewById(R.id.text_worklogitem_replycount);
			holder.text_worklogitem_praisecount = (TextView) convertView.findViewById(R.id.text_worklogitem_praisecount);
			holder.ll_worklogitem_del = (LinearLayout) convertView.findViewById(R.id.ll_worklogitem_del);
			holder.img_worklogitem_praise = (ImageView) convertView.findViewById(R.id.img_worklogitem_praise);
			holder.gv = (NoScrollGridView) convertView.findViewById(R.id.gridview_worklogitem);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only the first row hides the divider, so dividers appear only between consecutive items.
		if (position==0) {
			holder.rl_worklogitem_divide.setVisibility(View.GONE);
		} else {
			holder.rl_worklogitem_divide.setVisibility(View.VISIBLE);
		}
		
		// "1", "2" and "3" choose daily, weekly or monthly section titles. Any other value sets
		// neither titles nor contents, so a recycled row keeps the text of the record it showed
		// before.
		String dailytype = list.get(position).get("dailytype").toString();
		if (dailytype.equals("1")) {
			holder.text_worklogitem_typelog.setText("日志");
			holder.text_worklogitem_todayplan.setText("今日工作总结");
			holder.text_worklogitem_tomorrowplan.setText("明日工作计划");
			holder.text_worklogitem_experienceplan.setText("工作心得体会");
			holder.text_worklogitem_todaycontent.setText(AppUtil.setValue(list.get(position).get("content1").toString()));
			holder.text_worklogitem_tomorrowcontent.setText(AppUtil.setValue(list.get(position).get("content2").toString()));
			holder.text_worklogitem_experiencecontent.setText(AppUtil.setValue(list.get(position).get("content3").toString()));
        } else if (dailytype.equals("2")) {
        	holder.text_worklogitem_typelog.setText("周报");
        	holder.text_worklogitem_todayplan.setText("本周工作总结");
        	holder.text_worklogitem_tomorrowplan.setText("下周工作计划");
        	holder.text_worklogitem_experienceplan.setText("工作心得体会");
        	holder.text_worklogitem_todaycontent.setText(AppUtil.setValue(list.get(position).get("content1").toString()));
        	holder.text_worklogitem_tomorrowcontent.setText(AppUtil.setValue(list.get(position).get("content2").toString()));
        	holder.text_worklogitem_experiencecontent.setText(AppUtil.setValue(list.get(position).get("content3").toString()));
        } else if (dailytype.equals("3")) {
        	holder.text_worklogitem_typelog.setText("月报");
        	holder.text_worklogitem_todayplan.setText("本月工作总结");
        	holder.text_worklogitem_tomorrowplan.setText("下月工作计划");
        	holder.text_worklogitem_experienceplan.setText("工作心得体会");
        	holder.text_worklogitem_todaycontent.setText(AppUtil.setValue(list.get(position).get("content1").toString()));
        	holder.text_worklogitem_tomorrowcontent.setText(AppUtil.setValue(list.get(position).get("content2").toString()));
        	holder.text_worklogitem_experiencecontent.setText(AppUtil.setValue(list.get(position).get("content3").toString()));
        }
		
		holder.text_worklogitem_username.setText(AppUtil.setValue(list.get(position).get("authorName").toString()));
		String imgPath = list.get(position).get("imgPath").toString();
		// The placeholder is set before the load starts, so a recycled row does not keep the
		// previous author's photo while this one is fetched.
		holder.img_worklogitem_headphoto.setTag(imgPath);
		holder.img_worklogitem_headphoto.setImageResource(R.drawable.head_photo);
		// The avatar URL is the download base plus the author's account id, e.g. author "42" gives
		// base + "?accountId=42"; imgPath is passed alongside it.
		ImageHeadLoader.getInstance(context).loadHeadPhotoforListView(holder.img_worklogitem_headphoto, ASCPUtil.getDownloadAvatarUrl()+"?accountId="+
		list.get(position).get("author").toString(),list.get(position).get("imgPath").toString(),0);
		
		String createtime = list.get(position).get("createtime").toString();
		holder.text_worklogitem_date.setText(DateUtil.getDate(createtime));
		
		String author = list.get(position).get("author").toString();
		// The delete button is shown only when the logged-in account wrote this log.
		if (accountId.equals(author)) {
			holder.ll_worklogitem_del.setVisibility(View.VISIBLE);
		} else {
			holder.ll_worklogitem_del.setVisibility(View.GONE);
		}
		
		String replyCount = list.get(position).get("replyCount").toString();
		String zanCount = list.get(position).get("zanCount").toString();
		String haveZan = list.get(position).get("haveZan").toString();
		// A count of "0" shows the action label instead of a number. For example, replyCount "3"
		// shows "3", while "0" shows the reply label.
		if (!replyCount.equals("0")) {
			holder.text_worklogitem_replycount.setText(list.get(position).get("replyCount").toString());
		} else {
			holder.text_worklogitem_replycount.setText("回复");
		}
		// The dark praise icon appears only when the count is non-zero and haveZan is "1". A zero
		// count always resets the icon to the light one, which clears any state left by a recycled
		// row.
		if (!zanCount.equals("0")) {
			holder.text_worklogitem_praisecount.setText(list.get(position).get("zanCount").toString());
			if (haveZan.equals("1")) {
				holder.img_worklogitem_praise.setBackgroundResource(R.drawable.img_praise_dark);
			} else {
				holder.img_worklogitem_praise.setBackgroundResource(R.drawable.img_praise);
			}
		} else {
			holder.text_worklogitem_praisecount.setText("点赞");
			holder.img_worklogitem_praise.setBackgroundResource(R.drawable.img_praise);
		}
		
		// images holds a JSON array string. If parsing gives null, the grid's adapter is cleared
		// so a recycled row does not show another record's pictures.
		String images = list.get(position).get("images").toString();
		List<Map<String, Object>> listmap_images = JsonAnalyze.getInstance().getByJsonArray(images);
		if (listmap_images!=null) {
			VisitGridAdapter adapter_gv = new VisitGridAdapter(context, listmap_images);
			holder.gv.setAdapter(adapter_gv);
		} else {
			holder.gv.setAdapter(null);
		}
		holder.gv.setOnTouchInvalidPositionListener(new NoScrollGridView.OnTouchInvalidPositionListener() {
			@Override
			public boolean onTouchInvalidPosition(int motionEvent) {
				return false;
			}
		});
		
		// Listeners capture the final position and read the list only when clicked, so they see
		// any updates made to the map after binding.
		holder.fl_worklogitem_headphoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,UserPersonalActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("accountId", list.get(position).get("author").toString());
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		
		holder.ll_worklogitem_reply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no replies, the tap goes straight to the reply composer, passing the post
				// id, empty recipient fields, state 1, postType 1 and the row position. Otherwise
				// it opens the details screen with the full record.
				if (list.get(position).get("replyCount").toString().equals("0")) {
					Intent intent = new Intent(context, WorklogSendReplyActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("postid", list.get(position).get("id").toString());
					bundle.putString("sendto", "");
					bundle.putString("sendName", "");
					bundle.putInt("state", 1);
					bundle.putInt("postType", 1);
					bundle.putInt("pos", position);
					intent.putExtras(bundle);
					context.startActivity(intent);
				} else {
					Intent intent = new Intent(context, WorklogDetailsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("id", list.get(position).get("id").toString());
					bundle.putString("author", list.get(position).get("author").toString());
					bundle.putString("authorName", list.get(position).get("authorName").toString());
					bundle.putString("imgPath", list.get(position).get("imgPath").toString());
					bundle.putString("dailytype", list.get(position).get("dailytype").toString());
					bundle.putString("dailytime", list.get(position).get("dailytime").toString());
					bundle.putString("createtime", list.get(position).get("createtime").toString());
					bundle.putString("content1", list.get(position).get("content1").toString());
					bundle.putString("content2", list.get(position).get("content2").toString());
					bundle.putString("content3", list.get(position).get("content3").toString());
					bundle.putString("images", list.get(position).get("images").toString());
					bundle.putString("haveZan", list.get(position).get("haveZan").toString());
					// parseInt needs numeric strings. After a like or unlike, zanCount holds an
					// Integer, and its toString still parses.
					bundle.putInt("replyCount", Integer.parseInt(list.get(position).get("replyCount").toString()));
					bundle.putInt("praiseCount", Integer.parseInt(list.get(position).get("zanCount").toString()));
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			}
		});
		
		holder.ll_worklogitem_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletion runs only from the positive button, and pos is set there rather than on
				// the first tap.
				AlertDialog.Builder del_dialog = new AlertDialog.Builder(context);
				del_dialog.setTitle("删除提示");
				del_dialog.setMessage("确定要删除工作日志吗");
				del_dialog.setPositiveButton("删除", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						pos = position;
						delWorklog();
					}
				});
				del_dialog.setNegativeButton("取消", null);
				del_dialog.show();
			}
		});
		
		holder.ll_worklogitem_praise.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// haveZan "1" means this account has already liked the log, so the tap removes the
				// like; any other value adds one.
				pos = position;
				if (list.get(position).get("haveZan").toString().equals("1")) {
					deletepraise();
				} else {
					logpraise();
				}
			}
		});
		
		holder.ll_worklogitem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same extras as the details branch of the reply button, so both routes open the
				// details screen in the same state.
				Intent intent = new Intent(context, WorklogDetailsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("id", list.get(position).get("id").toString());
				bundle.putString("author", list.get(position).get("author").toString());
				bundle.putString("authorName", list.get(position).get("authorName").toString());
				bundle.putString("imgPath", list.get(position).get("imgPath").toString());
				bundle.putString("dailytype", list.get(position).get("dailytype").toString());
				bundle.putString("dailytime", list.get(position).get("dailytime").toString());
				bundle.putString("createtime", list.get(position).get("createtime").toString());
				bundle.putString("content1", list.get(position).get("content1").toString());
				bundle.putString("content2", list.get(position).get("content2").toString());
				bundle.putString("content3", list.get(position).get("content3").toString());
				bundle.putString("images", list.get(position).get("images").toString());
				bundle.putString("haveZan", list.get(position).get("haveZan").toString());
				bundle.putInt("replyCount", Integer.parseInt(list.get(position).get("replyCount").toString()));
				bundle.putInt("praiseCount", Integer.parseInt(list.get(position).get("zanCount").toString()));
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		
		return convertView;
	}
	
	/**删除工作日志**/
	private void delWorklog() {
		// The dialog is shown on the calling UI thread, the POST runs on a new thread, and the
		// reply returns to del_handler through a Message.
		dialog = CustomProgressDialog.createDialog(context,"正在删除...");  
        dialog.show();
		new Thread(new Runnable() {
			public void run() {
				String url = ASCPUtil.getdailyPostDeleteUrl();
				
				httpSend = HttpSend.getInstance(context);
				List<NameValuePair> list_pair = new ArrayList<NameValuePair>();
				// The id is read from list at pos on the worker thread, using whatever row pos
				// names when this line runs.
				list_pair.add(new BasicNameValuePair("id",list.get(pos).get("id").toString()));
				
				String result = httpSend.sendPostData(url, list_pair);
				
				Message msg = new Message();
				msg.obj = result;
				// The result may be null; the handler then only closes the dialog.
				del_handler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * Built with the no-argument Handler constructor, so it uses the Looper of the thread that
	 * creates the adapter. The adapter must therefore be created on a thread with a Looper,
	 * normally the UI thread, for this handler to touch views.
	 */
	Handler del_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog is closed before the reply is inspected, so it goes away on success, on
			// an error code and on an unparseable reply alike.
			if (dialog!=null) {
				dialog.dismiss();
				dialog = null;
			}
			String result = (String)msg.obj;
			if (result!=null) {
				Map<String, Object> map = JsonAnalyze.getInstance().getbyJsonObject(result);
				if (map!=null) {
					// The reply must parse to a map with a code. A code other than
					// RESPONSE_CODE_OK shows the reply's message field instead.
					String code = map.get("code").toString();
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						AppUtil.showToast((Activity)context, "恭喜你,删除成功");
						// Removing the entry shifts later rows up by one. notifyDataSetChanged
						// rebinds them so their listeners capture the new positions.
						list.remove(pos);
						notifyDataSetChanged();
					} else {
						AppUtil.showToast((Activity)context, map.get("message").toString());
					}
				}
			}
		}
	};
	
	/**点赞**/
	private void logpraise() {
		// Sends the post id, the post's author, this account as liker, and postType "1".
		dialog = CustomProgressDialog.createDialog(context,"正在点赞...");  
        dialog.show();
		new Thread(new Runnable() {
			public void run() {
				String url = ASCPUtil.getdailyPostZanAddUrl();
				
				httpSend = HttpSend.getInstance(context);
				List<NameValuePair> list_pair = new ArrayList<NameValuePair>();
				list_pair.add(new BasicNameValuePair("postid",list.get(pos).get("id").toString()));
				list_pair.add(new BasicNameValuePair("author",list.get(pos).get("author").toString()));
				list_pair.add(new BasicNameValuePair("zanAauthor",accountId));
				list_pair.add(new BasicNameValuePair("postType","1"));
				
				String result = httpSend.sendPostData(url, list_pair);
				
				Message msg = new Message();
				msg.obj = result;
				praise_handler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * Same dialog, null and code handling as del_handler, but on success it updates the counts in
	 * place instead of removing the row.
	 */
	Handler praise_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (dialog!=null) {
				dialog.dismiss();
				dialog = null;
			}
			String result = (String)msg.obj;
			if (result!=null) {
				Map<String, Object> map = JsonAnalyze.getInstance().getbyJsonObject(result);
				if (map!=null) {
					String code = map.get("code").toString();
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						AppUtil.showToast((Activity)context, "恭喜你,点赞成功");
						// The count is updated locally rather than fetched again. For example, "4"
						// becomes the Integer 5 and haveZan becomes "1", so the rebound row shows
						// 5 with the dark icon.
						int zanCount = Integer.parseInt(list.get(pos).get("zanCount").toString());
						zanCount += 1;
						list.get(pos).put("zanCount", zanCount);
						list.get(pos).put("haveZan", "1");
						notifyDataSetChanged();
					} else {
						AppUtil.showToast((Activity)context, map.get("message").toString());
					}
				}
			}
		}
	};
	
	/**取消点赞**/
	private void deletepraise() {
		// Unlike sends the post id, this account and postType, but not the post's author.
		dialog = CustomProgressDialog.createDialog(context,"正在取消点赞...");  
        dialog.show();
		new Thread(new Runnable() {
			public void run() {
				String url = ASCPUtil.getdailyPostZanDeleteUrl();
				
				httpSend = HttpSend.getInstance(context);
				List<NameValuePair> list_pair = new ArrayList<NameValuePair>();
				list_pair.add(new BasicNameValuePair("postid",list.get(pos).get("id").toString()));
				list_pair.add(new BasicNameValuePair("zanAauthor",accountId));
				list_pair.add(new BasicNameValuePair("postType","1"));
				
				String result = httpSend.sendPostData(url, list_pair);
				
				Message msg = new Message();
				msg.obj = result;
				delpraise_handler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * Same dialog, null and code handling as the other two handlers; on success it reverses the
	 * like locally.
	 */
	Handler delpraise_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (dialog!=null) {
				dialog.dismiss();
				dialog = null;
			}
			String result = (String)msg.obj;
			if (result!=null) {
				Map<String, Object> map = JsonAnalyze.getInstance().getbyJsonObject(result);
				if (map!=null) {
					String code = map.get("code").toString();
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						AppUtil.showToast((Activity)context, "恭喜你,取消点赞成功");
						// For example, a count of "1" becomes 0 with haveZan "0", so on rebind
						// getView shows the praise label and the light icon.
						int zanCount = Integer.parseInt(list.get(pos).get("zanCount").toString());
						zanCount -= 1;
						list.get(pos).put("zanCount", zanCount);
						list.get(pos).put("haveZan", "0");
						notifyDataSetChanged();
					} else {
						AppUtil.showToast((Activity)context, map.get("message").toString());
					}
				}
			}
		}
	};
}
