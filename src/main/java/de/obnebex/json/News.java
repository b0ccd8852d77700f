/*
 * Holds the backend's news list.
 */
package de.obnebex.json;

import java.util.List;

public class News {

	private List<Entry> news;

	public List<Entry> getNews() {
		return news;
	}

	/**
	 * The imageID field may be null. NewsFragment then starts no picture load for that entry.
	 */
	public static class Entry {

		private Integer id;

		private String title;

		private String text;

		private String date;

		private Integer imageID;

		public Integer getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public String getText() {
			return text;
		}

		public String getDate() {
			return date;
		}

		public Integer getImageID() {
			return imageID;
		}
	}
}
