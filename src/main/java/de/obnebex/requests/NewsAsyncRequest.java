/*
 * Fetches the "news" endpoint with the given parameters in the background and stores the
 * Gson-parsed News in Session.news on the UI thread. The listener is called after the assignment
 * and receives this class, which lets it match the callback to the request.
 */
package de.obnebex.requests;

import android.content.Context;

import com.google.gson.GsonBuilder;

import de.obnebex.json.News;

import de.obnebex.listener.OnAsyncTaskCompleteListener;
import de.obnebex.session.Session;

import java.util.AbstractMap;

public class NewsAsyncRequest extends
		AbstractAsyncRequest<AbstractMap.SimpleEntry<String, String>, Void, String> {

	public static final String INTERFACE_CONTEXT = "news";

	public static String INTERFACE_SECRET = "news";

	private OnAsyncTaskCompleteListener listener;

	public NewsAsyncRequest(Context context,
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
		Session.news = new GsonBuilder().create().fromJson(responseString, News.class);
		listener.onAsyncTaskComplete(getClass());
	}
}
