/*
 * Reads the registration form and sends its four fields to the backend through a
 * RegisterAsyncRequest. It then shows the outcome in the message view. onClick collects the values
 * through getValue, which URL-encodes each one. When the request calls back, onAsyncTaskComplete
 * reads Session.registrationResponse and does not use the class it is passed.
 */
package de.obnebex.fragment.main;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import de.obnebex.listener.OnAsyncTaskCompleteListener;
import de.obnebex.main.R;
import de.obnebex.requests.AbstractAsyncRequest;
import de.obnebex.requests.RegisterAsyncRequest;
import de.obnebex.session.Session;

import java.util.AbstractMap;

/**
 * The registration form; the backend's answer is shown below the button.
 * Use the {@link RegisterFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class RegisterFragment extends Fragment implements View.OnClickListener, OnAsyncTaskCompleteListener {

    /**
     * Kept so that the click handler and the callback can look up the fields and the message view
     * after onCreateView.
     */
    private View registerView;

    public RegisterFragment() {
        // Required empty public constructor
    }

    public static RegisterFragment newInstance(String param1, String param2) {
        RegisterFragment fragment = new RegisterFragment();
        Bundle args = new Bundle();
        // The Bundle stays empty because both parameters are ignored.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        registerView = inflater.inflate(R.layout.fragment_register, container, false);
        registerView.findViewById(R.id.registerButton).setOnClickListener(this);
        return registerView;
    }

    @Override
    public void onClick(View v) {
        // A new request is made on each click, since one AsyncTask runs only once. A double tap
        // therefore sends two registrations.
        RegisterAsyncRequest registerAsyncRequest = new RegisterAsyncRequest(getActivity(), this);
        //noinspection unchecked
        registerAsyncRequest.execute(getValue("firstName", R.id.registerFirstName), getValue("lastName", R.id.registerLastName),
                getValue("email", R.id.registerEmail), getValue("password", R.id.registerPassword));
    }

    /**
     * The value is encoded here because doRequest appends values unchanged. For example, "a b"
     * becomes "a+b".
     */
    private AbstractMap.SimpleEntry<String, String> getValue(String key, int editTextId) {
        return new AbstractMap.SimpleEntry<>(key, AbstractAsyncRequest.encodeParameter(((EditText) registerView.findViewById(editTextId)).getText().toString()));
    }

    @Override
    public void onAsyncTaskComplete(Class<? extends AsyncTask> asyncTaskClass) {
        TextView message = (TextView) registerView.findViewById(R.id.registerMessage);
        // No answer at all (backend not reachable or refusing the call) gets a message of its own
        if (Session.registrationResponse == null) {
            message.setText(R.string.registerFailed);
        } else {
            message.setText(Session.registrationResponse.getMessage());
        }
    }
}
