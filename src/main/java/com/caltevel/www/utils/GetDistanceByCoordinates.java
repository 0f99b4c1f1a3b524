/*
 * Computes the haversine distance on a sphere of radius EARTH_RADIUS.
 */
package com.caltevel.www.utils;

/**
 * Great-circle distance between two points.
 */
public class GetDistanceByCoordinates {

	private static final double EARTH_RADIUS = 6378137.0; // metres

	/**
	 * Distance in metres between (lng1, lat1) and (lng2, lat2), in degrees (haversine formula).
	 */
	public static double a(double lng1, double lat1, double lng2, double lat2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double dLat = radLat1 - radLat2;
		double dLng = Math.toRadians(lng1) - Math.toRadians(lng2);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(dLng / 2), 2);
		// h is the haversine of the central angle, and 2·asin(√h) turns it into radians; two
		// points one degree of latitude apart give about 111,319 metres.
		return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(h));
	}
}
