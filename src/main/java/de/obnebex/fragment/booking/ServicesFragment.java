package de.obnebex.fragment.booking;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import de.obnebex.adapter.SelectedServicesAdapter;
import de.obnebex.adapter.booking.ServicesAdapter;
import de.obnebex.json.Dependency;
import de.obnebex.json.Element;
import de.obnebex.json.Question;
import de.obnebex.json.Service;
import de.obnebex.main.R;
import de.obnebex.session.Session;

import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link ServicesFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link ServicesFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ServicesFragment extends Fragment implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupExpandListener {

    private OnFragmentInteractionListener mListener;
    private ExpandableListView expandableListView;
    private ServicesAdapter servicesAdapter;
    private SelectedServicesAdapter selectedServicesAdapter;
    private ListView selectedServicesListView;
    private List<Service> selectedServices;

    public ServicesFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment ServicesFragment.
     */
    public static ServicesFragment newInstance() {
        ServicesFragment fragment = new ServicesFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_services_list_view, container, false);
        expandableListView = (ExpandableListView) view.findViewById(R.id.servicesListView);
        // Both adapters must be set through their setters before the view is built, because they
        // are bound only here.
        expandableListView.setAdapter(servicesAdapter);
        expandableListView.setOnGroupExpandListener(this);
        expandableListView.setOnChildClickListener(this);
        selectedServicesListView = (ListView) view.findViewById(R.id.selectedServices);
        selectedServicesListView.setAdapter(selectedServicesAdapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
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

    public void setEmptyText(CharSequence emptyText) {
        // Does nothing unless the list's empty view is a TextView.
        View emptyView = expandableListView.getEmptyView();
        if (emptyView instanceof TextView) {
            ((TextView) emptyView).setText(emptyText);
        }
    }


    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Check wheter a service has been slected before you empty the questionstack.
        Integer serviceId = servicesAdapter.getQuestionsStack().get(groupPosition).getElements().get(childPosition).getImplicit();
        // Selected services are only added and reported when the clicked element carries an
        // implicit service id.
        if (serviceId != null) {
            selectedServicesAdapter.add(getServiceById(serviceId));
        }


        // Delete all questions above the current selected question
        servicesAdapter.removeAllQuestionsAboveIndex(groupPosition);

        // Get one instance of element out of the adapter because it is needed twice.
        Element element = servicesAdapter.getQuestionsStack().get(groupPosition).getElements().get(childPosition);

        // Get next questionId from element
        Integer nextQuestionId = element.getNextQuestion();
        if (nextQuestionId != null) {
            // Add next question to the questionsstack
            servicesAdapter.addNexQuestion(nextQuestionId);
        }

        // Get implicit serviceId from element
        Integer serviceProductId = element.getImplicit();
        if (serviceProductId != null) {
            // Get the service to which the element refers
            Service service = getServiceById(serviceProductId);
            // Get all dependencies of the service
            List<Dependency> dependencies = service.getDependencies();
            if (dependencies != null) {
                for (Dependency dependency : dependencies) {
                }
            }
        }

        // Make all groups visible
        expandAllGroups();

        // If a service has been selected, selected services should be updated at the dialog activity.
        if (serviceId != null) {
            if (mListener != null) {
                // The activity receives the ids of all services selected so far, not only the
                // newly added one.
                mListener.onServicesSelected(selectedServicesAdapter.getServicesIds());
            }
        }

        // Returning false leaves the click unconsumed, so the list's default child-click handling
        // still runs.
        return false;
    }

    public void expandAllGroups() {
        // Each expandGroup call fires onGroupExpand, which collapses every earlier group. So this
        // loop leaves only the last group open, and then scrolls to it.
        for (int groupNo=0; groupNo<servicesAdapter.getGroupCount(); groupNo++) {
            expandableListView.expandGroup(groupNo, true);
        }
        expandableListView.setSelectedGroup(servicesAdapter.getGroupCount() - 1);
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        // Collapses every group before the one just expanded, so that at most the newest question
        // stays open below older ones.
        for (int i = 0; i < groupPosition; i++) {
            expandableListView.collapseGroup(i);
        }
    }

    public void setServicesAdapter(ServicesAdapter servicesAdapter) {
        this.servicesAdapter = servicesAdapter;
    }

    /**
     * Linear scan over the session's services. Ids are compared by int value, not by Integer
     * identity. Returns null when no service matches.
     */
    private Service getServiceById(Integer serviceId) {
        for (Service service : Session.startDialogs.getServices()) {
            if (serviceId.intValue() == service.getId().intValue()) {
                return service;
            }
        }
        return null;
    }

    public ServicesAdapter getServicesAdapter() {
        return servicesAdapter;
    }

    public ArrayAdapter<Service> getSelectedServicesAdapter() {
        return selectedServicesAdapter;
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Class<? extends android.support.v4.app.Fragment> desiredFragmentClass, String fragmentTag);
        void onServicesSelected(List<Integer> servicesIds);

    }

    public ExpandableListView getExpandableListView() {
        return expandableListView;
    }

    public ListView getSelectedServicesListView() {
        return selectedServicesListView;
    }

    public void setSelectedServicesAdapter(SelectedServicesAdapter selectedServicesAdapter) {
        this.selectedServicesAdapter = selectedServicesAdapter;
    }
}
