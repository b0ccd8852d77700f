/*
 * Holds a bookable service with its id, its name and the services it depends on.
 */
package de.obnebex.json;

import java.util.List;

public class Service {

	/**
	 * The name field has no getter, so toString is the only way to read it.
	 */
	private Integer id;

	private String name;

	private List<Dependency> dependencies;

	public Integer getId() {
		return id;
	}

	public List<Dependency> getDependencies() {
		return dependencies;
	}

	/**
	 * The selected services are shown and put into the calendar by their names.
	 */
	@Override
	public String toString() {
		return name;
	}
}
