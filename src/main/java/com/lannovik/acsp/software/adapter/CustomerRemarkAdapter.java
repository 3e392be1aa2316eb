/*
 * Lists remarks on a customer and lets the signed-in user delete their own. The constructor reads
 * the user's accountId from the "user" preferences. getView shows the delete icon only on rows
 * whose accountid equals that id. A delete goes through a confirm dialog, then delRemark posts the
 * id on a background thread. del_handler receives the reply and removes the row at pos only when
 * the reply's code is the OK code.
 */
package com.lannovik.acsp.software.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.image.ImageHeadLoader;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.util.DateUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.SystemConstant;
import com.lannovik.acsp.software.widgets.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CustomerRemarkAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list;
	public ViewHolder holder;

	private SharedPreferences userspf = null;
	private String accountId = "";

	private Dialog dialog = null;
	private HttpSend httpSend = null;

	public CustomerRemarkAdapter(Context context,
			List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
		userspf = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		// The account id is read once here, so this adapter does not see a later change to the
		// stored account.
		accountId = userspf.getString("accountId", "");
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.customer_remark_item, null);
			holder = new ViewHolder();
			holder.text_customerremarkitem_name = (TextView) convertView
					.findViewById(R.id.text_customerremarkitem_name);
			holder.text_customerremarkitem_time = (TextView) convertView
					.findViewById(R.id.text_customerremarkitem_time);
			holder.text_customerremarkitem_content = (TextView) convertView
					.findViewById(R.id.text_customerremarkitem_content);
			holder.img_customerremarkitem_del = (ImageView) convertView
					.findViewById(R.id.img_customerremarkitem_del);
			holder.img_customerremarkitem_avatar = (ImageView) convertView
					.findViewById(R.id.img_customerremarkitem_avatar);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		try {
			String userId = this.list.get(position).get("accountid").toString();
			String imgPath = this.list.get(position).get("imgPath").toString();
			// The avatar is loaded for every row, using the row's accountid. A missing
			// "accountid" or "imgPath" jumps to the catch, leaving the delete icon as the recycled
			// view had it.
			ImageHeadLoader.getInstance(this.context)
					.loadHeadPhotoBitmaps(
							holder.img_customerremarkitem_avatar,
							ASCPUtil.getDownloadAvatarUrl()
									+ "?accountId=" + userId, imgPath,
							0);
			if (userId.equals(accountId)) {
				holder.img_customerremarkitem_del.setVisibility(View.VISIBLE);
			} else {
				holder.img_customerremarkitem_del.setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}

		// userName, content and createtime are read outside the try, so each map must hold them or
		// getView throws.
		holder.text_customerremarkitem_name.setText(this.list.get(position)
				.get("userName").toString());
		holder.text_customerremarkitem_content.setText(this.list.get(position)
				.get("content").toString());
		holder.text_customerremarkitem_time.setText(DateUtil
				.getDateTime(this.list.get(position).get("createtime")
						.toString()));

		// The listener is set on every bind so that the confirm dialog acts on this row's
		// position.
		holder.img_customerremarkitem_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(context).setTitle("删除提示")
				.setMessage("确定要删除该备注吗?")
				.setNegativeButton("取消", null)
				.setPositiveButton("删除", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						// The position must be stored before the request starts, because the
						// handler has no other way to know which row to remove.
						pos = position;
						delRemark(list.get(position).get("id").toString());
					}
				}).show();
			}
		});

		return convertView;
	}

	/**
	 * This is a single slot for the row awaiting deletion. The handler removes whatever index the
	 * slot holds when a reply arrives.
	 */
	private int pos = 0;
	private void delRemark(final String id) {
		dialog = CustomProgressDialog.createDialog(context,"正在删除...");
		dialog.show();
		
		// The HTTP call runs off the calling thread. Its result, which may be null, is passed back
		// as the message object.
		new Thread(new Runnable() {
			@Override
			public void run() {
				httpSend = HttpSend.getInstance(context);
				String url = ASCPUtil.getclientCommonsDeleteUrl();
				List<NameValuePair> ls = new ArrayList<NameValuePair>();
				ls.add(new BasicNameValuePair("id", id));
				String result = httpSend.sendPostData(url, ls);

				Message msg = new Message();
				msg.obj = result;
				del_handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * The handler is created with the no-argument constructor, so it delivers on the looper of the
	 * thread that built the adapter. The dialog dismissal and list changes therefore run on that
	 * thread.
	 */
	Handler del_handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}

			String result = (String) msg.obj;
			// A null result, a null parsed map or a code other than
			// SystemConstant.RESPONSE_CODE_OK leaves the list unchanged. In those cases the
			// progress dialog is closed and nothing else happens.
			if (result != null) {
				Map<String, Object> map = JsonAnalyze.getInstance()
						.getbyJsonObject(result);
				if (map != null) {
					String code = map.get("code").toString();
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						// The context is cast to Activity here, so the adapter must be built with
						// one.
						AppUtil.showToast((Activity) context, "恭喜你,删除备注成功");
						list.remove(pos);
						notifyDataSetChanged();
					}
				}
			}
		};
	};

	public final class ViewHolder {
		private TextView text_customerremarkitem_name;
		private TextView text_customerremarkitem_time;
		private TextView text_customerremarkitem_content;
		private ImageView img_customerremarkitem_del;
		private ImageView img_customerremarkitem_avatar;
	}

}
