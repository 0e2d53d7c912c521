// Replacement for AMap's search service: one driving step, the straight line [start, end].
package com.amap.api.services.route;

import java.util.ArrayList;
import java.util.List;

import com.amap.api.services.core.LatLonPoint;

public class DriveStep {
	private List<LatLonPoint> polyline = new ArrayList<LatLonPoint>();
	private String instruction;

	DriveStep(LatLonPoint start, LatLonPoint end, float distance) {
		polyline.add(start);
		polyline.add(end);
		instruction = "直行" + Math.round(distance) + "米到达终点";
	}

	public List<LatLonPoint> getPolyline() {
		return polyline;
	}

	public String getAction() {
		return "直行";
	}

	public String getInstruction() {
		return instruction;
	}

	/**
	 * Always empty here, whereas AMap gives the name of the step's road.
	 */
	public String getRoad() {
		return "";
	}
}
