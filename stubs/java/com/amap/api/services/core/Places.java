// Replacement for AMap's search service: the places it answers from (stubs/resources/amap/places.txt).
package com.amap.api.services.core;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 每行：名称、地址、纬度、经度、城市、省份（制表符分隔）。每次返回新的 PoiItem，调用方可以改它。
 */
public class Places {
	private static List<String[]> rows;

	private static synchronized List<String[]> rows() {
		if (rows == null) {
			rows = new ArrayList<String[]>();
			try (BufferedReader r = new BufferedReader(new InputStreamReader(
					Places.class.getResourceAsStream("/amap/places.txt"), StandardCharsets.UTF_8))) {
				String line;
				while ((line = r.readLine()) != null) {
					if (!line.startsWith("#") && line.trim().length() > 0) {
						rows.add(line.split("\t"));
					}
				}
			} catch (Exception e) {
				throw new IllegalStateException("无法读取 amap/places.txt", e);
			}
		}
		return rows;
	}

	public static List<PoiItem> all() {
		List<PoiItem> list = new ArrayList<PoiItem>();
		List<String[]> rs = rows();
		for (int i = 0; i < rs.size(); i++) {
			String[] c = rs.get(i);
			PoiItem p = new PoiItem("P" + i, new LatLonPoint(Double.parseDouble(c[2]),
					Double.parseDouble(c[3])), c[0], c[1]);
			p.setCityName(c[4]);
			p.setProvinceName(c[5]);
			list.add(p);
		}
		return list;
	}

	/** 两点间的大圆距离，单位米 */
	public static double distance(LatLonPoint a, LatLonPoint b) {
		double la1 = Math.toRadians(a.getLatitude()), la2 = Math.toRadians(b.getLatitude());
		double dLa = la2 - la1, dLo = Math.toRadians(b.getLongitude() - a.getLongitude());
		double h = Math.sin(dLa / 2) * Math.sin(dLa / 2)
				+ Math.cos(la1) * Math.cos(la2) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
		return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	/** 省 + 市（直辖市不重复）+ 地址 */
	public static String formatAddress(PoiItem p) {
		String s = p.getProvinceName();
		if (!p.getCityName().equals(p.getProvinceName())) {
			s += p.getCityName();
		}
		return s + p.getSnippet();
	}
}
