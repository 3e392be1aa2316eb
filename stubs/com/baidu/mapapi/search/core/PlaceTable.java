// Stand-in search data for the Baidu map SDK stand-ins (GeoCoder, PoiSearch): a small fixed table of named places.
package com.baidu.mapapi.search.core;

import java.util.Locale;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

public final class PlaceTable {
	/** A point within this many metres of a table place is described by that place. */
	private static final double NEAR_METRES = 1000;

	/** uid, name, address, latitude, longitude. */
	private static final Object[][] PLACES = {
			{ "place-1", "江汉路步行街", "湖北省武汉市江汉区江汉路", 30.5803, 114.2948 },
			{ "place-2", "黄鹤楼", "湖北省武汉市武昌区蛇山西山坡", 30.5486, 114.3031 },
			{ "place-3", "汉口火车站", "湖北省武汉市江汉区发展大道", 30.6186, 114.2563 },
			{ "place-4", "武汉火车站", "湖北省武汉市洪山区白云路", 30.6068, 114.4244 },
			{ "place-5", "光谷广场", "湖北省武汉市洪山区珞喻路", 30.5056, 114.3982 },
			{ "place-6", "天安门广场", "北京市东城区东长安街", 39.9055, 116.3976 },
			{ "place-7", "人民广场", "上海市黄浦区人民大道", 31.2304, 121.4737 } };

	private PlaceTable() {
	}

	private static PoiInfo toPoi(Object[] row) {
		PoiInfo poi = new PoiInfo();
		poi.uid = (String) row[0];
		poi.name = (String) row[1];
		poi.address = (String) row[2];
		poi.location = new LatLng((Double) row[3], (Double) row[4]);
		return poi;
	}

	public static PoiInfo byUid(String uid) {
		for (Object[] row : PLACES) {
			if (row[0].equals(uid)) {
				return toPoi(row);
			}
		}
		return null;
	}

	/** The table place nearest to the point, or null if none lies within NEAR_METRES. */
	public static PoiInfo near(LatLng point) {
		PoiInfo best = null;
		double bestDistance = NEAR_METRES;
		for (Object[] row : PLACES) {
			PoiInfo poi = toPoi(row);
			double d = DistanceUtil.getDistance(point, poi.location);
			if (d <= bestDistance) {
				best = poi;
				bestDistance = d;
			}
		}
		return best;
	}

	/** The address of a near table place, else the coordinates written out, e.g. "北纬30.581084 东经114.316200". */
	public static String addressOf(LatLng point) {
		PoiInfo poi = near(point);
		if (poi != null) {
			return poi.address + "(" + poi.name + "附近)";
		}
		return String.format(Locale.US, "%s%.6f %s%.6f", point.latitude >= 0 ? "北纬" : "南纬",
				Math.abs(point.latitude), point.longitude >= 0 ? "东经" : "西经", Math.abs(point.longitude));
	}
}
