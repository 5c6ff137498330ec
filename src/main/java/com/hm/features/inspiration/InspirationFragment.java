/*
 * Shows a list of image tiles fetched from the inspiration menu web service and opens each tile's
 * link when it is tapped. The list view's first layout pass supplies the tile width and height.
 * Only then does updateData start a background request, whose InspirationParser asks for images at
 * that size. A successful result fills the inner adapter; a failed one shows an error dialog
 * instead. The adapter sizes each image to the measured width and height, styles the optional
 * label, and shows or hides a pressed overlay. onResume hides overlays left visible after
 * navigating away.
 */
package com.hm.features.inspiration;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hm.R;
import com.hm.app.HMActivity;
import com.hm.app.HMError;
import com.hm.app.HMFragment;
import com.hm.app.HMWarning;
import com.hm.images.ImageLoader;
import com.hm.metrics.telium.TealiumUtil;
import com.hm.metrics.telium.trackables.TealiumPage;
import com.hm.metrics.telium.trackables.pageviews.TealiumPageView;
import com.hm.navigation.OptionsMenuUtils;
import com.hm.navigation.Router;
import com.hm.scom.HmRequest;
import com.hm.scom.WebService;
import com.hm.utils.dialogs.ErrorDialog;

import java.util.ArrayList;

public class InspirationFragment extends HMFragment implements HMActivity.OnReloadListener, TealiumPage {

    // Data
    private Context mContext;

    // View
    private ListView mListView;
    private ArrayAdapter<InspirationMenuItem> mAdapter;

    private int mWidth;
    private int mImgHeight;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The application context is kept for the request, the adapter and the router, so none of
        // them holds the activity itself.
        mContext = getActivity().getApplicationContext();
        clearActionBarButtons();
        // Registers for reloads; onDestroyView clears the listener again.
        setOnReloadListener(this);

        // Find the UI controls
        View v = inflater.inflate(R.layout.inspiration, container, false);
        setupLoadingSpinner(v, R.id.inspiration_imageview_spinner);

        final int padding = getResources().getDimensionPixelSize(R.dimen.store_front_item_padding);
        mListView = (ListView) v.findViewById(R.id.inspiration_listview);

