/*
 * Holds the dates the backend offers in answer to a day-candidates request.
 */
package de.obnebex.json;

import java.util.List;

/**
 * The available days (dd.MM.yyyy) among the asked ones.
 */
public class Days {

	private List<String> days;

	public List<String> getDays() {
		return days;
	}
}
