// Stand-in for the Baidu map SDK's PoiResult: the places of a POI search, or the cities to choose from when the keyword was ambiguous.
package com.baidu.mapapi.search.poi;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

public class PoiResult extends SearchResult {
	private final List<PoiInfo> allPoi;
	private final List<CityInfo> suggestCities;

	PoiResult(List<PoiInfo> allPoi, List<CityInfo> suggestCities) {
		this.allPoi = allPoi != null ? allPoi : new ArrayList<PoiInfo>();
		this.suggestCities = suggestCities != null ? suggestCities : new ArrayList<CityInfo>();
	}

	public List<PoiInfo> getAllPoi() {
		return allPoi;
	}

	public List<CityInfo> getSuggestCityList() {
		return suggestCities;
	}
}
