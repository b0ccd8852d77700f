/*
 * Runs a step-by-step appointment booking wizard in a ViewPager: store, services, servicer, day
 * and time, reservation, then final booking. Each user choice arrives through a fragment listener
 * callback and is stored in appointmentData. It then starts an async request whose completion
 * comes back through onAsyncTaskComplete, which branches on the request class to fill or add the
 * next page. Request results are read from static Session fields rather than passed along. Pages
 * are added to and removed from the adapter's parallel fragments and fragmentTitles lists, each
 * change followed by notifyDataSetChanged. A reservation that was not booked is cancelled when the
 * activity stops.
 */
package de.obnebex.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.obnebex.adapter.SelectedServicesAdapter;
import de.obnebex.adapter.ServicerCandidatesAdapter;
import de.obnebex.adapter.booking.ServicesAdapter;
import de.obnebex.fragment.booking.DayCandidatesFragment;
import de.obnebex.fragment.booking.FinalBookAppointmentFragment;
import de.obnebex.fragment.booking.ReserveAppointmentFragment;
import de.obnebex.fragment.booking.ServicerCandidatesFragment;
import de.obnebex.fragment.booking.ServicesFragment;
import de.obnebex.fragment.booking.StoreChooserFragment;
import de.obnebex.fragment.booking.TimeCandidatesFragment;
import de.obnebex.json.Hour;
import de.obnebex.json.Servicer;
import de.obnebex.json.Store;
import de.obnebex.json.reserve.Appointment_;
import de.obnebex.listener.OnAsyncTaskCompleteListener;
import de.obnebex.listener.OnReloginListener;
import de.obnebex.main.R;
import de.obnebex.requests.AdditionalCustomerFieldsRequest;
import de.obnebex.requests.CalcServicersAsyncRequest;
import de.obnebex.requests.CancelAppointmentAsyncRequest;
import de.obnebex.requests.DayCandidatesAsyncRequest;
import de.obnebex.requests.FinalBookAppointmentAsyncRequest;
import de.obnebex.requests.LoginAsyncRequest;
import de.obnebex.requests.QuestionAsyncRequest;
import de.obnebex.requests.ReserveAppointmentAsyncRequest;
import de.obnebex.requests.ServicerCandidatesAsyncRequest;
import de.obnebex.requests.TimeCandidatesAsyncRequest;
import de.obnebex.session.AppointmentData;
import de.obnebex.session.Session;
import de.obnebex.util.ImageURL;
import de.obnebex.util.RoundedTransformation;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements every step fragment's listener, so this activity alone decides the order of the
 * steps; it also receives async completion and relogin callbacks from the requests it starts.
 */
