/*
 * Shows the caller's list of services as plain one-line rows and turns the adapter's current items
 * into their ids.
 */
package de.obnebex.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import de.obnebex.json.Service;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the selected services by name; adding a service adds it to the given list too.
 */
public class SelectedServicesAdapter extends ArrayAdapter<Service> {

    public SelectedServicesAdapter(List<Service> services, Context context) {
        super(context, android.R.layout.simple_list_item_1, services);
    }

    public List<Integer> getServicesIds() {
        List<Integer> servicesIds = new ArrayList<Integer>();
        // getCount and getItem are used, so the ids follow the adapter's current items in order;
        // an empty adapter gives an empty list.
        for (int i = 0; i < getCount(); i++) {
            servicesIds.add(getItem(i).getId());
        }
        return servicesIds;
    }
}
