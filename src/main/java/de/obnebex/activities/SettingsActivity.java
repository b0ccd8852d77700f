/*
 * Lets the user log in from the preference screen and shows the outcome there. A click on the
 * log-in preference starts a LoginAsyncRequest, and onAsyncTaskComplete writes the text matching
 * Session.loginRequest's result into that preference's summary. After a successful log-in it also
 * starts a QuestionAsyncRequest. That request reports back to the same onAsyncTaskComplete, which
 * sets the summary again from the unchanged log-in result.
 */
package de.obnebex.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import de.obnebex.listener.OnAsyncTaskCompleteListener;
import de.obnebex.main.R;
import de.obnebex.requests.LoginAsyncRequest;
import de.obnebex.requests.QuestionAsyncRequest;
import de.obnebex.session.Session;

/**
 * The log-in preferences: e-mail and password are stored under the keys the start chain's log-in
 * reads; the log-in preference logs in with them and shows the result as its summary.
 */
public class SettingsActivity extends PreferenceActivity implements Preference.OnPreferenceClickListener, OnAsyncTaskCompleteListener {

    private Preference loginPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //noinspection deprecation
        addPreferencesFromResource(R.xml.preferences);
        //noinspection deprecation
        loginPreference = findPreference("login_key");
        loginPreference.setOnPreferenceClickListener(this);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // null e-mail and password: the request takes the stored preferences
        LoginAsyncRequest loginAsyncRequest = new LoginAsyncRequest(this, null, null);
        //noinspection unchecked
        loginAsyncRequest.execute();
        // Returning true tells the framework the click was handled.
        return true;
    }

    /**
     * The result is used directly as an index into R.array.loginResults, so the array needs one
     * entry for every result value the request can leave.
     */
    @Override
    public void onAsyncTaskComplete(Class<? extends AsyncTask> asyncTaskClass) {
        // Result 0 wrong e-mail or password, 1 logged in, 2 e-mail not yet confirmed
        loginPreference.setSummary(getResources().getStringArray(R.array.loginResults)[Session.loginRequest.getResult()]);
        // Loads the start dialogs as the start chain's log-in does, so booking offers the store choice
        if (asyncTaskClass == LoginAsyncRequest.class && Session.loginRequest.getResult() == 1) {
            // The class check stops the question request's own completion from starting yet
            // another question request.
            new QuestionAsyncRequest(this, this, null).execute();
        }
    }
}
