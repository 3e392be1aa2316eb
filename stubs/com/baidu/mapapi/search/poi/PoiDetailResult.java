// Stand-in for the Baidu map SDK's PoiDetailResult: the answer to a detail search; only its error code is read.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
	PoiDetailResult(ERRORNO error) {
		this.error = error;
	}
}
