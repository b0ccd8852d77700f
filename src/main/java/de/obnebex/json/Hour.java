/*
 * Holds one entry of the backend's list of times that can be booked.
 */
package de.obnebex.json;

/**
 * A free start time of day (HH:mm).
 */
public class Hour {

	private String startDate;

	public String getStartDate() {
		return startDate;
	}
}
