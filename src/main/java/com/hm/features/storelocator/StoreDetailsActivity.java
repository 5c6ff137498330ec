/*
 * Shows one store's details from a Store passed as a serializable intent extra and lets the user
 * dial its number or open driving directions. Each onResume reads the extra, inflates the layout,
 * wires the two click handlers, then fills or hides each section, so the view is rebuilt on every
 * resume; without a store the screen finishes. callStore reads the number back from the telephone
 * text view that populateView filled, so it dials only the part before the first space.
 */
package com.hm.features.storelocator;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.hm.R;
import com.hm.app.HMActivity;
import com.hm.metrics.Metrics;
import com.hm.text.Texts;
import com.hm.utils.DebugUtils;
import com.hm.utils.dialogs.ErrorDialog;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Activity for the store details screen.
 */
public class StoreDetailsActivity extends HMActivity {
    
    /**
     * Intent extra key under which the caller must put a serializable Store.
     */
    public static final String EXTRA_STORE =
        "com.hm.features.store.storedetailsactivity.extra_store";
    
    private Store mStore;
    
    /**
     * default constructor - used by Android system
     */
    public StoreDetailsActivity() {
        super(R.id.store_details_main_menu_bar, false);
    }

    /**
     * @see com.hm.app.HMActivity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        Intent startIntent = getIntent();
        if (startIntent != null) {
            // Re-read on every resume; a missing extra gives null, and an extra of another type
            // fails the cast.
            mStore = (Store) startIntent.getSerializableExtra(EXTRA_STORE);
        }
        if (mStore == null) {
            DebugUtils.warn("Bundle does not contain a serialized Store.");
            // Finishing here skips initView, so the click handlers only ever run with a non-null
            // mStore.
            finish();
        } else {
            // initView must come before populateView because setContentView creates the views
            // populateView looks up.
            initView();
            populateView();
            // Posted on every resume, so returning to the screen counts another page view.
            Metrics.post(Metrics.Event.STORE_LOCATOR_DETAILS_PV);
        }
    }

    /**
     * Initialize the activity
     */
    private void initView() {
        setContentView(R.layout.store_details);
        
        // Both handlers read mStore at click time, which is the store from the latest resume.
        findViewById(R.id.store_details_viewgroup_directions).setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View v) {
                    Metrics.post(Metrics.Event.STORE_LOCATOR_DETAILS_DIRECTIONS, mStore.getName(), null);
                    showDirections();
                }
            }
        );
        findViewById(R.id.store_details_viewgroup_call_button).setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View v) {
                    Metrics.post(Metrics.Event.STORE_LOCATOR_DETAILS_PHONE, mStore.getName(), null);
                    callStore();
                }
            }
        );
    }

    /**
     * Populate the activity
     */
    private void populateView() {
        if (mStore.getName() != null) {
            ((TextView) findViewById(R.id.store_details_textview_name)).setText(mStore.getName());
        } else {
            findViewById(R.id.store_details_textview_name).setVisibility(View.GONE);
        }
        
        ArrayList<String> openingHours = mStore.getOpeningHours();
        // A display opening date wins over regular hours: it is shown and the hours text hidden;
        // hours are shown only without such a date, and the whole opening group is hidden when
        // both are absent.
        if (mStore.getDisplayOpeningDate() != null) {
            ((TextView) findViewById(R.id.store_details_textview_opening_date)).setText(
                Texts.get(getApplicationContext(), "store.details.opens",
                    mStore.getDisplayOpeningDate()));
            findViewById(R.id.store_details_textview_opening_hours).setVisibility(View.GONE);
        } else if (openingHours.size() > 0) {
            ((TextView) findViewById(R.id.store_details_textview_opening_hours)).setText(
                toLineBrokenString(openingHours));
            findViewById(R.id.store_details_textview_opening_date).setVisibility(View.GONE);
        } else {
            findViewById(R.id.store_details_viewgroup_opening_hours).setVisibility(View.GONE);
        }

        ArrayList<String> openingHourExceptions = mStore.getOpeningHourExceptions();
        // Exceptions have their own group, hidden when the list is empty.
        if (openingHourExceptions.size() > 0) {
            ((TextView) findViewById(R.id.store_details_textview_opening_hours_exceptions)).setText(
                toLineBrokenString(openingHourExceptions));
        } else {
            findViewById(R.id.store_details_viewgroup_opening_hours_exceptions).setVisibility(
                View.GONE);
        }

        ArrayList<StoreConcept> concepts = mStore.getConcepts();
        ArrayList<StoreDepartment> departments = mStore.getDepartments();
        // Concept names come first, then department names, each upper-cased in the default locale;
        // e.g. concepts [Ladies] and departments [Kids] give "LADIES - KIDS".
        if (concepts.size() > 0 || departments.size() > 0) {
            ArrayList<String> departmentNames = new ArrayList<String>();
            for (StoreConcept concept: concepts) {
                departmentNames.add(concept.getName().toUpperCase(Locale.getDefault()));
            }
            for (StoreDepartment department: departments) {
                departmentNames.add(department.getName().toUpperCase(Locale.getDefault()));
            }
            ((TextView) findViewById(R.id.store_details_textview_departments)).setText(
                toHyphenatedString(departmentNames));
        } else {
            findViewById(R.id.store_details_viewgroup_departments).setVisibility(View.GONE);
        }

        ArrayList<String> address = mStore.getAddress();
        View viewgroupDirections = findViewById(R.id.store_details_viewgroup_directions);
        TextView textviewAddress = (TextView) findViewById(R.id.store_details_textview_address);
        // An empty address hides both the address text and the directions button group.
        if (address.size() > 0) {
            textviewAddress.setText(toLineBrokenString(address));
        } else {
            textviewAddress.setVisibility(View.GONE);
            viewgroupDirections.setVisibility(View.GONE);
        }

        View viewgroupTelephone = findViewById(R.id.store_details_viewgroup_telephone);
        if (mStore.getPhone() != null) {
            String telephoneNumber;
            try {
                // Split off the info following the first space, if it exists
                int indexOfFirstSpace = mStore.getPhone().indexOf(" ");
                // Example: "0123 456 (mobile)" gives number "0123" and info "456 (mobile)". With
                // no space, indexOf returns -1, substring(0, -1) throws, and the catch keeps the
                // whole field while the info view stays untouched.
                telephoneNumber = mStore.getPhone().substring(0, indexOfFirstSpace);
                String telephonePrefix = mStore.getPhone().substring(indexOfFirstSpace + 1);
                TextView textviewTelephonePrefix =
                    (TextView) findViewById(R.id.store_details_textview_telephone_info);
                textviewTelephonePrefix.setText(telephonePrefix);
                // The info view becomes visible only on a successful split.
                textviewTelephonePrefix.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                // No space found. Just take the whole phone field
                telephoneNumber = mStore.getPhone();
            }
            TextView textviewTelephone =
                (TextView) findViewById(R.id.store_details_textview_telephone);
            textviewTelephone.setText(telephoneNumber);
        } else {
            viewgroupTelephone.setVisibility(View.GONE);
        }
    }
    
    /**
     * Gets a String where tokens in an ArrayList are delimited by a line break. 
     *   
     * @param strings The list of Strings to delimit.
     * @return A string containing <code>strings</code> where each token is 
     * delimited by a line break.
     */
    protected String toLineBrokenString(ArrayList<String> strings) {
        // Example: ["A", "B"] gives "A\nB"; an empty list gives "" because no separator follows
        // the last item.
        StringBuffer target = new StringBuffer();
        for (int i = 0; i < strings.size(); i++) {
            target.append(strings.get(i));
            if (i < strings.size() - 1) {
                target.append("\n");
            }
        }
        return target.toString();
    }
    
    /**
     * Gets a String where tokens in an ArrayList are delimited by a hyphen. 
     *   
     * @param strings The list of Strings to delimit.
     * @return A string containing <code>strings</code> where each token is 
     * delimited by a hyphen.
     */
    protected String toHyphenatedString(ArrayList<String> strings) {
        // Same loop as toLineBrokenString with " - " as separator; ["A"] gives "A" and ["A", "B"]
        // gives "A - B".
        StringBuffer target = new StringBuffer();
        for (int i = 0; i < strings.size(); i++) {
            target.append(strings.get(i));
            if (i < strings.size() - 1) {
                target.append(" - ");
            }
        }
        return target.toString();
    }
    
    /**
     * Dials what the telephone text view shows, which is the part before the first space when one
     * exists, not the raw phone field.
     */
    private void callStore() {
        if (mStore.getPhone() != null) {
            try {
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call.
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                final String telephoneNumber =
                    ((TextView) findViewById(R.id.store_details_textview_telephone)).getText().toString();
                Uri dialTelephoneNumber = Uri.parse("tel:" + telephoneNumber);
                callIntent.setData(dialTelephoneNumber);
                startActivity(callIntent);
            } catch (Throwable t) {
                ErrorDialog.showErrorDialogPopup(StoreDetailsActivity.this,
                    Texts.get(getApplicationContext(), "error.no.app"), null);
                DebugUtils.error("Error starting Dialer for " + mStore.getPhone(), t);
            }
        }
    }
    
    private void showDirections() {
        try {
            // Appends "latitude,longitude" to the driving directions URL resource, e.g.
            // "59.33,18.06", and opens the result with ACTION_VIEW.
            Uri uri = Uri.parse(getString(R.string.driving_directions_url)
                + mStore.getLatitude() + "," + mStore.getLongitude());
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Throwable t) {
            // Failure shows the same no-app error popup and logs the coordinates.
            ErrorDialog.showErrorDialogPopup(StoreDetailsActivity.this,
                Texts.get(getApplicationContext(), "error.no.app"), null);
            DebugUtils.error("Error starting directions activity for ("
                + mStore.getLatitude() + "," + mStore.getLongitude() + ")", t);
        }

    }


}
