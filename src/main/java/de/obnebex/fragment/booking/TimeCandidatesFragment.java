/*
 * Lists a day's free start times as radio buttons and keeps one of them marked. onCreateView
 * builds one button per Hour in Session.times and tags each button with its Hour, so a tap reports
 * that Hour to the activity. setSelectedTime can run before or after the view is built: the choice
 * is stored in selectedHour and marked again whenever the buttons are rebuilt.
 * removeTimeCandidates clears the buttons of the current view.
 */
package de.obnebex.fragment.booking;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import de.obnebex.json.Hour;
import de.obnebex.main.R;
import de.obnebex.session.Session;

/**
 * The free start times of the chosen day (Session.times as it is when the view is built), a
 * choice each, below the calendar of the day page.
 * Activities that contain this fragment must implement the
 * {@link TimeCandidatesFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class TimeCandidatesFragment extends Fragment implements View.OnClickListener {

    private OnFragmentInteractionListener mListener;

    private RadioGroup timeCandidatesGroup;

    /**
     * Kept across view rebuilds, so the mark comes back when the view is created again.
     */
    private Hour selectedHour;

    public TimeCandidatesFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_time_candidates, container, false);
        timeCandidatesGroup = (RadioGroup) view.findViewById(R.id.timeCandidatesGroup);
        // Without loaded times (Session.times null) the list stays empty.
        if (Session.times != null) {
            for (Hour hour : Session.times.getTimes().getTimeCandidateList()) {
                // The buttons get no id here; check in setSelectedTime uses the id the RadioGroup
                // gives each child it adds.
                RadioButton timeButton = new RadioButton(getActivity());
                timeButton.setText(hour.getStartDate());
                timeButton.setTag(hour);
                timeButton.setOnClickListener(this);
                timeCandidatesGroup.addView(timeButton);
            }
        }
        // Marks again a choice made before this view existed.
        if (selectedHour != null) {
            setSelectedTime(selectedHour);
        }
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

    @Override
    public void onClick(View v) {
        // The tag is the Hour attached in onCreateView.
        mListener.onTimeCandidateSelected((Hour) v.getTag());
    }

    public void removeTimeCandidates() {
        // Needs the view to exist. selectedHour is kept, so a later rebuild marks the same time
        // again.
        timeCandidatesGroup.removeAllViews();
    }

    /**
     * Marks the time with the same start. Before the view is built it is only remembered and
     * marked when the view is built.
     */
    public void setSelectedTime(Hour selectedHour) {
        this.selectedHour = selectedHour;
        // The null check in the loop condition lets the call come before onCreateView; in that
        // case the hour is only stored.
        for (int i = 0; timeCandidatesGroup != null && i < timeCandidatesGroup.getChildCount(); i++) {
            View timeButton = timeCandidatesGroup.getChildAt(i);
            // Buttons are matched by start string rather than by Hour object, so an Hour from an
            // earlier load still finds its button; if several starts are equal, the last one
            // checked stays marked.
            if (((Hour) timeButton.getTag()).getStartDate().equals(selectedHour.getStartDate())) {
                timeCandidatesGroup.check(timeButton.getId());
            }
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onTimeCandidateSelected(Hour selectedHour);
    }
}
