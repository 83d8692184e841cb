package com.pelvara.app.oa.crm.model;

/**
 * Forecast at one time: the weather code (a key of the Weather table), its text and the
 * temperature in degrees.
 */
public class WeatherModel {
    public int id;
    public String weather;
    public int temp;
}