        final LayoutAnimationController layoutAnimationController = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.list_layout_controller);
        mListView.setLayoutAnimation(layoutAnimationController);

        ViewTreeObserver viewTree = mListView.getViewTreeObserver();
        // Loading waits for the first layout, because the parser builds image URLs from mWidth and
        // mImgHeight, and these are zero until the list has been measured.
        viewTree.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mWidth = mListView.getWidth();
                // Three tiles fill the visible height, with four padding gaps around them; for
                // example, a height of 1000 and padding of 10 give (1000 - 40) / 3 = 320.
                mImgHeight = (mListView.getHeight() - padding * 4) / 3;
                // The listener is removed before loading, so later layout passes don't trigger
                // another fetch.
                mListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                updateData();
            }
        });

        // The adapter starts empty and is filled by updateView once parsing succeeds.
        mAdapter = new HMMenuItemAdapter(R.layout.inspiration_list_item);
        mListView.setAdapter(mAdapter);

        clearActionBarButtons();
        return v;
    }


     @Override
     public void onCreateOptionsMenu(Menu aMenu, MenuInflater aMenuInflater) {
         OptionsMenuUtils.addBagMenuItem(mActivity, aMenu);
     }


    @Override
    public void onResume() {
        super.onResume();
        // Clears pressed overlays that stayed visible after a tap navigated away.
        deselectListItems();
    }


    @Override
    public void onStop() {
        super.onStop();
        cancelHMTasks();
    }

    /** Called when the Fragment's view is no longer attached to its parent. */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches setOnReloadListener(this) in onCreateView, so no reload reaches a fragment
        // without a view.
        setOnReloadListener(null);
    }

    private void updateData() {
        showLoadingSpinner();
        executeHMTask(new HMTask() {

            // The parser is created along with the task and captures the tile size at that moment.
            // doInBackground fills it, and onPostExecute then reads its items or error.
            final InspirationParser mParser = new InspirationParser(getContext(), mWidth, mImgHeight);

            @Override
            protected Object doInBackground(Object... arg) {
                return new HmRequest.Builder(mContext)
                        .get().service(WebService.Service.INSPIRATION_MENU)
                        .parser(mParser).create().execute().getStatus();
            }

            @Override
            protected void onPostExecute(Object aResult) {
                super.onPostExecute(aResult);

                // doInBackground returns the request status, boxed as an Integer.
                int status = (Integer) aResult;
                // OK and WARNING both mean the parser ran. A parser error still takes priority
                // over its items, and a warning also adds a dialog after the spinner is hidden.
                // Any other status ends in the no-connection popup.
                if (status == HmRequest.STATUS_OK || status == HmRequest.STATUS_WARNING) {
                    HMError error = mParser.getError();
                    if (error == null) {
                        final ArrayList<InspirationMenuItem> menuItems = mParser.getMenuItems();
                        updateView(menuItems);
                    } else {
                        ErrorDialog.showSmartErrorDialog(getActivity(), error, true);
                    }

                    hideLoadingSpinner();
                    if (status == HmRequest.STATUS_WARNING) {
                        ErrorDialog.showErrorDialog(getActivity(), HMWarning.getMessage(mContext),
                                HMWarning.getMessage(mContext), null);
                    }
                } else {
                    ErrorDialog.showNoConnectionToServerPopupAndFinish(getActivity());
                }
            }
        });
    }

    /**
     * Replaces the whole list, so a reload never duplicates items, then makes the list visible and
     * logs a page view; every successful load, including a reload, logs one.
     */
    private void updateView(ArrayList<InspirationMenuItem> menuItems) {
        mAdapter.clear();
        for (InspirationMenuItem menuItem : menuItems) {
            mAdapter.add(menuItem);
        }
        mAdapter.notifyDataSetChanged();
        mListView.setVisibility(View.VISIBLE);

        trackPageView();
    }

    /**
     * Hides pressed-state overlays that may still be visible on the list items.
     */
    private void deselectListItems() {
        // Only the child views currently attached are visited, not every adapter position.
        int itemsCount = mListView.getChildCount();
        for (int i = 0; i < itemsCount; i++) {
            View view = mListView.getChildAt(i);
            View pressedStateOverlay = view.findViewById(R.id.inspiration_pressed_overlay);
            if (pressedStateOverlay != null) {
                pressedStateOverlay.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onReload() {
        updateData();
    }

    /**
     * Binds one InspirationMenuItem to one row view. It builds rows itself, so the -1 resource
     * passed to ArrayAdapter is never inflated.
     */
    private class HMMenuItemAdapter extends ArrayAdapter<InspirationMenuItem> {

        private final ImageLoader mImageLoader;
        private final int mLayoutResource;

        public HMMenuItemAdapter(int layoutResourceId) {
            super(mContext, -1);
            mLayoutResource = layoutResourceId;
            mImageLoader = ImageLoader.getInstance(mContext);
        }

        @Override
        public View getView(int aPosition, View aConvertView, ViewGroup aParent) {
            View v = aConvertView;

            // If we weren't given a view, inflate one
            if (v == null) {
                LayoutInflater vi = LayoutInflater.from(mContext);
                v = vi.inflate(mLayoutResource, null);
            }

            final InspirationMenuItem item = getItem(aPosition);
            final ImageView imageView = (ImageView) v.findViewById(R.id.inspiration_image_view);
            // New layout params are set on each bind, so recycled rows also get the measured size
            // that the parser requested from the image server.
            final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    mWidth, mImgHeight);
            imageView.setLayoutParams(layoutParams);
            mImageLoader.load(item.getImageUrl()).into(imageView);

            TextView textview = (TextView) v.findViewById(R.id.inspiration_text_label);
            String label = item.getLabel();
            // Rows without a label hide the label view, so a recycled view shows no earlier label.
            if (textview != null && label != null) {
                textview.setVisibility(View.VISIBLE);
                textview.setText(label);
                textview.setBackgroundColor(item.getBgColor());
                textview.setTextColor(item.getTextColor());
            } else if (textview != null) {
                textview.setVisibility(View.INVISIBLE);
            }

            final View touchOverlay = v.findViewById(R.id.inspiration_pressed_overlay);
            // Returning false lets the click listener still receive the tap. ACTION_DOWN shows the
            // overlay, and a cancelled or outside touch hides it again.
            v.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        touchOverlay.setVisibility(View.VISIBLE);
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL
                            || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        touchOverlay.setVisibility(View.INVISIBLE);
                    }
                    return false;
                }
            });

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    String link = item.getLink();
                    // When gotoLink returns false the overlay is hidden at once. Otherwise it
                    // stays until deselectListItems runs in onResume.
                    if (!Router.gotoLink(link, mContext)) {
                        touchOverlay.setVisibility(View.INVISIBLE);
                    }
                }
            });

            return v;
        }
    }

    /**
     * Uses a fixed page id and category, so every call is logged as the same page.
     */
    public void trackPageView() {
        TealiumPageView teaPageView = new TealiumPageView();
        teaPageView.setPageId("Inspiration");
        teaPageView.setPageCategory("INSPIRATION");
        TealiumUtil.trackPageView(teaPageView);
    }

}
