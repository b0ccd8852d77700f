/*
 * Shows a calendar for booking and sorts each tap into a free or an unavailable day. onViewCreated
 * tells the host activity that the calendar is ready. The activity then has days marked through
 * checkAndHighlightDate, which reads Session.days and collects the free ones. A tap on a collected
 * day becomes onDayCandidateSelected; any other tap becomes onUnavailableDaySelected. Days are
 * compared as dd.MM.yyyy strings, so the time of day never matters.
 */
package de.obnebex.fragment.booking;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.timessquare.CalendarPickerView;

import de.obnebex.main.R;
import de.obnebex.session.Session;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * The day page of the booking wizard: a calendar from today to getMaxCal() in which the activity
 * highlights the free days one by one; the times of a chosen day go below it into
 * R.id.timeCandidatePlaceholder.
 * Activities that contain this fragment must implement the
 * {@link DayCandidatesFragment.OnFragmentInteractionListener} interface.
 * Use the {@link DayCandidatesFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DayCandidatesFragment extends Fragment implements CalendarPickerView.OnDateSelectedListener, CalendarPickerView.OnInvalidDateSelectedListener {

    private OnFragmentInteractionListener mListener;

    private CalendarPickerView calendarPickerView;

    /**
     * Produces the one key format shared by freeDays, Session.days' list and the tap check.
     */
    private final SimpleDateFormat dayFormat = new SimpleDateFormat("dd.MM.yyyy");

    /**
     * The days (dd.MM.yyyy) that the backend has named free.
     */
    private final Set<String> freeDays = new HashSet<String>();

    /**
     * The day most recently asked for by the activity's day-candidates chain.
     */
    public Calendar currentUpdated;

    public DayCandidatesFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment. The activity passes no parameters.
     *
     * @return A new instance of fragment DayCandidatesFragment.
     */
    public static DayCandidatesFragment newInstance(String param1, String param2) {
        // Both parameters are ignored.
        return new DayCandidatesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_day_candidates, container, false);
        calendarPickerView = (CalendarPickerView) view.findViewById(R.id.calendarPickerView);
        // init must run before the first layout, which needs at least one month to show.
        calendarPickerView.init(new Date(), getMaxCal().getTime());
        // Both listeners are set only after init has given the calendar its range.
        calendarPickerView.setOnDateSelectedListener(this);
        calendarPickerView.setOnInvalidDateSelectedListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onAttach runs before the view is created, so mListener is already set here.
        mListener.onCalendarInitialized();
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
        // Cleared so the fragment no longer refers to the activity it left.
        mListener = null;
    }

    public CalendarPickerView getCalendarPickerView() {
        return calendarPickerView;
    }

    /**
     * The end of the offered days: midnight one month after today. The calendar shows the days
     * before it.
     */
    public Calendar getMaxCal() {
        // Example: at 14:30 on 15 March, the time is set to 00:00 on 15 March and a month is
        // added, giving 00:00 on 15 April, so 14 April is the last day shown. From 31 January,
        // Calendar clamps the result to the last day of February.
        Calendar maxCal = Calendar.getInstance();
        maxCal.set(Calendar.HOUR_OF_DAY, 0);
        maxCal.set(Calendar.MINUTE, 0);
        maxCal.set(Calendar.SECOND, 0);
        maxCal.set(Calendar.MILLISECOND, 0);
        maxCal.add(Calendar.MONTH, 1);
        return maxCal;
    }

    /**
     * Highlights the date and remembers it as free when the last day-candidates answer
     * (Session.days) lists it.
     */
    public void checkAndHighlightDate(Date date) {
        // freeDays only grows: a day is added when the current Session.days lists it and is never
        // removed here. A null Session.days marks nothing.
        String day = dayFormat.format(date);
        if (Session.days != null && Session.days.getDays().contains(day)) {
            freeDays.add(day);
            calendarPickerView.highlightDates(Collections.singletonList(date));
        }
    }

    @Override
    public void onDateSelected(Date date) {
        // Days not yet checked and days the backend did not list both count as unavailable.
        if (freeDays.contains(dayFormat.format(date))) {
            mListener.onDayCandidateSelected(date);
        } else {
            mListener.onUnavailableDaySelected();
        }
    }

    @Override
    public void onDateUnselected(Date date) {
    }

    /**
     * A tap on a day outside the offered ones.
     */
    @Override
    public void onInvalidDateSelected(Date date) {
        // Taps outside the range given to init come here rather than to onDateSelected.
        mListener.onUnavailableDaySelected();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onDayCandidateSelected(Date selectedDate);
        void onUnavailableDaySelected();
        void onCalendarInitialized();
        void onFragmentInteraction(Uri uri);
    }
}
