/*
 * Fetches the additional customer field definitions. doInBackground hands off to doRequest, which
 * requests the base URL plus URL_SUFFIX. onPostExecute then decodes the body into an
 * AdditionalCustomerField array, stores it in Session and notifies the listener.
 */
package de.obnebex.requests;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.obnebex.json.AdditionalCustomerField;
import de.obnebex.listener.OnAsyncTaskCompleteListener;
import de.obnebex.session.Session;

import java.util.AbstractMap;

public class AdditionalCustomerFieldsRequest extends
		AbstractAsyncRequest<AbstractMap.SimpleEntry<String, String>, Void, String> {

	public static final String INTERFACE_CONTEXT = "additionalCustomerFields";

	public static String URL_SUFFIX = "/office/mobileApi/additionalCustomerFields";

	public static String INTERFACE_SECRET = "additionalCustomerFields";

	private OnAsyncTaskCompleteListener mListener;

	public AdditionalCustomerFieldsRequest(Context context,
			OnAsyncTaskCompleteListener taskComplete) {
		super(context);
		mListener = taskComplete;
	}

	@Override
	protected String doRequest(AbstractMap.SimpleEntry<String, String>[] params,
			String interfaceContext, String interfaceSecret) {
		// The URL is built only from getBaseURL and URL_SUFFIX, so params, interfaceContext and
		// interfaceSecret do not reach it.
		StringBuilder stringBuilderURL = new StringBuilder(getBaseURL())
				.append(URL_SUFFIX);
		return executeRequest(stringBuilderURL);
	}

	protected String doInBackground(AbstractMap.SimpleEntry<String, String>... params) {
		return doRequest(params, INTERFACE_CONTEXT, INTERFACE_SECRET);
	}

	protected void onPostExecute(String responseString) {
		GsonBuilder gsonBuilder = new GsonBuilder();
		Gson gson = gsonBuilder.create();
		AdditionalCustomerField[] additionalCustomerFields = gson.fromJson(
				responseString, AdditionalCustomerField[].class);
		// The array is stored before the listener is called, so the listener can read
		// Session.additionalCustomerFields. A null response string leaves null here.
		Session.additionalCustomerFields = additionalCustomerFields;
		mListener.onAsyncTaskComplete(getClass());
	}

}
