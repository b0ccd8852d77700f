/*
 * Lists the customer's booked appointments, one text line each. Every onCreateView starts a
 * MyAppointmentsAsyncRequest with this fragment as its listener. When the request reports back,
 * onAsyncTaskComplete reads Session.myAppointments, formats each entry with the
 * R.string.myAppointmentItem pattern and puts the lines into a new adapter.
 */
package de.obnebex.fragment.main;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import de.obnebex.json.MyAppointments;
import de.obnebex.listener.OnAsyncTaskCompleteListener;
import de.obnebex.main.R;
import de.obnebex.requests.MyAppointmentsAsyncRequest;
import de.obnebex.session.Session;

import java.util.ArrayList;
import java.util.List;

/**
 * The booked appointments of the logged-in customer, loaded each time the view is created.
 * Use the {@link MyAppointmentFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MyAppointmentFragment extends Fragment implements OnAsyncTaskCompleteListener {

    private ListView myAppointmentsListView;

    public MyAppointmentFragment() {
        // Required empty public constructor
    }

    public static MyAppointmentFragment newInstance() {
        MyAppointmentFragment fragment = new MyAppointmentFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root is the ListView itself, and it is kept so the later callback can fill
        // it.
        myAppointmentsListView = (ListView) inflater.inflate(R.layout.fragment_my_appointment, container, false);
        // A new request runs each time the view is rebuilt, so the list shows the latest answer.
        MyAppointmentsAsyncRequest myAppointmentsAsyncRequest = new MyAppointmentsAsyncRequest(getActivity(), this);
        //noinspection unchecked
        myAppointmentsAsyncRequest.execute();
        return myAppointmentsListView;
    }

    @Override
    public void onAsyncTaskComplete(Class<? extends AsyncTask> asyncTaskClass) {
        // Session.myAppointments is null when the backend refused the call
        if (Session.myAppointments == null || getActivity() == null) {
            return;
        }
        // Past the guard, getString and the adapter have the activity they need as a Context.
        List<String> items = new ArrayList<>();
        for (MyAppointments.Entry entry : Session.myAppointments.getAppointments()) {
            // The arguments fill the pattern's placeholders in order: date, time, store, services
            // and servicer.
            items.add(getString(R.string.myAppointmentItem, entry.getDate(), entry.getTime(),
                    entry.getStore(), entry.getServices(), entry.getServicer()));
        }
        // A fresh adapter replaces any earlier one, so entries from an earlier load do not stay
        // behind.
        myAppointmentsListView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, items));
    }
}
