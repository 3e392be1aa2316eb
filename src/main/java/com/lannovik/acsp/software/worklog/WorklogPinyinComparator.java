package com.lannovik.acsp.software.worklog;

import com.lannovik.acsp.software.util.AppUtil;

import java.util.Comparator;
import java.util.Map;

public class WorklogPinyinComparator implements Comparator<Map<String, Object>> {

	@Override
	public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {
		String o1 = lhs.get("authorName").toString();
		String o2 = rhs.get("authorName").toString();
		String o1_en = AppUtil.getFirstChar(o1);
		String o2_en = AppUtil.getFirstChar(o2);
		// names whose first letter maps to "#" are sorted last
		return o1_en.equals(o2_en) ? 0 : o2_en.equals("#") ? -1
				: o1_en.equals("#") ? 1 : o1_en.compareTo(o2_en);
	}

}
