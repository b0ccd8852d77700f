/*
 * Wraps the time-candidates answer one level above its list.
 */
package de.obnebex.json;

public class Times {

	private Times_ times;

	public Times_ getTimes() {
		return times;
	}
}
