/*
 * Shows category filters as a flat RecyclerView list in which group rows expand in place to reveal
 * their subcategory rows, framed by divider rows. The constructor builds only top-level rows from
 * the CategoryFilterManager. A click on a group row builds a copy of the list with rows inserted
 * or removed and applies it through DiffUtil. A click on a selectable row flips the SelectedState
 * stored on the shared CategoryFilter objects, refreshes the affected child or parent rows and
 * notifies the optional listener. Row objects hold no selection of their own, so rebinding a row
 * shows its filter's current state.
 */
package com.hm.features.store.productlisting.filter.categoryfilter.list;

import android.graphics.Typeface;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.hm.R;
import com.hm.features.store.productlisting.filter.categoryfilter.CategoryFilter;
import com.hm.features.store.productlisting.filter.categoryfilter.CategoryFilterManager;
import com.hm.features.store.productlisting.filter.categoryfilter.SelectedState;
import com.hm.widget.indeterminateCheckBox.IndeterminateCheckBoxView;

import java.util.ArrayList;
import java.util.List;

public class CategoryFilterListAdapter extends RecyclerView.Adapter<CategoryFilterListAdapter.ViewHolder> {
    /**
     * Milliseconds for the arrow turn when a group is clicked; binding passes 0 instead, so
     * recycled rows snap to the right angle without a visible turn.
     */
    private static final int ANIMATION_DURATION_ROTATE_ARROW = 200;

    /**
     * View type codes returned by ListItem.getViewType, used by onCreateViewHolder to pick a
     * layout and by the click handlers to decide what a row does.
     */
    static final int VIEW_TYPE_EXPANDABLE_CATEGORY = 0;
    static final int VIEW_TYPE_SELECTABLE_CATEGORY = 1;
    static final int VIEW_TYPE_SELECTABLE_SUB_CATEGORY = 2;
    static final int VIEW_TYPE_DIVIDER = 3;

    /**
     * Rows currently displayed; after construction it is only replaced as a whole in updateList,
     * never edited item by item.
     */
    private List<ListItem> mListItems = new ArrayList<>();
    private CategoryFilterManager mCategoryFilterManager;

    private OnFilterSelectionUpdatedListener mOnFilterSelectionUpdatedListener;

