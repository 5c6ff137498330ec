/*
 * Shows stores in a RecyclerView for a host that implements StoreLocatorView, which is either the
 * activity or the parent fragment, with the activity checked first. onCreate resolves the host and
 * throws if there is none. onCreateView builds the adapter with the size chosen so far.
 * updateStoresList then picks a footer info item, depending on whether the host is a
 * StoreLocatorFragment or a FindInStoreView, and hands it to the adapter with the stores. A
 * location-denied panel lets the user request permission through the parent StoreLocatorFragment
 * or open the app settings, and onActivityResult reports back when permission was granted there.
 */
package com.hm.features.storelocator.list;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hm.R;
import com.hm.features.findinstore.FindInStoreView;
import com.hm.features.storelocator.StoreLocatorFragment;
import com.hm.features.storelocator.StoreLocatorView;
import com.hm.features.storelocator.api.model.Store;
import com.hm.text.Texts;
import com.hm.utils.CollectionUtil;
import com.hm.utils.PermissionsUtil;

import java.util.ArrayList;
import java.util.List;

public class StoreLocatorListFragment extends Fragment {

    /**
     * Request code for the app settings screen; onActivityResult matches on it to know the user
     * came back from settings.
     */
    private static final int REQUEST_ID_APP_SETTINGS = 1;
    private StoreLocatorView mStoreLocatorView;
    private RecyclerView mStoresRecyclerView;
    private StoreListAdapter mStoreListAdapter;
    private View mLocationServiceView;
    private boolean mIsSizeSearch;
    private String mSelectedSize;
    private String mInfoHeaderText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resolving the host here makes a missing StoreLocatorView throw at creation, before the
        // adapter or updateStoresList use it.
        initStoreLocatorView();
    }

    /**
     * Size and header text go into fields that onCreateView reads when it builds the adapter, so
     * they must be set before the view is created; a null size leaves mIsSizeSearch false.
     */
    public static StoreLocatorListFragment newInstance(final String initialSelectedSize, final String infoHeaderText) {
        StoreLocatorListFragment fragment = new StoreLocatorListFragment();
        fragment.setSelectedSize(initialSelectedSize);
        fragment.setInfoHeaderText(infoHeaderText);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup parent, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.store_locator_list, parent, false);

        mStoresRecyclerView = (RecyclerView) view.findViewById(R.id.store_locator_stores_list);
        mStoresRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        initLocationServiceView(view);

        // Later setSelectedSize calls are forwarded to this adapter, so it keeps the current size.
        mStoreListAdapter = new StoreListAdapter(getContext(), mStoreLocatorView, mSelectedSize);

        // With a header text, the list starts as the header alone, with no stores and no footer,
        // through clearStoresList.
        if (mInfoHeaderText != null) {
            mStoreListAdapter.setInfoHeaderListItem(new InfoListItem(mInfoHeaderText));
            clearStoresList();
        }

        mStoresRecyclerView.setAdapter(mStoreListAdapter);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // User can enable Location Service from Device Settings
        if (!PermissionsUtil.hasLocationPermission(getContext())
                && mStoreListAdapter.getItemCount() == 0
                && getStoreLocatorView() instanceof StoreLocatorFragment) {
            showLocationServiceView();
        }
    }

    /**
     * A StoreLocatorFragment host gets a footer only for a null or empty list, and a
     * FindInStoreView host always gets one. Any other host gets null, which clears an earlier
     * footer.
     */
    public void updateStoresList(final List<Store> stores) {
        ResultInfoListItem resultInfoItem = null;

        if (mStoreLocatorView instanceof StoreLocatorFragment) {

            if (CollectionUtil.isEmpty(stores)) {
                resultInfoItem = new ResultInfoListItem();

                String message = Texts.get(getActivity(), "store.locator.error.no.stores");

                resultInfoItem.setShowTitle(true);
                resultInfoItem.setMessage(message);
                resultInfoItem.setShowMessage(true);
            }

        } else if (mStoreLocatorView instanceof FindInStoreView) {
            resultInfoItem = new ResultInfoListItem();

            FindInStoreView view = (FindInStoreView) mStoreLocatorView;

            String message;
            // Size texts apply only when a size was set and the product has sizes. Example: size
            // "M" with stores found uses "find.in.store.other.sizes" with the other-sizes text
            // shown.
            if (mIsSizeSearch && !view.isProductSizeNoSize()) {
                resultInfoItem.setShowOtherSizesText(true);

                if (CollectionUtil.isEmpty(stores)) {
                    message = Texts.get(getActivity(), "find.in.store.error.no.size");
                } else {
                    message = Texts.get(getActivity(), "find.in.store.other.sizes");
                }

            } else {
                resultInfoItem.setShowOtherSizesText(false);
                message = Texts.get(getActivity(), "find.in.store.error.no.stores");
            }
            resultInfoItem.setMessage(message);

            // Empty result: title and message are shown and the host gets the same message.
            // Otherwise the title is hidden and the message shows only for a size search.
            if (CollectionUtil.isEmpty(stores)) {
                resultInfoItem.setShowTitle(true);
                resultInfoItem.setShowMessage(true);

                view.onNoStoresReturned(message);

            } else {
                resultInfoItem.setShowTitle(false);

                if (mIsSizeSearch && !view.isProductSizeNoSize()) {
                    resultInfoItem.setShowMessage(true);
                } else {
                    resultInfoItem.setShowMessage(false);
                }
            }
            resultInfoItem.setShowBuyOnlineText(true);
        }

        // The footer is replaced even when null, so one from an earlier result does not stay.
        mStoreListAdapter.setResultInfoFooterListItem(resultInfoItem);
        mStoreListAdapter.setStores(stores);
    }

    /**
     * Empties the stores and removes the footer; the header item set in onCreateView is left as it
     * is.
     */
    public void clearStoresList() {
        mStoreListAdapter.setResultInfoFooterListItem(null);
        mStoreListAdapter.setStores(new ArrayList<>());
    }

    public void setSelectedStore(final Store store) {
        // The adapter returns the store's position or -1 when it is not listed; only a real
        // position scrolls.
        final int index = mStoreListAdapter.setSelectedStore(store);
        if (index != -1) {
            mStoresRecyclerView.scrollToPosition(index);
        }
    }

    public void scrollToTop() {
        mStoresRecyclerView.scrollToPosition(0);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Acts only on return from the settings screen with permission now granted; other request
        // codes or a still-denied state do nothing.
        if (requestCode == REQUEST_ID_APP_SETTINGS
                && PermissionsUtil.hasLocationPermission(getContext())) {
            final StoreLocatorFragment storeLocatorFragment = getStoreLocatorFragment();
            if (storeLocatorFragment != null) {
                storeLocatorFragment.onLocationPermissionGranted();
            }
        }
    }

    /**
     * A non-null size marks a size search and reaches the adapter if it exists yet. Null only
     * clears the flag and keeps the old mSelectedSize.
     */
    public void setSelectedSize(final String selectedSize) {
        if (selectedSize != null) {
            mIsSizeSearch = true;
            mSelectedSize = selectedSize;
            if (mStoreListAdapter != null) {
                mStoreListAdapter.setSelectedSize(selectedSize);
            }
        } else {
            mIsSizeSearch = false;
        }
    }

    private void setInfoHeaderText(final String infoHeaderText) {
        mInfoHeaderText = infoHeaderText;
    }

    /**
     * Needs onCreateView to have run first; before that mLocationServiceView is null.
     */
    public void showLocationServiceView() {
        mLocationServiceView.setVisibility(View.VISIBLE);
    }

    public void hideLocationServiceView() {
        mLocationServiceView.setVisibility(View.GONE);
    }

    private void initLocationServiceView(final View rootView) {
        mLocationServiceView = rootView.findViewById(R.id.location_denied_view);

        final TextView textViewEnableLocation = (TextView) mLocationServiceView.findViewById(R.id.enable_location_text_view);
        textViewEnableLocation.setOnClickListener(mOnLocationServiceButtonClickListener);

        // The button label is underlined over its full length.
        final SpannableString enableLocation = new SpannableString(Texts.get(getContext(), "store.locator.location.denied.button"));
        enableLocation.setSpan(new UnderlineSpan(), 0, enableLocation.length(), 0);
        textViewEnableLocation.setText(enableLocation);

    }

    /**
     * Returns null when there is no parent fragment or it is another type; callers check for that.
     */
    private StoreLocatorFragment getStoreLocatorFragment() {
        final Fragment parent = getParentFragment();
        if (parent instanceof StoreLocatorFragment) {
            return (StoreLocatorFragment) parent;
        }
        return null;
    }

    private void initStoreLocatorView() {
        mStoreLocatorView = getStoreLocatorView();
        if (mStoreLocatorView == null) {
            throw new RuntimeException("Parent Activity/Fragment must implement " + StoreLocatorView.class.getName());
        }
    }

    /**
     * When both the activity and the parent fragment implement StoreLocatorView, the activity
     * wins.
     */
    private StoreLocatorView getStoreLocatorView() {
        final FragmentActivity activity = getActivity();
        final Fragment parent = getParentFragment();
        if (activity instanceof StoreLocatorView) {
            return (StoreLocatorView) activity;
        }

        if (parent instanceof StoreLocatorView) {
            return (StoreLocatorView) parent;
        }
        return null;
    }

    private View.OnClickListener mOnLocationServiceButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // When shouldShowLocationPermissionDialog is false, the user goes straight to app
            // settings. Otherwise the parent StoreLocatorFragment is asked to request permission,
            // with settings as the fallback when there is no such parent.
            if (!PermissionsUtil.shouldShowLocationPermissionDialog(StoreLocatorListFragment.this)) {
                startActivityForResult(PermissionsUtil.getAppPermissionSettingsIntent(getActivity()), REQUEST_ID_APP_SETTINGS);
            } else if (!requestLocationPermission()) {
                startActivityForResult(PermissionsUtil.getAppPermissionSettingsIntent(getActivity()), REQUEST_ID_APP_SETTINGS);
            }
        }
    };

    /**
     * Returns true only when a parent StoreLocatorFragment took the request.
     */
    private boolean requestLocationPermission() {
        final StoreLocatorFragment storeLocatorFragment = getStoreLocatorFragment();
        if (storeLocatorFragment != null) {
            storeLocatorFragment.requestLocationPermission();
            return true;
        }

        return false;
    }
}
