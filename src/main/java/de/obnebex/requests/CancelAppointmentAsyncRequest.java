/*
 * Sends a cancellation request to the backend. The parameters, already encoded, pass to doRequest
 * unchanged. The answer is not parsed or stored anywhere.
 */
package de.obnebex.requests;

import android.content.Context;

import de.obnebex.listener.OnAsyncTaskCompleteListener;

import java.util.AbstractMap;

public class CancelAppointmentAsyncRequest extends
		AbstractAsyncRequest<AbstractMap.SimpleEntry<String, String>, Void, String> {

	public static final String INTERFACE_CONTEXT = "newAppointment/cancel";

	public static String INTERFACE_SECRET = "cancel";

	private OnAsyncTaskCompleteListener listener;

	public CancelAppointmentAsyncRequest(Context context,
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
		// The listener is told even when the call failed and the answer is null.
		listener.onAsyncTaskComplete(getClass());
	}
}
