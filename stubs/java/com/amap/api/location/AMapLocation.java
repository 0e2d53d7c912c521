// Stand-in for the AMap location SDK: a fix from the device's GPS provider, as the callers read it.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	public AMapLocation(Location l) {
		super(l);
	}
}
