/*
 * Opens the exchange with the backend and takes maxInactiveInterval from its JSON answer into the
 * session. AbstractAsyncRequest.isSessionExpired then measures idle time against that value.
 */
package de.obnebex.requests;

import android.content.Context;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import de.obnebex.listener.OnAsyncTaskCompleteListener;
import de.obnebex.session.Session;

import java.util.AbstractMap;

public class InitAsyncRequest extends
		AbstractAsyncRequest<AbstractMap.SimpleEntry<String, String>, Void, String> {

	public static final String INTERFACE_CONTEXT = "init";

	public static String INTERFACE_SECRET = "init";

	private OnAsyncTaskCompleteListener listener;

	public InitAsyncRequest(Context context,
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
		// The server's inactivity limit decides when a relogin becomes necessary.
		JsonObject answer = new GsonBuilder().create().fromJson(responseString, JsonObject.class);
		// A failed call leaves the previous limit unchanged. While the limit is not positive,
		// isSessionExpired always returns false.
		if (answer != null) {
			Session.maxInactiveInterval = answer.get("maxInactiveInterval").getAsLong();
		}
		listener.onAsyncTaskComplete(getClass());
	}
}
