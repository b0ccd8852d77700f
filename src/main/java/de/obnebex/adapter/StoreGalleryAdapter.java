/*
 * Supplies a grid with one image view per entry in a store's gallery. Each entry string goes
 * through StoresAsyncRequest.getImageIdFromString to get an image id and through ImageURL to get a
 * URL, and Picasso loads the picture into the view.
 */
package de.obnebex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import de.obnebex.json.Store;
import de.obnebex.requests.StoresAsyncRequest;
import de.obnebex.util.ImageURL;

/**
 * The pictures of a store's gallery for a GridView; the gallery holds paths like "/pictures/5".
 */
public class StoreGalleryAdapter extends BaseAdapter {
    private Context context;
    private Store store;

    public StoreGalleryAdapter(Context context, Store store) {
        this.context = context;
        this.store = store;
    }

    @Override
    public int getCount() {
        return store.getGallery().size();
    }

    @Override
    public String getItem(int position) {
        return store.getGallery().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, which fits BaseAdapter's default of unstable ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is cast straight to ImageView because this adapter creates no other kind
        // of view.
        ImageView imageView = convertView != null ? (ImageView) convertView : new ImageView(context);
        imageView.setAdjustViewBounds(true);
        String url = ImageURL.getImageURLForId(context, StoresAsyncRequest.getImageIdFromString(getItem(position)));
        Picasso.with(context).load(url).into(imageView);
        return imageView;
    }
}
