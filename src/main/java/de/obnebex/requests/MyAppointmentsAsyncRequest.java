/*
 * Sends the caller's execute parameters unchanged to the "myAppointments" endpoint in the
 * background. On the UI thread it parses the answer with Gson into Session.myAppointments and
 * notifies the listener with this class, so one listener can tell which request finished. The
 * listener runs only after Session is updated, so it can read the new value.
 */
package de.obnebex.requests;

import android.content.Context;

import com.google.gson.GsonBuilder;

import de.obnebex.json.MyAppointments;
import de.obnebex.listener.OnAsyncTaskCompleteListener;
import de.obnebex.session.Session;

import java.util.AbstractMap;

public class MyAppointmentsAsyncRequest extends
		AbstractAsyncRequest<AbstractMap.SimpleEntry<String, String>, Void, String> {

	public static final String INTERFACE_CONTEXT = "myAppointments";

	public static String INTERFACE_SECRET = "myAppointments";

	private OnAsyncTaskCompleteListener listener;

	public MyAppointmentsAsyncRequest(Context context,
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
		Session.myAppointments = new GsonBuilder().create().fromJson(responseString, MyAppointments.class);
		listener.onAsyncTaskComplete(getClass());
	}
}
