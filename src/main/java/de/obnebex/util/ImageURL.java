/*
 * Builds a picture URL from the baseURL resource, AbstractAsyncRequest.MOBILE_API and
 * "picture?id=" followed by the id.
 */
package de.obnebex.util;

import android.content.Context;

import de.obnebex.main.R;
import de.obnebex.requests.AbstractAsyncRequest;

public class ImageURL {

    public static String getImageURLForId(Context context, Integer imageId) {
        return context.getString(R.string.baseURL) + AbstractAsyncRequest.MOBILE_API + "picture?id=" + imageId;
    }
}
