/*
 * Wraps the reserved appointment that the backend returns.
 */
package de.obnebex.json.reserve;

public class Appointment {

	private Appointment_ appointment;

	public Appointment_ getAppointment() {
		return appointment;
	}
}
