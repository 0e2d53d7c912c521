// Replacement for AMap's search service: a reverse-geocoded address with the places around the point.
package com.amap.api.services.geocoder;

import java.util.ArrayList;
import java.util.List;

import com.amap.api.services.core.PoiItem;

public class RegeocodeAddress {
	String formatAddress = "";
	String province = "";
	String city = "";
	List<PoiItem> pois = new ArrayList<PoiItem>();

	public String getFormatAddress() {
		return formatAddress;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	/** 半径内的地点，由近到远 */
	public List<PoiItem> getPois() {
		return pois;
	}
}
