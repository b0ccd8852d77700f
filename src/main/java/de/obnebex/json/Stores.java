/*
 * Wraps the list of stores, which is read from Session.stores.
 */
package de.obnebex.json;

import java.util.List;

public class Stores {

	private List<Store> stores;

	public List<Store> getStores() {
		return stores;
	}
}
