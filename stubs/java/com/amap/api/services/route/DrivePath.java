// Replacement for AMap's search service: a driving path, one straight step from start to end.
package com.amap.api.services.route;

import java.util.ArrayList;
import java.util.List;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Places;

public class DrivePath {
	private float distance;
	private List<DriveStep> steps = new ArrayList<DriveStep>();

	DrivePath(LatLonPoint start, LatLonPoint end) {
		distance = (float) Places.distance(start, end);
		steps.add(new DriveStep(start, end, distance));
	}

	/** 距离，单位米 */
	public float getDistance() {
		return distance;
	}

	public List<DriveStep> getSteps() {
		return steps;
	}
}
