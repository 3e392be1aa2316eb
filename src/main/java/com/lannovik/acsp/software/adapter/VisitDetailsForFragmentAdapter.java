/*
 * Binds a list of visit records, each a string-keyed map, to visitdetails_item rows for a
 * CustomerVisitActivity host. The constructor seeds two per-row UI flags, reply_status and
 * details_status, into every map. getView reads those flags to decide which panels show, and click
 * listeners flip them in place and call notifyDataSetChanged so every row is redrawn from its map.
 * Image and reply fields arrive as JSON array strings that are parsed on each bind into child
 * adapters for the embedded grid and reply list. Other taps open the company screen or the reply
 * editor through Intents.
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
import com.lannovik.acsp.software.customer.visit.CustomerVisitActivity;
import com.lannovik.acsp.software.customer.visit.VisitReplyActivity;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.view.MyListView;
import com.lannovik.acsp.software.view.NoScrollGridView;

import java.util.List;
import java.util.Map;

public class VisitDetailsForFragmentAdapter extends BaseAdapter {

	/**
	 * Backing rows, held by reference. The constructor and click handlers write flag keys into
	 * these same maps, so the caller's list sees those changes.
	 */
	private List<Map<String, Object>> list;
	private Context context;
	/**
	 * Reassigned on every getView call to the holder of the row being bound. Outside getView it
	 * only points at the most recently bound row.
	 */
	public ViewHolder holder;
	/**
	 * Host activity, read on each bind for its bIsCanEdit flag. It is set by casting the
	 * constructor's context, so any other Context type throws ClassCastException at construction.
	 */
	CustomerVisitActivity cv;

	

	public VisitDetailsForFragmentAdapter(Context context,
			List<Map<String, Object>> list) {
		this.context = context;
		this.cv=((CustomerVisitActivity) context);
		this.list = list;
		// Resets both flags to "0" for every row, so each row starts with replies collapsed and
		// the summary panel shown. Rows added to the list afterwards need these keys set before
		// they are bound, because getView calls toString on them.
		for (Map<String, Object> map : this.list) {
			map.put("reply_status", "0");
			map.put("details_status", "0");
		}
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
		// The position doubles as the id, so ids shift when rows are inserted or removed.
		return position;
	}

	/**
	 * Recycles convertView through its ViewHolder tag, then rebinds every view state from the row
	 * map. A recycled view still carries the previous row's visibility, adapters and listeners.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// On first use, inflate without a parent and cache every child lookup in a new holder
		// stored as the view's tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.visitdetails_item, null);
			holder = new ViewHolder();
			holder.rl_visititem_company = (RelativeLayout) convertView
					.findViewById(R.id.rl_visititem_company);
			holder.img_visititem_status = (ImageView) convertView
					.findViewById(R.id.img_visititem_status);
			holder.title_dividing = convertView
					.findViewById(R.id.title_dividing);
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

		// A divider sits above each row except the first, so it is hidden only at position 0.
		if (position == 0) {
			holder.title_dividing.setVisibility(View.GONE);
		} else {
			holder.title_dividing.setVisibility(View.VISIBLE);
		}
		// Each key read here and below must be present and non-null in the row map, because
		// toString on a missing value throws NullPointerException.
		String status=list.get(position).get ("status").toString();
		String images = list.get(position).get ("images").toString();
		String replies = list.get(position).get ("replies").toString();

		// The status image shows only when status is exactly "1"; any other string hides it.
		if(status.equals("1")){
			holder.img_visititem_status.setVisibility(View.VISIBLE);
		}else{
			holder.img_visititem_status.setVisibility(View.GONE);
		}
		
		holder.text_visititem_companyname.setText(list.get(position).get ("clientName").toString());
		holder.text_visititem_count.setText(list.get(position).get ("visitCount").toString()+"次拜访");
		holder.text_visititem_username.setText(list.get(position).get ("authorName").toString());
		holder.text_visititem_time.setText(list.get(position).get ("createtimeStr").toString());
		holder.text_visititem_content.setText("拜访总结:"+list.get(position).get ("content").toString());
		//以下为定位信息填充
		holder.text_visititem_location.setText(list.get(position).get ("locationname").toString());
		// The distance is passed through AppUtil.setValue instead of being shown raw.
		holder.text_visititem_deviation.setText(AppUtil.setValue(list.get(position).get ("distance").toString()));
		  

		// 设置图片gridview

		List<Map<String, Object>> listmap_images = JsonAnalyze.getInstance().getByJsonArray(images);
		// A null parse result clears the grid's adapter, so a recycled row does not keep the
		// previous row's images.
		if (listmap_images != null) {
			VisitGridAdapter adapter_gv = new VisitGridAdapter(context, listmap_images);
			holder.gv.setAdapter(adapter_gv);
		} else {
			holder.gv.setAdapter(null);
		}

		List<Map<String, Object>> listmap_replies = JsonAnalyze.getInstance()
				.getByJsonArray(replies);
		if (listmap_replies != null) {
			// With zero replies the label shows only the count, e.g. 查看点评(0条), and has no expand
			// or collapse suffix.
			if(listmap_replies.size()==0){
				holder.text_visititem_replydetails
				.setText("查看点评(" + listmap_replies.size()
						+ "条)");
			}else {
				// A reply_status of "1" means expanded. For example, 3 replies give 查看点评(3条)--点击收起
				// with the reply list visible; "0" gives the 点击展开 suffix and hides the list.
				if (list.get(position).get("reply_status")
						.toString().equalsIgnoreCase("1")) {
					holder.text_visititem_replydetails
							.setText("查看点评(" + listmap_replies.size()
									+ "条)--点击收起");
					holder.listview.setVisibility(View.VISIBLE);
				} else {
					holder.text_visititem_replydetails
							.setText("查看点评(" + listmap_replies.size()
									+ "条)--点击展开");
					holder.listview.setVisibility(View.GONE);
				}
			}

			// A new reply adapter is built on every bind from the freshly parsed replies, plus
			// this visit's id and this row's position.
			VisitReplyForFragmentAdapter adapter_listview = new VisitReplyForFragmentAdapter(
					context, listmap_replies, list.get(position).get("id").toString(), position);
			holder.listview.setAdapter(adapter_listview);
			// Because position is captured as final, the listener always flips the flag of the row
			// it was bound for; the next bind replaces it.
			holder.text_visititem_replydetails
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Toggles the flag between "0" and "1". Any value other than "0"
							// counts as expanded and is reset to "0".
							if (list.get(position).get("reply_status")
									.toString().equalsIgnoreCase("0")) {
								list.get(position).put("reply_status", "1");
							} else {
								list.get(position).put("reply_status", "0");
							}
							// Redraws all rows so getView re-reads the flag and swaps the label
							// text and list visibility.
							notifyDataSetChanged();
						}
					});

		} else {
			holder.text_visititem_replydetails.setText("查看点评(0条)");
			holder.listview.setAdapter(null);
			// Drops any listener a recycled row may still carry, so tapping the label of a row
			// whose replies did not parse does nothing.
			holder.text_visititem_replydetails.setOnClickListener(null);
		}

		// 在基本信息与定位详情之间切换显示
		if (list.get(position).get ("details_status").toString()
				.equalsIgnoreCase("1")) {
			// A details_status of "1" shows the location panel in place of the summary; exactly
			// one of the two panels is visible.
			holder.ll_visititem_locationdetails.setVisibility(View.VISIBLE);
			holder.ll_visititem_details.setVisibility(View.GONE);
		} else {
			holder.ll_visititem_locationdetails.setVisibility(View.GONE);
			holder.ll_visititem_details.setVisibility(View.VISIBLE);
		}

		// Opens the company screen with this row's clientid in the extras.
		holder.rl_visititem_company.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CompanyDetailAndVisitListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("clientid", list.get(position).get("clientid").toString());
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});

		// The arrow is shown on every row, alongside the company-row click handler set just above.
		holder.iv_next.setVisibility(View.VISIBLE);

		// Tapping the summary sets details_status to "1", and text_visititem_stop sets it back to
		// "0". Both redraw through notifyDataSetChanged.
		holder.ll_visititem_details
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						list.get(position).put("details_status", "1");
						notifyDataSetChanged();
					}
				});
			
		holder.text_visititem_stop
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						list.get(position).put("details_status", "0");
						notifyDataSetChanged();
					}
				});
		
		// bIsCanEdit is read on each bind, so a change on the host appears only after the list
		// redraws.
		if(!cv.bIsCanEdit) {
			holder.text_visititem_sendreply.setVisibility(View.GONE);
		}else {
			holder.text_visititem_sendreply.setVisibility(View.VISIBLE);
		}
		
		// The listener is set even while the button is hidden. It opens VisitReplyActivity for
		// this visit with empty sendTo fields, the row position as talkposition, and from set to
		// "1".
		holder.text_visititem_sendreply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, VisitReplyActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("postId", list.get(position).get("id").toString());
				bundle.putString("sendTo", "");
				bundle.putString("sendToName", "");
				bundle.putInt("talkposition", position);
				bundle.putString("from","1");
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});

		// Setting a listener, even an empty one, makes the count text clickable, so taps on it are
		// consumed by this view.
		holder.text_visititem_count.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 暂不操作
			}
		});

		return convertView;
		
	}

 
	/**
	 * Caches a row's child views and is stored as the row view's tag, so recycled rows skip
	 * findViewById.
	 */
	public class ViewHolder {
		public LinearLayout ll_visititem_details;
		public LinearLayout ll_visititem_locationdetails;
		public RelativeLayout rl_visititem_company;
		public ImageView img_visititem_status;
		public TextView text_visititem_companyname;
		public TextView text_visititem_count;
		public TextView text_visititem_username;
		public TextView text_visititem_time;
		public TextView text_visititem_content;
		
		public TextView text_visititem_replydetails;
		public TextView text_visititem_sendreply;

		// 定位区块
		public TextView text_visititem_location;
		public TextView text_visititem_deviation;
		public TextView text_visititem_stop;

		public NoScrollGridView gv;
		public MyListView listview;
		public ImageView iv_next;
		public View title_dividing;
	}

}
