/*
 * Holds the backend's description of one opening-hours line, a day together with its time.
 */
package de.obnebex.json;

public class CurrentBusinessHour {

	private String day;

	private String time;

	public String getDay() {
		return day;
	}

	public String getTime() {
		return time;
	}
}
