/* Stand-in for the AMap SDK's PoiResult (the real SDK can't be had here): one page of a POI search with the query it answers. */
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiResult {
	private final PoiSearch.Query query;
	private final ArrayList<PoiItem> pois;
	private final int pageCount;

	PoiResult(PoiSearch.Query query, ArrayList<PoiItem> pois, int pageCount) {
		this.query = query;
		this.pois = pois;
		this.pageCount = pageCount;
	}

	public PoiSearch.Query getQuery() {
		return query;
	}

	public ArrayList<PoiItem> getPois() {
		return pois;
	}

	public int getPageCount() {
		return pageCount;
	}

	/** Names of cities suggested when nothing was found; the stand-in has no suggestions. */
	public List<String> getSearchSuggestionCitys() {
		return new ArrayList<String>();
	}
}
