/*
 * Plain holder of the store, services, servicer, date and hour chosen while booking.
 */
package de.obnebex.session;

import de.obnebex.json.Hour;
import de.obnebex.json.Service;
import de.obnebex.json.Store;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * What the booking wizard has gathered so far.
 */
public class AppointmentData {

	/**
	 * Static, so it is shared by all instances; Backend.start resets it to false between tests.
	 */
	public static boolean appointmentWasBooked;

	public Store selectedStore;

	public List<Integer> selectedServiceIds = new ArrayList<Integer>();

	public List<Service> selectedServices = new ArrayList<Service>();

	public Integer selectedServicerId;

	public Date selectedDate;

	public Hour selectedHour;
}
