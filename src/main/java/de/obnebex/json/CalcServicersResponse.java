/*
 * Gson target for the calcServicers reply; if parsing fails, CalcServicersAsyncRequest stores a
 * fresh instance with invalidSelection false and message null.
 */
package de.obnebex.json;

public class CalcServicersResponse {

	private boolean invalidSelection;
	
	private String message;

	public boolean isInvalidSelection() {
		return invalidSelection;
	}

	public void setInvalidSelection(boolean invalidSelection) {
		this.invalidSelection = invalidSelection;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
	
}
