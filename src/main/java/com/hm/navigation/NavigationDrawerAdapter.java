/*
 * Builds navigation drawer rows from NavigationItem entries. It declares one view type per
 * NavigationItem.Type, so the list recycles a row only for an item of the same type. LINK rows are
 * inflated from a layout and bound to their NavigationItemLink. DIVIDER rows are built in code and
 * reported as disabled, so they do not take clicks.
 */
package com.hm.navigation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.hm.R;

/**
 * Adapter that creates the views of the navigation drawer items.
 */
public class NavigationDrawerAdapter extends ArrayAdapter<NavigationItem> {

    public NavigationDrawerAdapter(final Context context) {
        // The resource id is -1 because the overridden getView builds every row itself and never
        // goes through ArrayAdapter's own resource-based inflation.
        super(context, -1);
    }

    @Override
    public int getViewTypeCount() {
        return NavigationItem.Type.values().length;
    }

    @Override
    public int getItemViewType(final int position) {
        // The ordinal stays below getViewTypeCount because both come from the same enum, and
        // adding a Type keeps them in step.
        return getItem(position).getType().ordinal();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(final int position) {
        return getItem(position).getType() != NavigationItem.Type.DIVIDER;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final NavigationItem navItem = getItem(position);

        View myConvertView = convertView;

        if (myConvertView == null) {
            switch (navItem.getType()) {
                case LINK:
                    myConvertView = LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.navigation_drawer_item,
                            parent,
                            false);
                    break;
                case DIVIDER:
                    myConvertView = new NavigationItemDividerView(parent.getContext());
                    break;
                default:
                    break;
            }
        }

        if (navItem.getType() == NavigationItem.Type.LINK) {
            // The cast holds because a recycled convertView always has the same view type as this
            // position, and the inflated layout's root is expected to be a NavigationItemLinkView.
            final NavigationItemLinkView linkView = (NavigationItemLinkView) myConvertView;
            linkView.setNavigationItemLink((NavigationItemLink) navItem);
        }

        return myConvertView;
    }
}
