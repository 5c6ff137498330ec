/*
 * Lets the user pick a country and a set of concepts for the store locator. The starting selection
 * arrives in the launching intent. The lists to choose from arrive later from the FilterProvider
 * singleton, which this activity observes from onCreate until onDestroy. Tapping a row stacks a
 * FilterFragment over the container, and the fragment reports choices through the listener
 * methods. Each report rebuilds the result intent and refreshes the rows, so leaving returns the
 * last choice with RESULT_OK.
 */
package com.hm.features.storelocator.filter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.widget.TextView;

import com.hm.R;
import com.hm.features.storelocator.StoreLocatorFragment;
import com.hm.features.storelocator.api.model.StoreLocatorFilter;
import com.hm.text.Texts;
import com.hm.utils.dialogs.ErrorDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The store locator's filters: the country and the concepts (departments and campaign concepts)
 * that the stores shown must have. Each row opens its FilterFragment; every choice made there is
 * handed back to the store locator as this screen's result.
 */
public class StoreLocatorFilterActivity extends AppCompatActivity
        implements FilterFragment.OnFiltersSelectedListener, FilterProvider.FilterObserver {

    /**
     * The filter type passed to FilterFragment.newInstance to say which list the fragment shows;
     * FILTER_CONCEPT is the other value.
     */
    public static final int FILTER_COUNTRY = 0;
    public static final int FILTER_CONCEPT = 1;

    /**
     * Null until onFiltersReceived, together with mConcepts; openFilter does nothing while either
     * is null.
     */
    private ArrayList<StoreLocatorFilter> mCountries;
    private HashMap<String, StoreLocatorFilter> mConcepts;
    /**
     * May arrive with an id but no name; onFiltersReceived then copies the name from the matching
     * entry of the country list.
     */
    private StoreLocatorFilter mSelectedCountry;
    /**
     * Never null after onCreate, because a missing map from the intent or from a fragment is
     * replaced by an empty one, so updateRows can test isEmpty without a null check.
     */
    private HashMap<String, StoreLocatorFilter> mSelectedConcepts;
    private TextView mCountryRow;
    private TextView mConceptsRow;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_locator_filter_activity);
        mSelectedCountry = getIntent().getParcelableExtra(StoreLocatorFragment.EXTRA_FILTER_SELECTED_COUNTRY);
        mSelectedConcepts = (HashMap<String, StoreLocatorFilter>) getIntent()
                .getSerializableExtra(StoreLocatorFragment.EXTRA_FILTER_SELECTED_CONCEPTS);
        if (mSelectedConcepts == null) {
            mSelectedConcepts = new HashMap<>();
        }
        mCountryRow = (TextView) findViewById(R.id.store_locator_filter_country_row);
        mConceptsRow = (TextView) findViewById(R.id.store_locator_filter_concepts_row);
        mCountryRow.setOnClickListener(v -> openFilter(FILTER_COUNTRY));
        mConceptsRow.setOnClickListener(v -> openFilter(FILTER_CONCEPT));
        // Rows are filled from the intent's selection before any filters arrive, so the country
        // row stays blank until the country's name is known.
        updateRows();

        FilterProvider filterProvider = FilterProvider.getInstance();
        // Registered before the filters are requested and removed again in onDestroy.
        filterProvider.registerObserver(this);
        // The incoming country is handed to the provider before getFilters is called, and only
        // when the intent carried one.
        if (mSelectedCountry != null) {
            filterProvider.setSelectedCountry(mSelectedCountry);
        }
        filterProvider.getFilters(this);
    }

    @Override
    protected void onDestroy() {
        FilterProvider.getInstance().removeObserver(this);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.store_locator_filter_menu, menu);
        // The inflated menu's filter item is hidden on this screen.
        menu.findItem(R.id.store_locator_filter).setVisible(false);
        return true;
    }

    private void openFilter(int filterType) {
        // Until the filters have arrived there is nothing to choose from.
        if (mCountries == null || mConcepts == null) {
            return;
        }
        // Each tap adds a new fragment on the back stack, so Back removes it and shows the rows
        // again; the fragment starts from the current selection.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.store_locator_filter_container, FilterFragment.newInstance(mCountries, mConcepts,
                        mSelectedCountry, mSelectedConcepts, filterType))
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onFiltersReceived(ArrayList<StoreLocatorFilter> countries,
            HashMap<String, StoreLocatorFilter> storeConcepts) {
        mCountries = countries;
        mConcepts = storeConcepts;
        // the store locator hands over its country by code alone: the row shows the list's name for it
        for (StoreLocatorFilter country : countries) {
            // Ids match ignoring case: an intent country with id "se" and no name takes the name
            // of the list entry "SE". Once the name is set it is no longer null, so later entries
            // are skipped.
            if (mSelectedCountry != null && mSelectedCountry.getName() == null && country.getId().equalsIgnoreCase(mSelectedCountry.getId())) {
                mSelectedCountry.setName(country.getName());
                updateRows();
            }
        }
    }

    @Override
    public void onErrorReceived() {
        ErrorDialog.showGeneralErrorDialog(this, true);
    }

    @Override
    public void onCountrySelected(StoreLocatorFilter country) {
        // A null country keeps the previous choice, but the result is still rebuilt and the rows
        // redrawn.
        if (country != null) {
            mSelectedCountry = country;
        }
        onSelectionChanged();
    }

    @Override
    public void onConceptsSelected(HashMap<String, StoreLocatorFilter> concepts) {
        mSelectedConcepts = concepts != null ? concepts : new HashMap<>();
        onSelectionChanged();
    }

    /**
     * Builds the whole result from the current fields each time, so the last call wins and the
     * result always holds both the country and the concepts, even when only one changed.
     */
    private void onSelectionChanged() {
        Intent result = new Intent();
        result.putExtra(StoreLocatorFragment.EXTRA_FILTER_SELECTED_COUNTRY, mSelectedCountry);
        result.putExtra(StoreLocatorFragment.EXTRA_FILTER_SELECTED_CONCEPTS, mSelectedConcepts);
        setResult(Activity.RESULT_OK, result);
        updateRows();
    }

    private void updateRows() {
        mCountryRow.setText(mSelectedCountry != null && mSelectedCountry.getName() != null
                ? mSelectedCountry.getName() : "");
        // An empty selection means all concepts and shows the localized "all" text. Otherwise the
        // names are comma-joined in HashMap iteration order, which is not fixed.
        if (mSelectedConcepts.isEmpty()) {
            mConceptsRow.setText(Texts.get(this, "store.locator.filter.all"));
        } else {
            ArrayList<String> names = new ArrayList<>();
            for (StoreLocatorFilter concept : mSelectedConcepts.values()) {
                names.add(concept.getName());
            }
            mConceptsRow.setText(TextUtils.join(", ", names));
        }
    }
}
