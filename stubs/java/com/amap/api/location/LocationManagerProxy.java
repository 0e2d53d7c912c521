// Stand-in for the AMap location SDK: hands on to Android's LocationManager (GPS provider).
package com.amap.api.location;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

public class LocationManagerProxy {
	private final LocationManager lm;
	private final Map<AMapLocationListener, LocationListener> listeners = new HashMap<AMapLocationListener, LocationListener>();

	private LocationManagerProxy(Context context) {
		lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	/**
	 * provider 不论是什么都用 GPS；minTime 为负数时按 0 处理。每个定位包装成 AMapLocation 在主线程回调。
	 */
	public void requestLocationData(String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		removeUpdates(listener);
		LocationListener l = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				// The fix keeps Android's WGS-84 coordinates, whereas AMap's own fixes use GCJ-02
				// coordinates.
				listener.onLocationChanged(new AMapLocation(location));
			}

			@Override
			public void onStatusChanged(String p, int status, Bundle extras) {
				listener.onStatusChanged(p, status, extras);
			}

			@Override
			public void onProviderEnabled(String p) {
				listener.onProviderEnabled(p);
			}

			@Override
			public void onProviderDisabled(String p) {
				listener.onProviderDisabled(p);
			}
		};
		try {
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, Math.max(0, minTime),
					minDistance, l, Looper.getMainLooper());
			listeners.put(listener, l);
		} catch (SecurityException e) {
			// 没有定位权限时收不到定位，和无信号一样
			e.printStackTrace();
		}
	}

	/** 总是用 GPS，这里无事可做。 */
	public void setGpsEnable(boolean enable) {
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener l = listeners.remove(listener);
		if (l != null) {
			lm.removeUpdates(l);
		}
	}

	public void destroy() {
		for (LocationListener l : listeners.values()) {
			lm.removeUpdates(l);
		}
		listeners.clear();
	}
}
