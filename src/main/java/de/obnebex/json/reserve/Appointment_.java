/*
 * Holds the backend's reserved appointment: ids, start and end, the start split into display
 * parts, the length and the price.
 */
package de.obnebex.json.reserve;

/**
 * A reserved appointment; fromDate and untilDate are yyMMddHHmm.
 */
public class Appointment_ {

	private Integer id;

	private Integer internalID;

	private String fromDate;

	private String untilDate;

	private String fromDateDayMonth;

	private String fromDateWeekDay;

	private String fromDateClock;

	/**
	 * Length and price are strings, so they must be parsed before any arithmetic.
	 */
	private String length;

	private String price;

	public Integer getId() {
		return id;
	}

	public Integer getInternalID() {
		return internalID;
	}

	public String getFromDate() {
		return fromDate;
	}

	public String getUntilDate() {
		return untilDate;
	}

	public String getFromDateDayMonth() {
		return fromDateDayMonth;
	}

	public String getFromDateWeekDay() {
		return fromDateWeekDay;
	}

	public String getFromDateClock() {
		return fromDateClock;
	}

	public String getLength() {
		return length;
	}

	public String getPrice() {
		return price;
	}
}
