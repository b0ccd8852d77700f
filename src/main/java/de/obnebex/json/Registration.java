/*
 * Holds the message the backend sends after a registration, which RegisterFragment shows.
 */
package de.obnebex.json;

public class Registration {

	private String message;

	public String getMessage() {
		return message;
	}
}
