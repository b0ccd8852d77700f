/*
 * Loads the store question dialogs from the "startDialogs" endpoint and keeps them in
 * Session.startDialogs. When isSessionExpired reports true, doInBackground returns null without
 * sending anything. onPostExecute then hands control to the relogin listener instead of parsing,
 * so the caller can log in and run the request again.
 */
package de.obnebex.requests;

import android.content.Context;

import com.google.gson.GsonBuilder;

import de.obnebex.json.StartDialogs;
import de.obnebex.listener.OnAsyncTaskCompleteListener;
import de.obnebex.listener.OnReloginListener;
import de.obnebex.session.Session;

import java.util.AbstractMap;

public class QuestionAsyncRequest extends
		AbstractAsyncRequest<AbstractMap.SimpleEntry<String, String>, Void, String> {

	public static final String INTERFACE_CONTEXT = "startDialogs";

	public static String INTERFACE_SECRET = "startDialogs";

	private OnAsyncTaskCompleteListener listener;

	/**
	 * May be null; then a null answer goes on to parsing and to the completion listener like any
	 * other answer.
	 */
	private OnReloginListener reloginListener;

	public QuestionAsyncRequest(Context context,
			OnAsyncTaskCompleteListener taskComplete, OnReloginListener reloginListener) {
		super(context);
		this.listener = taskComplete;
		this.reloginListener = reloginListener;
	}

	@Override
	protected String doInBackground(AbstractMap.SimpleEntry<String, String>... params) {
		if (isSessionExpired()) {
			return null;
		}
		return doRequest(params, INTERFACE_CONTEXT, INTERFACE_SECRET);
	}

	@Override
	protected void onPostExecute(String responseString) {
		// No answer means the server session has expired: a relogin listener logs in again first.
		if (responseString == null && reloginListener != null) {
			reloginListener.onReloginNecessary(getClass());
			return;
		}
		Session.startDialogs = new GsonBuilder().create().fromJson(
				responseString, StartDialogs.class);
		listener.onAsyncTaskComplete(getClass());
	}
}
