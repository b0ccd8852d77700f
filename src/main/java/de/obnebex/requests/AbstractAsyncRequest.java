/*
 * Forms the shared base of the backend requests. The constructor installs a process-wide
 * CookieManager once, so the session cookie the server sets is sent again by every later
 * HttpURLConnection. Subclasses call doRequest from doInBackground. doRequest builds the URL from
 * the base URL, the API path, the interface context, the secret and the key/value parameters, and
 * executeRequest performs a GET and returns the body or null. Each successful call stamps
 * Session.lastRequestTimeMillis, and isSessionExpired compares that stamp with the server's
 * inactivity limit from Session.maxInactiveInterval.
 */
package de.obnebex.requests;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import de.obnebex.session.Session;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.AbstractMap;
import java.util.Calendar;

/**
 * Base of all backend calls: the server session is kept in a cookie, every call is a GET on
 * baseURL + "/office/mobileApi/" + interface context with its parameters.
 */
public abstract class AbstractAsyncRequest<P, Pr, R> extends AsyncTask<P, Pr, R> {

	public static final String MOBILE_API = "/office/mobileApi/";

	protected Context context;

	public AbstractAsyncRequest(Context context) {
		this.context = context;
		// The default is set only when none exists, so cookies gathered by earlier requests are
		// never replaced.
		if (CookieHandler.getDefault() == null) {
			CookieHandler.setDefault(new CookieManager());
		}
	}

	public String getBaseURL() {
		// R is the result's type parameter here, so the resource class is named in full.
		return context.getString(de.obnebex.main.R.string.baseURL);
	}

	/**
	 * The params are AbstractMap.SimpleEntry key/value pairs, appended after the secret as they
	 * are: a caller encodes a value that may hold other characters with encodeParameter.
	 */
	protected String doRequest(P[] params, String interfaceContext, String interfaceSecret) {
		// For a context c and one parameter ("k","v") the URL is base + "/office/mobileApi/" + c +
		// "?secret=" + secret + "&k=v".
		StringBuilder url = new StringBuilder(getBaseURL()).append(MOBILE_API)
				.append(interfaceContext).append("?secret=").append(interfaceSecret);
		for (P param : params) {
			// Every param must be an AbstractMap.SimpleEntry, or the cast throws.
			AbstractMap.SimpleEntry<?, ?> entry = (AbstractMap.SimpleEntry<?, ?>) param;
			url.append("&").append(entry.getKey()).append("=").append(entry.getValue());
		}
		return executeRequest(url);
	}

	/**
	 * URL-encodes a parameter value as the backend reads it: ISO-8859-1.
	 */
	public static String encodeParameter(String value) {
		try {
			// For example, "a b" gives "a+b" and a character outside ASCII but within Latin-1
			// gives one %XX escape.
			return URLEncoder.encode(value, "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			// Java requires every platform to support ISO-8859-1, so this branch is not expected
			// to run.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Returns the answer's body, or null when the server refuses the call (for example an
	 * expired session) or cannot be reached.
	 */
	protected String executeRequest(StringBuilder url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
			try {
				// Any status other than 200 returns null, so the caller cannot tell a refusal from
				// a failure to reach the server.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				// The stamp is set only on a 200 answer, so expiry is measured from the last call
				// that succeeded.
				Session.lastRequestTimeMillis = Calendar.getInstance().getTimeInMillis();
				// The answer is decoded as UTF-8, although parameters are sent encoded as
				// ISO-8859-1.
				return new String(readAll(connection.getInputStream()), "UTF-8");
			} finally {
				// The finally block runs on both returns, so the connection is always
				// disconnected.
				connection.disconnect();
			}
		} catch (IOException e) {
			Log.d("Request", "Request failed: " + url, e);
			return null;
		}
	}

	/**
	 * The server ends its session after maxInactiveInterval seconds without a call.
	 */
	protected boolean isSessionExpired() {
		// A limit of zero or less means the session never counts as expired. With a limit of 1800
		// seconds, the session is expired once more than 1,800,000 ms have passed since the last
		// successful call.
		return Session.maxInactiveInterval > 0 && Calendar.getInstance().getTimeInMillis()
				- Session.lastRequestTimeMillis > Session.maxInactiveInterval * 1000;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Reads in 4096-byte chunks until read returns -1, which marks the end of the stream.
		for (int n; (n = in.read(buffer)) != -1; ) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
