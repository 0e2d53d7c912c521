// Replacement for AMap's search service: keyword POI search over the places data, answered on the main thread.
package com.amap.api.services.poisearch;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.Places;

public class PoiSearch {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Query query;
	private OnPoiSearchListener listener;

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
	}

	/** 关键字、类别（不用）、城市（空为全国）；页码从 0 开始，每页默认 20 条 */
	public static class Query {
		private String keyword;
		private String city;
		private int pageSize = 20;
		private int pageNum = 0;

		public Query(String keyword, String ctgr, String city) {
			this.keyword = keyword;
			this.city = city;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}
	}

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	/** 名称或地址含关键字的地点，有城市时只在该城市（“北京”与“北京市”同城），按页截取。rCode 总是 0。 */
	public void searchPOIAsyn() {
		final Query q = query;
		String kw = q.keyword == null ? "" : q.keyword.trim().toLowerCase();
		String city = cityKey(q.city);
		List<PoiItem> found = new ArrayList<PoiItem>();
		// Matching is a plain substring test on the calling thread and only the callback is
		// posted, whereas AMap searches its service in the background.
		for (PoiItem p : Places.all()) {
			boolean hit = p.getTitle().toLowerCase().contains(kw) || p.getSnippet().toLowerCase().contains(kw);
			if (hit && (city.length() == 0 || city.equals(cityKey(p.getCityName())))) {
				found.add(p);
			}
		}
		int size = q.pageSize > 0 ? q.pageSize : 20;
		int from = Math.min(found.size(), Math.max(0, q.pageNum) * size);
		final PoiResult result = new PoiResult(q,
				new ArrayList<PoiItem>(found.subList(from, Math.min(found.size(), from + size))));
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onPoiSearched(result, 0);
				}
			}
		});
	}

	private static String cityKey(String city) {
		String s = city == null ? "" : city.trim();
		return s.endsWith("市") ? s.substring(0, s.length() - 1) : s;
	}
}
