/*
 * Renders the details page for one store: name, address, either an upcoming opening date or
 * opening hours, opening-hour exceptions, departments with their concepts, phone, and buttons for
 * directions and customer service. createInstance packs the values into arguments under the
 * activity's keys. onCreateView unpacks them, binds the views only when a store is present, and
 * then fills them from that store. Both buttons act on the store, and they report to the tracking
 * helper with the store id and variant code only when a castor id was supplied.
 */
package com.hm.features.storelocator.storeinformation.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hm.R;
import com.hm.app.HMFragment;
import com.hm.features.store.products.Product;
import com.hm.features.storelocator.api.model.Store;
import com.hm.features.storelocator.api.model.StoreConcept;
import com.hm.features.storelocator.api.model.StoreDepartment;
import com.hm.features.storelocator.storeinformation.activity.StoreInformationPagerActivity;
import com.hm.features.storelocator.util.StoreLocatorUtil;
import com.hm.metrics.telium.trackables.events.findInStore.FindInStoreTrackingHelper;
import com.hm.text.Texts;
import com.hm.utils.CollectionUtil;
import com.hm.utils.DebugUtils;
import com.hm.utils.StringUtil;
import com.hm.utils.dialogs.ErrorDialog;
import com.hm.widget.TrueTypeTextView;
import com.hm.widget.WrappableTextViewsLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreInformationFragment extends HMFragment {

    private TrueTypeTextView mNameTextView;
    private TrueTypeTextView mStoreAddressTextView;
    private WrappableTextViewsLayout mDepartmentView;
    private LinearLayout mOpeningHoursContainer;
    private TrueTypeTextView mOpeningHoursTextView;
    private TextView mExceptionDatesTextView;
    private LinearLayout mDirectionsButton;
    private TrueTypeTextView mPhoneTextView;
    private RelativeLayout mCustomerServiceButton;
    private LinearLayout mOpeningDateContainer;
    private TrueTypeTextView mOpeningDateTextView;
    private LinearLayout mExeptionDatesContainer;
    private Product mProduct;
    private FindInStoreTrackingHelper mTrackingHelper;
    private String mCastorId;
    private String mVariantCode;

    /**
     * Null product, castor id or variant code values are stored as nulls, which onCreateView
     * treats as absent.
     */
    public static StoreInformationFragment createInstance(Store storeObject, Product product, String castorId, String variantCode) {
        StoreInformationFragment fragment = new StoreInformationFragment();
        Bundle args = new Bundle();
        args.putParcelable(StoreInformationPagerActivity.ARG_STORE_MODEL, storeObject);
        args.putParcelable(StoreInformationPagerActivity.ARG_SELECTED_PRODUCT, product);
        args.putString(StoreInformationPagerActivity.ARG_CASTOR_ID, castorId);
        args.putString(StoreInformationPagerActivity.ARG_VARIANT_CODE, variantCode);
        fragment.setArguments(args);
        return  fragment;
    }


    /**
     * initViews must run before setStoreData because setStoreData writes to the view fields it
     * assigns. Without a store, the views stay unbound, an error dialog finishes the host
     * activity, and the inflated layout is still returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.store_information_layout, container, false);
        if (getArguments() != null) {
            if (getArguments().getParcelable(StoreInformationPagerActivity.ARG_STORE_MODEL) != null) {
                initViews(rootView);
                setStoreData((Store) getArguments().getParcelable(StoreInformationPagerActivity.ARG_STORE_MODEL));
            } else {
                DebugUtils.log("Could not open information page as store is null in fragment");
                ErrorDialog.showErrorDialogPopup(getActivity(), null, Texts.get(getActivity(), "general.something.wrong"), new Runnable() {
                    @Override
                    public void run() {
                        getActivity().finish();
                    }
                });
            }
            if (getArguments().getParcelable(StoreInformationPagerActivity.ARG_SELECTED_PRODUCT) != null) {
                mProduct = getArguments().getParcelable(StoreInformationPagerActivity.ARG_SELECTED_PRODUCT);
            }
            if(getArguments().getString(StoreInformationPagerActivity.ARG_CASTOR_ID) != null) {
                mCastorId = getArguments().getString(StoreInformationPagerActivity.ARG_CASTOR_ID);
            }

            if(getArguments().getString(StoreInformationPagerActivity.ARG_VARIANT_CODE) != null) {
                mVariantCode = getArguments().getString(StoreInformationPagerActivity.ARG_VARIANT_CODE);
            }
        }
        // The tracking helper is built after the product and castor id are read so it receives
        // them; it is created even when both are null.
        mTrackingHelper = new FindInStoreTrackingHelper(mProduct, mCastorId);
        return rootView;
    }

    /**
     * Sections with no data are hidden with GONE rather than shown empty.
     */
    private void setStoreData(final Store storeObject) {
        mNameTextView.setText(storeObject.getName());

        // Address lines are joined one per line; a null or empty list shows an empty address.
        String name = storeObject.getAddressLines() != null && !storeObject.getAddressLines().isEmpty() ?
                StringUtil.listToMultilineString(storeObject.getAddressLines()) : "";

        mStoreAddressTextView.setText(name);

        // An opening date takes precedence over opening hours. The localized text has its {0}
        // placeholder replaced by the display date, and the hours container is hidden even if
        // hours exist. With no date but some hours, the hours are shown one per line and the date
        // container is hidden; with neither, both are hidden.
        if(storeObject.getDisplayOpeningDate() != null){
            String partnerText = Texts.get(getContext(), "storelocator.stores.will.open.soon.body");
            mOpeningDateTextView.setText(partnerText.replace("{0}", storeObject.getDisplayOpeningDate()));
            mOpeningHoursContainer.setVisibility(View.GONE);
        }  else if (!CollectionUtil.isEmpty(storeObject.getOpeningHours())) {
            String openingTime = StringUtil.listToMultilineString(storeObject.getOpeningHours());
            mOpeningHoursTextView.setText(openingTime);
            mOpeningDateContainer.setVisibility(View.GONE);
        } else{
            mOpeningHoursContainer.setVisibility(View.GONE);
            mOpeningDateContainer.setVisibility(View.GONE);
        }

        // Null or empty exceptions hide the whole exceptions container, not just the text.
        if(storeObject.getOpeningHoursExceptions() != null && !storeObject.getOpeningHoursExceptions().isEmpty()) {
            String exceptions = StringUtil.listToMultilineString(storeObject.getOpeningHoursExceptions());
            mExceptionDatesTextView.setText(exceptions);
        } else {
            mExeptionDatesContainer.setVisibility(View.GONE);
        }


        // Departments are keyed by name in a HashMap, so a repeated name keeps only the last
        // department's concepts, and the order handed to the view is not the list order.
        Map<String, List<StoreConcept>> departmentMap = new HashMap<String, List<StoreConcept>>();
        if (storeObject.getDepartmentsWithConcepts() != null) {
            for (StoreDepartment department : storeObject.getDepartmentsWithConcepts()) {
                departmentMap.put(department.getName(), department.getConcepts());
            }
        }
        mDepartmentView.setItems(departmentMap);
        // Directions use the store's coordinates; tracking fires only when a castor id was
        // supplied.
        mDirectionsButton.setOnClickListener(view -> {
            StoreLocatorUtil.openGoogleMapsDirections(storeObject.getLatitude().toString(), storeObject.getLongitude().toString(), getActivity());
            if (mCastorId != null) {
                mTrackingHelper.trackDirectionsOpened(storeObject.getStoreId(), mVariantCode);
            }
        });

        // An empty phone hides only the number text; the customer service button still gets its
        // listener and passes the store's phone to the dialer.
        if (!TextUtils.isEmpty(storeObject.getPhone())) {
            mPhoneTextView.setText(storeObject.getPhone());
        } else {
            mPhoneTextView.setVisibility(View.GONE);
        }

        // Like directions, this click is tracked only when a castor id is present, using the store
        // id and the variant code.
        mCustomerServiceButton.setOnClickListener(view -> {
            StoreLocatorUtil.openDialerForCustomerService(storeObject.getPhone(), getActivity());
            if (mCastorId != null) {
                mTrackingHelper.trackCustomerServiceClicked(storeObject.getStoreId(), mVariantCode);
            }
        });
    }

    /**
     * The casts must match the view types in store_information_layout; every field bound here is
     * used by setStoreData.
     */
    private void initViews(View view) {
        mNameTextView = (TrueTypeTextView) view.findViewById(R.id.store_details_textview_name);
        mStoreAddressTextView = (TrueTypeTextView) view.findViewById(R.id.store_details_textview_address);
        mDepartmentView = (WrappableTextViewsLayout) view.findViewById(R.id.department_store_textview);
        mOpeningHoursContainer = (LinearLayout) view.findViewById(R.id.store_details_viewgroup_opening_hours);
        mOpeningHoursTextView = (TrueTypeTextView) view.findViewById(R.id.store_locator_list_row_opening_hours_text);
        mOpeningDateContainer = (LinearLayout) view.findViewById(R.id.store_details_viewgroup_opening_date_container);
        mOpeningDateTextView = (TrueTypeTextView) view.findViewById(R.id.store_locator_details_row_opening_date_text);
        mExeptionDatesContainer = (LinearLayout) view.findViewById(R.id.store_details_viewgroup_opening_hours_exceptions);;
        mExceptionDatesTextView = (TextView) view.findViewById(R.id.store_locator_list_row_opening_hours_exception_text);
        mDirectionsButton = (LinearLayout) view.findViewById(R.id.store_locator_list_row_directions_button);
        mPhoneTextView = (TrueTypeTextView) view.findViewById(R.id.store_locator_details_customer_service_text);
        mCustomerServiceButton = (RelativeLayout) view.findViewById(R.id.store_locator_list_row_store_button);
    }
}
