/*
 * Shows the booking's closing message and passes a tap on the put-to-calendar button to the host
 * activity. The message is read from Session.finalBookAppointmentMessage only while the view is
 * built, so it must be set before the fragment is shown; a later change does not reach a view that
 * already exists. onAttach casts the activity to the listener interface and throws a
 * ClassCastException if the activity does not implement it.
 */
package de.obnebex.fragment.booking;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.obnebex.main.R;
import de.obnebex.session.Session;

/**
 * The last page of the booking wizard: the backend's answer to the booking
 * (Session.finalBookAppointmentMessage) and a button that puts the appointment into the calendar.
 * Activities that contain this fragment must implement the
 * {@link FinalBookAppointmentFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class FinalBookAppointmentFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach and cleared in onDetach; the click handler uses it without a null check.
     */
    private OnFragmentInteractionListener mListener;

    public FinalBookAppointmentFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_final_book_appointment, container, false);
        ((TextView) view.findViewById(R.id.finalBookAppointmentMessage)).setText(Session.finalBookAppointmentMessage);
        view.findViewById(R.id.buttonPutToCalendar).setOnClickListener(this);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The rethrown exception names the activity, so a wrong host fails as soon as the
            // fragment attaches rather than at the first click.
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
        // The calendar entry itself is left entirely to the activity.
        mListener.onPutToCalendar();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onPutToCalendar();
    }
}
