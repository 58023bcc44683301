/* Stand-in for the AMap SDK's PoiSearch (the real SDK can't be had here): answers searches from a small fixed table of petrol stations and service points around Guiyang, filtered by keyword, type, city and distance from the bound centre, delivered on the main looper. */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Unlike the AMap SDK, this stub sends no request, and the context it is given is ignored. Hits
 * are sorted nearest first from the bound's centre. Without a bound every distance is 0, and
 * because Collections.sort is stable the hits keep their table order. The listener always gets
 * rCode 0, even when the page is empty.
 */
public class PoiSearch {
	public interface OnPoiSearchListener {
		void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);

		void onPoiSearched(PoiResult result, int rCode);
	}

	public static class Query {
		final String keyword;
		final String type;
		final String city;
		int pageSize = 20;
		int pageNum;

		public Query(String keyword, String type, String city) {
			this.keyword = keyword;
			this.type = type;
			this.city = city;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}
	}

	public static class SearchBound {
		final LatLonPoint center;
		final int radiusInMeters;

		public SearchBound(LatLonPoint center, int radiusInMeters) {
			this.center = center;
			this.radiusInMeters = radiusInMeters;
		}
	}

	/** id, name, type, district, city, city code, latitude, longitude. */
	private static final Object[][] POIS = {
			{ "B0351001", "中国石化贵阳北京路加油站", "汽车服务;加油站;中国石化", "云岩区", "贵阳市", "0851", 26.5966, 106.7152 },
			{ "B0351002", "中国石化贵阳油榨街加油站", "汽车服务;加油站;中国石化", "南明区", "贵阳市", "0851", 26.5650, 106.7180 },
			{ "B0351003", "中国石油贵阳花溪大道加油站", "汽车服务;加油站;中国石油", "花溪区", "贵阳市", "0851", 26.4510, 106.6770 },
			{ "B0351004", "中国石化贵阳小河加油站", "汽车服务;加油站;中国石化", "花溪区", "贵阳市", "0851", 26.5290, 106.7040 },
			{ "B0351005", "中国石油贵阳白云加油站", "汽车服务;加油站;中国石油", "白云区", "贵阳市", "0851", 26.6780, 106.6330 },
			{ "B0351006", "中国石化贵阳金阳加油站", "汽车服务;加油站;中国石化", "观山湖区", "贵阳市", "0851", 26.6260, 106.6320 },
			{ "B0351007", "中国石化贵阳乌当加油站", "汽车服务;加油站;中国石化", "乌当区", "贵阳市", "0851", 26.6300, 106.7520 },
			{ "B0351008", "中国石化贵阳龙洞堡加油站", "汽车服务;加油站;中国石化", "南明区", "贵阳市", "0851", 26.5480, 106.7920 },
			{ "B0351009", "中国石油清镇加油站", "汽车服务;加油站;中国石油", "清镇市", "贵阳市", "0851", 26.5560, 106.4700 },
			{ "B0351010", "贵阳汽车救援服务站", "汽车服务;汽车救援", "南明区", "贵阳市", "0851", 26.5790, 106.7300 },
			{ "B0351011", "久长服务区", "交通设施服务;服务区;高速服务区", "修文县", "贵阳市", "0851", 26.8100, 106.6300 },
			{ "B0353001", "中国石化安顺西秀加油站", "汽车服务;加油站;中国石化", "西秀区", "安顺市", "0853", 26.2540, 105.9460 },
			{ "B0352001", "中国石油遵义汇川加油站", "汽车服务;加油站;中国石油", "汇川区", "遵义市", "0852", 27.7060, 106.9370 },
	};

	private final Handler main = new Handler(Looper.getMainLooper());
	private final Query query;
	private SearchBound bound;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setBound(SearchBound bound) {
		this.bound = bound;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	/** Searches the table for the query's current page; the result reaches the listener on the main looper. */
	public void searchPOIAsyn() {
		final List<PoiItem> found = new ArrayList<PoiItem>();
		final List<Float> distances = new ArrayList<Float>();
		for (Object[] row : POIS) {
			String title = (String) row[1], type = (String) row[2];
			if (!empty(query.keyword) && !title.contains(query.keyword) && !type.contains(query.keyword))
				continue;
			if (!empty(query.type) && !anyOf(type, query.type.split("\\|")))
				continue;
			if (!empty(query.city) && !query.city.equals(row[5]) && !((String) row[4]).startsWith(query.city))
				continue;
			double lat = (Double) row[6], lon = (Double) row[7];
			float[] d = new float[1];
			if (bound != null) {
				Location.distanceBetween(bound.center.getLatitude(), bound.center.getLongitude(), lat, lon, d);
				if (d[0] > bound.radiusInMeters)
					continue;
			}
			found.add(new PoiItem((String) row[0], new LatLonPoint(lat, lon), title, (String) row[3]));
			distances.add(d[0]);
		}
		List<Integer> order = new ArrayList<Integer>();
		for (int i = 0; i < found.size(); i++)
			order.add(i);
		Collections.sort(order, new Comparator<Integer>() {
			@Override
			public int compare(Integer a, Integer b) {
				return Float.compare(distances.get(a), distances.get(b));
			}
		});
		int size = Math.max(1, query.pageSize);
		ArrayList<PoiItem> page = new ArrayList<PoiItem>();
		for (int i = query.pageNum * size; i >= 0 && i < order.size() && page.size() < size; i++)
			page.add(found.get(order.get(i)));
		final PoiResult result = new PoiResult(query, page, (found.size() + size - 1) / size);
		main.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onPoiSearched(result, 0);
			}
		});
	}

	private static boolean empty(String s) {
		return s == null || s.length() == 0;
	}

	private static boolean anyOf(String type, String[] wanted) {
		for (String w : wanted)
			if (type.contains(w))
				return true;
		return false;
	}
}
