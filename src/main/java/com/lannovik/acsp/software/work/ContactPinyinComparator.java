package com.lannovik.acsp.software.work;

import com.lannovik.acsp.software.util.AppUtil;

import java.util.Comparator;
import java.util.Map;

public class ContactPinyinComparator implements Comparator<Map<String, Object>> {
    @Override
    public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {
        String o1 = lhs.get("relusername").toString();
        String o2 = rhs.get("relusername").toString();

        String o1_en = AppUtil.getFirstChar(o1);
        String o2_en = AppUtil.getFirstChar(o2);

        // Entries whose first letter is "#" sort after every lettered entry. Because the right
        // side is checked first, two "#" entries are treated as equal here.
        if (o2_en.equals("#")) {
            return o1_en.equals("#") ? 0 : -1;
        } else if (o1_en.equals("#")) {
            return 1;
        } else {
            return o1_en.compareTo(o2_en);
        }
    }
}
