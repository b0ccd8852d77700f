/*
 * Downloads one picture by id from the URL that ImageURL builds, and decodes it to a Bitmap on the
 * background thread. On the main thread, onPostExecute caches a successful result in Session.pics
 * and then tells the listener the id, whether or not the load succeeded. The id is kept in a field
 * because onPostExecute receives only the bitmap.
 */
package de.obnebex.requests;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import de.obnebex.listener.OnImagesLoadedListener;
import de.obnebex.session.Session;
import de.obnebex.util.ImageURL;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads the picture with the given id into Session.pics.
 */
public class LoadImageAsyncRequest extends AbstractAsyncRequest<Integer, Void, Bitmap> {

	private OnImagesLoadedListener listener;

	/**
	 * Set in doInBackground and read in onPostExecute. AsyncTask runs these two in that order.
	 */
	private Integer imageId;

	public LoadImageAsyncRequest(Context context, OnImagesLoadedListener imagesLoaded) {
		super(context);
		this.listener = imagesLoaded;
	}

	@Override
	protected Bitmap doInBackground(Integer... params) {
		// Only the first id is used, so one request loads one picture.
		imageId = params[0];
		try {
			InputStream in = new URL(ImageURL.getImageURLForId(context, imageId)).openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.d("LoadImage", "Could not load image " + imageId, e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// A null result is not cached. This covers a failed download and a stream that
		// BitmapFactory cannot decode.
		if (bitmap != null) {
			Session.pics.put(imageId, bitmap);
		}
		listener.imageLoaded(imageId);
	}
}
