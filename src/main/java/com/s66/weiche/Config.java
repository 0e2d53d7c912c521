/*
 * Holds app-wide constants: server base addresses, upload and update-file paths, GPS report and
 * query thresholds, and a picture width limit. canReportGPS combines the signed-in user with the
 * application tool's mode to decide whether location may be reported.
 */
package com.s66.weiche;

import com.hillpool.ApplicationTool;
import com.s66.weiche.model.UserInfo;

public class Config {

	public static final String server = "https://www.freight.example/wcar/";

	public static final String server4Pic = "https://www.freight.example/wcar/upload/";

	public static final String crashFileRecvServer = "http://203.0.113.10:10080/hlpEC/";

	public static final String[] keyHttpUrlPref = { "http://203.0.113.10" };

	public static final String keyApkFileName = "apks/CzbbbStore.apk";

	public static final String keyVersionFileName = "apks/storeVersion.txt";

	// gps report distance.
	public static final int gpsReportDist = 500;

	// gps query car or order radius.
	public static final int gpsQueryCarRadius = 500000;
	public static final int gpsQueryOrderRadius = 500000;
	// gps report time interval.
	public static final int gpsReportTimeInterval = 6000000;

	public static final int serverPort = 80;

	public static final int maxPicWidth = 800;

	public static final String tiaokuanURL = "tk.html";

	public static boolean debug = false;

	/**
	 * Returns true only for a non-null car-owner user while at.currentMode is above 9. In that
	 * case at is read without a null check, so it must be non-null.
	 */
	public static boolean canReportGPS(UserInfo ui, ApplicationTool at) {
		if (ui != null && ui.isCarOwner()) {
			if (at.currentMode > 9) {
				return true;
			}
		}
		return false;
	}
}
