/*
 * A layout container for a legal disclaimer that records the acknowledgement through LegalUtil and
 * then hides itself when its close icon is tapped. The icon is looked up in onFinishInflate, so
 * the inflated layout must contain that child.
 */
package com.hm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.hm.R;
import com.hm.utils.LegalUtil;

public class LegalClosableTextView extends LinearLayout implements View.OnClickListener {
    
    private ImageView mCloseView;

    public LegalClosableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mCloseView = (ImageView) findViewById(R.id.legal_disclaimer_imageview_handle_icon);
        mCloseView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        LegalUtil.acknowledgeLegalDisclaimer(v.getContext());
        setVisibility(View.GONE);
    }
    
}
