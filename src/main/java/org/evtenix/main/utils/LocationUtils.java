/*
 * Formats the great-circle distance between two coordinates as metres or kilometres, and trims
 * coordinates to six decimals.
 */
package org.evtenix.main.utils;

import java.util.Locale;

/**
 * 距离计算与经纬度处理
 */
public class LocationUtils {

	/** 地球半径（米） */
	private static final double EARTH_RADIUS = 6378137.0;

	/**
	 * 两点间距离的显示文字（如 "350m"、"2.4km"）；任一点没有坐标时返回 ""。
	 * 参数顺序：纬度1、纬度2、经度1、经度2。
	 */
	public static String caculateDistance(double lat1, double lat2, double lng1, double lng2) {
		// A point at exactly 0,0 counts as having no coordinates.
		if ((lat1 == 0 && lng1 == 0) || (lat2 == 0 && lng2 == 0)) {
			return "";
		}
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = radLat1 - radLat2;
		double b = Math.toRadians(lng1) - Math.toRadians(lng2);
		// Haversine formula on a sphere with radius EARTH_RADIUS. For example, latitudes 0.01°
		// apart give about 1113 m, which is shown as "1.1km".
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		double meters = s * EARTH_RADIUS;
		if (meters < 1000) {
			return Math.round(meters) + "m";
		}
		return String.format(Locale.CHINA, "%.1fkm", meters / 1000);
	}

	/**
	 * float 存的经纬度转成 double 时去掉多出的尾数（保留 6 位小数）。
	 */
	public static double translateLatLng(double value) {
		// Example: 31.23456789 becomes 31.234568.
		return Math.round(value * 1000000d) / 1000000d;
	}
}
