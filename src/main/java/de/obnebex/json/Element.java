/*
 * Holds the backend's description of one answer option in the booking dialog.
 */
package de.obnebex.json;

/**
 * An answer to a question: implicit is the service it selects, nextQuestion the question it leads to (each may be null).
 */
public class Element {

	private String text;

	private Integer implicit;

	private Integer nextQuestion;

	public String getText() {
		return text;
	}

	public Integer getImplicit() {
		return implicit;
	}

	public Integer getNextQuestion() {
		return nextQuestion;
	}
}
