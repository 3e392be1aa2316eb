// Stand-in for the Baidu map SDK's CityInfo: a city suggested by an ambiguous POI search.
package com.baidu.mapapi.search.core;

public class CityInfo {
	public String city;
}
