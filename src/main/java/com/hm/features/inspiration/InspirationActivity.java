package com.hm.features.inspiration;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hm.R;
import com.hm.app.HMActivity;
import com.hm.app.HMError;
import com.hm.app.HMWarning;
import com.hm.app.Router;
import com.hm.images.ImageLoader;
import com.hm.scom.SuperParser;
import com.hm.scom.SuperParserFactory;
import com.hm.scom.WebService;
import com.hm.utils.ExtendedTouchListener;
import com.hm.utils.dialogs.ErrorDialog;

import java.util.ArrayList;

/**************************************************************************************************
 * All the inspiration items are shown as a list. Each item is list item with an image.           *
 * Corresponds with InspirationMenuItem and the layout inspiration_list_item.xml.                 *
 *************************************************************************************************/
public class InspirationActivity extends HMActivity {
    //====================================== M E M B E R S ========================================//

    private ListView mListView;
    /**
     * The adapter is created empty; items are only added after the first layout has set the image
     * size.
     */
    private ArrayAdapter<InspirationMenuItem> mAdapter;
    /**
     * Zero until the first layout pass, and it is used as the image width for every row.
     */
    private int mWidth;
    private int mImgHeight;

    //=================================== A N D R O I D   O V E R R I D E S ========================//

    public InspirationActivity() {
        super(R.id.inspiration_main_menu_bar, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inspiration);
        // Setup loading spinner.
        setupLoadingSpinner(R.id.inspiration_imageview_spinner);

        final int padding = getResources().getDimensionPixelSize(R.dimen.store_front_item_padding);
        mListView = (ListView) findViewById(R.id.inspiration_listview);

        LayoutAnimationController lac = AnimationUtils.loadLayoutAnimation(this, R.anim
                .list_layout_controller);
        mListView.setLayoutAnimation(lac);

        // The list size is only known after layout, so loading waits for the first pass, and the
        // parser needs the image size.
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation") @Override
            public void onGlobalLayout() {
                mWidth = mListView.getWidth();
                // Three images fit one screen height, with four paddings between and around them;
                // a height of 1000 and a padding of 10 give (1000 - 40) / 3 = 320.
                mImgHeight = (mListView.getHeight() - padding*4) / 3;

                // Remove the listener from the observer.
                mListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                updateData();
            }
        };
        mListView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        mAdapter = new HMMenuItemAdapter(this, R.layout.inspiration_list_item);
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        deselectListItems();
    }

    @Override
    protected void reload() {
        updateData();
    }

    //========================== P R I V A T E   M E T H O D S ====================================//

    /**
     *  Call a network method in a thread, then update the list in the UI.
     */
    private void updateData() {
        showLoadingSpinner();
        new Thread(new Runnable() {
            @Override
            public void run() {
                SuperParser superParser = SuperParserFactory.create();
                InspirationParser parser = new InspirationParser(getResources(), mWidth, mImgHeight);
                // Status 1 and 2 are successful loads, and 2 also carries a warning; any other
                // value closes the screen with a no-connection popup.
                int status = superParser.getData(getApplicationContext(), WebService.Service.INSPIRATION_MENU, parser);
                switch (status) {
                    // Successfully loading data will either have an ok or display a warning to
                    // the user.
                    case 1:
                    case 2:
                        final HMError modelError = parser.getError();
                        if (modelError == null) {
                            final ArrayList<InspirationMenuItem> models = parser.getMenuItems();
                            // updateView posts to the UI thread itself, because this runs on the
                            // worker thread.
                            updateView(models);
                        } else {
                            ErrorDialog.showSmartErrorDialog(InspirationActivity.this, modelError, true);
                        }
                        hideLoadingSpinner();

                        // The warning is shown even when the model error dialog was shown above.
                        if (status == 2) {
                            ErrorDialog.showErrorDialog(InspirationActivity.this, HMWarning.getMessage(getApplicationContext
                                    ()), null);
                        }
                        break;

                    default:
                        ErrorDialog.showNoConnectionToServerPopupAndFinish(InspirationActivity.this);
                }
            }
        }).start();
    }

    /*
     * Go through the ArrayList of objects and update the adapter with them so that they will be
     * shown in the list view. 
     */
    private void updateView(final ArrayList<InspirationMenuItem> items) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The list is cleared before the new items are added, so a reload replaces the
                // rows and never duplicates them.
                mAdapter.clear();

                for (InspirationMenuItem item : items) {
                    mAdapter.add(item);
                }
                        mAdapter.notifyDataSetChanged();
                        mListView.setVisibility(View.VISIBLE);
            }
        });
    }

    /*
     * Make all the overlays transparent.
     */
    private void deselectListItems() {
        // Only the rows on screen are reset; recycled rows get a fresh touch listener in getView.
        int childCount = mListView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View overlay = mListView.getChildAt(i).findViewById(R.id.inspiration_pressed_overlay);
            if (overlay != null) {
                overlay.setVisibility(View.INVISIBLE);
            }
        }
    }

    //============================== I N N E R   C L A S S E S =====================================//

    /*****************************************************************************************************
     * ____ H M   M E N U   I T E M   A D A P T E R ___________________________________________________ *
     *                                                                                                   *
     * Adapter that will be used when updating the list. Most functions will be the same, but the view  *
     * for the list needs to be inflated in a special way for this activity.                             *
     ****************************************************************************************************/
    private class HMMenuItemAdapter extends ArrayAdapter<InspirationMenuItem> {

        private final int mLayoutResource;
        private final ImageLoader mImageLoader;

        public HMMenuItemAdapter(Context context, int resource) {
            // -1 is never used as a layout, because getView inflates mLayoutResource itself.
            super(context, -1);
            mLayoutResource = resource;
            mImageLoader = ImageLoader.getInstance(context);
        }

        @Override public android.view.View getView(int position, android.view.View convertView,
                android.view.ViewGroup parent) {
            View view;
            if (convertView == null) {
                view = LayoutInflater.from(getApplicationContext()).inflate(mLayoutResource, null);
            } else {
                view = convertView;
            }

            InspirationMenuItem item = getItem(position);

            ImageView imageView = (ImageView) view.findViewById(R.id.inspiration_image_view);
            // Each row gets the size measured in onGlobalLayout, so rows fill a third of the list
            // height.
            imageView.setLayoutParams(new android.widget.RelativeLayout.LayoutParams(mWidth, mImgHeight));
            mImageLoader.setImageToView(item.getImageUrl(), imageView, true);

            TextView textView = (TextView) view.findViewById(R.id.inspiration_text_label);
            String label = item.getLabel();
            // Label styling is skipped for layouts without a text view; for items without a label
            // the text view is hidden so a recycled row shows no old text or colours.
            if (textView != null && label != null) {
                textView.setVisibility(View.VISIBLE);
                textView.setText(label);
                textView.setBackgroundColor(item.getBgColor());
                textView.setTextColor(item.getTextColor());
            } else if (textView != null) {
                textView.setVisibility(View.INVISIBLE);
            }

            final View touchOverlay = view.findViewById(R.id.inspiration_pressed_overlay);
            final String link = item.getLink();
            // A new listener is made on every bind, so a recycled view always routes to the link
            // of its current item.
            View.OnTouchListener touchListener = setupTouchListener(touchOverlay, link);
            view.setOnTouchListener(touchListener);

            return view;
        }

        private View.OnTouchListener setupTouchListener(final View touchOverlay, final String link) {
            ExtendedTouchListener touchListener = new ExtendedTouchListener(new Runnable() {
                @Override
                public void run() {
                    touchOverlay.setVisibility(View.VISIBLE);
                }
            }, new Runnable() {
                @Override
                public void run() { /* DO NOTHING */ }
            }, new Runnable() {
                @Override
                public void run() {
                    touchOverlay.setVisibility(View.INVISIBLE);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean routeSuccess = Router.gotoLink(link, getApplicationContext());
                    if (!routeSuccess) {
                        // When routing fails the screen stays in front, so the overlay is hidden
                        // here; on success onResume clears it later.
                        touchOverlay.setVisibility(View.INVISIBLE);
                    }
                }
            });

            // The press highlight is delayed so that a scroll gesture does not flash the overlay.
            touchListener.setOnPressDelay(getResources().getInteger(R.integer.on_press_delay));
            return touchListener;
        }
    }
}
