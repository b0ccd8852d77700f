/*
 * Holds the backend's answer to a login, which is a single result code.
 */
package de.obnebex.json;

/**
 * 0: wrong e-mail or password, 1: logged in, 2: e-mail address not yet confirmed.
 */
public class LoginRequest {

	private int result;

	public int getResult() {
		return result;
	}
}
