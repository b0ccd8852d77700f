/*
 * Hosts a navigation drawer and one content container, swapping fragments into the container as
 * drawer items are picked, and drives a chain of background requests at startup. onCreate shows
 * MainFragment and starts InitAsyncRequest. Each request reports back through onAsyncTaskComplete,
 * which starts login, store and news requests after init, loads questions after a successful
 * login, and swaps the start screen for the news list once news arrives. Login state is read from
 * the shared Session.loginRequest result, where 1 means logged in; it decides which menu items
 * show and where drawer items 2 and 3 lead. Fragment callbacks set mTitle, which the action bar
 * shows whenever the options menu is built.
 */
package de.obnebex.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import de.obnebex.fragment.main.MainFragment;
import de.obnebex.fragment.main.MyAppointmentFragment;
import de.obnebex.fragment.main.NavigationDrawerFragment;
import de.obnebex.fragment.main.NewsFragment;
import de.obnebex.fragment.main.RegisterFragment;
import de.obnebex.fragment.main.StoreFragment;
import de.obnebex.json.Store;
import de.obnebex.listener.OnAsyncTaskCompleteListener;
import de.obnebex.listener.OnImagesLoadedListener;
import de.obnebex.main.R;
import de.obnebex.requests.InitAsyncRequest;
import de.obnebex.requests.LoadImageAsyncRequest;
import de.obnebex.requests.LoginDirectAsyncRequest;
import de.obnebex.requests.NewsAsyncRequest;
import de.obnebex.requests.QuestionAsyncRequest;
import de.obnebex.requests.StoresAsyncRequest;
import de.obnebex.session.Session;

public class MainActivity extends ActionBarActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks, MainFragment.OnMainFragmentInteractionListener, StoreFragment.OnStoreFragmentInteractionListener, NewsFragment.OnNewsFragmentInteractionListener, OnImagesLoadedListener, OnAsyncTaskCompleteListener {
    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;

    /**
     * Used to store the last screen title. For use in {@link #restoreActionBar()}.
     */
    private CharSequence mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because the drawer fragment and the drawer layout looked
        // up below both come from it.
        setContentView(R.layout.main_activity);
        handleExternIntentInvokation();
        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        // The activity title serves until a drawer choice or fragment callback replaces mTitle.
        mTitle = getTitle();

