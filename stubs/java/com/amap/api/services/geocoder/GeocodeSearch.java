// Replacement for AMap's search service: reverse geocoding from the places data, answered on the main thread.
package com.amap.api.services.geocoder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.Places;

public class GeocodeSearch {
	public static final String AMAP = "autonavi";
	public static final String GPS = "gps";
	/** 半径内没有地点时，最近地点在这个距离（米）内就用它的省市 */
	private static final double cityRange = 50000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGeocodeSearchListener listener;

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	/**
	 * 结果：半径内的地点按距离由近到远；省、市、地址取最近的那个。半径内没有地点时地点列表为空，
	 * 省市取 50 公里内最近的地点，再远就都是空串。rCode 总是 0。
	 */
	public void getFromLocationAsyn(final RegeocodeQuery query) {
		// The query's coordinate type is never read, so a GPS point is not converted as AMap does
		// for GPS queries.
		final LatLonPoint p = query.getPoint();
		// The search and sort run on the calling thread and only the callback is posted, whereas
		// AMap runs the request in the background.
		List<PoiItem> all = Places.all();
		Collections.sort(all, new Comparator<PoiItem>() {
			@Override
			public int compare(PoiItem a, PoiItem b) {
				return Double.compare(Places.distance(p, a.getLatLonPoint()),
						Places.distance(p, b.getLatLonPoint()));
			}
		});
		List<PoiItem> pois = new ArrayList<PoiItem>();
		for (PoiItem item : all) {
			if (Places.distance(p, item.getLatLonPoint()) <= query.getRadius()) {
				pois.add(item);
			}
		}
		final RegeocodeAddress ra = new RegeocodeAddress();
		ra.pois = pois;
		PoiItem nearest = all.isEmpty() ? null : all.get(0);
		if (!pois.isEmpty()) {
			ra.formatAddress = Places.formatAddress(nearest);
		}
		if (nearest != null && Places.distance(p, nearest.getLatLonPoint()) <= cityRange) {
			ra.province = nearest.getProvinceName();
			ra.city = nearest.getCityName();
			if (pois.isEmpty()) {
				ra.formatAddress = ra.province + (ra.city.equals(ra.province) ? "" : ra.city);
			}
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onRegeocodeSearched(new RegeocodeResult(query, ra), 0);
				}
			}
		});
	}
}
