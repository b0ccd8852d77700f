/*
 * Binds a list of stores, sorted by name, to rows that each show the store's name, a picture
 * loaded by Picasso and scaled to the screen width, a gallery grid, and the current business
 * hours. Rows are recycled through convertView, so getView resets every part on each call. It
 * cancels the row's pending image load, sets a fresh gallery adapter and its visibility, and grows
 * or rebuilds the hours child views to fit the store's list. The gallery is read from
 * Session.stores at the same position, while the name, image and hours come from the adapter's
 * sorted list.
 */
package de.obnebex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.obnebex.json.CurrentBusinessHour;
import de.obnebex.json.Store;
import de.obnebex.main.R;
import de.obnebex.requests.StoresAsyncRequest;
import de.obnebex.session.Session;
import de.obnebex.util.ImageURL;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StoreAdapter extends ArrayAdapter<Store> {
    private List<Store> stores;
    private Context context;

    public StoreAdapter(List<Store> stores, Context context) {
        super(context, R.layout.fragment_store_item, stores);
        this.stores = stores;
        // Sorts the given list in place, and ArrayAdapter holds that same list. String.compareTo
        // is case-sensitive, so "Zoo" sorts before "apple".
        Collections.sort(this.stores,new Comparator<Store>() {
            @Override
            public int compare(Store lhs, Store rhs) {
                return lhs.getName().compareTo(rhs.getName());
            }
        });
        this.context = context;
    }

/**
* Get a View that displays the data at the specified position in the data set...
*/
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    // A new row is inflated only when no recycled view is passed in.
    if (convertView == null) {
        LayoutInflater inflater = (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.fragment_store_item, parent, false);
        }
        TextView textViewStoreName = (TextView)convertView.findViewById(R.id.storeName);
        textViewStoreName.setText(stores.get(position).getName());
        final ImageView imageViewStorePic = (ImageView)convertView.findViewById(R.id.storePic);
        // The store's image string is turned into an id, and the id into the download URL.
        Integer storeImageId = StoresAsyncRequest.getImageIdFromString(stores.get(position).getImage());
        String url = ImageURL.getImageURLForId(context,storeImageId);
        //Load image via Picasso
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                //Scale bitmap to fit screen width!
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                // Height follows the bitmap's aspect ratio at full screen width. A 400×300 bitmap
                // on a 1080-pixel-wide screen gives ratio 0.75 and a height of 810.
                float ratio = (float)bitmap.getHeight() / (float)bitmap.getWidth();
                float heightFloat = size.x *ratio;
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)imageViewStorePic.getLayoutParams();
                layoutParams.height = (int)heightFloat;
                layoutParams.width = size.x;
                imageViewStorePic.setLayoutParams(layoutParams);
                imageViewStorePic.setImageBitmap(bitmap);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                imageViewStorePic.setImageDrawable(errorDrawable);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                imageViewStorePic.setImageDrawable(placeHolderDrawable);
            }
        };
        // A recycled row's earlier load is cancelled, so it can't set another store's picture
        Picasso.with(context).cancelRequest((Target) imageViewStorePic.getTag());
        // Keep a strong reference to the target while Picasso loads
        imageViewStorePic.setTag(target);
        Picasso.with(context).load(url).placeholder(R.drawable.progress_animated)
                .error(android.R.color.darker_gray)
                .into(target);

        //Set the gridview for storeGallery
        GridView gridview = (GridView) convertView.findViewById(R.id.storeGallery);
        Store store = Session.stores.getStores().get(position);
        gridview.setAdapter(new StoreGalleryAdapter(context,store));
        // Visibility is set in both cases, because a recycled row may have been hidden for an
        // earlier store.
        if(store.getGallery().size() <= 0){
            gridview.setVisibility(View.GONE);
        }else{
            gridview.setVisibility(View.VISIBLE);
        }
        //Fill in the current business hours
        LinearLayout openHoursLayout = (LinearLayout)convertView.findViewById(R.id.storeOpenHours);
        // When there are more hour rows than hours, all rows are removed and rebuilt. A recycled
        // row with 7 rows for a store with 3 hours is cleared, then 3 rows are inflated. With 2
        // rows and 5 hours, 3 rows are added, and with equal counts the rows are reused.
        if(openHoursLayout.getChildCount() > stores.get(position).getCurrentBusinessHours().size()){
            openHoursLayout.removeAllViews();
        }
        if(openHoursLayout.getChildCount() < stores.get(position).getCurrentBusinessHours().size()){
            int additionalViewsNeeded = stores.get(position).getCurrentBusinessHours().size() - openHoursLayout.getChildCount();
            for(int i = 0;i < additionalViewsNeeded;i++){
                // With a non-null root, inflate attaches each new item to openHoursLayout.
                LayoutInflater.from(context).inflate(R.layout.store_open_hours_item, openHoursLayout);
            }
        }
        // The child count now equals the number of business hours, so get(i) stays in range.
        for(int i = 0;i < openHoursLayout.getChildCount();i++) {
            View openHoursDay = openHoursLayout.getChildAt(i);
            TextView day = (TextView)openHoursDay.findViewById(R.id.openHoursDayLabel);
            day.setText(stores.get(position).getCurrentBusinessHours().get(i).getDay());
            TextView dayValue = (TextView)openHoursDay.findViewById(R.id.openHoursDayValue);
            dayValue.setText(stores.get(position).getCurrentBusinessHours().get(i).getTime());
        }
        return convertView;
    }
}
