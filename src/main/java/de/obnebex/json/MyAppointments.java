/*
 * Holds the user's booked appointments as the backend sends them.
 */
package de.obnebex.json;

import java.util.List;

public class MyAppointments {

	private List<Entry> appointments;

	public List<Entry> getAppointments() {
		return appointments;
	}

	/**
	 * Every field is a display string. The services field is one string, not a list.
	 */
	public static class Entry {

		private String date;

		private String time;

		private String store;

		private String services;

		private String servicer;

		public String getDate() {
			return date;
		}

		public String getTime() {
			return time;
		}

		public String getStore() {
			return store;
		}

		public String getServices() {
			return services;
		}

		public String getServicer() {
			return servicer;
		}
	}
}
