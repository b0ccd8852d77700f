/*
 * Holds the list of servicers sent in an appointment answer.
 */
package de.obnebex.json.appointment;

import java.util.List;

public class Servicers {

	private List<Servicer> servicers;

	public List<Servicer> getServicers() {
		return servicers;
	}
}
