/*
 * Requests "newAppointment/timeCandidates" with the caller's parameters, parses the answer as
 * Times into Session.times on the UI thread and then calls the listener with this class. Like the
 * other request classes, it sends the path as the context and only its last segment as the secret.
 */
package de.obnebex.requests;

import android.content.Context;

import com.google.gson.GsonBuilder;

import de.obnebex.json.Times;

import de.obnebex.listener.OnAsyncTaskCompleteListener;
import de.obnebex.session.Session;

import java.util.AbstractMap;

public class TimeCandidatesAsyncRequest extends
		AbstractAsyncRequest<AbstractMap.SimpleEntry<String, String>, Void, String> {

	public static final String INTERFACE_CONTEXT = "newAppointment/timeCandidates";

	public static String INTERFACE_SECRET = "timeCandidates";

	private OnAsyncTaskCompleteListener listener;

	public TimeCandidatesAsyncRequest(Context context,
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
		Session.times = new GsonBuilder().create().fromJson(responseString, Times.class);
		listener.onAsyncTaskComplete(getClass());
	}
}
