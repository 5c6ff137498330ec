/*
 * Backs a RecyclerView of stores with an optional info header row first and an optional
 * result-info footer row last, each store getting a row that can be selected with a radio button
 * and expanded into a drop-down of opening details and action buttons. setStores rebuilds the row
 * list from the header, the stores and the footer, so the header and footer must be set before it
 * is called. Selection and expansion are tracked as adapter positions in mSelectedStoreIndex and
 * mLastExpanded. Clicks update those positions, report to the StoreLocatorView and rebind every
 * row with notifyDataSetChanged, so bindStoreItem redraws each row from that shared state.
 */
package com.hm.features.storelocator.list;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hm.R;
import com.hm.features.findinstore.FindInStoreActivity;
import com.hm.features.findinstore.FindInStoreView;
import com.hm.features.storelocator.StoreLocatorView;
import com.hm.features.storelocator.api.model.Store;
import com.hm.features.storelocator.util.StoreLocatorUtil;
import com.hm.text.Texts;
import com.hm.utils.CollectionUtil;
import com.hm.utils.ViewUtils;
import com.hm.widget.TrueTypeEllipsisTextView;

import java.util.ArrayList;
import java.util.List;

public class StoreListAdapter extends RecyclerView.Adapter<StoreListAdapter.ViewHolder> {

    /**
     * Receives selection, expansion and navigation callbacks. When it is a FindInStoreView it also
     * gets tracking callbacks and the footer's click actions.
     */
    private StoreLocatorView mStoreLocatorView;
    private List<StoreLocatorListItem> mStoreLocatorListItems = new ArrayList<>();
    /**
     * Captured from the parent passed to the first store view holder creation. bindStoreItem and
     * the expand handler depend on it for a Context and the LinearLayoutManager.
     */
    private RecyclerView mRecyclerView;
    /**
     * Adapter position of the one expanded store row, or -1 when none is expanded; at most one row
     * is expanded at a time.
     */
    private int mLastExpanded = -1;
    /**
     * Adapter position whose radio button is checked, or -1 for none. It counts header rows too,
     * so it is not an index into the store list.
     */
    private int mSelectedStoreIndex = -1;
    private String mOpeningDateText;
    private String mMoreSizesText;
    private String mSelectedSize;
    private InfoListItem mInfoHeaderListItem;
    private ResultInfoListItem mResultInfoFooterListItem;

    /**
     * Both texts are resolved once here. The opening-date text keeps a "{0}" placeholder that is
     * filled per store, and the more-sizes text is prefixed with the ellipsis string.
     */
    public StoreListAdapter(Context context, StoreLocatorView storeLocatorView, String selectedSize) {
        mStoreLocatorView = storeLocatorView;
        mSelectedSize = selectedSize;
        mOpeningDateText = Texts.get(context, "storelocator.stores.will.open.soon.body");
        mMoreSizesText = context.getString(R.string.ellipsis) + Texts.get(context, "find.in.store.sizes.more");
    }

    /**
     * Rebuilds the rows in a fixed order: header (if set), one StoreListItem per store, then
     * footer (if set). New StoreListItems start collapsed.
     */
    public void setStores(List<Store> stores) {
        mStoreLocatorListItems.clear();
        // In the find-in-store screen with results, position 1 is preselected, which is the first
        // store row when a header occupies position 0.
        if (mStoreLocatorView != null && mStoreLocatorView instanceof FindInStoreActivity && !CollectionUtil.isEmpty(stores)) {
            mSelectedStoreIndex = 1;
        } else {
            mSelectedStoreIndex = -1;
        }
        if (mInfoHeaderListItem != null) {
            mStoreLocatorListItems.add(mInfoHeaderListItem);
        }
        if (!CollectionUtil.isEmpty(stores)) {
            // The expansion is cleared only when the new list has stores; with an empty list the
            // old position is kept.
            mLastExpanded = -1;
            for (Store store : stores) {
                mStoreLocatorListItems.add(new StoreListItem(store));
            }
        }
        if (mResultInfoFooterListItem != null) {
            mStoreLocatorListItems.add(mResultInfoFooterListItem);
        }
        notifyDataSetChanged();
    }

