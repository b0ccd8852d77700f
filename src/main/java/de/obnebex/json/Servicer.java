/*
 * Holds the id, the picture id and the first name of a servicer.
 */
package de.obnebex.json;

/**
 * A servicer as the store lists it.
 */
public class Servicer {

	private Integer id;

	private Integer imageID;

	private String firstName;

	public Integer getId() {
		return id;
	}

	public Integer getImageID() {
		return imageID;
	}

	public String getFirstName() {
		return firstName;
	}
}