    public CategoryFilterListAdapter(CategoryFilterManager categoryFilterManager) {
        mCategoryFilterManager = categoryFilterManager;

        // Every group starts collapsed and no row starts as a subcategory row, so the first list
        // holds one row per top-level filter and no dividers.
        for (CategoryFilter categoryFilter : categoryFilterManager.getCategoryFilters()) {
            ListItem newLis = (categoryFilter.hasSubCategories()) ? new CategoryGroupItem(categoryFilter, false) : new SingleCategoryItem(categoryFilter, false);
            mListItems.add(newLis);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView;
        switch (viewType) {
            case VIEW_TYPE_EXPANDABLE_CATEGORY:
                itemView = inflater.inflate(R.layout.category_filter_expandable_item, parent, false);
                break;
            case VIEW_TYPE_SELECTABLE_SUB_CATEGORY:
                itemView = inflater.inflate(R.layout.category_filter_selectable_sub_item, parent, false);
                break;
            case VIEW_TYPE_DIVIDER:
                itemView = inflater.inflate(R.layout.category_filter_divider_item, parent, false);
                break;
            // Any unknown view type falls back to the plain selectable layout.
            case VIEW_TYPE_SELECTABLE_CATEGORY:
            default:
                itemView = inflater.inflate(R.layout.category_filter_selectable_item, parent, false);
        }
        return new ViewHolder(itemView, viewType);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final ListItem listItem = getItem(position);
        // The listener is set again on every bind and looks up the adapter position only when
        // clicked, so a recycled holder acts on whatever row it shows at that moment.
        holder.rootView.setOnClickListener(v -> onItemClick(holder));

        switch (listItem.getViewType()) {
            case VIEW_TYPE_EXPANDABLE_CATEGORY:
            case VIEW_TYPE_SELECTABLE_SUB_CATEGORY:
            case VIEW_TYPE_SELECTABLE_CATEGORY:
                bindCategoryItem(holder, (CategoryListItem) listItem);
                break;
            // Dividers have no text or checkbox to fill.
            case VIEW_TYPE_DIVIDER:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mListItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getViewType();
    }

    public ListItem getItem(int position) {
        return mListItems.get(position);
    }

    public void setOnFilterSelectionUpdatedListener(OnFilterSelectionUpdatedListener onFilterSelectionUpdatedListener) {
        mOnFilterSelectionUpdatedListener = onFilterSelectionUpdatedListener;
    }

    /**
     * Selection lives in the manager's filters, so every row is rebound to show the cleared state.
     */
    public void clearSelected() {
        mCategoryFilterManager.clearSelectedCategories();
        notifyDataSetChanged();
    }

    public boolean hasSelectedCategories() {
        return mCategoryFilterManager.hasSelectedCategories();
    }

    /**
     * Fills the text, the tri-state checkbox and, for groups, the bold style and arrow angle, all
     * from the row's current state.
     */
    private void bindCategoryItem(final ViewHolder holder, final CategoryListItem categoryItem) {
        holder.itemTextView.setText(categoryItem.getText());

        if (categoryItem instanceof Selectable) {
            holder.checkBox.setOnClickListener(v -> onCheckboxToggle((Selectable) categoryItem, holder));

            Selectable selectable = (Selectable) categoryItem;
            if (selectable.getSelectedState() == SelectedState.INDETERMINATE) {
                // Null is passed for INDETERMINATE; SELECTED and DESELECTED map to true and false.
                holder.checkBox.setChecked(null);
            } else {
                holder.checkBox.setChecked(selectable.getSelectedState() == SelectedState.SELECTED);
            }
        }

        if (categoryItem instanceof Expandable) {
            Expandable expandableItem = (Expandable) categoryItem;
            setExpandableItemTextStyle(holder.itemTextView, expandableItem.isExpanded());
            rotateArrow(holder, expandableItem.isExpanded(), 0);
        }
    }

    /**
     * Routes a row click: group rows expand or collapse, selectable rows toggle as if their
     * checkbox was tapped, and dividers do nothing.
     */
    private void onItemClick(final ViewHolder holder) {
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        final ListItem listItem = getItem(position);

        switch (listItem.getViewType()) {
            case VIEW_TYPE_EXPANDABLE_CATEGORY:
                onExpandableItemClick((Expandable) listItem, holder);
                break;
            case VIEW_TYPE_SELECTABLE_SUB_CATEGORY:
            case VIEW_TYPE_SELECTABLE_CATEGORY:
                onCheckboxToggle((Selectable) listItem, holder);
                break;
            case VIEW_TYPE_DIVIDER:
            default:
                // Nothing to do here!
        }
    }

    /**
     * Moves the row to SELECTED unless it is already SELECTED, so a partly selected group becomes
     * fully selected; the true flag makes a group push its new state down to its subcategories.
     */
    private void onCheckboxToggle(Selectable selectableItem, ViewHolder holder) {
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        switch (selectableItem.getSelectedState()) {
            case INDETERMINATE:
            case DESELECTED:
                selectableItem.setSelectedState(SelectedState.SELECTED, true);
                holder.checkBox.setChecked(true);
                break;
            case SELECTED:
                selectableItem.setSelectedState(SelectedState.DESELECTED, true);
                holder.checkBox.setChecked(false);
        }

        // An expanded group's visible child rows sit directly after it, so they are rebound to
        // show the state just copied to them.
        if (isItemExpanded(position)) {
            notifyExpandedItemsChanged((Expandable) selectableItem, position);
        } else if (selectableItem.isSubSelectionItem()) {
            int expandedParentPosition = getParentItemPosition(position);
            if ((expandedParentPosition >= 0) && ((Selectable) getItem(expandedParentPosition)).onSubItemSelectionChanged()) {
                notifyItemChanged(expandedParentPosition);
            }
        }

        if (mOnFilterSelectionUpdatedListener != null) {
            mOnFilterSelectionUpdatedListener.onFilterSelectionUpdated();
        }
    }

    /**
     * The expanded flag is toggled inside expandItem or collapseItem, so the arrow and text style
     * below already see the new state.
     */
    private void onExpandableItemClick(Expandable expandableItem, final ViewHolder holder) {
        List<ListItem> newList = (expandableItem.isExpanded())
                ? collapseItem(expandableItem, holder.getAdapterPosition())
                : expandItem(expandableItem, holder.getAdapterPosition());

        rotateArrow(holder, expandableItem.isExpanded(), ANIMATION_DURATION_ROTATE_ARROW);
        setExpandableItemTextStyle(holder.itemTextView, expandableItem.isExpanded());
        updateList(newList);
    }

    /**
     * Builds the list with the group's child rows after it and a divider on each side of the
     * block. A divider goes before the group unless the nearest top-level row above is already
     * expanded, because that block's trailing divider already separates them; the same rule
     * applies after the block. Example: group at 2, both neighbours collapsed, 3 children: divider
     * at 2, group moves to 3, children at 4 to 6, divider at 7.
     */
    private List<ListItem> expandItem(Expandable expandableItem, int position) {
        List<ListItem> newList = new ArrayList<>(mListItems);
        int dividerPosition = position + 1;

        if (!isPreviousItemExpanded(position)) {
            newList.add(position, new DividerListItem());
            dividerPosition++;
        }

        List<ListItem> subItemList = expandableItem.getExpandedItems();
        newList.addAll(dividerPosition, subItemList);

        if (!isNextItemExpanded(position)) {
            newList.add(dividerPosition + subItemList.size(), new DividerListItem());
        }
        expandableItem.toggleExpanded();

        return newList;
    }

    /**
     * Undoes expandItem by taking the exact row objects out of mListItems by position, because
     * getExpandedItems creates new row objects on each call that would not match the displayed
     * ones. The same neighbour checks decide whether the dividers at position - 1 and after the
     * last child belong to this block. Example: group at 3, 3 children, both neighbours collapsed:
     * rows 2, 4 to 6 and 7 are removed.
     */
    private List<ListItem> collapseItem(Expandable expandableItem, int position) {
        List<ListItem> newList = new ArrayList<>(mListItems);
        List<ListItem> removedList = new ArrayList<>();
        if (!isPreviousItemExpanded(position)) {
            removedList.add(mListItems.get(position - 1));
        }

        int dividerPosition = position;
        // Only the child count is used here; the loop leaves dividerPosition on the last child
        // row.
        for (int i = 0; i < expandableItem.getExpandedItems().size(); i++) {
            dividerPosition++;
            removedList.add(mListItems.get(dividerPosition));
        }

        if (!isNextItemExpanded(position)) {
            removedList.add(mListItems.get(dividerPosition + 1));
        }
        // removeAll matches with equals, which none of these row classes override, so only these
        // exact instances are removed.
        newList.removeAll(removedList);
        expandableItem.toggleExpanded();

        return newList;
    }

    /**
     * Rebinds the child rows that sit directly below an expanded group.
     */
    private void notifyExpandedItemsChanged(Expandable expandableItem, int position) {
        notifyItemRangeChanged(position + 1, expandableItem.getSubItemCount());
    }

    private boolean isItemExpanded(int position) {
        ListItem listItem = getItem(position);
        return (listItem instanceof Expandable) && ((Expandable) listItem).isExpanded();
    }

    /**
     * Compares against the nearest top-level category row, skipping dividers and subcategory rows;
     * at position 0 there is no row above, so the result is false.
     */
    private boolean isPreviousItemExpanded(int position) {
        ListItem previousListItem = getPreviousItem(position);
        return (previousListItem instanceof Expandable) && ((Expandable) previousListItem).isExpanded();
    }

    private boolean isNextItemExpanded(int position) {
        ListItem nextListItem = getNextItem(position);
        return (nextListItem instanceof Expandable) && ((Expandable) nextListItem).isExpanded();
    }

    /**
     * Walks back from a subcategory row to the nearest Expandable row; any other row type gives
     * -1.
     */
    private int getParentItemPosition(int position) {
        int parentItemPosition = -1;
        ListItem listItem = getItem(position);
        if (getItemViewType(position) == VIEW_TYPE_SELECTABLE_SUB_CATEGORY) {
            parentItemPosition = position;
            while(!(listItem instanceof Expandable) && parentItemPosition > 0) {
                parentItemPosition--;
                listItem = getItem(parentItemPosition);
            }
        }

        return parentItemPosition;
    }

    /**
     * Returns the nearest top-level category row above position, or, if there is none, the last
     * row it checked (null at position 0).
     */
    private ListItem getPreviousItem(int position) {
        int previousItemPosition = position;
        ListItem listItem = null;
        while (previousItemPosition > 0) {
            previousItemPosition--;
            listItem = getItem(previousItemPosition);
            if (listItem instanceof CategoryListItem && !((CategoryListItem) listItem).isSubcategoryItem()) {
                break;
            }
        }
        return listItem;
    }

    /**
     * Mirror of getPreviousItem going down: the nearest top-level category row below, or else the
     * last row checked, or null at the end of the list.
     */
    private ListItem getNextItem(int position) {
        int nextItemPosition = position;
        ListItem listItem = null;
        while (nextItemPosition + 1 < getItemCount()) {
            nextItemPosition++;
            listItem = getItem(nextItemPosition);
            if (listItem instanceof CategoryListItem && !((CategoryListItem) listItem).isSubcategoryItem()) {
                break;
            }
        }
        return listItem;
    }

    /**
     * Collapsed arrows rest at 0 degrees and expanded ones at -180, turning about their own
     * centre; fillAfter keeps the end angle once the animation finishes.
     */
    private void rotateArrow(final ViewHolder holder, boolean isExpanded, int animationDurationMillis) {
        final int startDegree = !isExpanded ? -180 : 0;
        final int endDegree = !isExpanded ? 0 : -180;
        RotateAnimation rotateAnimation = new RotateAnimation(startDegree,
                endDegree,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setDuration(animationDurationMillis);
        rotateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

        holder.expandArrowImageView.startAnimation(rotateAnimation);
    }

    private void setExpandableItemTextStyle(TextView textView, boolean isSelected) {
        textView.setTypeface(null, isSelected ? Typeface.BOLD : Typeface.NORMAL);
    }

    /**
     * The diff must be worked out before mListItems is overwritten, because the callback gets that
     * same list as the old contents; the updates are dispatched only once the adapter holds the
     * new list, so item counts agree.
     */
    private void updateList(List<ListItem> newList) {
        CategoryFilterListDiffUtilCallback diffCallback = new CategoryFilterListDiffUtilCallback(mListItems, newList);
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffCallback);

        mListItems.clear();
        mListItems.addAll(newList);

        diffResult.dispatchUpdatesTo(this);
    }

    /**
     * Caches a row's views: divider holders leave all three views null, and only group holders
     * find the arrow.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView itemTextView;
        ImageView expandArrowImageView;
        IndeterminateCheckBoxView checkBox;

        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            rootView = itemView;

            if (viewType != VIEW_TYPE_DIVIDER) {
                itemTextView = (TextView) itemView.findViewById(R.id.item_text);
                checkBox = (IndeterminateCheckBoxView) itemView.findViewById(R.id.indeterminate_check_box);
            }

            if (viewType == VIEW_TYPE_EXPANDABLE_CATEGORY) {
                expandArrowImageView = (ImageView) itemView.findViewById(R.id.expand_arrow);
            }
        }
    }

    /**
     * Called at the end of each selection toggle, after the affected rows have been refreshed.
     */
    public interface OnFilterSelectionUpdatedListener {
        void onFilterSelectionUpdated();
    }
}
