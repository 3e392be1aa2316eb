/*
 * Binds a list of contact maps to rows that show the name, department and avatar, and draws each
 * avatar from the accountId and imgPath entries. When orderby is 1, a row also shows a letter
 * header if it is the first row whose upper-cased first character of userName, taken through
 * AppUtil.getFirstChar, matches its own. getSectionForPosition and getPositionForSection supply
 * that lookup, so headers group correctly only when the list is already sorted by that character.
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
 * @name UserContactAdapter.java
 * @description 下属联系人适配器
 */
public class UserContactAdapter extends BaseAdapter {

	public ViewHolder holder;
	private Context context;
	/**
	 * Held as given; every map needs non-null userName, orgName, accountId and imgPath values,
	 * because getView calls toString on each of them.
	 */
	private List<Map<String, Object>> list;
	/**
	 * Only 1 turns headers on; any other value leaves the header view's visibility untouched.
	 */
	private int orderby = 0; // 若设置排序，则显示标题

	public UserContactAdapter(Context ctx, List<Map<String, Object>> list,
			int orderby) {
		super();
		this.context = ctx;
		this.list = list;
		this.orderby = orderby;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int index) {
		return list.get(index);// 获取该位置的信息
	}

	public long getItemId(int index) {
		return index;// 获取当前View的下标
	}

	@Override
	public View getView(int index, View view, ViewGroup arg2) {

		if (view == null) {

			view = LayoutInflater.from(context).inflate(R.layout.usercontacts_item, null);

			holder = new ViewHolder();

			holder.text_usercontacts_catalog = (TextView) view.findViewById(R.id.text_usercontacts_catalog);
			holder.text_usercontacts_name = (TextView) view.findViewById(R.id.text_usercontacts_name);
			holder.text_usercontacts_department = (TextView) view.findViewById(R.id.text_usercontacts_department);
			holder.img_usercontacts_avatar = (ImageView) view.findViewById(R.id.img_usercontacts_avatar);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.text_usercontacts_name.setText(AppUtil.setValue(list.get(index).get("userName").toString()));
		holder.text_usercontacts_department.setText(AppUtil.setValue(list.get(index).get("orgName").toString()));

		// 使用accountId和imgPath加载头像
		String accountId = list.get(index).get("accountId").toString();
		String imgPath = list.get(index).get("imgPath").toString();
		// The placeholder image is set before the load starts so a recycled row does not keep
		// showing the previous contact's avatar.
		holder.img_usercontacts_avatar.setTag(imgPath);
		holder.img_usercontacts_avatar.setImageResource(R.drawable.head_photo);

		ImageHeadLoader.getInstance(context).loadHeadPhotoforListView(holder.img_usercontacts_avatar,
				ASCPUtil.getDownloadAvatarUrl() + "?accountId=" + accountId, imgPath, 0);

		// Example: rows whose names start with A, A and B get headers at positions 0 and 2 only.
		if (orderby == 1) {

			// 根据position获取分类的首字母的Char ascii值
			int section = getSectionForPosition(index);

			// 如果当前位置等于该分类首字母的Char的位置，显示分类标题
			if (index == getPositionForSection(section)) {
				holder.text_usercontacts_catalog.setVisibility(View.VISIBLE);
				holder.text_usercontacts_catalog.setText(AppUtil.getFirstChar(list.get(index).get("userName").toString()));
			} else {
				holder.text_usercontacts_catalog.setVisibility(View.GONE);
			}
		}

		return view;

	}

	public final class ViewHolder {
		private ImageView img_usercontacts_avatar;
		private TextView text_usercontacts_catalog, text_usercontacts_name, text_usercontacts_department;
	}

	/**
	 * 根据ListView的当前位置获取分类的首字母的Char ascii值
	 */
	public int getSectionForPosition(int position) {
		// Returns the character code of the upper-cased first character; if getFirstChar returns
		// "w", the section is 'W', which is 87.
		return AppUtil.getFirstChar(list.get(position).get("userName").toString()).toUpperCase().charAt(0);
	}

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	public int getPositionForSection(int section) {
		// A linear scan that runs for each bound row and returns the first matching index; -1
		// means no row matched and never equals a valid position.
		for (int i = 0; i < list.size(); i++) {
			String sortStr = AppUtil.getFirstChar(list.get(i).get("userName").toString());
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}
}
