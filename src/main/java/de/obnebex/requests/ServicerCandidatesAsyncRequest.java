/*
 * Asks "newAppointment/servicerCandidates" which servicers fit the current choice, stores the Gson
 * result in Session.servicers and then notifies the listener with this class. The secret is only
 * the last path segment. Tests treat an empty servicer list here as the sign that no single
 * servicer offers all chosen services.
 */
package de.obnebex.requests;

import android.content.Context;

import com.google.gson.GsonBuilder;

import de.obnebex.json.appointment.Servicers;

import de.obnebex.listener.OnAsyncTaskCompleteListener;
import de.obnebex.session.Session;

import java.util.AbstractMap;

public class ServicerCandidatesAsyncRequest extends
		AbstractAsyncRequest<AbstractMap.SimpleEntry<String, String>, Void, String> {

	public static final String INTERFACE_CONTEXT = "newAppointment/servicerCandidates";

	public static String INTERFACE_SECRET = "servicerCandidates";

	private OnAsyncTaskCompleteListener listener;

	public ServicerCandidatesAsyncRequest(Context context,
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
		Session.servicers = new GsonBuilder().create().fromJson(responseString, Servicers.class);
		listener.onAsyncTaskComplete(getClass());
	}
}
