/*
 * Renders visit reports as rows showing company, visit count, author, time, summary, photo grid,
 * location details and a collapsible reply list. The constructor adds two UI flags to each map:
 * reply_status for the reply list, and details_status for switching between the summary and
 * location panels. Click handlers flip these flags and call notifyDataSetChanged, so getView
 * redraws the row from them. Nested photo and reply lists are built on each bind from JSON strings
 * in the map, through JsonAnalyze, VisitGridAdapter and VisitReplyAdapter. getView also reads
 * bIsCompany and bIsCanEdit from VisitDetailsActivity.instance, which must be set while rows are
 * bound.
 */
package com.lannovik.acsp.software.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.customer.visit.CompanyDetailAndVisitListActivity;
import com.lannovik.acsp.software.customer.visit.VisitDetailsActivity;
import com.lannovik.acsp.software.customer.visit.VisitReplyActivity;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.view.MyListView;
import com.lannovik.acsp.software.view.NoScrollGridView;

import java.util.List;
import java.util.Map;

public class VisitDetailsAdapter extends BaseAdapter{

	public ViewHolder holder;
	private Context context;
	/**
	 * When true, tapping the company area opens that company's visit list and the arrow is shown;
	 * when false, the count is shown as an ordinal.
	 */
	public boolean bIsCompanyCanClick = true;
	private List<Map<String, Object>> list;

	public VisitDetailsAdapter(Context context, List<Map<String, Object>> list,boolean bIsCompanyCanClick) {
		this.context = context;
		this.list = list;
		this.bIsCompanyCanClick = bIsCompanyCanClick;
		// The flags live in the data maps rather than the views, so the expanded state follows the
		// item through view recycling; building a new adapter over the same maps collapses every
		// row again.
		for (Map<String, Object> map : this.list) {
			map.put("reply_status", "0");//回复内容的状态
			map.put("details_status", "0");//签到内容的状态
		}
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.visitdetails_item, null);
			holder = new ViewHolder();

