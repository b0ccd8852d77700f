package de.obnebex.json;

/**
 * Pairs a store id with the id of its first question.
 */
public class StartElementObject {

	private Integer storeId;

	private Integer question;

	public Integer getStoreId() {
		return storeId;
	}

	public Integer getQuestion() {
		return question;
	}
}
