/*
 * Wraps the list of start elements inside the start-dialogs answer.
 */
package de.obnebex.json;

import java.util.List;

public class StartDialogs_ {

	private List<StartElementObject> startElementObjects;

	public List<StartElementObject> getStartElementObjects() {
		return startElementObjects;
	}
}
