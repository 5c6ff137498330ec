/*
 * Adapts a list of sort-option labels for a spinner whose closed face always shows one fixed,
 * localized sort-button title while the drop-down lists the options. Position 0 of the list is
 * never shown in the drop-down. The entry at the stored selected position is drawn in the bold
 * font and the other entries in the regular font. Callers move that highlight with
 * setSelectedPosition. All paddings are read once from dimension resources in the constructor.
 */
package com.hm.features.store.productlisting;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.hm.R;
import com.hm.text.Texts;
import com.hm.utils.TypefaceCache;

import java.util.List;

public class SortSpinnerAdapter extends ArrayAdapter<String> {

    private final int mResource;
    private final int mTextViewResource;
    /**
     * Starts at 1, the first option the drop-down actually shows, because position 0 is hidden
     * there.
     */
    private int mSelectedPos = 1;
    private int mSpinnerPadding;
    private int mPopdownPaddingVertical;
    private int mPopdownPaddingHorizontalLeft;
    private int mPopdownPaddingHorizontalRight;

    public SortSpinnerAdapter(Context context, int resource, int textViewResourceId, List<String> objects) {
        // -1 is passed as the text-view id because both view methods are overridden and look up
        // mTextViewResource themselves.
        super(context, resource, -1, objects);
        mResource = resource;
        mTextViewResource = textViewResourceId;
        mSpinnerPadding = getContext().getResources().getDimensionPixelSize(R.dimen.search_result_header_button_padding);
        mPopdownPaddingVertical = getContext().getResources().getDimensionPixelSize(R.dimen.search_result_sort_popdown_vertical_padding);
        mPopdownPaddingHorizontalLeft = getContext().getResources().getDimensionPixelSize(R.dimen.search_result_sort_popdown_horizontal_padding_left);
        mPopdownPaddingHorizontalRight = getContext().getResources().getDimensionPixelSize(R.dimen.search_result_sort_popdown_horizontal_padding_right);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rootView = convertView;

        if(rootView==null || !(rootView instanceof TextView)){
            LayoutInflater inflater = LayoutInflater.from(getContext());
            rootView = inflater.inflate(mResource, null, false);
        }

        // Only horizontal padding is set here; the drop-down rows apply their own padding.
        rootView.setPadding(mSpinnerPadding, 0, mSpinnerPadding, 0);

        TextView textView = (TextView) rootView.findViewById(mTextViewResource);
        // The position is ignored, so every position renders the same button title instead of the
        // chosen option.
        textView.setText(Texts.get(getContext(), "search.result.sort.button.title"));
        textView.setTypeface(TypefaceCache.getTypeface(getContext(), getContext().getString(R.string.font_regular)));

        return rootView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View rootView = convertView;

        // Position 0 gets a new, empty, GONE view so it takes no space in the list; any
        // convertView is discarded for it.
        if (position == 0) {
            rootView = new View(getContext());
            rootView.setVisibility(View.GONE);
        } else {

            // The GONE placeholder from position 0 is a plain View, so the instanceof test makes
            // it be re-inflated rather than cast to TextView.
            if(rootView==null || !(rootView instanceof TextView)){
                LayoutInflater inflater = LayoutInflater.from(getContext());
                rootView = inflater.inflate(mResource, parent, false);
            }

            rootView.setPadding(mPopdownPaddingHorizontalLeft, mPopdownPaddingVertical,
                    mPopdownPaddingHorizontalRight, mPopdownPaddingVertical);

            TextView textView = (TextView) rootView.findViewById(mTextViewResource);
            textView.setText(getItem(position));
            textView.setGravity(Gravity.LEFT);

            // Example: with mSelectedPos 2, row 2 is bold and rows 1 and 3 are regular.
            int fontResource = (position == mSelectedPos) ? R.string.font_bold : R.string.font_regular;
            textView.setTypeface(TypefaceCache.getTypeface(getContext(), getContext().getString(fontResource)));
        }
        return rootView;
    }

    /**
     * Only changes which row is bolded; rows pick up the change the next time they are bound.
     */
    public void setSelectedPosition(int pos) {
        mSelectedPos = pos;
    }
}