    /**
     * Takes effect only on the next setStores call, because neither setter rebuilds the rows or
     * notifies.
     */
    public void setInfoHeaderListItem(InfoListItem infoListItem) {
        mInfoHeaderListItem = infoListItem;
    }

    public void setResultInfoFooterListItem(ResultInfoListItem infoListItem) {
        mResultInfoFooterListItem = infoListItem;
    }

    /**
     * Finds the row whose Store is the same instance as selectedStore (reference equality, not
     * equals). Returns the new position, or the unchanged previous selection when no row matches.
     */
    public int setSelectedStore(Store selectedStore) {
        int index = -1;
        for (int i = 0; i < mStoreLocatorListItems.size(); i++) {
            StoreLocatorListItem item = mStoreLocatorListItems.get(i);
            if (item.getItemType() == StoreLocatorListItem.ItemType.STORE_ITEM && selectedStore == ((StoreListItem) item).getStore()) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            mSelectedStoreIndex = index;
            notifyDataSetChanged();
        }
        return mSelectedStoreIndex;
    }

    public void setSelectedSize(String selectedSize) {
        mSelectedSize = selectedSize;
        notifyDataSetChanged();
    }

    @Override
    public StoreListAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int itemType) {
        // The view type int is the ItemType value returned by getItemViewType, mapped back to pick
        // the layout.
        StoreLocatorListItem.ItemType type = StoreLocatorListItem.ItemType.fromInt(itemType);
        switch (type) {
            case STORE_ITEM:
                return createStoreViewHolder(viewGroup);
            case INFO_ITEM:
                return createInfoViewHolder(viewGroup);
            case RESULT_INFO_ITEM:
                return createResultInfoViewHolder(viewGroup);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(StoreListAdapter.ViewHolder holder, int position) {
        StoreLocatorListItem item = mStoreLocatorListItems.get(position);
        switch (item.getItemType()) {
            case STORE_ITEM:
                bindStoreItem(holder, (StoreListItem) item, position);
                break;
            case INFO_ITEM:
                bindInfoItem(holder, (InfoListItem) item);
                break;
            case RESULT_INFO_ITEM:
                bindResultInfoItem(holder, (ResultInfoListItem) item);
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return mStoreLocatorListItems.get(position).getItemType().value();
    }

    /**
     * Inflated with attachToRoot false because RecyclerView attaches the row itself.
     */
    private ViewHolder createInfoViewHolder(ViewGroup viewGroup) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.store_locator_info_list_row, viewGroup, false);
        return new InfoViewHolder(view);
    }

    private ViewHolder createStoreViewHolder(ViewGroup viewGroup) {
        // Only the first RecyclerView parent is kept, so the adapter assumes it serves a single
        // RecyclerView.
        if (viewGroup instanceof RecyclerView && mRecyclerView == null) {
            mRecyclerView = (RecyclerView) viewGroup;
        }
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.store_locator_store_list_row, viewGroup, false);
        return new StoreViewHolder(view);
    }

    private ViewHolder createResultInfoViewHolder(ViewGroup viewGroup) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.store_locator_list_error_view, viewGroup, false);
        return new ResultInfoViewHolder(view);
    }

    /**
     * Rebinds all state of a store row: radio check, click handlers, name, address, sizes, opening
     * details and expanded state. It is called again for every row after each
     * notifyDataSetChanged.
     */
    private void bindStoreItem(ViewHolder holder, StoreListItem item, int position) {
        final Store store = item.getStore();
        StoreViewHolder storeViewHolder = (StoreViewHolder) holder;

        storeViewHolder.mRadioButton.setChecked(position == mSelectedStoreIndex);

        // Group view
        storeViewHolder.mGroupContainer.setOnClickListener(view -> {
            // The position is read when the click happens, not the bind-time position, so it stays
            // correct if rows have moved since binding.
            mSelectedStoreIndex = storeViewHolder.getAdapterPosition();
            mStoreLocatorView.onStoreSelectedInList(store);
            notifyItemClicked();
            notifyDataSetChanged();
        });

        // Header
        storeViewHolder.mStoreNameView.setText(store.getName());
        storeViewHolder.mAddressText.setText(createAddressString(store));

        // Sizes
        SpannableStringBuilder spannableStringBuilder = StoreLocatorUtil.createSpannableStringBuilderForStoreSizes(mRecyclerView.getContext(),
                store, mSelectedSize);
        if (spannableStringBuilder != null) {
            storeViewHolder.mSizesView.setText(spannableStringBuilder);
            storeViewHolder.mSizesView.setVisibility(View.VISIBLE);
        } else {
            storeViewHolder.mSizesView.setVisibility(View.GONE);
        }

        // Drop down view
        if (store.getDisplayOpeningDate() != null) {
            // First priority
            setOpeningDateTextVisibility(store.getDisplayOpeningDate(), storeViewHolder.mOpeningDateText, storeViewHolder.mOpeningDateTitle);
            setOpeningHoursTextAndVisibility(null, storeViewHolder.mOpeningHoursTitle, storeViewHolder.mOpeningHoursText);
        } else if (!CollectionUtil.isEmpty(store.getOpeningHours())) {
            setOpeningHoursTextAndVisibility(store.getOpeningHours(), storeViewHolder.mOpeningHoursTitle, storeViewHolder.mOpeningHoursText);
            setOpeningDateTextVisibility(null, storeViewHolder.mOpeningDateText, storeViewHolder.mOpeningDateTitle);
        } else {
            setOpeningHoursTextAndVisibility(null, storeViewHolder.mOpeningHoursTitle, storeViewHolder.mOpeningHoursText);
            setOpeningDateTextVisibility(null, storeViewHolder.mOpeningDateText, storeViewHolder.mOpeningDateTitle);
        }

        // Hour exceptions are shown independently of the date/hours choice above.
        setOpeningHoursTextAndVisibility(store.getOpeningHoursExceptions(), storeViewHolder.mOpeningHoursExceptionTitle,
                storeViewHolder.mOpeningHoursExceptionText);
        storeViewHolder.mStoreDetailsButton.setOnClickListener(view -> {
            mStoreLocatorView.openStoreInformationPage(store);

            if (mStoreLocatorView instanceof FindInStoreView) {
                ((FindInStoreView) mStoreLocatorView).onStorePageOpened(store.getStoreId());
            }
        });
        storeViewHolder.mDirectionsButton.setOnClickListener(view -> {
            mStoreLocatorView.openDirections(store);

            if (mStoreLocatorView instanceof FindInStoreView) {
                ((FindInStoreView) mStoreLocatorView).onDirectionsOpened(store.getStoreId());
            }
        });

        // Animation runs only on a state change. An expanded row rebound while already expanded
        // snaps open, and a collapsed row rebound stays collapsed without animating. The stored
        // flag records the result for the next bind.
        if (position == mLastExpanded) {
            storeViewHolder.expandRow(!item.isExpanded());
            item.setExpanded(true);
        } else {
            storeViewHolder.collapseRow(item.isExpanded());
            item.setExpanded(false);
        }

        storeViewHolder.mExpandButton.setOnClickListener((view) -> {
            // Tapping the expanded row collapses it; tapping any other row moves the single
            // expansion there.
            if (storeViewHolder.getAdapterPosition() == mLastExpanded) {
                // Collapse the currently expanded store
                mLastExpanded = -1;
            } else {
                if (mLastExpanded != -1) {
                    // Expanding a different item
                    LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                    // A visible previously expanded row is rebound by notifyDataSetChanged and
                    // animates closed. An off-screen one has only its flag cleared, so it binds
                    // collapsed without animation when scrolled back. Example: mLastExpanded 3,
                    // visible 5..9, tap row 7: item 3's flag becomes false, mLastExpanded becomes
                    // 7, row 7 animates open.
                    if (mLastExpanded < layoutManager.findFirstVisibleItemPosition()
                            || mLastExpanded > layoutManager.findLastVisibleItemPosition()) {
                        // Last expanded item is not visible, update it
                        StoreLocatorListItem lastExpandedItem = mStoreLocatorListItems.get(mLastExpanded);
                        if (lastExpandedItem instanceof StoreListItem) {
                            ((StoreListItem) lastExpandedItem).setExpanded(false);
                        }
                    }
                }

                // Expand this store
                mLastExpanded = storeViewHolder.getAdapterPosition();

                if (mStoreLocatorView instanceof FindInStoreView) {
                    ((FindInStoreView) mStoreLocatorView).onStoreExpanded(store.getStoreId());
                }
            }
            notifyItemClicked();
            // Full rebind so the old row collapses and the new one expands through the logic in
            // bindStoreItem.
            notifyDataSetChanged();
        });
    }

    private void bindInfoItem(ViewHolder holder, InfoListItem item) {
        InfoViewHolder infoViewHolder = (InfoViewHolder) holder;
        infoViewHolder.mInfoTextView.setText(item.getInfoText());
    }

    private void bindResultInfoItem(ViewHolder holder, ResultInfoListItem item) {
        ResultInfoViewHolder resultInfoViewHolder = (ResultInfoViewHolder) holder;
        // Each footer part is shown or hidden from its own flag, so any combination is possible.
        resultInfoViewHolder.mTitleTextView.setVisibility(item.shouldShowTitle() ? View.VISIBLE : View.GONE);
        resultInfoViewHolder.mShowOtherSizesTextView.setVisibility(item.shouldShowOtherSizesText() ? View.VISIBLE : View.GONE);
        resultInfoViewHolder.mBuyOnlineTextView.setVisibility(item.shouldShowBuyOnlineText() ? View.VISIBLE : View.GONE);

        if (item.shouldShowMessage()) {
            resultInfoViewHolder.mMessageTextView.setText(item.getMessage());
            resultInfoViewHolder.mMessageTextView.setVisibility(View.VISIBLE);
        } else {
            resultInfoViewHolder.mMessageTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Guards against a null view, unlike the click lambdas above which call mStoreLocatorView
     * directly.
     */
    private void notifyItemClicked() {
        if (mStoreLocatorView != null) {
            mStoreLocatorView.onStoreListItemClicked();
        }
    }

    /**
     * Joins the address lines with newlines and no trailing separator; a null list gives an empty
     * address.
     */
    private StringBuilder createAddressString(Store store) {
        StringBuilder addressText = new StringBuilder();
        if (store.getAddressLines() != null) {
            for (String string : store.getAddressLines()) {
                if (addressText.length() > 0) {
                    addressText.append("\n");
                }
                addressText.append(string);
            }
        }
        return addressText;
    }

    /**
     * A null date hides both title and text; otherwise every "{0}" in the localized text is
     * replaced with the date.
     */
    private void setOpeningDateTextVisibility(String openingDate, TextView openingDateText, TextView openingDateTitle) {
        if (openingDate != null) {
            openingDateText.setText(mOpeningDateText.replace("{0}", openingDate));
            openingDateTitle.setVisibility(View.VISIBLE);
            openingDateText.setVisibility(View.VISIBLE);
        } else {
            openingDateTitle.setVisibility(View.GONE);
            openingDateText.setVisibility(View.GONE);
        }
    }

    /**
     * Shared by regular hours and hour exceptions: joins lines with newlines and shows the title
     * and text, or hides both for a null or empty list.
     */
    private void setOpeningHoursTextAndVisibility(List<String> openingHours, TextView openingHoursTitle, TextView openingHoursText) {
        StringBuilder builder = new StringBuilder();
        if (!CollectionUtil.isEmpty(openingHours)) {
            for (String string : openingHours) {
                if (builder.length() > 0) {
                    builder.append("\n");
                }
                builder.append(string);
            }
            openingHoursTitle.setVisibility(View.VISIBLE);
            openingHoursText.setVisibility(View.VISIBLE);
            openingHoursText.setText(builder);

        } else {
            openingHoursTitle.setVisibility(View.GONE);
            openingHoursText.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mStoreLocatorListItems.size();
    }

    /**
     * Common base so onCreateViewHolder can return any of the three row holder types.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    class InfoViewHolder extends ViewHolder {

        private TextView mInfoTextView;

        public InfoViewHolder(View itemView) {
            super(itemView);
            mInfoTextView = (TextView) itemView.findViewById(R.id.info_text_view);
        }
    }

    /**
     * Holds the views of a store row plus the expand and collapse logic for its drop-down
     * container.
     */
    class StoreViewHolder extends ViewHolder {
        private RelativeLayout mGroupContainer;

        // Header
        private RadioButton mRadioButton;
        private TextView mStoreNameView;
        private TextView mAddressText;
        private TrueTypeEllipsisTextView mSizesView;
        private ImageView mExpandButton;

        // Drop down view
        private View mExpandableView;
        private TextView mOpeningHoursTitle;
        private TextView mOpeningHoursText;
        private TextView mOpeningHoursExceptionTitle;
        private TextView mOpeningHoursExceptionText;
        private View mStoreDetailsButton;
        private View mDirectionsButton;
        private TextView mOpeningDateText;
        private TextView mOpeningDateTitle;

        public StoreViewHolder(View itemView) {
            super(itemView);
            mGroupContainer = (RelativeLayout) itemView.findViewById(R.id.store_locator_list_row_group_container);

            // Header
            mRadioButton = (RadioButton) itemView.findViewById(R.id.store_locator_list_row_radio_button);
            mStoreNameView = (TextView) itemView.findViewById(R.id.store_locator_list_row_name);
            mAddressText = (TextView) itemView.findViewById(R.id.store_locator_list_row_address_text);
            mSizesView = (TrueTypeEllipsisTextView) itemView.findViewById(R.id.store_locator_list_row_sizes);
            // The sizes view ends truncated text with the ellipsis plus the localized more-sizes
            // text while the row is collapsed to one line.
            mSizesView.setEllipsisString(mMoreSizesText);
            mExpandButton = (ImageView) itemView.findViewById(R.id.store_locator_list_row_expand_button);

            // Drop down view
            mExpandableView = itemView.findViewById(R.id.store_locator_list_row_drop_down_container);
            mOpeningHoursTitle = (TextView) itemView.findViewById(R.id.store_locator_list_row_opening_hours_title);
            mOpeningHoursText = (TextView) itemView.findViewById(R.id.store_locator_list_row_opening_hours_text);
            mOpeningHoursExceptionTitle = (TextView) itemView.findViewById(R.id.store_locator_list_row_opening_hours_exception_title);
            mOpeningHoursExceptionText = (TextView) itemView.findViewById(R.id.store_locator_list_row_opening_hours_exception_text);
            mStoreDetailsButton = itemView.findViewById(R.id.store_locator_list_row_store_button);
            mDirectionsButton = itemView.findViewById(R.id.store_locator_list_row_directions_button);
            mOpeningDateText = (TextView) itemView.findViewById(R.id.store_locator_list_row_opening_date_value);
            mOpeningDateTitle = (TextView) itemView.findViewById(R.id.store_locator_list_row_opening_date_title);

        }

        /**
         * Expanded rows show all size lines, and the arrow is rotated to -90 degrees.
         */
        private void expandRow(boolean animate) {
            mSizesView.setMaxLines(Integer.MAX_VALUE);
            if (animate) {
                expandRowWithAnimation();
            } else {
                mExpandableView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                mExpandableView.setVisibility(View.VISIBLE);
                mExpandButton.setRotation(-90);
            }
        }

        /**
         * Collapsed rows show a single size line, and the arrow is rotated to 90 degrees.
         */
        private void collapseRow(boolean animate) {
            mSizesView.setMaxLines(1);
            if (animate) {
                collapseRowWithAnimation();
            } else {
                mExpandableView.getLayoutParams().height = 0;
                mExpandableView.setVisibility(View.GONE);
                mExpandButton.setRotation(90);
            }
        }

        /**
         * The view is made visible before measuring so it has content to measure. Its height
         * animates from 0 to the measured content height, then returns to WRAP_CONTENT at the end
         * so later content changes resize it.
         */
        private void expandRowWithAnimation() {
            mExpandButton.setRotation(-90);
            mExpandableView.setVisibility(View.VISIBLE);
            measureExpandableView();
            ValueAnimator valueAnimator = getValueAnimator(0, mExpandableView.getMeasuredHeight());
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mExpandableView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
            });
            valueAnimator.start();
        }

        /**
         * Each animation frame writes the height into the layout params and requests layout,
         * because changing the params alone does not trigger a relayout.
         */
        private ValueAnimator getValueAnimator(int start, int end) {
            ValueAnimator valueAnimator = ValueAnimator.ofInt(start, end);
            valueAnimator.addUpdateListener((ValueAnimator varAnimator) -> {
                mExpandableView.getLayoutParams().height = (Integer) varAnimator.getAnimatedValue();
                mExpandableView.requestLayout();
            });
            return valueAnimator;
        }

        /**
         * Made visible first so the shrink is seen even if the view was GONE. It animates from
         * full content height to 0 and is set GONE at the end, leaving the height at 0.
         */
        private void collapseRowWithAnimation() {
            mExpandButton.setRotation(90);
            mExpandableView.setVisibility(View.VISIBLE);
            measureExpandableView();
            ValueAnimator valueAnimator = getValueAnimator(mExpandableView.getMeasuredHeight(), 0);
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mExpandableView.setVisibility(View.GONE);
                }
            });
            valueAnimator.start();
        }

        /**
         * Measures with UNSPECIFIED specs so getMeasuredHeight reports the full natural height of
         * the drop-down, used as the animation's open height.
         */
        public void measureExpandableView() {
            mExpandableView.measure(View.MeasureSpec.makeMeasureSpec(mExpandableView.getMeasuredWidth(), View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        }
    }

    /**
     * Footer row showing the result title, a message and optional other-sizes and buy-online
     * links.
     */
    class ResultInfoViewHolder extends ViewHolder {
        private TextView mTitleTextView;
        private TextView mMessageTextView;
        private TextView mShowOtherSizesTextView;
        private TextView mBuyOnlineTextView;

        public ResultInfoViewHolder(View itemView) {
            super(itemView);
            mTitleTextView = (TextView) itemView.findViewById(R.id.store_locator_error_title);
            mMessageTextView = (TextView) itemView.findViewById(R.id.store_locator_error_message);
            mShowOtherSizesTextView = (TextView) itemView.findViewById(R.id.store_locator_error_show_other_sizes_message);
            mBuyOnlineTextView = (TextView) itemView.findViewById(R.id.store_locator_error_buy_online);

            // The links are underlined and clickable only in find-in-store. Elsewhere they stay
            // plain text with no click handler.
            if (mStoreLocatorView instanceof FindInStoreView) {
                FindInStoreView findInStoreView = (FindInStoreView) mStoreLocatorView;
                ViewUtils.underlineTextView(mBuyOnlineTextView);
                mBuyOnlineTextView.setOnClickListener((view) -> {
                    findInStoreView.onBuyOnlineClicked();
                });
                ViewUtils.underlineTextView(mShowOtherSizesTextView);
                mShowOtherSizesTextView.setOnClickListener((view) -> {
                    findInStoreView.resetSelectedSize();
                });
            }
        }
    }
}
