/*
 * Stores weather data under the preference name dd-weather: the default city, the last update time
 * and a cached weather JSON string, read back with an empty string or 0 as the fallback.
 */
package com.alsavo.ui.dweather;

import com.alsavo.context.DDSharePreference;

public class DDWeatherHelper extends DDSharePreference {
	
	public static DDWeatherHelper sharePreference;
	/**
	 * Creates the instance on the first call and returns that same one afterwards.
	 */
	public static DDWeatherHelper getSp() {
		if(sharePreference==null){
			sharePreference = new DDWeatherHelper();
		}
		return sharePreference;
	}

	public DDWeatherHelper() {
		NAME = "dd-weather";
	}
	
	public String getDefaultCity() {
		return getString("def-city", "");
	}
	
	public void saveDefaultCity(String city) {
		save("def-city", city);
	}
	
	public void setUpdateTime(long time) {
		save("uptate-time", time);
	}
	
	public long getUpdateTime() {
		return getLong("uptate-time", 0);
	}
	
	public void saveCacheWeather(String json) {
		save("cache", json);
	}
	
	public String getCacheWeather() {
		return getString("cache", "");
	}
}
