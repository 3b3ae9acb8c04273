/*
 * Holds a parsed weather reply as nested beans: top-level error, status and date fields plus a
 * list of result items, each with a city name, a pm25 string, a list of index entries and a list
 * of per-day weather entries. Apart from plain getters and setters, the only logic is getDayResId
 * on a weather entry. It turns the file name at the end of that entry's day picture URL into a
 * bundled drawable id for display.
 */
package com.ixmerio.smartbus.data.system;

import com.ixmerio.smartbus.R;

import java.util.List;

/**
 * Top-level reply; error, status and date are kept as received and are not read or interpreted
 * anywhere in this class.
 */
public class WeatherInfoBaidu {

	private int error;
	private String status;
	private String date;
	/**
	 * Null until set, since no default list is created; callers must check it before iterating.
	 */
	private List<WeatherInfo_ResultsItem> results;
	public List<WeatherInfo_ResultsItem> getResults() {
		return results;
	}

	public void setResults(List<WeatherInfo_ResultsItem> results) {
		this.results = results;
	}

	public int getError() {
		return error;
	}

	public void setError(int error) {
		this.error = error;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
	/**
	 * One entry of results; index and weather_data are both null until set.
	 */
	public static class WeatherInfo_ResultsItem{

		private String currentCity;
		private String pm25;
		private List<WeatherInfo_IndexItem> index;
		private List<WeatherInfo_Weather_dataItem> weather_data;

		public List<WeatherInfo_Weather_dataItem> getWeather_data() {
			return weather_data;
		}

		public void setWeather_data(List<WeatherInfo_Weather_dataItem> weather_data) {
			this.weather_data = weather_data;
		}


		public List<WeatherInfo_IndexItem> getIndex() {
			return index;
		}

		public void setIndex(List<WeatherInfo_IndexItem> index) {
			this.index = index;
		}

		public String getPm25() {
			return pm25;
		}

		public void setPm25(String pm25) {
			this.pm25 = pm25;
		}



		public String getCurrentCity() {
			return currentCity;
		}

		public void setCurrentCity(String currentCity) {
			this.currentCity = currentCity;
		}



	}
	/**
	 * One weather_data entry; every value is a string as received, including temperature and wind.
	 */
	public static class WeatherInfo_Weather_dataItem{

		private String date;
		private String dayPictureUrl;
		private String nightPictureUrl;
		private String weather;
		private String wind;
		private String temperature;

		public String getWind() {
			return wind;
		}

		public void setWind(String wind) {
			this.wind = wind;
		}

		public String getDayPictureUrl() {
			return dayPictureUrl;
		}

		public void setDayPictureUrl(String dayPictureUrl) {
			this.dayPictureUrl = dayPictureUrl;
		}

		public String getWeather() {
			return weather;
		}

		public void setWeather(String weather) {
			this.weather = weather;
		}

		public String getNightPictureUrl() {
			return nightPictureUrl;
		}

		public void setNightPictureUrl(String nightPictureUrl) {
			this.nightPictureUrl = nightPictureUrl;
		}

		public String getDate() {
			return date;
		}

		public void setDate(String date) {
			this.date = date;
		}

		public String getTemperature() {
			return temperature;
		}

		public void setTemperature(String temperature) {
			this.temperature = temperature;
		}

		//根据白天图片的文件名取对应的图标
		public int getDayResId(){
			// Starts at the first day icon, which is both the result for qing.png and the fallback
			// when no name below matches, so an unknown picture name still returns a usable id.
			int imgId=R.drawable.icon_weather_day_00;
			// lastIndexOf gives -1 when there is no slash, so the substring then starts at 0 and
			// the whole value is compared; a null dayPictureUrl throws a NullPointerException
			// here.
			int lastSlash=dayPictureUrl.lastIndexOf("/");
			// For example, a URL ending in /duoyun.png yields duoyun.png and so
			// icon_weather_day_01. Matching is exact and case-sensitive, so DUOYUN.PNG falls back
			// to icon_weather_day_00.
			String image=dayPictureUrl.substring(lastSlash+1,dayPictureUrl.length());
			if(image.equals("qing.png")){
				imgId=R.drawable.icon_weather_day_00;
			}
			else if(image.equals("duoyun.png")){
				imgId=R.drawable.icon_weather_day_01;
			}
			else if(image.equals("yin.png")){
				imgId=R.drawable.icon_weather_day_02;
			}
			else if(image.equals("zhenyu.png")){
				imgId=R.drawable.icon_weather_day_03;
			}
			else if(image.equals("leizhenyu.png")){
				imgId=R.drawable.icon_weather_day_04;
			}
			else if(image.equals("leizhenyubanyoubingbao.png")){
				imgId=R.drawable.icon_weather_day_05;
			}
			else if(image.equals("yujiaxue.png")){
				imgId=R.drawable.icon_weather_day_06;
			}
			else if(image.equals("xiaoyu.png")){
				imgId=R.drawable.icon_weather_day_07;
			}
			else if(image.equals("zhongyu.png")){
				imgId=R.drawable.icon_weather_day_08;
			}
			else if(image.equals("dayu.png")){
				imgId=R.drawable.icon_weather_day_09;
			}
			else if(image.equals("baoyu.png")){
				imgId=R.drawable.icon_weather_day_10;
			}
			else if(image.equals("dabaoyu.png")){
				imgId=R.drawable.icon_weather_day_11;
			}
			else if(image.equals("tedabaoyu.png")){
				imgId=R.drawable.icon_weather_day_12;
			}
			else if(image.equals("zhenxue.png")){
				imgId=R.drawable.icon_weather_day_13;
			}
			else if(image.equals("xiaoxue.png")){
				imgId=R.drawable.icon_weather_day_14;
			}
			else if(image.equals("zhongxue.png")){
				imgId=R.drawable.icon_weather_day_15;
			}
			else if(image.equals("daxue.png")){
				imgId=R.drawable.icon_weather_day_16;
			}
			else if(image.equals("baoxue.png")){
				imgId=R.drawable.icon_weather_day_17;
			}
			else if(image.equals("wu.png")){
				imgId=R.drawable.icon_weather_day_18;
			}
			else if(image.equals("dongyu.png")){
				imgId=R.drawable.icon_weather_day_19;
			}
			else if(image.equals("shachenbao.png")){
				imgId=R.drawable.icon_weather_day_20;
			}
			else if(image.equals("xiaoyuzhuanzhongyu.png")){
				imgId=R.drawable.icon_weather_day_21;
			}
			else if(image.equals("zhongyuzhuandayu.png")){
				imgId=R.drawable.icon_weather_day_22;
			}
			else if(image.equals("dayuzhuanbaoyu.png")){
				imgId=R.drawable.icon_weather_day_23;
			}
			else if(image.equals("baoyuzhuandabaoyu.png")){
				imgId=R.drawable.icon_weather_day_24;
			}
			else if(image.equals("dabaoyuzhuantedabaoyu.png")){
				imgId=R.drawable.icon_weather_day_25;
			}
			else if(image.equals("xiaoxuezhuanzhongxue.png")){
				imgId=R.drawable.icon_weather_day_26;
			}
			else if(image.equals("zhongxuezhuandaxue.png")){
				imgId=R.drawable.icon_weather_day_27;
			}
			else if(image.equals("daxuezhuanbaoxue.png")){
				imgId=R.drawable.icon_weather_day_28;
			}
			else if(image.equals("fuchen.png")){
				imgId=R.drawable.icon_weather_day_29;
			}
			else if(image.equals("yangsha.png")){
				imgId=R.drawable.icon_weather_day_30;
			}
			else if(image.equals("qiangshachenbao.png")){
				imgId=R.drawable.icon_weather_day_31;
			}
			else if(image.equals("mai.png")){
				// mai.png is the one name whose icon leaves the running sequence, jumping from 31
				// to 53.
				imgId=R.drawable.icon_weather_day_53;
			}
			return imgId;
		}
	}
	/**
	 * One entry of a result's index list; its four strings are passed through unchanged.
	 */
	public static class WeatherInfo_IndexItem{

		private String title;
		private String zs;
		private String tipt;
		private String des;

		public String getDes() {
			return des;
		}

		public void setDes(String des) {
			this.des = des;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getZs() {
			return zs;
		}

		public void setZs(String zs) {
			this.zs = zs;
		}

		public String getTipt() {
			return tipt;
		}

		public void setTipt(String tipt) {
			this.tipt = tipt;
		}
	}
}
