/*
 * Holds the backend's data for starting the booking dialog. The start elements are wrapped one
 * level deeper, in StartDialogs_.
 */
package de.obnebex.json;

import java.util.List;

/**
 * The start elements (one per store, with its first question), the services and the questions.
 */
public class StartDialogs {

	private StartDialogs_ startDialogs;

	private List<Service> services;

	private List<Question> questions;

	public StartDialogs_ getStartDialogs() {
		return startDialogs;
	}

	public List<Service> getServices() {
		return services;
	}

	public List<Question> getQuestions() {
		return questions;
	}
}