			holder.rl_visititem_company = (RelativeLayout) convertView
					.findViewById(R.id.rl_visititem_company);
			holder.img_visititem_status = (ImageView) convertView
					.findViewById(R.id.img_visititem_status);
			holder.title_dividing = convertView.findViewById(R.id.title_dividing);// 灰色分割线
			holder.iv_next = (ImageView) convertView.findViewById(R.id.iv_next);
			holder.text_visititem_companyname = (TextView) convertView
					.findViewById(R.id.text_visititem_companyname);
			holder.text_visititem_count = (TextView) convertView
					.findViewById(R.id.text_visititem_count);
			holder.text_visititem_username = (TextView) convertView
					.findViewById(R.id.text_visititem_username);
			holder.text_visititem_time = (TextView) convertView
					.findViewById(R.id.text_visititem_time);
			holder.text_visititem_content = (TextView) convertView
					.findViewById(R.id.text_visititem_content);
			holder.ll_visititem_details = (LinearLayout) convertView
					.findViewById(R.id.ll_visititem_details);
			holder.ll_visititem_locationdetails = (LinearLayout) convertView
					.findViewById(R.id.ll_visititem_locationdetails);
			holder.text_visititem_replydetails = (TextView) convertView
					.findViewById(R.id.text_visititem_replydetails);
			holder.text_visititem_sendreply = (TextView) convertView
					.findViewById(R.id.text_visititem_sendreply);
			holder.text_visititem_location = (TextView) convertView
					.findViewById(R.id.text_visititem_location);
			holder.text_visititem_location = (TextView) convertView
					.findViewById(R.id.text_visititem_location);
			holder.text_visititem_deviation = (TextView) convertView
					.findViewById(R.id.text_visititem_deviation);
			holder.text_visititem_stop = (TextView) convertView
					.findViewById(R.id.text_visititem_stop);
			holder.gv = (NoScrollGridView) convertView
					.findViewById(R.id.gridview_visititem);
			holder.listview = (MyListView) convertView
					.findViewById(R.id.list_visititem_reply);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The first row has no divider above it.
		if(position == 0){
			holder.title_dividing.setVisibility(View.GONE);
		}else{
			holder.title_dividing.setVisibility(View.VISIBLE);
		}
		String status = list.get(position).get("status").toString();
		String images = list.get(position).get("images").toString();
		String replies = list.get(position).get("replies").toString();
		// Only a status of "1" shows the status icon.
		if (status.equals("1")) {
			holder.img_visititem_status.setVisibility(View.VISIBLE);
		} else {
			holder.img_visititem_status.setVisibility(View.GONE);
		}
		holder.text_visititem_companyname.setText(list.get(position)
				.get("clientName").toString());
		// For example, visitCount 5 gives "第5次拜访" at position 0 and "第3次拜访" at position 2,
		// counting down row by row; the other branch shows the total as "5次拜访". A non-numeric
		// visitCount makes parseInt throw NumberFormatException.
		if(VisitDetailsActivity.instance.bIsCompany || !this.bIsCompanyCanClick){
			int count = Integer.parseInt(list.get(position).get("visitCount").toString());
			holder.text_visititem_count.setText("第"+(count - position)+"次拜访");
		}else{
			holder.text_visititem_count.setText(list.get(position)
					.get("visitCount").toString() + "次拜访");
		}
		holder.text_visititem_username.setText(list.get(position)
				.get("authorName").toString());
		holder.text_visititem_time.setText(list.get(position)
				.get("createtimeStr").toString());
		holder.text_visititem_content.setText("拜访总结:"
				+ list.get(position).get("content").toString());
		holder.text_visititem_location.setText(list.get(position)
				.get("locationname").toString());
		holder.text_visititem_deviation.setText(AppUtil.setValue(list.get(position)
				.get("distance").toString()));

		// 设置图片GridView的数据
		List<Map<String, Object>> listmap_images = JsonAnalyze.getInstance()
				.getByJsonArray(images);
		// A null parse clears the grid adapter, so a recycled row does not show the previous
		// item's photos.
		if (listmap_images != null) {
			VisitGridAdapter adapter_gv = new VisitGridAdapter(context,
					listmap_images);
			holder.gv.setAdapter(adapter_gv);
		} else {
			holder.gv.setAdapter(null);
		}

