/*
 * Shows a two-column grid of gallery media for one category and loads further pages as the user
 * scrolls. The category id comes from the arguments set by create and is read in onCreate.
 * onCreateView fetches the first page only when no adapter exists yet, so a recreated view reuses
 * the items already loaded. Each response carries a next-page link, stored in mHrefLink, which the
 * scroll listener's onLoadMore passes back to fetch the following page. Items from later pages are
 * appended after the current item count.
 */
package com.hm.features.hmgallery.tabs;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hm.R;
import com.hm.app.HMFragment;
import com.hm.app.HMProperties;
import com.hm.features.hmgallery.Utils.HMGalleryUriUtil;
import com.hm.features.hmgallery.adapter.HMGalleryMediaAdapter;
import com.hm.features.hmgallery.data.HMGalleryModel;
import com.hm.features.hmgallery.parser.HMGalleryParser;
import com.hm.features.hmgallery.scrolllistener.HMGalleryMediaScrollListener;
import com.hm.metrics.telium.trackables.TealiumPage;
import com.hm.scom.Callback;
import com.hm.scom.HmRequest;
import com.hm.scom.HmResponse;
import com.hm.utils.CollectionUtil;
import com.hm.utils.dialogs.ErrorDialog;

public class HMGalleryMediaFragment extends HMFragment implements TealiumPage {
    /**
     * Number of media items asked for per request, used both for the first page and for each
     * follow-up page.
     */
    private static final int PAGE_SIZE = 32;
    private RecyclerView mRecyclerView;

    private static final String ARG_CATEGORY_ID = "ARG_CATEGORY_ID";

    private HMGalleryMediaAdapter mHmGalleryMediaAdapter;
    private GridLayoutManager mGridLayoutManager;
    /**
     * Next-page link from the latest successful response; it is null until the first page arrives,
     * and each later response overwrites it.
     */
    private String mHrefLink;
    private String mCustomers;
    private String mCustomerId;
    private String mCategories;
    /**
     * Set in onCreate from the arguments; findMediaByCategory compares it with mCustomerId to
     * choose which path the URL uses.
     */
    private String mCategoryID;

    public HMGalleryMediaFragment() {
    }

    public static HMGalleryMediaFragment create(String category) {
        Bundle args = new Bundle();
        args.putString(ARG_CATEGORY_ID, category);
        HMGalleryMediaFragment fragment = new HMGalleryMediaFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflatedView = inflater.inflate(R.layout.hm_gallery_category_view, container, false);

        // Read again on each view creation: the customer id comes from app properties and the two
        // path strings from resources. findMediaByCategory uses them to build the first-page URL.
        mCustomerId = HMProperties.getProperty(getActivity(), getString(R.string.hmrest_app_hmgallery_request_customerid));
        mCustomers = getString(R.string.olapic_customers);
        mCategories = getString(R.string.olapic_categories);

        mRecyclerView = (RecyclerView) inflatedView.findViewById(R.id.hm_gallery_gridview);
        mGridLayoutManager = new GridLayoutManager(getActivity(), 2);

        setupLoadingSpinner(inflatedView, R.id.hm_gallery_category_loading_spinner);

        // The adapter outlives the view for as long as the fragment instance lives, so only the
        // first view creation issues the first-page request.
        if (mHmGalleryMediaAdapter == null) {
            mHmGalleryMediaAdapter = new HMGalleryMediaAdapter();
            findMediaByCategory(PAGE_SIZE);
        }

        mRecyclerView.setLayoutManager(mGridLayoutManager);
        mRecyclerView.setAdapter(mHmGalleryMediaAdapter);

        // A fresh listener is attached to each newly inflated RecyclerView.
        mRecyclerView.addOnScrollListener(new HMGalleryMediaScrollListener(mGridLayoutManager) {
            @Override
            public void onLoadMore(int page) {
                // Fetches the page named by the link the last response stored; the page number
                // passed to the callback is not used.
                nextHrefLink(mHrefLink, PAGE_SIZE);
            }
        });

        return inflatedView;
    }


    /**
     * Requests the page at the given link and appends its items. A failed response only hides the
     * spinner, unlike the first-page request, which also shows an error dialog.
     */
    private void nextHrefLink(String link, int pageSize) {
        showLoadingSpinner();
        final HMGalleryParser hmGalleryParser = new HMGalleryParser();
        final HmRequest request = new HmRequest.Builder(getActivity())
                .get()
                .url(HMGalleryUriUtil.getHrefLinkUrl(getActivity(), link, pageSize))
                .parser(hmGalleryParser)
                .create();
        request.enqueue(new Callback() {

            @Override
            public void onResponse(HmResponse response) {
                if (response.isSuccess()) {
                    updateAdapter(hmGalleryParser.getHMGalleryModel());
                }
                hideLoadingSpinner();
            }
        });

    }

    /**
     * Appends at the current item count; for example, with 32 items loaded, the next 32 go in at
     * positions 32 to 63. A null model leaves the stored link unchanged.
     */
    private void updateAdapter(HMGalleryModel galleryModel) {
        if (galleryModel == null) {
            return;
        }
        mHrefLink = galleryModel.getNextHrefLink();
        if (!CollectionUtil.isEmpty(galleryModel.getMediaList())) {
            mHmGalleryMediaAdapter.setItems(mHmGalleryMediaAdapter.getItemCount(), galleryModel.getMediaList());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mCategoryID = getArguments().getString(ARG_CATEGORY_ID);
        }
    }

    /**
     * Uses the customers path when the category id equals the configured customer id, and the
     * categories path otherwise, then requests the first page of pageSize items.
     */
    private void findMediaByCategory(int pageSize) {
        final HMGalleryParser hmGalleryParser = new HMGalleryParser();
        showLoadingSpinner();
        String tagUrl;

        if (mCategoryID.equals(mCustomerId)) {
            tagUrl = HMGalleryUriUtil.getMediaUrl(getActivity(), mCustomers, mCustomerId, pageSize);
        } else {
            tagUrl = HMGalleryUriUtil.getMediaUrl(getActivity(), mCategories, mCategoryID, pageSize);
        }

        new HmRequest.Builder(getActivity())
                .get()
                .url(tagUrl)
                .parser(hmGalleryParser)
                .create()
                .enqueue(new Callback() {

                    @Override
                    public void onResponse(HmResponse response) {
                        if (response.isSuccess()) {
                            bindDataToAdapter(hmGalleryParser.getHMGalleryModel());
                        } else {
                            // An error dialog appears only when this first-page request fails.
                            ErrorDialog.showNoConnectionToServerPopup(getActivity());
                        }
                        hideLoadingSpinner();
                    }
                });
    }

    /**
     * Places the first page at position 0. The stored next link is updated even when the media
     * list is empty.
     */
    private void bindDataToAdapter(HMGalleryModel hMGalleryModel) {
        if (hMGalleryModel != null) {
            mHrefLink = hMGalleryModel.getNextHrefLink();
            if (!CollectionUtil.isEmpty(hMGalleryModel.getMediaList())) {
                mHmGalleryMediaAdapter.setItems(0, hMGalleryModel.getMediaList());
            }
        }
    }
}
