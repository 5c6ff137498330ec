package com.hm.cms.component.usp;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.hm.R;

/**
 * The view that displays a usp message. It shows a message and an icon text.
 */
public class UspMessageView extends FrameLayout {
    private TextView mMessage;
    private TextView mIcon;

    public UspMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    public void loadModel(UspMessageModel model) {
        // Html.fromHtml strips the markup, so the anchor shows as plain text; the link is handled
        // by the click listener instead.
        mMessage.setText(Html.fromHtml(model.getMessage()).toString());
        setIcon(model.getIconText());
    }

    private void bindViews() {
        mMessage = (TextView) findViewById(R.id.usp_message);
        mIcon = (TextView) findViewById(R.id.usp_icon);
    }

    private void setIcon(String iconText) {
        if (TextUtils.isEmpty(iconText)) {
            // The view is hidden here and shown again below, so a reused view shows a later
            // non-empty icon.
            mIcon.setVisibility(GONE);
        } else {
            mIcon.setText(iconText);
            mIcon.setVisibility(VISIBLE);
        }
    }
}
