/*
 * Lists the servicer candidates and reports the id of a tapped candidate to the host activity. The
 * adapter is built elsewhere and handed in through setServicerCandidatesAdapter. It is kept in a
 * field, so onCreateView can bind it if it arrived first, and it is bound at once if the list
 * already exists.
 */
package de.obnebex.fragment.booking;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import de.obnebex.adapter.ServicerCandidatesAdapter;
import de.obnebex.main.R;

/**
 * Lists the servicers who offer the selected services. Activities that contain this fragment
 * must implement the {@link ServicerCandidatesFragment.OnFragmentInteractionListener} interface.
 */
public class ServicerCandidatesFragment extends Fragment implements AdapterView.OnItemClickListener {

    private OnFragmentInteractionListener mListener;
    private ServicerCandidatesAdapter servicerCandidatesAdapter;
    /**
     * Null until onCreateView runs; setServicerCandidatesAdapter checks this to decide whether it
     * can bind at once.
     */
    private ListView listView;

    public ServicerCandidatesFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_servicer_candidates, container, false);
        listView = (ListView) view.findViewById(R.id.servicerCandidatesListView);
        // Binds null when no adapter has been handed in yet, so the list stays empty until
        // setServicerCandidatesAdapter supplies one.
        listView.setAdapter(servicerCandidatesAdapter);
        listView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * The adapter may arrive before or after the view is built; it is bound in both cases.
     */
    public void setServicerCandidatesAdapter(ServicerCandidatesAdapter servicerCandidatesAdapter) {
        this.servicerCandidatesAdapter = servicerCandidatesAdapter;
        if (listView != null) {
            listView.setAdapter(servicerCandidatesAdapter);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores taps that arrive after onDetach has cleared the listener.
        if (mListener != null) {
            // The item is read from the stored adapter, which is the one bound to the list, and
            // only the candidate's id is passed on.
            mListener.onServicerSelected(servicerCandidatesAdapter.getItem(position).getId());
        }
    }

    public interface OnFragmentInteractionListener {
        void onServicerSelected(Integer servicerId);
        void onFragmentInteraction(Class<? extends Fragment> desiredFragmentClass, String fragmentTag);
    }
}
