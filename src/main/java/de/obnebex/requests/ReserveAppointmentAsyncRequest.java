/*
 * Reserves an appointment at "newAppointment/reserve", passing only "reserve" as the secret to
 * doRequest. The parsed Appointment lands in Session.appointment. Its id is what
 * FinalBookAppointmentAsyncRequest is given next in AccountTest, so a reservation must complete
 * before the final booking starts.
 */
package de.obnebex.requests;

import android.content.Context;

import com.google.gson.GsonBuilder;

import de.obnebex.json.reserve.Appointment;

import de.obnebex.listener.OnAsyncTaskCompleteListener;
import de.obnebex.session.Session;

import java.util.AbstractMap;

public class ReserveAppointmentAsyncRequest extends
		AbstractAsyncRequest<AbstractMap.SimpleEntry<String, String>, Void, String> {

	public static final String INTERFACE_CONTEXT = "newAppointment/reserve";

	public static String INTERFACE_SECRET = "reserve";

	private OnAsyncTaskCompleteListener listener;

	public ReserveAppointmentAsyncRequest(Context context,
			OnAsyncTaskCompleteListener taskComplete) {
		super(context);
		this.listener = taskComplete;
	}

	@Override
	protected String doInBackground(AbstractMap.SimpleEntry<String, String>... params) {
		return doRequest(params, INTERFACE_CONTEXT, INTERFACE_SECRET);
	}

	@Override
	protected void onPostExecute(String responseString) {
		Session.appointment = new GsonBuilder().create().fromJson(responseString, Appointment.class);
		listener.onAsyncTaskComplete(getClass());
	}
}
