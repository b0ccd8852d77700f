/*
 * Logs in, either with the credentials given to the constructor or through the parent's own path
 * when no e-mail is given. When the context is an OnReloginListener, the answer is parsed here
 * into Session.loginRequest and reloginHappened is called. Any other context is handled by the
 * parent's onPostExecute. The context thus serves both as the listener and as the way to tell the
 * two flows apart.
 */
package de.obnebex.requests;

import android.content.Context;

import com.google.gson.GsonBuilder;

import de.obnebex.json.LoginRequest;
import de.obnebex.listener.OnAsyncTaskCompleteListener;
import de.obnebex.listener.OnReloginListener;
import de.obnebex.session.Session;

import java.util.AbstractMap;

/**
 * Logs in with the given e-mail and password, or with the stored ones when they are null. The
 * context hears of the result: a relogin listener through reloginHappened, any other listener
 * through onAsyncTaskComplete.
 */
public class LoginAsyncRequest extends LoginDirectAsyncRequest {

	private String email;

	private String password;

	public LoginAsyncRequest(Context context, String email, String password) {
		// The context is passed as the completion listener only when it implements that interface.
		// Otherwise null is passed.
		super(context, context instanceof OnAsyncTaskCompleteListener
				? (OnAsyncTaskCompleteListener) context : null);
		this.email = email;
		this.password = password;
	}

	@Override
	protected String doInBackground(AbstractMap.SimpleEntry<String, String>... params) {
		// Only the e-mail is checked, so a given e-mail with a null password is still passed to
		// login.
		if (email == null) {
			return super.doInBackground(params);
		}
		return login(email, password);
	}

	@Override
	protected void onPostExecute(String responseString) {
		// This check is made on every result, so a context that implements both interfaces always
		// takes the relogin path.
		if (context instanceof OnReloginListener) {
			Session.loginRequest = new GsonBuilder().create().fromJson(
					responseString, LoginRequest.class);
			((OnReloginListener) context).reloginHappened();
		} else {
			super.onPostExecute(responseString);
		}
	}
}
