/*
 * Posts the registration form fields given to execute to the "register" endpoint and stores the
 * parsed Registration in Session.registrationResponse before notifying the listener. AccountTest
 * clears that field before each click and waits for it to become non-null, so this assignment is
 * what tells tests the answer has arrived.
 */
package de.obnebex.requests;

import android.content.Context;

import com.google.gson.GsonBuilder;

import de.obnebex.json.Registration;
import de.obnebex.listener.OnAsyncTaskCompleteListener;
import de.obnebex.session.Session;

import java.util.AbstractMap;

public class RegisterAsyncRequest extends
		AbstractAsyncRequest<AbstractMap.SimpleEntry<String, String>, Void, String> {

	public static final String INTERFACE_CONTEXT = "register";

	public static String INTERFACE_SECRET = "register";

	private OnAsyncTaskCompleteListener listener;

	public RegisterAsyncRequest(Context context,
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
		Session.registrationResponse = new GsonBuilder().create().fromJson(responseString, Registration.class);
		listener.onAsyncTaskComplete(getClass());
	}
}
