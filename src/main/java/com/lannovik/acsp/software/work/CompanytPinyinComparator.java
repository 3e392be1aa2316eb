/*
 * Orders contact rows by the first letter of userName, as given by AppUtil.getFirstChar, with "#"
 * placed after all other letters.
 */
package com.lannovik.acsp.software.work;

import com.lannovik.acsp.software.util.AppUtil;

import java.util.Comparator;
import java.util.Map;

public class CompanytPinyinComparator implements Comparator<Map<String, Object>> {
	@Override
	public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {
		String o1 = lhs.get("userName").toString();
		String o2 = rhs.get("userName").toString();
		//获取两个字符串的首字母
		String o1_en = AppUtil.getFirstChar(o1);
		String o2_en = AppUtil.getFirstChar(o2);
		// Equal letters return 0, so a stable sort keeps names with the same initial in their
		// incoming order.
		return o1_en.equals(o2_en) ? 0 : o2_en.equals("#") ? -1 : o1_en.equals("#") ? 1 : o1_en.compareTo(o2_en);
	}
}
