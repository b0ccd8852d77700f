/*
 * Lists the stores from Session.stores and passes the tapped store to the host activity.
 * newInstance stores a boolean argument that chooses between detailed StoreAdapter rows and plain
 * one-line rows. Because onCreateView reads getArguments without a null check, the fragment must
 * be created through newInstance. The activity is told about the attach before any view exists.
 */
package de.obnebex.fragment.booking;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import de.obnebex.adapter.StoreAdapter;
import de.obnebex.json.Store;
import de.obnebex.main.R;
import de.obnebex.session.Session;

/**
 * Lists the stores to book in. Activities that contain this fragment must implement the
 * {@link StoreChooserFragment.OnStoreChooserFragmentInteractionListener} interface.
 * Use the {@link StoreChooserFragment#newInstance} factory method to create an instance.
 */
public class StoreChooserFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * Bundle key for the show-details flag.
     */
    private static final String ARG_PARAM_SHOW_DETAILS = "paramShowDetails";

    private OnStoreChooserFragmentInteractionListener mListener;

    public StoreChooserFragment() {
        // Required empty public constructor
    }

    /**
     * @param paramShowDetails true shows each store with picture, gallery and opening hours, false its name only.
     */
    public static StoreChooserFragment newInstance(boolean paramShowDetails) {
        StoreChooserFragment fragment = new StoreChooserFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_PARAM_SHOW_DETAILS, paramShowDetails);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = (ListView) inflater.inflate(R.layout.fragment_store_chooser, container, false);
        // Session.stores must already hold the stores when the view is built, because its list
        // goes straight into whichever adapter is chosen.
        listView.setAdapter(getArguments().getBoolean(ARG_PARAM_SHOW_DETAILS)
                ? new StoreAdapter(Session.stores.getStores(), getActivity())
                : new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, Session.stores.getStores()));
        listView.setOnItemClickListener(this);
        return listView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnStoreChooserFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnStoreChooserFragmentInteractionListener");
        }
        // Runs only after the cast has succeeded, and before onCreateView.
        mListener.onStoreChooserFragmentAttached();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores taps that arrive after onDetach.
        if (mListener != null) {
            // Reading the item through the parent works for both adapter kinds, because both are
            // filled with Store items from the same list.
            mListener.onStoreChooserSelected((Store) parent.getItemAtPosition(position));
        }
    }

    public interface OnStoreChooserFragmentInteractionListener {
        void onStoreChooserSelected(Store selectedStore);
        void onStoreChooserFragmentAttached();
    }
}
