package de.obnebex.json;

import java.util.List;

/**
 * Holds the list of start times that can be booked.
 */
public class Times_ {

	private List<Hour> timeCandidateList;

	public List<Hour> getTimeCandidateList() {
		return timeCandidateList;
	}
}
