// Replacement for AMap's search service: the answer to a forward geocoding query (the app never asks one).
package com.amap.api.services.geocoder;

import java.util.ArrayList;
import java.util.List;

public class GeocodeResult {
	private List<GeocodeAddress> geocodeAddressList = new ArrayList<GeocodeAddress>();

	public List<GeocodeAddress> getGeocodeAddressList() {
		return geocodeAddressList;
	}
}
