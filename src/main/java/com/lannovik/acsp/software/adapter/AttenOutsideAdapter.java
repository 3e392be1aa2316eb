/*
 * Lists field-attendance staff. Each row shows an avatar, name, department, today's sign-in count
 * and this month's travel distance, and a letter header sits above the first row for each initial.
 * Headers depend on the list being grouped by the uppercased first character of
 * AppUtil.getFirstChar(accountName), because getPositionForSection scans from the top and returns
 * the first match.
 */
package com.lannovik.acsp.software.adapter;

import android.content.Context;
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

import java.util.List;
import java.util.Map;

/**
 * listview适配器加载外勤打卡数据
 */
public class AttenOutsideAdapter extends BaseAdapter {
	public ViewHolder holder;
	private Context context;
	private List<Map<String, Object>> list;

	public AttenOutsideAdapter(Context context,
			List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.atten_outside_item, null);
			holder=new ViewHolder();
			holder.text_outside_catalog=(TextView)convertView.findViewById(R.id.text_outside_catalog);
			holder.text_outside_name=(TextView)convertView.findViewById(R.id.text_outside_name);
			holder.text_outside_department=(TextView)convertView.findViewById(R.id.text_outside_department);
			holder.img_outside_avatar=(ImageView)convertView.findViewById(R.id.img_outside_avatar);
			holder.text_outside_signincount=(TextView)convertView.findViewById(R.id.text_outside_signincount);
			holder.text_outside_travelkm=(TextView)convertView.findViewById(R.id.text_outside_travelkm);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		String imgPath=list.get(position).get("imgPath").toString();
		holder.img_outside_avatar.setTag(imgPath);
		// The placeholder is set first, so a recycled row does not show the previous person's
		// photo while the loader works. The loader's URL is the avatar download URL with this
		// row's accountId added as a query parameter.
		holder.img_outside_avatar.setImageResource(R.drawable.head_photo);
		ImageHeadLoader.getInstance(context).loadHeadPhotoforListView(holder.img_outside_avatar, new StringBuilder(String.valueOf(ASCPUtil.getDownloadAvatarUrl())).append("?accountId=").append(list.get(position).get("accountId").toString()).toString(), imgPath, 0);	
		
		holder.text_outside_name.setText(AppUtil.setValue(list.get(position).get("accountName").toString()));
		holder.text_outside_department.setText(list.get(position).get("orgName").toString());
		String signInCount=list.get(position).get("signInCount").toString();
		String travelKm=list.get(position).get("travelKm").toString();
		// Blank values default to "0", so the text reads, for example, "今日0次打卡" or "本月行程0公里".
		if(AppUtil.isTrimempty(signInCount)){
			signInCount="0";
		}
		if(AppUtil.isTrimempty(travelKm)){
			travelKm="0";
		}
		holder.text_outside_signincount.setText("今日"+signInCount+"次打卡");
		holder.text_outside_travelkm.setText("本月行程"+travelKm+"公里");
		/**
		 * (1)根据position获取首字母的Char ascii值 (2)根据首字母的char ascii值获取其第一次出现该首字母的位置
		 * (3)如果position位置等于该首字母出现的位置，则设置首字母可见且将首字母显示出来
		 */
		int section = getSectionForPosition(position);
		// Example: initials A, A, B give sections 'A', 'A', 'B', and getPositionForSection('A')
		// returns 0. So the header shows at position 0, is hidden at position 1, and shows again
		// at position 2.
		if (position == getPositionForSection(section)) {
			holder.text_outside_catalog.setVisibility(View.VISIBLE);
			holder.text_outside_catalog.setText(AppUtil.getFirstChar(list.get(position).get("accountName").toString()));
		} else {
			holder.text_outside_catalog.setVisibility(View.GONE);
		}
		return convertView;
	}

	public final class ViewHolder {
		private ImageView img_outside_avatar;//头像
		private TextView text_outside_catalog;//首字母
		private TextView text_outside_name;//姓名
		private TextView text_outside_department;//部门
		private TextView text_outside_signincount;//次数
		private TextView text_outside_travelkm;//行程
	}
	
	/**
	 * 根据ListView的当前位置获取分类的首字母的Char ascii值
	 */
	public int getSectionForPosition(int position) {
		// The uppercased first character is returned as its int char value, and that value is the
		// section key compared in getPositionForSection.
		return AppUtil.getFirstChar(list.get(position).get("accountName").toString()).toUpperCase().charAt(0);
	}

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	public int getPositionForSection(int section) {
		// A linear scan runs on every call, so drawing n rows costs up to n² comparisons. It
		// returns -1 when nothing matches, and -1 never equals a real position.
		for (int i = 0; i < list.size(); i++) {
			String sortStr = AppUtil.getFirstChar(list.get(i).get("accountName").toString());
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

}
