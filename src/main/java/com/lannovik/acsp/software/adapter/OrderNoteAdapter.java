/*
 * Binds each note map in the list to one row of the order_node_item layout, showing author and
 * content, a formatted date and the note's images. getView reuses inflated rows through a
 * ViewHolder kept in the view's tag and refills them on every call. The postType code decides the
 * content text and whether the date gets a completed or cancelled suffix. state, fixed at
 * construction, picks one of two modes. Mode 1 uses plain text and a picture area. Mode 2 uses
 * coloured HTML text and a first-image thumbnail with a count that opens ShowWebImageActivity with
 * every image URL.
 */
package com.lannovik.acsp.software.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.community.ShowWebImageActivity;
import com.lannovik.acsp.software.image.ImageLoader;
import com.lannovik.acsp.software.util.DateUtil;
import com.lannovik.acsp.software.util.JsonAnalyze;

import java.util.List;
import java.util.Map;

public class OrderNoteAdapter extends BaseAdapter {

	private Context context;
	public ViewHolder holder;
	private List<Map<String, Object>> list;
	/**
	 * Only 1 and 2 are handled. Any other value leaves the date unset for postType 3 and 4 and
	 * leaves both picture areas as last set.
	 */
	private int state;

	/**
	 * 
	 * @param context
	 * @param list
	 * @param state
	 *            1 图片布局显示 2 首张缩略图+数量, 点击查看
	 */
	public OrderNoteAdapter(Context context, List<Map<String, Object>> list,
			int state) {
		super();
		this.context = context;
		this.list = list;
		this.state = state;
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
		// Inflates and looks up child views only when there is no row to reuse; otherwise the
		// cached holder comes back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.order_node_item, null);

			holder.text_ordernoteitem_content = ((TextView) convertView
					.findViewById(R.id.text_ordernoteitem_content));
			holder.text_ordernoteitem_date = ((TextView) convertView
					.findViewById(R.id.text_ordernoteitem_date));
			holder.ll_ordernoteitem_pic = ((LinearLayout) convertView
					.findViewById(R.id.ll_ordernoteitem_pic));
			holder.rl_ordernoteitem_picsize = ((RelativeLayout) convertView
					.findViewById(R.id.rl_ordernoteitem_picsize));
			holder.img_ordernoteitem_picsize = ((ImageView) convertView
					.findViewById(R.id.img_ordernoteitem_picsize));
			holder.text_ordernoteitem_picsize = ((TextView) convertView
					.findViewById(R.id.text_ordernoteitem_picsize));

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Each of these keys must map to a non-null value, since toString is called on it
		// directly.
		String authorName = list.get(position).get("authorName").toString();// 姓名
		String content = list.get(position).get("content").toString();// 内容
		String createtime = list.get(position).get("createtime").toString();// 时间
		String postType = list.get(position).get("postType").toString();// 类型
																		// 3完成
																		// 4取消
		String images = list.get(position).get("images").toString();// 图片

		// postType "3" and "4" add a completed or cancelled note to the date. Any other type shows
		// its own content and date.
		if (postType.equals("3")) {// 完成
			holder.text_ordernoteitem_content.setText(authorName + ":"
					+ content);
			if (state == 1) {
				holder.text_ordernoteitem_date.setText(DateUtil
						.getDate(createtime) + ",设置为已完成");

			} else if (state == 2) {
				// Html.fromHtml renders the date and its trailing comma in grey and the status
				// note in a second colour.
				String text = "<font color=\"#aaaaaa\">" + DateUtil.getDate(createtime) +
						",</font><font color=\"#8580B1\">设置为已完成</font>";
				holder.text_ordernoteitem_date.setText(Html.fromHtml(text));
			}
		} else if (postType.equals("4")) {// 取消
			holder.text_ordernoteitem_content.setText(authorName + ":取消该指令");
			if (state == 1) {
				holder.text_ordernoteitem_date.setText(DateUtil
						.getDate(createtime) + ",设置为已取消");
			} else if (state == 2) {
				String text = "<font color=\"#aaaaaa\">" + DateUtil.getDate(createtime) +
						",</font><font color=\"#8580B1\">设置为已取消</font>";
				holder.text_ordernoteitem_date.setText(Html.fromHtml(text));
			}

		} else {
			holder.text_ordernoteitem_content.setText(authorName + ":"
					+ content);
			holder.text_ordernoteitem_date.setText(DateUtil
					.getDate(createtime));
		}

		// 解析获取图片
		final List<Map<String, Object>> list_images = JsonAnalyze.getInstance()
				.getByJsonArray(images);
		// Mode 1 only toggles the picture area: visible when at least one image exists, hidden
		// otherwise.
		if (state == 1) {
			if (list_images != null && list_images.size() > 0) {
				holder.ll_ordernoteitem_pic.setVisibility(View.VISIBLE);
			} else {
				holder.ll_ordernoteitem_pic.setVisibility(View.GONE);
			}
		}
		// 图片显示大小+点击显示
		else if (state == 2) {
			if (list_images != null && list_images.size() > 0) {
				holder.rl_ordernoteitem_picsize.setVisibility(View.VISIBLE);

				// Only the first image's thumbUrl is loaded into the thumbnail view.
				ImageLoader.getInstance(context).loadBitmaps(
						holder.img_ordernoteitem_picsize,
						list_images.get(0).get("thumbUrl").toString(), 0);
				// The count text is hidden for a single image. For three images it reads 共3张  >.
				if (list_images.size() == 1) {
					holder.text_ordernoteitem_picsize.setVisibility(View.GONE);
				} else {
					holder.text_ordernoteitem_picsize
							.setVisibility(View.VISIBLE);

					holder.text_ordernoteitem_picsize.setText("共"
							+ list_images.size() + "张  >");
				}

				// A new listener is attached on every bind, so a recycled thumbnail opens the
				// images of the row now shown, captured through the final list_images.
				holder.img_ordernoteitem_picsize
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								String srclist = "";// 原图路径的集合
								String thumbList = "";// 缩略图路径的集合
								// Joins URLs with commas and no trailing comma, in list order. For
								// images a, b, c, srclist becomes "a,b,c" from orignUrl and
								// thumbList the same from thumbUrl.
								for (int i = 0; i < list_images.size(); i++) {
									if (i == list_images.size() - 1) {
										srclist = srclist
												+ list_images.get(i)
														.get("orignUrl")
														.toString();
										thumbList = thumbList
												+ list_images.get(i)
														.get("thumbUrl")
														.toString();
									} else {
										srclist = srclist
												+ list_images.get(i)
														.get("orignUrl")
														.toString() + ",";
										thumbList = thumbList
												+ list_images.get(i)
														.get("thumbUrl")
														.toString() + ",";
									}
								}

								// The viewer receives the first thumbnail URL, the image count,
								// start position 0 and both comma-joined lists.
								Intent intent = new Intent();
								intent.putExtra("image", list_images.get(0).get(
										"thumbUrl").toString());

								intent.putExtra("count", list_images.size());
								intent.putExtra("position", 0);

								intent.putExtra("srclist", srclist);
								intent.putExtra("thumbList", thumbList);

								intent.setClass(context,
										ShowWebImageActivity.class);
								context.startActivity(intent);
							}
						});
			} else {
				// A note with no images hides the whole thumbnail area.
				holder.rl_ordernoteitem_picsize.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	/**
	 * Holds the row's cached child views; the picture layouts serve mode 1 and the thumbnail and
	 * count serve mode 2.
	 */
	public class ViewHolder {
		private TextView text_ordernoteitem_content;// 内容
		private TextView text_ordernoteitem_date;// 日期

		private LinearLayout ll_ordernoteitem_pic;// 图片布局 state == 1
		private RelativeLayout rl_ordernoteitem_picsize;// 图片大小布局 state == 2 显示

		private ImageView img_ordernoteitem_picsize;// 图片
		private TextView text_ordernoteitem_picsize;// 图片数量
	}

}
