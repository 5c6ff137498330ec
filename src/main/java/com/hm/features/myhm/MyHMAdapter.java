/*
 * Keeps its own copy of the item list and one logged-in flag. Each bind pushes an item's name,
 * enabled state, secure state and badge into a recycled MyHMItemView. Any change to the items or
 * to the flag rebinds every row through notifyDataSetChanged, which is how a login or logout
 * updates the locks.
 */
package com.hm.features.myhm;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.hm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The account menu: one MyHMItemView row per item, with its name, badge and, for secure items, a
 * lock that shows whether the user is logged in.
 */
public class MyHMAdapter extends RecyclerView.Adapter<MyHMAdapter.ViewHolder> {

    private final Context mContext;
    private final List<MyHMItem> mItems = new ArrayList<>();
    /**
     * Read on every bind. It starts false, so secure rows show as logged out until setLoggedIn is
     * called.
     */
    private boolean mLoggedIn;

    public MyHMAdapter(Context context) {
        mContext = context;
    }

    public void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }

    public void setAdapterItems(List<MyHMItem> items) {
        mItems.clear();
        // Copies the elements, so later changes to the caller's list don't reach the adapter until
        // it is set again. A null list throws.
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    public void setLoggedIn(boolean loggedIn) {
        mLoggedIn = loggedIn;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The root of my_hm_item must be a MyHMItemView, or the cast fails.
        MyHMItemView view = (MyHMItemView) LayoutInflater.from(mContext).inflate(R.layout.my_hm_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MyHMItem item = mItems.get(position);
        MyHMItemView view = holder.mView;
        // Every field is set on each bind because a recycled view still carries the previous row's
        // state; updateBadge runs last, after the item is set.
        view.setMyHMItem(item);
        view.setText(item.getName());
        view.setEnabled(item.isEnabled());
        view.setSecure(item.isSecure(), mLoggedIn);
        view.updateBadge();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final MyHMItemView mView;

        ViewHolder(MyHMItemView view) {
            super(view);
            mView = view;
        }
    }
}
