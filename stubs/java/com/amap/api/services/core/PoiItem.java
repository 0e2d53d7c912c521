// Replacement for AMap's search service: a place (POI), equal by its id.
package com.amap.api.services.core;

import java.io.Serializable;

public class PoiItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String poiId;
	private LatLonPoint latLonPoint;
	private String title;
	private String snippet;
	private String cityName;
	private String provinceName;

	public PoiItem(String poiId, LatLonPoint latLonPoint, String title, String snippet) {
		this.poiId = poiId;
		this.latLonPoint = latLonPoint;
		this.title = title;
		this.snippet = snippet;
	}

	public String getTitle() {
		return title;
	}

	/** 地址 */
	public String getSnippet() {
		return snippet;
	}

	public LatLonPoint getLatLonPoint() {
		return latLonPoint;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof PoiItem && poiId != null && poiId.equals(((PoiItem) o).poiId);
	}

	@Override
	public int hashCode() {
		return poiId == null ? 0 : poiId.hashCode();
	}
}
