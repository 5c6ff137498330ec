/*
 * Shows the USP messages in a horizontally paged slider. The constructor wires a click listener,
 * creates a WrapContentViewPager with the adapter, and hands the pager to SliderView. loadModel
 * then feeds the model's messages into the single shared adapter. A tap stops auto-play and, when
 * the message holds a link, routes to that link.
 */
package com.hm.cms.component.usp;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.hm.R;
import com.hm.cms.component.plainslide.SliderView;
import com.hm.cms.view.CmsPageComponentView;
import com.hm.navigation.Router;
import com.hm.widget.WrapContentViewPager;

public class UspView extends SliderView implements CmsPageComponentView<UspViewModel> {
    private UspViewModel mUspViewModel;
    private final UspPagerAdapter mAdapter = new UspPagerAdapter();

    public UspView(Context context) {
        super(context);
        mAdapter.setOnUspMessageClickedListener(new UspPagerAdapter.OnUspMessageClickedListener() {
            @Override
            public void onUspMessageClicked(UspMessageModel uspMessageModel) {
                // Auto-play stops on every tap, even when the message has no link and nothing is
                // opened.
                stopAutoPlay();
                if (!TextUtils.isEmpty(uspMessageModel.getLink())) {
                    Router.gotoLink(uspMessageModel.getLink(), getContext());
                }
            }
        });
        ViewPager viewPager = new WrapContentViewPager(getContext());
        // A 180-degree rotation about the Y axis mirrors the pager horizontally.
        viewPager.setRotationY(180f);
        viewPager.setAdapter(mAdapter);
        viewPager.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.usp_background));
        viewPager.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setViewPager(viewPager);
    }

    @Override
    public void loadModel(UspViewModel model) {
        // Compares references only: rebinding the same instance skips setItems, so its list is not
        // re-read. A new instance with equal content is still reloaded.
        if (mUspViewModel == model) return;

        mUspViewModel = model;
        mAdapter.setItems(mUspViewModel.getUspModels());
    }

    @Override
    public UspViewModel getModel() {
        return mUspViewModel;
    }
}
