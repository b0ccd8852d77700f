/*
 * Holds a store as the backend sends it: its name, pictures, opening hours, servicers, address and
 * a free-text flag. The image field is a String, while servicers carry an Integer image id.
 */
package de.obnebex.json;

import java.util.List;

public class Store {

	private Integer id;

	private String name;

	private String image;

	private List<String> gallery;

	private List<CurrentBusinessHour> currentBusinessHours;

	private List<Servicer> servicers;

	/**
	 * This is a boxed Boolean, so it stays null when the answer leaves it out, and unboxing it
	 * then throws.
	 */
	private Boolean forbidFreetextMessage;

	private String address;

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}

	public List<String> getGallery() {
		return gallery;
	}

	public List<CurrentBusinessHour> getCurrentBusinessHours() {
		return currentBusinessHours;
	}

	public List<Servicer> getServicers() {
		return servicers;
	}

	public Boolean getForbidFreetextMessage() {
		return forbidFreetextMessage;
	}

	public String getAddress() {
		return address;
	}

	/**
	 * A store is listed by its name where only names are shown.
	 */
	@Override
	public String toString() {
		return name;
	}
}
