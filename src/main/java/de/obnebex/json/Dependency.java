/*
 * Holds only the id of the service that is depended on.
 */
package de.obnebex.json;

/**
 * A service that the owning service depends on.
 */
public class Dependency {

	private Integer id;
}
