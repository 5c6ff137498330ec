/*
 * A single row of the CTA link drawer that shows a CTA's text next to a tinted arrow and goes to
 * the CTA's app link through Router when tapped. CmsCtaLinkDrawer inflates it and replaces the
 * click listener set here.
 */
package com.hm.cms.component.cta.ctalist;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.hm.R;
import com.hm.cms.component.cta.CtaModel;
import com.hm.navigation.Router;

public class CmsCtaDrawerLinkView extends FrameLayout {

    TextView mTitleTextView;

    public CmsCtaDrawerLinkView(Context context) {
        super(context);
    }

    public CmsCtaDrawerLinkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mTitleTextView = (TextView) findViewById(R.id.cta_link_title);
        ImageView ctaLinkArrow = (ImageView) findViewById(R.id.cta_link_arrow);
        // Tints the arrow drawable with the divider colour; SRC_IN keeps the drawable's shape and
        // replaces its colours.
        ctaLinkArrow.getDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.cms_divider_color), PorterDuff.Mode.SRC_IN);
    }

    public void loadModel(CtaModel ctaModel) {
        // Link and text are captured into finals when the model loads, so later changes to the
        // CtaModel do not change the tap target.
        final String ctaLink = ctaModel.getAppLink();
        final String ctaText = ctaModel.getText();

        mTitleTextView.setText(ctaText);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.gotoLink(ctaLink, getContext());
            }
        });
    }
}
