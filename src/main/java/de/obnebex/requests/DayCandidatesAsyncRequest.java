/*
 * Asks the backend which days can be booked and stores the parsed answer in Session.days. The
 * parameters, already encoded, pass to doRequest unchanged. The listener is then told, and it
 * reads Session.days.
 */
package de.obnebex.requests;

import android.content.Context;

import com.google.gson.GsonBuilder;

import de.obnebex.json.Days;

import de.obnebex.listener.OnAsyncTaskCompleteListener;
import de.obnebex.session.Session;

import java.util.AbstractMap;

public class DayCandidatesAsyncRequest extends
		AbstractAsyncRequest<AbstractMap.SimpleEntry<String, String>, Void, String> {

	public static final String INTERFACE_CONTEXT = "newAppointment/dayCandidates";

	public static String INTERFACE_SECRET = "dayCandidates";

	private OnAsyncTaskCompleteListener listener;

	public DayCandidatesAsyncRequest(Context context,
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
		// Gson returns null for a null string, so a failed call sets Session.days to null and does
		// not keep the previous days.
		Session.days = new GsonBuilder().create().fromJson(responseString, Days.class);
		listener.onAsyncTaskComplete(getClass());
	}
}
