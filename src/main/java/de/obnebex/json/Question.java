/*
 * Holds one dialog question: its id, its text and its answer elements.
 */
package de.obnebex.json;

import java.util.List;

public class Question {

	private Integer id;

	private String text;

	private List<Element> elements;

	public Integer getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public List<Element> getElements() {
		return elements;
	}
}
