// Replacement for AMap's search service: the answer to a reverse-geocoding query.
package com.amap.api.services.geocoder;

public class RegeocodeResult {
	private RegeocodeQuery query;
	private RegeocodeAddress regeocodeAddress;

	public RegeocodeResult(RegeocodeQuery query, RegeocodeAddress regeocodeAddress) {
		this.query = query;
		this.regeocodeAddress = regeocodeAddress;
	}

	public RegeocodeAddress getRegeocodeAddress() {
		return regeocodeAddress;
	}
}
