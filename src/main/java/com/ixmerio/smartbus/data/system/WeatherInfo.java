/*
 * Plain holder of twelve public string fields, grouped as temp, weather, wind and img for entries
 * 1 to 3, with no logic.
 */
package com.ixmerio.smartbus.data.system;

public class WeatherInfo {

	public String temp1;
	public String weather1;
	public String wind1;
	public String img1;
	
	public String temp2;
	public String weather2;
	public String wind2;
	public String img2;
	
	public String temp3;
	public String weather3;
	public String wind3;
	public String img3;
}
