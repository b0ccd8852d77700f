/*
 * Lists the session's stores, either in full detail through StoreAdapter or by name alone. The
 * choice comes from the boolean argument that newInstance stores. A tap hands the chosen Store to
 * the activity. The activity has to implement the listener interface, and it is told when the
 * fragment attaches.
 */
package de.obnebex.fragment.main;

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
 * Lists the stores of the session. Activities that contain this fragment must implement the
 * {@link StoreFragment.OnStoreFragmentInteractionListener} interface.
 * Use the {@link StoreFragment#newInstance} factory method to create an instance.
 */
public class StoreFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * The Bundle key under which newInstance stores the detail flag that onCreateView reads.
     */
    private static final String ARG_PARAM_SHOW_DETAILS = "paramShowDetails";

    private OnStoreFragmentInteractionListener mListener;

    public StoreFragment() {
        // Required empty public constructor
    }

    /**
     * @param paramShowDetails true shows each store with picture, gallery and opening hours, false its name only.
     */
    public static StoreFragment newInstance(boolean paramShowDetails) {
        StoreFragment fragment = new StoreFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_PARAM_SHOW_DETAILS, paramShowDetails);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = (ListView) inflater.inflate(R.layout.fragment_store, container, false);
        // The stores may not have arrived yet; then the list stays empty.
        if (Session.stores != null) {
            // This relies on the Bundle set by newInstance. The name-only ArrayAdapter shows each
            // store through Store.toString, which returns its name.
            listView.setAdapter(getArguments().getBoolean(ARG_PARAM_SHOW_DETAILS)
                    ? new StoreAdapter(Session.stores.getStores(), getActivity())
                    : new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, Session.stores.getStores()));
        }
        // The listener is set even when no adapter was set, but with no rows a click never
        // arrives.
        listView.setOnItemClickListener(this);
        return listView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnStoreFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnStoreFragmentInteractionListener");
        }
        mListener.onStoreFragmentAttached();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A click may arrive after onDetach has cleared the listener, and it is then dropped.
        if (mListener != null) {
            // The cast requires every item of the adapter to be a Store.
            mListener.onStoreSelected((Store) parent.getItemAtPosition(position));
        }
    }

    public interface OnStoreFragmentInteractionListener {
        void onStoreSelected(Store store);
        void onStoreFragmentAttached();
    }
}
