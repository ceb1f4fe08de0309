package com.ixvitro.user.util;

import net.sf.geographiclib.Geodesic;
import net.sf.geographiclib.GeodesicData;

import org.springframework.stereotype.Component;

@Component
public class GpsUtil {
	private static final String[] AZIMUTH = { "N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW",
			"WSW", "W", "WNW", "NW", "NNW" };

	/**
	 * WGS84 geodesic from point 1 to point 2: results[0] distance in metres, results[1] initial
	 * and results[2] final bearing in degrees, -180..180, clockwise from north.
	 */
	public void computeDistanceAndBearing(double lat1, double lon1, double lat2, double lon2, float[] results) {
		GeodesicData g = Geodesic.WGS84.Inverse(lat1, lon1, lat2, lon2);
		results[0] = (float) g.s12;
		results[1] = (float) g.azi1;
		results[2] = (float) g.azi2;
	}

	/**
	 * 方位角(0..360)转16方位文字，每个方位22.5度，以方位为中心
	 */
	public String getCharAzimuthAngle(double azimuthAngle) {
		return AZIMUTH[(int) Math.floor((azimuthAngle + 11.25) / 22.5) % 16];
	}
}
