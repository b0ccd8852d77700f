/*
 * Builds the navigation drawer list and reports the tapped position to the host activity. The item
 * texts come from R.array.navigationDrawerItems, except position 2, which shows the settings label
 * while MainActivity.isUserLoggedIn is true. The adapter checks this on every getItem call.
 * Because the fragment takes part in the options menu, every menu rebuild calls
 * onCreateOptionsMenu, which refreshes the list so the label follows the log-in state. setUp must
 * run before the first tap, because onItemClick closes the drawer through the layout and view that
 * setUp stores.
 */
package de.obnebex.fragment.main;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import de.obnebex.activities.MainActivity;
import de.obnebex.main.R;

/**
 * The navigation drawer: 0 news, 1 stores, 2 register (settings when logged in), 3 my appointments.
 * Activities that contain this fragment must implement the
 * {@link NavigationDrawerFragment.NavigationDrawerCallbacks} interface.
 */
public class NavigationDrawerFragment extends Fragment implements AdapterView.OnItemClickListener {

    private NavigationDrawerCallbacks mCallbacks;
    private DrawerLayout mDrawerLayout;
    /**
     * The drawer's own view, found through the fragment id given to setUp, and passed to
     * closeDrawer.
     */
    private View mFragmentContainerView;
    private ArrayAdapter<String> drawerAdapter;

    public NavigationDrawerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The drawer rebuilds its items with the menu, whose items change with the log-in.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView drawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        drawerAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.navigationDrawerItems)) {
            @Override
            public String getItem(int position) {
                // The position stays 2 either way; only the text shown for it changes.
                return position == 2 && MainActivity.isUserLoggedIn() ? getString(R.string.action_settings) : super.getItem(position);
            }
        };
        drawerListView.setAdapter(drawerAdapter);
        drawerListView.setOnItemClickListener(this);
        return drawerListView;
    }

    /**
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mDrawerLayout.closeDrawer(mFragmentContainerView);
        if (mCallbacks != null) {
            // The activity receives only the position; this fragment does not choose a screen.
            mCallbacks.onNavigationDrawerItemSelected(position);
        }
        // The activity shows the new screen's title when it rebuilds its menu, so the screen is
        // attached (its attach callback sets the title) before the menu is rebuilt.
        getFragmentManager().executePendingTransactions();
        // Going through ActivityCompat lets the menu rebuild also work on older platform versions.
        ActivityCompat.invalidateOptionsMenu(getActivity());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Only the list is refreshed; nothing is added to the menu.
        drawerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            // The rethrown exception names the activity, so a wrong host fails as soon as the
            // fragment attaches.
            throw new ClassCastException(activity.toString()
                    + " must implement NavigationDrawerCallbacks");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onNavigationDrawerItemSelected(int position);
    }
}
