/*
 * Collects the last inputs before an appointment is booked: a 15-minute countdown, an optional
 * free-text message, and one extra input for each customer-visible field in
 * Session.additionalCustomerFields. onCreate reads the free-text flag from the arguments, and
 * onCreateView inflates the layout and starts the timer. onViewCreated then builds the extra
 * inputs through AdditionalInput, which must wait until the view exists because the inputs go into
 * freeInputContainer. The host activity gets the booking request, the timeout and other events
 * through OnFragmentInteractionListener, and getAdditionalInputValues returns the extra inputs as
 * key/value pairs. A date input opens DatePickerFragment, which finds its input only by view id
 * through the activity.
 */
package de.obnebex.fragment.booking;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import de.obnebex.json.AdditionalCustomerField;
import de.obnebex.main.R;
import de.obnebex.requests.AbstractAsyncRequest;
import de.obnebex.session.Session;

import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link ReserveAppointmentFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link ReserveAppointmentFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ReserveAppointmentFragment extends Fragment implements View.OnClickListener {
    /**
     * Arguments key for the flag that hides the free-text message; newInstance writes it and
     * onCreate reads it back.
     */
    private static final String ARG_PARAM_FORBID_FREETEXT = "paramForbidFreetext";

    private OnFragmentInteractionListener mListener;

    /**
     * Set only from the arguments in onCreate, and onCreateView reads it, so create the fragment
     * with newInstance.
     */
    private Boolean mParamForbidFreetext;

    /**
     * A new timer starts on each onCreateView; it is cancelled in onDestroyView or through
     * cancelCountDownTimer.
     */
    private CountDownTimer countDownTimer;

    /**
     * One entry per extra input, in the order its views were added; getAdditionalInputValues
     * returns values in this same order.
     */
    private List<AdditionalInput> additionalInputs = new ArrayList<>();

    public ReserveAppointmentFragment() {
        // Required empty public constructor
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param paramForbidFreetext whether the free-text message input is hidden.
     * @return A new instance of fragment ReserveAppointmentFragment.
     */
    public static ReserveAppointmentFragment newInstance(Boolean paramForbidFreetext) {
        // The flag goes into the arguments Bundle rather than a field because the framework
        // re-creates fragments through the empty constructor and restores only their arguments.
        ReserveAppointmentFragment fragment = new ReserveAppointmentFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_PARAM_FORBID_FREETEXT, paramForbidFreetext);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParamForbidFreetext = getArguments().getBoolean(ARG_PARAM_FORBID_FREETEXT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View reserveAppointmentView = inflater.inflate(R.layout.fragment_reserve_appointment, container, false);

        Button bookAppointmentButton = (Button) reserveAppointmentView.findViewById(R.id.buttonReserveAppointment);
        bookAppointmentButton.setOnClickListener(this);
        final TextView countdown = (TextView) reserveAppointmentView.findViewById(R.id.countDown);

        // Counts down 900000 ms, which is 15 minutes, and ticks every 1000 ms; when it runs out,
        // the host is told to cancel the appointment.
        countDownTimer = new CountDownTimer(900000, 1000) {

            public void onTick(long millisUntilFinished) {
                // Splits the remaining time into whole minutes and leftover seconds: for 754000
                // ms, toMinutes gives 12 and toSeconds gives 754, and 754 - 720 leaves 34, shown
                // as "12 min, 34 sec".
                countdown.setText(String.format("%02d min, %02d sec",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))
                ));
            }

            public void onFinish() {
                // After onDetach the listener is null, so a timer that finishes while the fragment
                // is detached does nothing.
                if (mListener != null) {
                    mListener.onCancelAppointment();
                }
            }
        }.start();

        // Hide the free-text message input when free text is forbidden.
        if (mParamForbidFreetext) {
            TextView freeTextLabel = (TextView) reserveAppointmentView.findViewById(R.id.yourMessageLabel);
            freeTextLabel.setVisibility(View.GONE);
            EditText freeEditText = (EditText) reserveAppointmentView.findViewById(R.id.yourMessageEditText);
            freeEditText.setVisibility(View.GONE);
        }




        return reserveAppointmentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only fields visible to the customer get an input. They appear in the order of
        // Session.additionalCustomerFields. A view made again replaces the inputs of the one before.
        additionalInputs.clear();
        for (AdditionalCustomerField additionalCustomerField : Session.additionalCustomerFields) {
            if (additionalCustomerField.isVisibleForCustomer()) {
                addAdditionalInput(additionalCustomerField);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The timer holds this view; a view made again starts its own.
        countDownTimer.cancel();
    }

    public void cancelCountDownTimer() {
        // Lets the host stop the countdown so that onFinish, and with it onCancelAppointment, does
        // not fire for this view.
        this.countDownTimer.cancel();
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement the listener; a failed cast is rethrown with a
            // message naming the activity.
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
        // The booking button gives the host the id of the appointment held in Session, as a
        // string. The extra inputs are not included and must be read separately through
        // getAdditionalInputValues.
        mListener.onFinalBookAppointment(String.valueOf(Session.appointment.getAppointment().getId()));
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
        void onFinalBookAppointment(String appointmentId);
        void onCancelAppointment();
    }

    /**
     * Needs the fragment's view to exist, since it finds freeInputContainer through getView();
     * each call appends a label and an input below those already there.
     */
    public void addAdditionalInput(AdditionalCustomerField additionalCustomerField) {
        AdditionalInput additionalInput = new AdditionalInput(additionalCustomerField);
        additionalInputs.add(additionalInput);
        LinearLayout freeInputContainer = (LinearLayout) getView().findViewById(R.id.freeInputContainer);
        additionalInput.createView(freeInputContainer);
    }

    /**
     * Builds a new list on each call. Each entry pairs the field's key name with the value read
     * from its widget, after the value has passed through AbstractAsyncRequest.encodeParameter.
     */
    public List<AbstractMap.SimpleEntry<String, String>> getAdditionalInputValues() {
        List<AbstractMap.SimpleEntry<String, String>> additionalInputValues = new ArrayList<>();
        for (AdditionalInput additionalInput : additionalInputs) {
            AbstractMap.SimpleEntry<String, String> entry = additionalInput.getValueAsAbstractMapSimpleEntry();
            entry.setValue(AbstractAsyncRequest.encodeParameter(entry.getValue()));
            additionalInputValues.add(entry);
        }
        return additionalInputValues;
    }

    /**
     * Ties one AdditionalCustomerField to the label and input views made for it, and reads the
     * input back according to the field's type.
     */
    private class AdditionalInput {
        /**
         * Sizes in dp, turned into pixels for the screen's density when each view is laid out; at
         * density 2.0 the 15 dp label margin becomes 30 px and the 8 dp input margin becomes 16
         * px.
         */
        private final static float LABEL_MARGIN_TOP_DP = 15;
        private final static float INPUT_VIEW_MARGIN_DP = 8;

        AdditionalCustomerField additionalCustomerField;
        View labelView;
        View inputView;

        /**
         * Last value read by getValue; it stays null until inputView exists and getValue has run.
         */
        String value;

        public AdditionalInput(AdditionalCustomerField additionalCustomerField) {
            this.additionalCustomerField = additionalCustomerField;
        }

        /**
         * The field type picks the widget: "date", "selection" and "checkbox" each get their own
         * kind of input, and any other type gets a text input whose hint is the field name. The
         * label is added first, so it sits above its input.
         */
        public View createView(ViewGroup containerView) {
            labelView = addNewInputLabel(containerView, additionalCustomerField.getName());
            switch (additionalCustomerField.getType()) {
                case "date":
                    inputView = addNewDateInput(containerView, new Date());
                    break;
                case "selection":
                    // Each line of the description is one choice, and runs of CR and LF count as
                    // one break, so "A\r\n\r\nB" gives the two choices A and B.
                    String[] selection = additionalCustomerField.getDescription().split("[\\r\\n]+");
                    inputView = addNewSelectInput(containerView, selection);
                    break;
                case "checkbox":
                    inputView = addNewCheckboxInput(containerView, false);
                    break;
                default:
                    inputView = addNewTextInput(containerView, additionalCustomerField.getName());
            }
            return inputView;
        }

        public String getValue() {
            // Before createView there is no widget, so the value stored before, null at first, is
            // returned.
            if (inputView != null) {
                switch (additionalCustomerField.getType()) {
                    case "date":
                        value = ((TextView) inputView).getText().toString();
                        break;
                    case "selection":
                        value = ((Spinner) inputView).getSelectedItem().toString();
                        break;
                    case "checkbox":
                        // A checkbox is reported as the text "true" or "false".
                        value = ((CheckBox) inputView).isChecked() ? "true" : "false";
                        break;
                    default:
                        value = ((TextView) inputView).getText().toString();
                }
            }
            return value;
        }

        public AbstractMap.SimpleEntry<String, String> getValueAsAbstractMapSimpleEntry() {
            // The key is the field's key name, so two fields with the same key name give two
            // entries with that key.
            return new AbstractMap.SimpleEntry<String, String>(additionalCustomerField.getKeyName(), getValue());
        }

        private TextView addNewInputLabel(ViewGroup inputContainer, CharSequence label) {
            TextView inputLabel = new TextView(inputContainer.getContext());
            inputLabel.setText(label);
            // The view is added before its margins are set because getLayoutParams() is null until
            // addView gives it the container's default params. Those params are then cast to
            // MarginLayoutParams.
            inputContainer.addView(inputLabel);
            // The int cast drops any fraction of a pixel.
            int marginTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, LABEL_MARGIN_TOP_DP, inputContainer.getContext().getResources().getDisplayMetrics());
            ((ViewGroup.MarginLayoutParams) inputLabel.getLayoutParams()).setMargins(0, marginTop, 0, 0);
            return inputLabel;
        }

        private EditText addNewTextInput(ViewGroup inputContainer, CharSequence hint) {
            EditText editTextInput = new EditText(inputContainer.getContext());
            editTextInput.setHint(hint);
            inputContainer.addView(editTextInput);
            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, INPUT_VIEW_MARGIN_DP, inputContainer.getContext().getResources().getDisplayMetrics());
            ((ViewGroup.MarginLayoutParams) editTextInput.getLayoutParams()).setMargins(margin, margin, margin, margin);
            return editTextInput;
        }

        private CheckBox addNewCheckboxInput(ViewGroup inputContainer, boolean initialState) {
            CheckBox checkBoxInput = new CheckBox(inputContainer.getContext());
            // Added to the container before the margins are set, for the same layout-params reason
            // as the label.
            inputContainer.addView(checkBoxInput);
            checkBoxInput.setChecked(initialState);
            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, INPUT_VIEW_MARGIN_DP, inputContainer.getContext().getResources().getDisplayMetrics());
            ((ViewGroup.MarginLayoutParams) checkBoxInput.getLayoutParams()).setMargins(margin, margin, margin, margin);
            return checkBoxInput;
        }

        private TextView addNewDateInput(ViewGroup inputContainer, Date initialDate) {
            // Dates are stored and shown in dd.MM.yyyy form, which DatePickerFragment splits on
            // dots; a new input starts at the current date.
            final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
            TextView dateInput = new TextView(inputContainer.getContext());
            inputContainer.addView(dateInput);
            // Lets the TextView save its text with the view state, so a date picked before a
            // rotation is shown again; this works only because the view keeps the same id.
            dateInput.setFreezesText(true);
            dateInput.setText(dateFormat.format(initialDate));
            // The dialog is a static class and finds this input only through the activity by id.
            // So the id must identify this view there. It is also part of the dialog tag. It is
            // kept in the arguments, so the view made again after a rotation has it too.
            String dateInputIdKey = "dateInputId" + additionalCustomerField.getKeyName();
            // The first view for a key name picks an id and later views reuse it, so fields that
            // share a key name also share an id.
            if (!getArguments().containsKey(dateInputIdKey)) {
                getArguments().putInt(dateInputIdKey, getUnusedViewId());
            }
            dateInput.setId(getArguments().getInt(dateInputIdKey));
            final int dateInputId = dateInput.getId();
            dateInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogFragment datePickerFragment = new DatePickerFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("dateInputId", dateInputId);
                    datePickerFragment.setArguments(bundle);
                    // The tag includes the id, so each date input has its own dialog tag.
                    datePickerFragment.show(getFragmentManager(), "DatePicker" + dateInputId);
                }
            });
            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, INPUT_VIEW_MARGIN_DP, ReserveAppointmentFragment.this.getContext().getResources().getDisplayMetrics());
            ((ViewGroup.MarginLayoutParams) dateInput.getLayoutParams()).setMargins(margin, margin, margin, margin);
            return dateInput;
        }

        private View addNewSelectInput(ViewGroup inputContainer, CharSequence[] choices) {
            Spinner selectInput = new Spinner(inputContainer.getContext());
            ArrayAdapter<CharSequence> spinnerAdapter = new ArrayAdapter<CharSequence>(ReserveAppointmentFragment.this.getContext(),
                    android.R.layout.simple_spinner_item, choices);
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            selectInput.setAdapter(spinnerAdapter);
            inputContainer.addView(selectInput);
            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, INPUT_VIEW_MARGIN_DP, ReserveAppointmentFragment.this.getContext().getResources().getDisplayMetrics());
            ((ViewGroup.MarginLayoutParams) selectInput.getLayoutParams()).setMargins(margin, margin, margin, margin);
            return selectInput;
        }


        /**
         * From API 17 on, View.generateViewId supplies the id. Below that, ids are tried from 1
         * upward until the fragment's view holds no view with that id, so if ids 1 and 2 are taken
         * it returns 3.
         */
        private int getUnusedViewId() {
            int id = 0;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                View v;
                do {
                    v = ReserveAppointmentFragment.this.getView();
                    ++id;
                } while (v.findViewById(id) != null);
            } else {
                id = View.generateViewId();
            }
            return id;
        }
    }

    /**
     * A static class that keeps only the input id in its arguments and looks up the TextView in
     * the activity each time it needs it.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the date shown in the date input as the default date in the picker
            int dateInputId = getArguments().getInt("dateInputId");
            // Text in dd.MM.yyyy form splits into day, month and year; the month is lowered by one
            // because DatePickerDialog counts months from 0.
            String[] dateInputString = ((TextView) getActivity().findViewById(dateInputId)).getText().toString().split("\\.");
            int day = Integer.parseInt(dateInputString[0]);
            int month = Integer.parseInt(dateInputString[1]) - 1;
            int year = Integer.parseInt(dateInputString[2]);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
            int dateInputId = getArguments().getInt("dateInputId");
            TextView dateInput = (TextView) getActivity().findViewById(dateInputId);
            // The picker's month is 0-based, so month < 9 means the shown month is below 10 and
            // needs a leading zero; day 5, month 2 and year y give 05.03.y.
            dateInput.setText((day < 10 ? "0" : "") + day + "." + (month < 9 ? "0" : "") + (month + 1) + "." + year);
        }
    }

}
