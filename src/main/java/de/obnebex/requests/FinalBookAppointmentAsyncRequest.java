/*
 * Sends the final booking request. It extracts the "message" field from the JSON answer into
 * Session.finalBookAppointmentMessage, and then notifies the listener, which reads that field.
 */
package de.obnebex.requests;

import android.content.Context;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import de.obnebex.listener.OnAsyncTaskCompleteListener;
import de.obnebex.session.Session;

import java.util.AbstractMap;

public class FinalBookAppointmentAsyncRequest extends
		AbstractAsyncRequest<AbstractMap.SimpleEntry<String, String>, Void, String> {

	public static final String INTERFACE_CONTEXT = "newAppointment/book";

	public static String INTERFACE_SECRET = "book";

	private OnAsyncTaskCompleteListener listener;

	public FinalBookAppointmentAsyncRequest(Context context,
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
		JsonObject answer = new GsonBuilder().create().fromJson(responseString, JsonObject.class);
		// A failed call gives a null answer, which is stored as a null message. The listener can
		// therefore tell a failure from a message sent by the server.
		Session.finalBookAppointmentMessage = answer == null ? null : answer.get("message").getAsString();
		listener.onAsyncTaskComplete(getClass());
	}
}
