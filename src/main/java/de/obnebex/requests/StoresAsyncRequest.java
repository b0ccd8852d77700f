/*
 * Fetches the store list from "stores" into Session.stores and notifies the listener with this
 * class. The static helper turns an image path into a numeric id, the kind
 * ImageURL.getImageURLForId takes.
 */
package de.obnebex.requests;

import android.content.Context;

import com.google.gson.GsonBuilder;

import de.obnebex.json.Stores;

import de.obnebex.listener.OnAsyncTaskCompleteListener;
import de.obnebex.session.Session;

import java.util.AbstractMap;

public class StoresAsyncRequest extends
		AbstractAsyncRequest<AbstractMap.SimpleEntry<String, String>, Void, String> {

	public static final String INTERFACE_CONTEXT = "stores";

	public static String INTERFACE_SECRET = "stores";

	private OnAsyncTaskCompleteListener listener;

	public StoresAsyncRequest(Context context,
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
		Session.stores = new GsonBuilder().create().fromJson(responseString, Stores.class);
		listener.onAsyncTaskComplete(getClass());
	}

	/**
	 * Images are named by their path, such as "/pictures/12"; the id is its last part.
	 */
	public static Integer getImageIdFromString(String image) {
		// A null path gives a null id rather than an exception.
		if (image == null) {
			return null;
		}
		// Without a slash lastIndexOf gives -1, so the whole string is parsed; a non-numeric tail
		// throws NumberFormatException.
		return Integer.valueOf(image.substring(image.lastIndexOf('/') + 1));
	}
}
