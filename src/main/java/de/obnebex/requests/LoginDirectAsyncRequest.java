/*
 * Reads the saved e-mail and password from the default shared preferences on the background
 * thread. It sends them as encoded "email" and "password" parameters to the "login" endpoint
 * through doRequest. On the UI thread it parses the answer into Session.loginRequest and then
 * tells the listener. The execute params are ignored, so the credentials must already be stored
 * under login_username_key and login_password_key, as Backend.storeCredentials does in tests.
 */
package de.obnebex.requests;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.GsonBuilder;

import de.obnebex.json.LoginRequest;
import de.obnebex.listener.OnAsyncTaskCompleteListener;
import de.obnebex.session.Session;

import java.util.AbstractMap;

/**
 * Logs in with the e-mail and password stored in the preferences.
 */
public class LoginDirectAsyncRequest extends
		AbstractAsyncRequest<AbstractMap.SimpleEntry<String, String>, Void, String> {

	public static final String INTERFACE_CONTEXT = "login";

	public static String INTERFACE_SECRET = "login";

	private OnAsyncTaskCompleteListener listener;

	public LoginDirectAsyncRequest(Context context,
			OnAsyncTaskCompleteListener taskComplete) {
		super(context);
		this.listener = taskComplete;
	}

	@Override
	protected String doInBackground(AbstractMap.SimpleEntry<String, String>... params) {
		SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Missing preferences become empty strings, so a login is still sent rather than skipped.
		return login(defaultPrefs.getString("login_username_key", ""),
				defaultPrefs.getString("login_password_key", ""));
	}

	protected String login(String email, String password) {
		AbstractMap.SimpleEntry<String, String>[] params = new AbstractMap.SimpleEntry[] {
				new AbstractMap.SimpleEntry<String, String>("email", encodeParameter(email)),
				new AbstractMap.SimpleEntry<String, String>("password", encodeParameter(password)) };
		return doRequest(params, INTERFACE_CONTEXT, INTERFACE_SECRET);
	}

	@Override
	protected void onPostExecute(String responseString) {
		Session.loginRequest = new GsonBuilder().create().fromJson(
				responseString, LoginRequest.class);
		listener.onAsyncTaskComplete(getClass());
	}
}
