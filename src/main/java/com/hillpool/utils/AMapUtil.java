/*
 * Copies latitude and longitude from a search-service LatLonPoint into a map LatLng; a null point
 * throws.
 */
package com.hillpool.utils;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

/**
 * 地图坐标转换
 */
public class AMapUtil {

	public static LatLng convertToLatLng(LatLonPoint point) {
		return new LatLng(point.getLatitude(), point.getLongitude());
	}
}
