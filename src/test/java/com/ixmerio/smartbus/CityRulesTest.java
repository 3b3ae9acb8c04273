/*
 * Checks that MyApplication keeps favourite lines and line history apart for each city, so
 * switching city swaps both lists, and that a weather item picks its day icon from the picture
 * file name.
 */
package com.ixmerio.smartbus;

import static org.junit.Assert.*;

import com.ixmerio.smartbus.data.FavLineData;
import com.ixmerio.smartbus.data.FavLineInfo;
import com.ixmerio.smartbus.data.system.CityInfo;
import com.ixmerio.smartbus.data.system.WeatherInfoBaidu;

import java.util.Arrays;

import org.junit.Test;

/** Per-city storage in MyApplication and the weather icon rule. */
public class CityRulesTest extends AppTest {

	@Test
	public void favouritesAndHistoryAreKeptPerCity() {
		CityInfo wuhu = MyApplication.getCityInfo();
		FavLineInfo fav = new FavLineInfo();
		fav.lineName = "1路";
		MyApplication.getFavLineData().list.add(fav);
		MyApplication.saveFavLineData();
		MyApplication.getHistoryLineData().list.add("9路");
		MyApplication.saveHistoryLineData();

		CityInfo hefei = new CityInfo();
		hefei.cityName = "合肥";
		// A city never used before gets empty favourite and history lists that already carry its
		// name.
		MyApplication.setCityInfo(hefei);
		assertEquals("合肥", MyApplication.getFavLineData().cityName);
		assertTrue(MyApplication.getFavLineData().list.isEmpty());
		assertTrue(MyApplication.getHistoryLineData().list.isEmpty());
		MyApplication.getHistoryLineData().list.add("11路");
		MyApplication.saveHistoryLineData();

		// Switching back brings the saved 芜湖 lists back. The 11路 entry stays under 合肥 only.
		MyApplication.setCityInfo(wuhu);
		FavLineData back = MyApplication.getFavLineData();
		assertEquals("芜湖", back.cityName);
		assertTrue(back.contains(fav));
		assertTrue(MyApplication.getHistoryLineData().contains("9路"));
		assertFalse(MyApplication.getHistoryLineData().contains("11路"));
		MyApplication.setCityInfo(hefei);
		assertEquals(Arrays.asList("11路"), MyApplication.getHistoryLineData().list);
	}

	@Test
	public void dayIconFollowsThePictureName() {
		WeatherInfoBaidu.WeatherInfo_Weather_dataItem day = new WeatherInfoBaidu.WeatherInfo_Weather_dataItem();
		day.setDayPictureUrl("http://127.0.0.1/images/weather/day/zhongyu.png");
		assertEquals(R.drawable.icon_weather_day_08, day.getDayResId());
		day.setDayPictureUrl("http://127.0.0.1/images/weather/day/wumai.png");
		assertEquals(R.drawable.icon_weather_day_00, day.getDayResId());
		// A bare file name with no path still picks an icon, and it differs from the one for a
		// longer name ending in the same letters.
		day.setDayPictureUrl("mai.png");
		assertEquals(R.drawable.icon_weather_day_53, day.getDayResId());
	}
}
