/*
 * Checks three utilities against results worked out in the test itself: the WGS-84 to GCJ-02 shift
 * against a separate formula, the empty-string check on null, empty, blank and real text, and the
 * weekday text against java.time.
 */
package com.ixmerio.smartbus;

import static org.junit.Assert.*;

import com.ixmerio.oxygen.util.CheckUtil;
import com.ixmerio.oxygen.util.LocationConvert;
import com.ixmerio.oxygen.util.LocationConvert.GeoPoint;
import com.ixmerio.oxygen.util.TimeUtil;

import java.time.LocalDate;

import org.junit.Test;

/**
 * The oxygen utilities the app leans on: GCJ-02 offset, empty strings, today's weekday.
 */
public class OxygenUtilsTest extends AppTest {

	/**
	 * The published WGS-84 to GCJ-02 offset (Krasovsky ellipsoid), written out here on its own:
	 * {lat, lng} shifted.
	 */
	private static double[] gcj(double lat, double lng) {
		// x and y are the offsets from 105°E and 35°N; dLat and dLng are polynomial-plus-sine
		// terms that come out in metres on the ground.
		double x = lng - 105, y = lat - 35, pi = Math.PI;
		double common = (20 * Math.sin(6 * x * pi) + 20 * Math.sin(2 * x * pi)) * 2 / 3;
		double dLat = -100 + 2 * x + 3 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x)) + common
				+ (20 * Math.sin(y * pi) + 40 * Math.sin(y / 3 * pi)) * 2 / 3
				+ (160 * Math.sin(y / 12 * pi) + 320 * Math.sin(y / 30 * pi)) * 2 / 3;
		double dLng = 300 + x + 2 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x)) + common
				+ (20 * Math.sin(x * pi) + 40 * Math.sin(x / 3 * pi)) * 2 / 3
				+ (150 * Math.sin(x / 12 * pi) + 300 * Math.sin(x / 30 * pi)) * 2 / 3;
		// a is the ellipsoid's semi-major axis in metres and ee its squared eccentricity. m is the
		// meridian radius of curvature a(1−e²)/W^1.5 and n the prime-vertical radius a/√W, so
		// dividing metres by m, or by n·cos(lat) along a parallel, gives radians, which are then
		// turned into degrees.
		double a = 6378245.0, ee = 0.00669342162296594323;
		double rad = Math.toRadians(lat), s = Math.sin(rad), w = 1 - ee * s * s;
		double m = a * (1 - ee) / (w * Math.sqrt(w)), n = a / Math.sqrt(w);
		return new double[] { lat + Math.toDegrees(dLat / m), lng + Math.toDegrees(dLng / (n * Math.cos(rad))) };
	}

	@Test
	public void gcj02OffsetInWuhuAndNoneAbroad() {
		// 芜湖火车站, WGS-84.
		GeoPoint p = LocationConvert.wgs84ToGcj02(new GeoPoint(31.3424, 118.3706));
		double[] expected = gcj(31.3424, 118.3706);
		// Agreement to within 1e-6 degrees is about a tenth of a metre.
		assertEquals(expected[0], p.latitude, 1e-6);
		assertEquals(expected[1], p.longitude, 1e-6);

		GeoPoint paris = LocationConvert.wgs84ToGcj02(new GeoPoint(48.8566, 2.3522));
		// Paris lies outside China, so the converter must return the point unchanged; a delta of 0
		// demands exact equality.
		assertEquals(48.8566, paris.latitude, 0);
		assertEquals(2.3522, paris.longitude, 0);
	}

	@Test
	public void emptyStringsAndWeekday() {
		assertTrue(CheckUtil.stringisEmpty(null));
		assertTrue(CheckUtil.stringisEmpty(""));
		// A single space counts as text, not as empty.
		assertFalse(CheckUtil.stringisEmpty(" "));
		assertFalse(CheckUtil.stringisEmpty("芜湖"));
		// getValue runs from 1 (Monday) to 7 (Sunday); % 7 turns Sunday into 0, the index of 日, so
		// Wednesday, value 3, gives 三.
		String day = "日一二三四五六".charAt(LocalDate.now().getDayOfWeek().getValue() % 7) + "";
		assertEquals("星期" + day, TimeUtil.getWeekOfDate());
	}
}
