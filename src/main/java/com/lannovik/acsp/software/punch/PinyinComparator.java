/*
 * Sorts maps by the first-character key that AppUtil.getFirstChar returns for each map's
 * accountName value, and puts "#" keys after all others.
 */
package com.lannovik.acsp.software.punch;

import com.lannovik.acsp.software.util.AppUtil;

import java.util.Comparator;
import java.util.Map;

public class PinyinComparator implements Comparator<Map<String, Object>>{

	@Override
	public int compare(Map<String, Object> lhs,  Map<String, Object>  rhs) {
		 String o1=lhs.get("accountName").toString();
		 String o2=rhs.get("accountName").toString();
		 
		 
		  String o1_en=AppUtil.getFirstChar(o1);
		  String o2_en=AppUtil.getFirstChar(o2);
        // Two "#" keys compare equal; "#" against any other key gives -1 or 1 so that "#" goes
        // last. All other pairs use plain String.compareTo.
        if (o2_en.equals("#")) {
            return o1_en.equals("#") ? 0 : -1;
        } else if (o1_en.equals("#")) {
            return 1;
        } else {

            return o1_en.compareTo(o2_en);
        }	
    
    
	}

}
