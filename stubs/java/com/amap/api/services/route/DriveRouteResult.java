// Replacement for AMap's search service: a driving route answer (one path).
package com.amap.api.services.route;

import java.util.ArrayList;
import java.util.List;

import com.amap.api.services.core.LatLonPoint;

public class DriveRouteResult {
	private LatLonPoint startPos;
	private LatLonPoint targetPos;
	private List<DrivePath> paths = new ArrayList<DrivePath>();

	DriveRouteResult(LatLonPoint startPos, LatLonPoint targetPos) {
		this.startPos = startPos;
		this.targetPos = targetPos;
		paths.add(new DrivePath(startPos, targetPos));
	}

	public List<DrivePath> getPaths() {
		return paths;
	}

	public LatLonPoint getStartPos() {
		return startPos;
	}

	public LatLonPoint getTargetPos() {
		return targetPos;
	}
}
