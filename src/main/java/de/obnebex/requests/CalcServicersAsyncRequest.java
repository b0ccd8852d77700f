/*
 * Asks the server which servicers fit a new appointment. doInBackground passes the parameters to
 * the inherited doRequest along with the calcServicers context and secret. onPostExecute decodes
 * the reply, stores it in Session.calcServicersResponse, and only then notifies the listener, so
 * the listener sees the new result.
 */
package de.obnebex.requests;

import android.content.Context;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import de.obnebex.json.CalcServicersResponse;
import de.obnebex.listener.OnAsyncTaskCompleteListener;
import de.obnebex.session.Session;

import java.util.AbstractMap;

public class CalcServicersAsyncRequest extends
		AbstractAsyncRequest<AbstractMap.SimpleEntry<String, String>, Void, String> {

	public static final String INTERFACE_CONTEXT_CALC_SERVICES = "newAppointment/calcServicers";

	public static String INTERFACE_SECRET = "calcServicers";

	private OnAsyncTaskCompleteListener listener;

	public CalcServicersAsyncRequest(Context context,
			OnAsyncTaskCompleteListener taskComplete) {
		super(context);
		this.listener = taskComplete;
	}

	public String getMobileURL() {
		return getBaseURL() + "/";
	}

	@Override
	protected String doInBackground(AbstractMap.SimpleEntry<String, String>... params) {
		return doRequest(params, INTERFACE_CONTEXT_CALC_SERVICES,
				INTERFACE_SECRET);
	}

	@Override
	protected void onPostExecute(String responseString) {
		GsonBuilder gsonBuilder = new GsonBuilder();
		// This is the fallback object: if the body is not valid JSON, it stays in place with
		// invalidSelection false and message null.
		CalcServicersResponse calcServicersResponse = new CalcServicersResponse();
		try {
			calcServicersResponse = gsonBuilder.create().fromJson(
					responseString, CalcServicersResponse.class);
		} catch (JsonSyntaxException e) {
			calcServicersResponse.setInvalidSelection(false);
		}
		Session.calcServicersResponse = calcServicersResponse;
		listener.onAsyncTaskComplete(getClass());
	}
}
