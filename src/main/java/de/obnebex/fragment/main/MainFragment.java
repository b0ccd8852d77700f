/*
 * Inflates a fixed layout and tells the host activity as soon as it attaches. It holds no state
 * except the listener. onAttach casts the activity to the listener interface and throws a
 * ClassCastException naming the activity if it does not implement it.
 */
package de.obnebex.fragment.main;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.obnebex.main.R;

/**
 * The first screen, shown while the news are loading.
 * Activities that contain this fragment must implement the
 * {@link MainFragment.OnMainFragmentInteractionListener} interface.
 * Use the {@link MainFragment#newInstance} factory method to create an instance.
 */
public class MainFragment extends Fragment {

    private OnMainFragmentInteractionListener mListener;

    public MainFragment() {
        // Required empty public constructor
    }

    /**
     * Both parameters are unused; callers pass null.
     */
    public static MainFragment newInstance(String param1, String param2) {
        // No arguments are stored, so a recreated fragment is the same as a new one.
        return new MainFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnMainFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnMainFragmentInteractionListener");
        }
        // Runs on every attach, including after the activity is recreated, and before
        // onCreateView.
        mListener.onMainSectionAttached();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnMainFragmentInteractionListener {
        void onMainFragmentInteraction(Uri uri);
        void onMainSectionAttached();
    }
}