		// 设置回复的ListView的数据
		List<Map<String, Object>> listmap_replies = JsonAnalyze.getInstance()
				.getByJsonArray(replies);
		if (listmap_replies != null) {
			// With no replies, the label shows only the count of 0, without the expand or collapse
			// hint.
			if (listmap_replies.size() == 0) {
				holder.text_visititem_replydetails.setText("查看点评("
						+ listmap_replies.size() + "条)");
			} else {

				if (list.get(position).get("reply_status").toString()
						.equalsIgnoreCase("1")) {
					holder.text_visititem_replydetails.setText("查看点评("
							+ listmap_replies.size() + "条)--点击收起");
					holder.listview.setVisibility(View.VISIBLE);
				} else {
					holder.text_visititem_replydetails.setText("查看点评("
							+ listmap_replies.size() + "条)--点击展开");
					holder.listview.setVisibility(View.GONE);
				}
			}
			// The reply adapter is rebuilt on every bind and receives this visit's id and the row
			// position along with the replies.
			VisitReplyAdapter adapter_listview = new VisitReplyAdapter(context,
					listmap_replies, list.get(position).get("id").toString(),
					position);
			holder.listview.setAdapter(adapter_listview);

			holder.text_visititem_replydetails
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Flips reply_status between "0" and "1"; the rebind then shows or
							// hides the list and switches the label's hint.
							if (list.get(position).get("reply_status")
									.toString().equalsIgnoreCase("0")) {
								list.get(position).put("reply_status", "1");
							} else {
								list.get(position).put("reply_status", "0");
							}
							notifyDataSetChanged();
						}
					});
		} else {
			// The listener is removed so a recycled label cannot toggle the flag of a row that has
			// no reply data.
			holder.text_visititem_replydetails.setText("查看点评(0条)");
			holder.listview.setAdapter(null);
			holder.text_visititem_replydetails.setOnClickListener(null);
		}

		// A details_status of "1" swaps the summary panel for the location panel; the two handlers
		// below set it to "1" and back to "0".
		if (list.get(position).get("details_status").toString()
				.equalsIgnoreCase("1")) {
			holder.ll_visititem_locationdetails.setVisibility(View.VISIBLE);
			holder.ll_visititem_details.setVisibility(View.GONE);
		} else {
			holder.ll_visititem_locationdetails.setVisibility(View.GONE);
			holder.ll_visititem_details.setVisibility(View.VISIBLE);
		}
		
		if(this.bIsCompanyCanClick){
			// Opens the company screen with clientid and clientName from this row, so every map
			// needs both keys to be non-null.
			holder.rl_visititem_company.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							CompanyDetailAndVisitListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("clientid", list.get(position)
							.get("clientid").toString());
					bundle.putString("clientName", list.get(position)
							.get("clientName").toString());
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			});
			holder.iv_next.setVisibility(View.VISIBLE);
		}else{
			holder.iv_next.setVisibility(View.GONE);
		}

		holder.ll_visititem_details.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				list.get(position).put("details_status", "1");
				notifyDataSetChanged();
			}
		});

		holder.text_visititem_stop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				list.get(position).put("details_status", "0");
				notifyDataSetChanged();
			}
		});
		
		// The reply button is visible only when VisitDetailsActivity.instance.bIsCanEdit is true;
		// its listener is attached in both cases.
		if(!VisitDetailsActivity.instance.bIsCanEdit){
			holder.text_visititem_sendreply.setVisibility(View.GONE);
		}else{
			holder.text_visititem_sendreply.setVisibility(View.VISIBLE);
		}
		holder.text_visititem_sendreply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens VisitReplyActivity for this visit's id, with empty sendTo and sendToName,
				// the row position as talkposition, and from set to "2".
				Intent intent = new Intent(context, VisitReplyActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("postId", list.get(position).get("id")
						.toString());
				bundle.putString("sendTo", "");
				bundle.putString("sendToName", "");
				bundle.putInt("talkposition", position);
				bundle.putString("from", "2");
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		
		// Setting any OnClickListener makes the view clickable, so taps on the count text are
		// handled here and do nothing.
		holder.text_visititem_count.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		return convertView;
	}

	public class ViewHolder {
		public RelativeLayout rl_visititem_company;// 上面的公司区域(点击查看公司的拜访记录)
		public View title_dividing;//灰色的分割线
		public ImageView img_visititem_status;// 拜访总结的状态
		public TextView text_visititem_companyname;// 拜访公司的名称
		public TextView text_visititem_count;// 第几次拜访
		public TextView text_visititem_username;// 提交的人员的名称
		public TextView text_visititem_time;// 提交的时间
		public ImageView iv_next;// 公司区域可点击时显示的箭头
		public TextView text_visititem_content;// 拜访总结的内容
		public TextView text_visititem_replydetails;// 查看回复列表(点击展开/收起)
		public LinearLayout ll_visititem_details;// 详情界面的控件
		public NoScrollGridView gv;// 图片GridView
		public MyListView listview;// 回复的列表
		public TextView text_visititem_sendreply;// 马上回复
		public LinearLayout ll_visititem_locationdetails;// 定位界面的控件
		public TextView text_visititem_location;// 定位的地址
		public TextView text_visititem_deviation;// 定位的偏差
		public TextView text_visititem_stop;// 点击收起定位详情
	}
}
