/*
 * Draws each appointment servicer candidate as a row. A candidate carries only an id, so getView
 * looks up the store servicer with the same id, which holds the first name and picture id. getView
 * reuses a recycled row when the list offers one and fills in the matching servicer's name and
 * rounded picture.
 */
package de.obnebex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.obnebex.json.Store;
import de.obnebex.json.appointment.Servicer;
import de.obnebex.main.R;
import de.obnebex.util.ImageURL;
import de.obnebex.util.RoundedTransformation;

import java.util.List;

/**
 * Lists the servicer candidates with the name and picture of the store's servicer of the same id.
 */
public class ServicerCandidatesAdapter extends ArrayAdapter<Servicer> {
    private Context context;
    private Store store;

    public ServicerCandidatesAdapter(List<Servicer> servicers, Context context, Store store) {
        super(context, R.layout.servicer_candidate_item, servicers);
        this.context = context;
        this.store = store;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when the list has no recycled view to reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.servicer_candidate_item, parent, false);
        }
        TextView textViewName = (TextView) convertView.findViewById(R.id.servicerCandidateName);
        ImageView imageViewPic = (ImageView) convertView.findViewById(R.id.servicerCandidatePic);
        // This is a linear scan over the store's servicers for every row drawn; with no matching
        // id the name and picture views are left untouched.
        for (de.obnebex.json.Servicer servicer : store.getServicers()) {
            if (servicer.getId().equals(getItem(position).getId())) {
                textViewName.setText(servicer.getFirstName());
                // Picasso builds the picture URL from the servicer's image id and loads it
                // asynchronously, then applies RoundedTransformation with the arguments 90 and 1
                // before it fills the image view.
                Picasso.with(context).load(ImageURL.getImageURLForId(context, servicer.getImageID())).transform(new RoundedTransformation(90, 1)).into(imageViewPic);
            }
        }
        return convertView;
    }
}