public class BookingAppointmentActivity extends FragmentActivity
        implements StoreChooserFragment.OnStoreChooserFragmentInteractionListener, ServicesFragment.OnFragmentInteractionListener, ServicerCandidatesFragment.OnFragmentInteractionListener, DayCandidatesFragment.OnFragmentInteractionListener, TimeCandidatesFragment.OnFragmentInteractionListener, ReserveAppointmentFragment.OnFragmentInteractionListener, FinalBookAppointmentFragment.OnFragmentInteractionListener, OnAsyncTaskCompleteListener,OnReloginListener {

    /**
     * Null until a servicer is chosen, and set back to null when the user returns to the servicer
     * page, so the next servicer choice builds a fresh day page.
     */
    private DayCandidatesFragment dayCandidatesFragment;
    private ServicerCandidatesFragment servicerCandidatesFragment;
    private TimeCandidatesFragment timeCandidatesFragment;
    private ReserveAppointmentFragment reserveAppointmentFragment;
    private FinalBookAppointmentFragment finalBookAppointmentFragment;
    private PagerTabStrip viewPagerStrip;
    private SampleFragmentPagerAdapter fragmentPagerAdapter;
    /**
     * Holds only the most recently shown dialog; onAsyncTaskComplete and onReloginNecessary
     * dismiss whichever dialog was last assigned here.
     */
    private ProgressDialog progressDialog;

    /**
     * this is the storeChooserFragment
     */
    private StoreChooserFragment storeChooserFragment;

    /**
     * This is the servicesFragment
     */
    private ServicesFragment servicesFragment;

    /**
     * here ist the viewPager
     */
    private ViewPager viewPager;

    /**
     * here ist the object where all gathered appointmentData is stored
     */
    private AppointmentData appointmentData;
    /**
     * Set true only when the final booking request completes; while it is false, onStop cancels
     * the reservation.
     */
    private boolean appointmentBooked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.booking_appointment);

        viewPager = (ViewPager) findViewById(R.id.bookingPager);

        viewPagerStrip = (PagerTabStrip) findViewById(R.id.bookingPagerStrip);

        viewPagerStrip.setTabIndicatorColor(ContextCompat.getColor(this, R.color.mainTextColor));

        // Must exist before the adapter is built, because the adapter constructor may write
        // selectedStore into it and create the services fragment that shares its selectedServices
        // list.
        appointmentData = new AppointmentData();

        // Building the adapter adds the first page: either the store chooser, or, when there is
        // only one start element, the services page plus a started questions request.
        fragmentPagerAdapter = new SampleFragmentPagerAdapter();
        viewPager.setAdapter(fragmentPagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Returning to the servicer page invalidates the chosen day: the day page and its
                // time list are reset and dropped from both lists, so pages and titles stay at
                // matching indexes.
                if (fragmentPagerAdapter.getItem(position) == servicerCandidatesFragment) {
                    if (dayCandidatesFragment != null) {
                        resetDayCandidateFragment();
                        fragmentPagerAdapter.fragments.remove(dayCandidatesFragment);
                        // The title list is pruned by value, removing the first string equal to
                        // the day page title.
                        fragmentPagerAdapter.fragmentTitles.remove(getString(R.string.dayCandidates_what_day_and_time));
                        fragmentPagerAdapter.notifyDataSetChanged();
                        //reset reference to null
                        dayCandidatesFragment = null;
                    }
                    // Runs a CalcServicersAsyncRequest; if the server marks the selection invalid,
                    // its completion branch jumps back to the services page and shows the server's
                    // message.
                    checkServicesSelection();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        appointmentBooked = false;
    }



    /**
     * cancels the reserved appointment if it was not booked
     */
    @Override
    protected void onStop() {
        super.onStop();
        // onStop runs whenever the activity leaves the screen, not only on exit, so a pending
        // reservation is cancelled then too; the cancel's completion branch calls finish().
        if (appointmentBooked == false) {
            cancelAppointment();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling this also stops the day-candidates chain, which checks for null before each new
        // request.
        appointmentData = null;
    }

    @Override
    public void onFragmentInteraction(Class<? extends Fragment> fragmentClass, String servicerId) {

    }

    /**
     * Day that the running chain is requesting. It starts at yesterday and moves forward one day
     * on each completion until it reaches the calendar's max date.
     */
    Date iterDateForDayCandidates = null;

    /**
     * The running chain's request and its next step; a new servicer ends both.
     */
    private DayCandidatesAsyncRequest dayCandidatesAsyncRequest;
    private Runnable nextDayCandidatesRequest;

    @Override
    public void onStoreChooserSelected(Store selectedStore) {
        // Store is recorded first, because the services adapter, the questions request and later
        // request parameters all read it from appointmentData.
        appointmentData.selectedStore = selectedStore;
        // The services page is created on the first store choice only; a later choice reuses it
        // and just switches its store.
        if (servicesFragment == null) {
            createServicesFragment(fragmentPagerAdapter);
        }
        servicesFragment.getServicesAdapter().setSelectedStore(selectedStore);
        fragmentPagerAdapter.notifyDataSetChanged();
        //start QuestionRequest
        startQuestionsRequest();
        // Moves one page forward, which relies on the services page directly following the store
        // chooser.
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
    }

    @Override
    public void onStoreChooserFragmentAttached() {
    }

    @Override
    public void onServicesSelected(List<Integer> selectedServiceIds) {
        appointmentData.selectedServiceIds = selectedServiceIds;
        //when to create the getServicerCandidateFragment
        if (selectedServiceIds.size() == 0) {
            if (servicerCandidatesFragment != null) {
                fragmentPagerAdapter.fragments.remove(servicerCandidatesFragment);
                fragmentPagerAdapter.fragmentTitles.remove(getString(R.string.servicerCandidates_with_who));
                fragmentPagerAdapter.notifyDataSetChanged();
                //reset reference to null
                servicerCandidatesFragment = null;
            }
        } else {
            if (servicerCandidatesFragment == null) {
                createServicersFragment();
            }
            fragmentPagerAdapter.notifyDataSetChanged();

            //start servicerRequest
            AbstractMap.SimpleEntry<String, String> paramServiceStore = new AbstractMap.SimpleEntry("servicerGroupId", appointmentData.selectedStore.getId().toString());
            // Service ids go as one comma-joined string, e.g. ids 3 and 7 become "3,7".
            AbstractMap.SimpleEntry<String, String> paramServicesId = new AbstractMap.SimpleEntry("serviceIds", getSelectedServiceIdsAsString());

            progressDialog = ProgressDialog.show(this,"Lade Daten...","Mögliche Mitarbeiter werden ermittelt.",true);

            // When this completes, the ServicerCandidates branch of onAsyncTaskComplete builds the
            // list adapter from Session.servicers.
            ServicerCandidatesAsyncRequest servicerCandidatesAsyncRequest = new ServicerCandidatesAsyncRequest(this.getApplicationContext(), this);
            //noinspection unchecked
            servicerCandidatesAsyncRequest.execute(paramServiceStore,paramServicesId);
        }
    }

    @Override
    public void onServicerSelected(Integer servicerId) {
        // Picking a servicer, even the same one again, restarts the day search from scratch.
        appointmentData.selectedServicerId = servicerId;
        //go to day Candidate Fragment
        if(dayCandidatesFragment == null){
            //create dayCandidateFragment if necessary
            createDayCandidateFragment();
        }else{
            // An existing day page is reused but its highlighted dates and time list are cleared,
            // since they belonged to the previous servicer.
            resetDayCandidateFragment();
        }
        fragmentPagerAdapter.notifyDataSetChanged();
        // The chain of an earlier servicer ends, so it neither skips days nor mixes its own in.
        viewPager.removeCallbacks(nextDayCandidatesRequest);
        if (dayCandidatesAsyncRequest != null) {
            // cancel(false) does not interrupt a request already running; AsyncTask then skips
            // onPostExecute for it.
            dayCandidatesAsyncRequest.cancel(false);
        }
        //reset Session.days

        Session.days = null;
        // The chain starts at yesterday because each completion first highlights the requested day
        // and only then advances; a first request for yesterday is followed by today, then
        // tomorrow, and so on.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        iterDateForDayCandidates = yesterday.getTime();
        getAvailabilitiesForServicer(iterDateForDayCandidates,servicerId,getSelectedServiceIdsAsString());
        // Moves to the day page while its requests are still running, so days appear highlighted
        // one by one.
        viewPager.setCurrentItem(viewPager.getCurrentItem()+1);
    }

    /**
     * Sends a single-day availability request; the date is formatted as day, month and four-digit
     * year separated by dots. The request is kept in a field so a later servicer choice can cancel
     * it.
     */
    public void getAvailabilitiesForServicer(Date forDate, Integer servicerId, String selectedProducts){
        SimpleDateFormat parserSDF=new SimpleDateFormat("dd.MM.yyyy");
        AbstractMap.SimpleEntry<String, String> paramDate = new AbstractMap.SimpleEntry("date", parserSDF.format(forDate));
        AbstractMap.SimpleEntry<String, String> paramServicerId = new AbstractMap.SimpleEntry("servicerId", String.valueOf(servicerId));
        AbstractMap.SimpleEntry<String, String> paramServiceIds = new AbstractMap.SimpleEntry<String, String>("serviceIds", selectedProducts);
        //start remote request
        dayCandidatesAsyncRequest = new DayCandidatesAsyncRequest(getApplicationContext(), this);
        //noinspection unchecked
        dayCandidatesAsyncRequest.execute(paramDate, paramServicerId, paramServiceIds);
    }

    @Override
    public void onDayCandidateSelected(Date selectedDate) {
        // The date is stored before the request, because the later reservation builds its forDay
        // parameter from it.
        appointmentData.selectedDate = selectedDate;
        //reset time candidates
        Session.times = null;
        //switch to time candidate fragment
        createTimeCandidateFragment();
        //start remote request to get the time candidates for selectedDate
        SimpleDateFormat parserSDF=new SimpleDateFormat("dd.MM.yyyy");
        AbstractMap.SimpleEntry<String, String> paramServicerId = new AbstractMap.SimpleEntry("servicerId", String.valueOf(appointmentData.selectedServicerId));
        AbstractMap.SimpleEntry<String, String> paramServiceIds = new AbstractMap.SimpleEntry<String, String>("serviceIds", getSelectedServiceIdsAsString());
        AbstractMap.SimpleEntry<String, String> paramDate= new AbstractMap.SimpleEntry<String, String>("date", parserSDF.format(selectedDate));
        //start remote request
        progressDialog = ProgressDialog.show(this,"Lade Daten...","Mögliche Zeiten laden.",true);
        TimeCandidatesAsyncRequest timeCandidatesAsyncRequest = new TimeCandidatesAsyncRequest(getApplicationContext(),this);
        // Parameter order here is servicer, services, date, unlike the day request, which sends
        // date first.
        timeCandidatesAsyncRequest.execute(paramServicerId, paramServiceIds, paramDate);
    }

    @Override
    public void onUnavailableDaySelected() {
        // A day without availability only clears the shown times; the stored selectedDate is left
        // as it was.
        if (timeCandidatesFragment != null) {
            timeCandidatesFragment.removeTimeCandidates();
        }
    }

    @Override
    public void onCalendarInitialized() {
        // Restores a rebuilt calendar page: the earlier date is reselected and, if loaded times
        // exist and are not empty, the time list is recreated.
        if (appointmentData.selectedDate != null) {
            dayCandidatesFragment.getCalendarPickerView().selectDate(appointmentData.selectedDate);
            if (Session.times != null) {
                if (!Session.times.getTimes().getTimeCandidateList().isEmpty()) {
                    createTimeCandidateFragment();
                }
            }
        }
        if (appointmentData.selectedHour != null) {
            // selectedHour is only set after a time was picked, by which point a time list has
            // been created.
            timeCandidatesFragment.setSelectedTime(appointmentData.selectedHour);
        }
    }

    @Override
    public void onTimeCandidateSelected(Hour selectedHour) {
        appointmentData.selectedHour = selectedHour;

        // No progress dialog is shown here; its completion calls
        // onAdditionalCustomerFieldsReceived, which starts the reservation.
        AdditionalCustomerFieldsRequest additionalCustomerFieldsRequest = new AdditionalCustomerFieldsRequest(this.getApplicationContext(),this);
        additionalCustomerFieldsRequest.execute();
    }

    /**
     * Entered from the AdditionalCustomerFields completion branch; requires selectedDate and
     * selectedHour to be set.
     */
    public void onAdditionalCustomerFieldsReceived() {
        //go to ReserveAppointmentFragment and automatically start reservation
        if (reserveAppointmentFragment == null) {
            //create a ReserveAppointmentFragment
            createReserveAppointmentFragment();
        }
        fragmentPagerAdapter.notifyDataSetChanged();
        SimpleDateFormat parserSDF = new SimpleDateFormat("dd.MM.yyyy");
        // forDay is the dotted date, then "T", then the chosen hour's start value.
        StringBuilder forDayStringBuilder = new StringBuilder(parserSDF.format(appointmentData.selectedDate));
        forDayStringBuilder.append("T");
        forDayStringBuilder.append(appointmentData.selectedHour.getStartDate());

        AbstractMap.SimpleEntry<String, String> paramServicerId = new AbstractMap.SimpleEntry("servicerId", String.valueOf(appointmentData.selectedServicerId));
        AbstractMap.SimpleEntry<String, String> paramServiceIds = new AbstractMap.SimpleEntry("serviceIds", getSelectedServiceIdsAsString());
        AbstractMap.SimpleEntry<String, String> paramDate = new AbstractMap.SimpleEntry("forDay", forDayStringBuilder.toString());

        //start request
        progressDialog = ProgressDialog.show(this,"Termin reservieren...","Termin wird reserviert.",true);
        ReserveAppointmentAsyncRequest reserveAppointmentAsyncRequest = new ReserveAppointmentAsyncRequest(this.getApplicationContext(),this);
        reserveAppointmentAsyncRequest.execute(paramServicerId,paramServiceIds,paramDate);
    }

    @Override
    public void onFinalBookAppointment(String appointmentId) {
        //start final booking of the reserved appointment
        AppointmentData.appointmentWasBooked = true;
        fragmentPagerAdapter.notifyDataSetChanged();
        AbstractMap.SimpleEntry<String,String> paramAppointmentId = new AbstractMap.SimpleEntry("id",appointmentId);
        // The free text is read straight from the reserve page's view, so that page's view must
        // exist when this runs.
        String freeText = ((EditText)reserveAppointmentFragment.getView().findViewById(R.id.yourMessageEditText)).getText().toString();
        try {
            //encode freetext
            freeText = URLEncoder.encode(freeText, "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            // On failure the unencoded text is sent as is.
            Log.d("URLEncode", String.format("Could not url encode parameter %s","freeText"), e);
        }

            AbstractMap.SimpleEntry<String, String> paramFreeText = new AbstractMap.SimpleEntry("freeText", freeText);
            //start request
        progressDialog = ProgressDialog.show(this,"Termin buchen...","Termin wird verbindlich gebucht.",true);

        FinalBookAppointmentAsyncRequest finalBookAppointmentAsyncRequest = new FinalBookAppointmentAsyncRequest(this.getApplicationContext(), this);
        // Each additional input's value follows the id and the free text.
        List<AbstractMap.SimpleEntry<String, String>> params = new ArrayList<AbstractMap.SimpleEntry<String, String>>(Arrays.asList(paramAppointmentId, paramFreeText));
        params.addAll(reserveAppointmentFragment.getAdditionalInputValues());
        finalBookAppointmentAsyncRequest.execute(params.toArray(new AbstractMap.SimpleEntry[params.size()]));


    }

    @Override
    public void onCancelAppointment() {
        cancelAppointment();
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
        Log.i("DayCandidates","interaction happened on fragmet day candidates!");
    }

    @Override
    public void onPutToCalendar(){
        //add appoint to calendar
        SimpleDateFormat parserSDF=new SimpleDateFormat("yyMMddHHmm");
        Calendar startCal = Calendar.getInstance(Locale.GERMANY);
        Calendar endCal = Calendar.getInstance(Locale.GERMANY);
        // Reads the reservation held in Session.appointment, so a reservation must already exist.
        Appointment_ appointment = Session.appointment.getAppointment();

        try {
            // If either date fails to parse, no calendar intent is started and only the stack
            // trace is printed.
            startCal.setTimeInMillis(parserSDF.parse(appointment.getFromDate()).getTime());
            endCal.setTimeInMillis(parserSDF.parse(appointment.getUntilDate()).getTime());

            // ACTION_INSERT with the event item type opens a calendar app's new-event screen,
            // prefilled from these extras.
            Intent intent = new Intent(Intent.ACTION_INSERT).setType("vnd.android.cursor.item/event")
                    .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startCal.getTimeInMillis())
                    .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endCal.getTimeInMillis())
                    .putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false)

                    .putExtra(CalendarContract.Events.TITLE,  "Termin bei " + appointmentData.selectedStore.getName())
                    .putExtra(CalendarContract.Events.DESCRIPTION, appointmentData.selectedServices.toString())
                    .putExtra(CalendarContract.Events.EVENT_LOCATION, appointmentData.selectedStore.getAddress())
                    .putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY)
                    .putExtra(CalendarContract.Events.ACCESS_LEVEL, CalendarContract.Events.ACCESS_PRIVATE)
                    .putExtra(Intent.EXTRA_EMAIL, appointmentData.selectedStore.getAddress());
            startActivity(intent);

        } catch (ParseException e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onAsyncTaskComplete(Class<? extends AsyncTask> asyncTaskClass) {
        // Dismissed first for every request class, before the matching branch runs.
        progressDialog.dismiss();
        if (QuestionAsyncRequest.class.equals(asyncTaskClass)) {
            // A new questions result resets the services step: question stack, selected-services
            // list and both selection lists in appointmentData are emptied before the first
            // question is shown.
            servicesFragment.getServicesAdapter().getQuestionsStack().clear();
            servicesFragment.getSelectedServicesAdapter().clear();
            appointmentData.selectedServices.clear();
            appointmentData.selectedServiceIds.clear();
            servicesFragment.getServicesAdapter().startWithFirstQuestion();
            servicesFragment.expandAllGroups();
        } else if (ServicerCandidatesAsyncRequest.class.equals(asyncTaskClass)) {
            ServicerCandidatesAdapter servicerCandidatesAdapter = new ServicerCandidatesAdapter(Session.servicers.getServicers(), this, appointmentData.selectedStore);
            servicerCandidatesFragment.setServicerCandidatesAdapter(servicerCandidatesAdapter);
            servicerCandidatesAdapter.notifyDataSetChanged();
        } else if (CalcServicersAsyncRequest.class.equals(asyncTaskClass)) {
            if (Session.calcServicersResponse.isInvalidSelection()) {
                if (servicesFragment != null) {
                    // getItemPosition returns the page's list index, so this jumps straight back
                    // to the services page.
                    viewPager.setCurrentItem(viewPager.getAdapter().getItemPosition(servicesFragment), true);
                }
                new AlertDialog.Builder(this).setMessage(Session.calcServicersResponse.getMessage()).show();
            }
        } else if (DayCandidatesAsyncRequest.class.equals(asyncTaskClass)) {
            //put current day into calendarview
            if (dayCandidatesFragment != null) {
                // Marks the day just answered, then records it as the calendar's latest updated
                // day.
                dayCandidatesFragment.checkAndHighlightDate(iterDateForDayCandidates);
                Calendar currentUpdated = Calendar.getInstance();
                currentUpdated.setTime(iterDateForDayCandidates);
                dayCandidatesFragment.currentUpdated = currentUpdated;
                
                Calendar cal = Calendar.getInstance();
                cal.setTime(iterDateForDayCandidates);
                // Advances one day; e.g. after yesterday's response the next request is for today.
                cal.add(Calendar.DATE, 1);
                iterDateForDayCandidates = cal.getTime();
                // The chain stops once the next day is no longer before the calendar's max date,
                // so that max date itself is never requested.
                if (iterDateForDayCandidates.before(dayCandidatesFragment.getMaxCal().getTime())) {
                    nextDayCandidatesRequest = new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the UI thread. onDestroy sets appointmentData to null, so
                            // this check is what ends the chain after the activity is destroyed.
                            if(appointmentData!=null) {
                                getAvailabilitiesForServicer(iterDateForDayCandidates, appointmentData.selectedServicerId, getSelectedServiceIdsAsString());
                            }
                        }
                    };
                    // The next request is posted on the pager's view with a 100 ms delay, so it
                    // runs on the UI thread after this callback returns.
                    viewPager.postDelayed(nextDayCandidatesRequest, 100);
                }
            }

        } else if (TimeCandidatesAsyncRequest.class.equals(asyncTaskClass)) {
            // Times have arrived in Session.times, so a fresh time list is swapped in to show
            // them.
            createTimeCandidateFragment();
        } else if (ReserveAppointmentAsyncRequest.class.equals(asyncTaskClass)) {
            //fill ReserveAppointment-Fragment with data
            TextView tvDate = ((TextView) reserveAppointmentFragment.getView().findViewById(R.id.myAppointDate));
            TextView tvDay = ((TextView) reserveAppointmentFragment.getView().findViewById(R.id.myAppointDay));
            TextView tvTime = ((TextView) reserveAppointmentFragment.getView().findViewById(R.id.myAppointTime));
            TextView tvDuration = ((TextView) reserveAppointmentFragment.getView().findViewById(R.id.yourAppointmentDuration));
            TextView tvEstPrice = ((TextView) reserveAppointmentFragment.getView().findViewById(R.id.estimatedPriceLabel));
            TextView tvEstPriceCurrency = ((TextView) reserveAppointmentFragment.getView().findViewById(R.id.estimatedPriceCurrencyLabel));
            TextView tvServicerName = ((TextView) reserveAppointmentFragment.getView().findViewById(R.id.servicerName));
            ImageView ivServicerPic = (ImageView) reserveAppointmentFragment.getView().findViewById(R.id.imageViewServicer);
            Integer servicerImageId = null;
            // Looks up the chosen servicer in the store's list; if none matches, the image id
            // stays null and the name view keeps its text.
            for (Servicer servicer : appointmentData.selectedStore.getServicers()) {
                if (servicer.getId().equals(appointmentData.selectedServicerId)) {
                    servicerImageId = servicer.getImageID();
                    tvServicerName.setText(servicer.getFirstName());
                }
            }
            String imageURLForId = ImageURL.getImageURLForId(this, servicerImageId);
            Picasso.with(this).load(imageURLForId).transform(new RoundedTransformation(90, 1)).into(ivServicerPic);
            final TextView tvCountDown = (TextView) reserveAppointmentFragment.getView().findViewById(R.id.countDown);
            tvDate.setText(Session.appointment.getAppointment().getFromDateDayMonth());
            tvDay.setText(Session.appointment.getAppointment().getFromDateWeekDay());
            tvTime.setText(Session.appointment.getAppointment().getFromDateClock());
            tvDuration.setText(Session.appointment.getAppointment().getLength());
            //check if showing prices is wanted
            boolean usePrices = getResources().getBoolean(R.bool.usePrices);
            tvEstPrice.setText(usePrices ? Session.appointment.getAppointment().getPrice() : "");
            // Both choices are string resource ids, so the resource-id overload of setText is
            // used.
            tvEstPriceCurrency.setText(usePrices ? R.string.currency : R.string.noCurrency);

            //now remove all fragments except ReserveAppointmentFragment
            List<Fragment> fragmentsToBeRemoved = new ArrayList<Fragment>();
            for (Fragment iterFrag : fragmentPagerAdapter.fragments) {
                if (iterFrag != reserveAppointmentFragment) {
                    fragmentsToBeRemoved.add(iterFrag);
                }
            }
            fragmentPagerAdapter.fragments.removeAll(fragmentsToBeRemoved);
            fragmentPagerAdapter.fragmentTitles.clear();
            fragmentPagerAdapter.fragmentTitles.add(getString(R.string.timeCandidates_reserve_appointment));
            // Dropped pages get POSITION_NONE from getItemPosition, so the pager destroys them and
            // destroyItem also removes them from the FragmentManager.
            fragmentPagerAdapter.notifyDataSetChanged();
            //go to ReserveAppointmentFragment
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);

        } else if (AdditionalCustomerFieldsRequest.class.equals(asyncTaskClass)) {
            // The additional customer fields are loaded, so the reservation request starts now.
            onAdditionalCustomerFieldsReceived();
        } else if(FinalBookAppointmentAsyncRequest.class.equals(asyncTaskClass)){
            //stop the countdown and show the FinalBookAppointmentFragment
            reserveAppointmentFragment.cancelCountDownTimer();
            createFinaleBookAppointmentFragment();
            fragmentPagerAdapter.notifyDataSetChanged();
            // From here on onStop no longer cancels the appointment.
            appointmentBooked = true;
        } else if(CancelAppointmentAsyncRequest.class.equals(asyncTaskClass)){
            // A cancelled reservation ends the activity, whether the cancel came from the user or
            // from onStop.
            finish();
        }
    }

    @Override
    public void onReloginNecessary(Class requestClass) {
        // Only a failed questions request starts a login; for any other request class the dialog
        // is just dismissed.
        progressDialog.dismiss();
        if(requestClass.equals(QuestionAsyncRequest.class)) {
            //start relogin
            LoginAsyncRequest loginAsyncRequest = new LoginAsyncRequest(this, null, null);
            //noinspection unchecked
            loginAsyncRequest.execute();
        }
    }

    @Override
    public void reloginHappened() {
        // Re-running the store selection repeats the questions request and advances one page
        // again.
        onStoreChooserSelected(appointmentData.selectedStore);
    }

    /**
     * Validates the chosen services against the selected store; note the key here is
     * selectedProducts, not serviceIds.
     */
    public void checkServicesSelection() {
        //validate the services selection
        AbstractMap.SimpleEntry<String, String> paramServiceStore = new AbstractMap.SimpleEntry("servicerGroupId", appointmentData.selectedStore.getId().toString());
        AbstractMap.SimpleEntry<String, String> paramServicesId = new AbstractMap.SimpleEntry("selectedProducts", getSelectedServiceIdsAsString());
        //start remote request
        progressDialog = ProgressDialog.show(this,"Prüfe Daten...","Leistungsauswahl wird validiert",true);
        CalcServicersAsyncRequest calcServicersAsyncRequest = new CalcServicersAsyncRequest(this.getApplicationContext(), this);
        //noinspection unchecked
        calcServicersAsyncRequest.execute(paramServiceStore, paramServicesId);
    }

    private void startQuestionsRequest() {
        progressDialog = ProgressDialog.show(this,"Lade Daten...","Services & Leistungen werden geladen.",true);
        QuestionAsyncRequest questionAsyncRequest = new QuestionAsyncRequest(this.getApplicationContext(), this, this);
        //noinspection unchecked
        questionAsyncRequest.execute();
    }

    /**
     * Pages live in fragments, with fragmentTitles kept parallel by index; callers change both
     * lists and then call notifyDataSetChanged.
     */
    public class SampleFragmentPagerAdapter extends FragmentPagerAdapter {

        List<Fragment> fragments = new ArrayList<Fragment>();
        List<String> fragmentTitles = new ArrayList<String>();

        public SampleFragmentPagerAdapter() {
            // Constructed from the activity's onCreate, so the activity's support FragmentManager
            // is used.
            super(BookingAppointmentActivity.this.getSupportFragmentManager());
            initFragmentPageAdapter();
        }

        private void initFragmentPageAdapter() {
            // More than one start element puts the store chooser first; otherwise the first store
            // is preselected and the services page becomes the first page.
            if (Session.startDialogs != null && Session.startDialogs.getStartDialogs().getStartElementObjects().size() > 1) {
                //create storeChooser
                fragmentTitles.add(getString(R.string.servicerCandidates_where));
                storeChooserFragment = StoreChooserFragment.newInstance(false);
                fragments.add(storeChooserFragment);

            } else {
                // Requires Session.stores to hold at least one store.
                appointmentData.selectedStore = Session.stores.getStores().get(0);
                //create servicesfragment because there is only one store
                createServicesFragment(this);
                //start QuestionRequest
                startQuestionsRequest();
            }

        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A page without a matching title gets an empty title instead of an index error.
            String pageTitle = "";
            if (position < fragmentTitles.size()) {
                pageTitle = fragmentTitles.get(position);
            }
            return pageTitle;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // A position at or beyond the new count means the fragment was dropped from the list.
            // The base class only detaches it, so it is also removed from the FragmentManager to
            // stop it being reattached later.
            // A request that completes after the user has left may drop pages, so the state may be saved.
            if (position >= this.getCount()) {
                FragmentManager fm = ((Fragment) object).getFragmentManager();
                fm.beginTransaction().remove((Fragment) object).commitAllowingStateLoss();
            }
        }

        /**
         * Returning the current index keeps surviving pages in place; POSITION_NONE makes the
         * pager destroy pages no longer in the list.
         */
        @Override
        public int getItemPosition(Object object) {
            //don't reset page, when notifyDataSetChanged is executed
            return fragments.contains(object) ? fragments.indexOf(object) : POSITION_NONE;
        }
    }

    /**
     * Takes the adapter as a parameter because it is also called from the adapter's constructor,
     * before the activity's fragmentPagerAdapter field is assigned.
     */
    private void createServicesFragment(SampleFragmentPagerAdapter fragmentPagerAdapter) {
        servicesFragment = ServicesFragment.newInstance();

        ServicesAdapter servicesAdapter = new ServicesAdapter(this);
        //without a store chooser the first store is used
        if (!fragmentPagerAdapter.fragments.contains(storeChooserFragment)) {
            servicesAdapter.setSelectedStore(Session.stores.getStores().get(0));
        }
        servicesFragment.setServicesAdapter(servicesAdapter);
        // The selected-services adapter shares appointmentData.selectedServices, which the
        // questions completion branch clears together with the adapter.
        SelectedServicesAdapter selectedServicesAdapter = new SelectedServicesAdapter(appointmentData.selectedServices, this);
        servicesFragment.setSelectedServicesAdapter(selectedServicesAdapter);

        fragmentPagerAdapter.fragments.add(servicesFragment);
        fragmentPagerAdapter.fragmentTitles.add(getString(R.string.servicerCandidates_what));
    }

    private void createServicersFragment() {
        servicerCandidatesFragment = new ServicerCandidatesFragment();
        fragmentPagerAdapter.fragments.add(servicerCandidatesFragment);
        fragmentPagerAdapter.fragmentTitles.add(getString(R.string.servicerCandidates_with_who));
    }

    private void createDayCandidateFragment() {
        dayCandidatesFragment = DayCandidatesFragment.newInstance(null, null);
        // New pages are always appended, so the page order follows the order in which steps are
        // reached.
        fragmentPagerAdapter.fragments.add(dayCandidatesFragment);
        fragmentPagerAdapter.fragmentTitles.add(getString(R.string.dayCandidates_what_day_and_time));
    }

    private void resetDayCandidateFragment() {
        // Clears highlighted days; if a time list exists, it is replaced by an empty one and the
        // stored times are dropped.
        if(dayCandidatesFragment!=null) {
            dayCandidatesFragment.getCalendarPickerView().clearHighlightedDates();
        }
        if(timeCandidatesFragment!=null){
            Session.times=null;
            createTimeCandidateFragment();
            // At once, while the placeholder is there: going back to the servicer page drops the day page next.
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    /**
     * The time list is not a pager page. It is swapped into R.id.timeCandidatePlaceholder with
     * replace, so any previous instance is discarded. The times may arrive after the user has left.
     */
    private void createTimeCandidateFragment() {
        timeCandidatesFragment = new TimeCandidatesFragment();

        FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.timeCandidatePlaceholder, timeCandidatesFragment).commitAllowingStateLoss();
    }

    private void createReserveAppointmentFragment() {
        // The store's free-text setting is passed to the reserve page when it is created.
        reserveAppointmentFragment = ReserveAppointmentFragment.newInstance(appointmentData.selectedStore.getForbidFreetextMessage());
        fragmentPagerAdapter.fragments.add(reserveAppointmentFragment);
        fragmentPagerAdapter.fragmentTitles.add(getString(R.string.timeCandidates_reserve_appointment));
    }

    private void createFinaleBookAppointmentFragment() {
        finalBookAppointmentFragment = new FinalBookAppointmentFragment();
        // The reserve layout's views are cleared before the final booking page is placed into the
        // same container.
        LinearLayout reserveAppointmentContainer = (LinearLayout) findViewById(R.id.reserveAppointmentContainer);
        reserveAppointmentContainer.removeAllViews();

        FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
        // The booking may complete after the user has left.
        fragmentTransaction.replace(R.id.reserveAppointmentContainer,finalBookAppointmentFragment).commitAllowingStateLoss();

    }

    public void cancelAppointment(){
        // Does nothing when no reservation is held in Session.appointment.
        if(Session.appointment!=null) {
            //get id of reserved remoteappointment
            AbstractMap.SimpleEntry<String, String> paramAppointmentId = new AbstractMap.SimpleEntry("id", String.valueOf(Session.appointment.getAppointment().getInternalID()));

            //execute the cancel
            CancelAppointmentAsyncRequest cancelAppointmentAsyncRequest = new CancelAppointmentAsyncRequest(this.getApplicationContext(), this);
            cancelAppointmentAsyncRequest.execute(paramAppointmentId);
        }
    }

    /**
     * Joins the selected ids with commas and no trailing comma, e.g. 4, 9 and 12 give "4,9,12"; an
     * empty selection gives an empty string.
     */
    public String getSelectedServiceIdsAsString(){
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < appointmentData.selectedServiceIds.size(); i++){
            sb.append(appointmentData.selectedServiceIds.get(i));
            if(i+1<appointmentData.selectedServiceIds.size()){
                sb.append(",");
            }
        }
        return sb.toString();
    }

}
