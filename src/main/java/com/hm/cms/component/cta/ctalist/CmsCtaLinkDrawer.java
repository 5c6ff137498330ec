/*
 * Vertical list of CTA link rows that builds up a pool of row views and reuses them when its
 * content changes. setContent stores the list and rebuilds it. A null list hides the drawer;
 * otherwise every pooled row is hidden, then rows are shown again in order for each CTA with both
 * text and an app link. Tapping a row notifies the optional listener, then navigates via Router.
 */
package com.hm.cms.component.cta.ctalist;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.hm.R;
import com.hm.cms.component.cta.CtaModel;
import com.hm.features.store.productlisting.cms.departments.DepartmentFragment;
import com.hm.navigation.Router;

import java.util.ArrayList;
import java.util.List;

public class CmsCtaLinkDrawer extends LinearLayout {
    /**
     * Pool of rows in child order; rows are added but never removed, so unused ones are only
     * hidden.
     */
    private List<CmsCtaDrawerLinkView> mCtaViews = new ArrayList<>();
    private List<CtaModel> mCtaModels;
    private OnCtaLinkClickListener mCtaLinkClickListener;

    public interface OnCtaLinkClickListener {
        void onCtaLinkClicked(CtaModel ctaModel);
    }

    public CmsCtaLinkDrawer(Context context) {
        super(context);
        init();
    }

    public CmsCtaLinkDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.cta_link_item_normal));
        // Only the drawable is set here; whether dividers show depends on setShowDividers, which
        // CtaListWrapperView calls.
        setDividerDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider_soft));
    }

    public void setOnCtaLinkClickListener(OnCtaLinkClickListener ctaLinkClickListener) {
        mCtaLinkClickListener = ctaLinkClickListener;
    }

    public void setContent(List<CtaModel> ctaList) {
        mCtaModels = ctaList;
        buildDrawerView();
    }

    private void buildDrawerView() {
        if (mCtaModels == null) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        // Counts only rows that are shown, so skipped CTAs leave no gaps: for models [valid, empty
        // text, valid], rows 0 and 1 are used and a third pooled row stays GONE.
        int i = 0;
        for (View childView : mCtaViews) {
            childView.setVisibility(GONE);
        }
        // create views if necessary
        for (final CtaModel ctaModel : mCtaModels) {
            final String ctaText = ctaModel.getText();
            final String ctaLink = ctaModel.getAppLink();
            if (TextUtils.isEmpty(ctaText) || TextUtils.isEmpty(ctaLink)) {
                continue;
            }
            CmsCtaDrawerLinkView ctaLinkView = getCtaViewForPosition(i);
            i++;
            ctaLinkView.loadModel(ctaModel);
            // Replaces the listener that CmsCtaDrawerLinkView.loadModel installed, adding the
            // listener callback before navigation.
            ctaLinkView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The static flag is set only when a listener exists; navigation happens
                    // either way.
                    if(mCtaLinkClickListener != null){
                        mCtaLinkClickListener.onCtaLinkClicked(ctaModel);
                        DepartmentFragment.sIsCtaItemClick = true;
                    }
                    Router.gotoLink(ctaLink, getContext());
                }
            });
        }
    }

    private CmsCtaDrawerLinkView getCtaViewForPosition(int position) {
        // A position below the pool size reuses an existing row and shows it again; otherwise a
        // row is inflated with this as parent for its layout params, then attached.
        if (position < mCtaViews.size()) {
            CmsCtaDrawerLinkView ctaLinkView = mCtaViews.get(position);
            ctaLinkView.setVisibility(VISIBLE);
            return ctaLinkView;
        } else {
            CmsCtaDrawerLinkView ctaLinkView = (CmsCtaDrawerLinkView) LayoutInflater.from(getContext()).inflate(R.layout.cta_link_drawer_item, this, false);
            mCtaViews.add(ctaLinkView);
            addView(ctaLinkView);
            return ctaLinkView;
        }
    }
}