        // Set up the drawer.
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));


        // This runs on every onCreate, so the start screen is placed even when fragments were
        // restored. onAsyncTaskComplete later swaps it for the news list only while it is still
        // the one shown.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, MainFragment.newInstance(null, null)).commit();

        // Opens the server session; its completion starts the rest of the chain.
        new InitAsyncRequest(this, this).execute();
    }

    /**
     * Shows a registration confirmation dialog only when the launching intent carries
     * CATEGORY_BROWSABLE, that is, when the activity was opened from a link.
     */
    private void handleExternIntentInvokation(){
        Intent intent = getIntent();
        // getCategories returns null when the intent has no categories, so null is checked before
        // contains.
        if(intent.getCategories() != null && intent.getCategories().contains(Intent.CATEGORY_BROWSABLE)){
            final AlertDialog confirmRegistrationDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.confirmRegistrationTitle)
                    .setMessage(R.string.confirmRegistration)
                    .setIcon(android.R.drawable.ic_menu_agenda)
                    .setPositiveButton(R.string.confirmRegistrationDone,new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create();
            // The only button has an empty listener, so pressing it just dismisses the dialog.
            confirmRegistrationDialog.show();
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Forces onCreateOptionsMenu to run again on return from another activity, so the log-in
        // and booking items match a login made meanwhile.
        ActivityCompat.invalidateOptionsMenu(this);
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // update the main content by replacing fragments
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Position 0 shows news, 1 stores, 2 registration or settings, 3 appointments or settings,
        // and any other position a placeholder. Case 1 sets no title here, so mTitle keeps its
        // current value unless a fragment callback changes it.
        switch(position){
            case 0:
                fragmentManager.beginTransaction()
                        .replace(R.id.container,NewsFragment.newInstance(null, null))
                        .commit();
                mTitle = getString(R.string.title_news_fragment);
                break;
            case 1:
                fragmentManager.beginTransaction()
                        .replace(R.id.container,StoreFragment.newInstance(true))
                        .commit();
                break;
            case 2:
                // Items 2 and 3 branch in opposite ways. Guests get registration at 2, logged-in
                // users get appointments at 3, and the other case of each opens SettingsActivity.
                if(!isUserLoggedIn()) {
                    fragmentManager.beginTransaction()
                            .replace(R.id.container, RegisterFragment.newInstance(null, null))
                            .commit();
                    mTitle = getString(R.string.register_title);
                }else{
                    Intent i = new Intent(this, SettingsActivity.class);
                    startActivity(i);
                }
                break;
            case 3:
                if(isUserLoggedIn()) {
                    fragmentManager.beginTransaction()
                            .replace(R.id.container, MyAppointmentFragment.newInstance())
                            .commit();
                    mTitle = getString(R.string.myAppointments);
                }else {
                    Intent i = new Intent(this, SettingsActivity.class);
                    startActivity(i);
                }
                break;
            default:
                fragmentManager.beginTransaction()
                        .replace(R.id.container, PlaceholderFragment.newInstance(position + 1))
                        .commit();
                break;
        }
    }

    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        // Called from onCreateOptionsMenu, so a new mTitle shows once the menu is rebuilt.
        actionBar.setTitle(mTitle);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.navigation, menu);
        // The two items use opposite conditions, so exactly one of booking and log-in is visible.
        menu.findItem(R.id.actionBookAppointment).setVisible(isUserLoggedIn());
        menu.findItem(R.id.action_logIn).setVisible(!isUserLoggedIn());
        restoreActionBar();
        return true;
    }

    public static boolean isUserLoggedIn(){
        // Static so other classes can check login without an activity instance. loginRequest is
        // null until a login request exists, and only result code 1 counts as logged in, matching
        // the question-loading branch below.
        return Session.loginRequest != null && Session.loginRequest.getResult() == 1;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // Settings and log-in both open SettingsActivity.
        if (id == R.id.action_settings || id == R.id.action_logIn) {
            Intent i = new Intent(this, SettingsActivity.class);
            startActivity(i);
        }
        if (id == R.id.actionBookAppointment) {
            startActivity(new Intent(this, BookingAppointmentActivity.class));
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMainFragmentInteraction(Uri uri) {
    }

    @Override
    public void onMainSectionAttached() {
        mTitle = getString(R.string.title_main_fragment);
    }

    @Override
    public void onStoreSelected(Store store) {
    }

    @Override
    public void onNewsLoaded(String id) {
        //Nothing to do here!
    }

    @Override
    public void onNewsFragmentAttached() {
        mTitle = getString(R.string.title_news_fragment);
    }

    @Override
    public void onStoreFragmentAttached() {
        mTitle = getString(R.string.title_store_fragment);
    }

    @Override
    public void onAsyncTaskComplete(Class<? extends AsyncTask> asyncTaskClass) {
        // The finished request is identified by comparing its class object.
        if(InitAsyncRequest.class == asyncTaskClass){
            //Now we have the session and can execute next requests
            //First login to authenticate further requests
            executeLoginRequest();
            // Stores and news start right after the login is started, without waiting for its
            // result.
            StoresAsyncRequest storesRequest = new StoresAsyncRequest(this,this);
            storesRequest.execute();
            NewsAsyncRequest newsAsyncRequest = new NewsAsyncRequest(this,this);
            newsAsyncRequest.execute();
        }else if(LoginDirectAsyncRequest.class == asyncTaskClass){
            // The email is read only for the unconfirmed-address dialog. When the key was never
            // stored it is null, and String.format prints it as "null".
            SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
            String email = defaultPrefs.getString("login_username_key", null);
            // Result 0 does nothing, 1 loads the questions and 2 warns that the email address is
            // unconfirmed. Any other code is ignored.
            if(Session.loginRequest.getResult() == 0){

            }else if(Session.loginRequest.getResult() == 1){
                /**
                 * Now get all available questions
                 */
                QuestionAsyncRequest questionAsyncRequest = new QuestionAsyncRequest(this,this,null);
                questionAsyncRequest.execute();
            }else if(Session.loginRequest.getResult() == 2){
                //Email address not yet confirmed
                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("Emailadresse bestätigen")
                        .setMessage(
                                String.format("Bevor Sie diesen Account benutzen können, müssen Sie noch Ihre Emailadresse bestätigen! Wir haben Ihnen and die Adresse: %s eine Email mit einem Aktivierungslink geschickt",email))
                        .setPositiveButton("Ok",null)
                        .show();
            }
        }else if(QuestionAsyncRequest.class == asyncTaskClass){
            // Rebuilds the menu after questions load, since by then the login succeeded and the
            // booking item should appear.
            ActivityCompat.invalidateOptionsMenu(this);
        }else if(NewsAsyncRequest.class == asyncTaskClass){
            // Replaces the start screen with the news list once news arrives; a screen the user
            // chose stays. The state may be saved already when the user has left for the settings.
            FragmentManager fragmentManager = getSupportFragmentManager();
            // instanceof is false for an empty container, so nothing is swapped in that case or
            // when the user has already chosen another screen.
            if (fragmentManager.findFragmentById(R.id.container) instanceof MainFragment) {
                fragmentManager.beginTransaction()
                        .replace(R.id.container, NewsFragment.newInstance(null, null))
                        .commitAllowingStateLoss();
            }
        }else if(LoadImageAsyncRequest.class == asyncTaskClass){
        }
    }

    private void executeLoginRequest() {
        // A new request object is made on each call, since an AsyncTask can be executed only once.
        LoginDirectAsyncRequest loginRequest = new LoginDirectAsyncRequest(this, this);
        loginRequest.execute();
    }

    @Override
    public void imageLoaded(Integer imageID) {
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * Returns a new instance of this fragment for the given section number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            // The section number goes into the arguments Bundle rather than a field, so it
            // survives the fragment being recreated through the empty constructor.
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * The framework needs a public no-argument constructor to recreate the fragment after its
         * state is restored.
         */
        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // attachToRoot is false because the container attaches the returned view itself.
            View rootView = inflater.inflate(R.layout.fragment_main, container, false);
            return rootView;
        }
    }

}
