/*
 * Inflates a UspMessageView for each page position, binds it to the message model from getItem,
 * and forwards taps to a single optional listener.
 */
package com.hm.cms.component.usp;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hm.R;
import com.hm.cms.component.plainslide.InfinitePagerAdapter;

/**
 * The pager adapter to show usp messages that auto loops.
 */
public class UspPagerAdapter extends InfinitePagerAdapter<UspMessageModel> {
    /**
     * May stay null, in which case clicks are ignored. The field is read at click time, so a
     * listener set after pages exist still gets their clicks.
     */
    private OnUspMessageClickedListener mOnUspMessageClickedListener;

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Final so the click listener keeps the model of this position.
        final UspMessageModel uspMessageModel = getItem(position);
        UspMessageView view = (UspMessageView) LayoutInflater.from(container.getContext()).inflate(R.layout.usp_message, container, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnUspMessageClickedListener != null) {
                    mOnUspMessageClickedListener.onUspMessageClicked(uspMessageModel);
                }
            }
        });
        view.loadModel(uspMessageModel);
        // The pager contract requires the page to be added to the container, and the returned view
        // serves as the page key.
        container.addView(view);
        return view;
    }

    public void setOnUspMessageClickedListener(OnUspMessageClickedListener onUspMessageClickedListener) {
        mOnUspMessageClickedListener = onUspMessageClickedListener;
    }

    public interface OnUspMessageClickedListener {
        void onUspMessageClicked(UspMessageModel uspMessageModel);
    }
}
