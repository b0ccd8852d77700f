/*
 * Keeps app-wide state in public static fields, so any class can read or replace login,
 * registration, store, appointment and news data and cached images without an instance.
 */
package de.obnebex.session;

import android.graphics.Bitmap;

import de.obnebex.json.AdditionalCustomerField;
import de.obnebex.json.CalcServicersResponse;
import de.obnebex.json.Days;
import de.obnebex.json.LoginRequest;
import de.obnebex.json.MyAppointments;
import de.obnebex.json.News;
import de.obnebex.json.Registration;
import de.obnebex.json.StartDialogs;
import de.obnebex.json.Stores;
import de.obnebex.json.Times;
import de.obnebex.json.appointment.Servicers;
import de.obnebex.json.reserve.Appointment;

import java.util.Calendar;
import java.util.HashMap;

public class Session {

	public static LoginRequest loginRequest;
	public static Registration registrationResponse;
	public static Servicers servicers;
	public static Times times;
	public static Days days;
	public static News news;
	public static StartDialogs startDialogs;
	public static Stores stores;
	public static CalcServicersResponse calcServicersResponse;
	public static MyAppointments myAppointments;
	public static Appointment appointment;
	public static String finalBookAppointmentMessage;
	public static AdditionalCustomerField[] additionalCustomerFields;
	public static long maxInactiveInterval = 0;
	/**
	 * Starts as the epoch-millisecond time at which this class is first loaded.
	 */
	public static long lastRequestTimeMillis = Calendar.getInstance().getTimeInMillis(); // Millisekunden
	/**
	 * One shared map for the whole process; each Integer key holds at most one Bitmap, so putting
	 * a key again replaces the earlier image.
	 */
	public static HashMap<Integer, Bitmap> pics = new HashMap<Integer, Bitmap>();
		
}
