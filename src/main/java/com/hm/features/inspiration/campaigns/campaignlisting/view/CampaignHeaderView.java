/*
 * Renders a CampaignHeader into a layout that holds an image view and a title view, which are
 * found by ID once inflation finishes. setCampaignHeader sets the title first, then loads the
 * image, or clears it when the header has no valid URL.
 */
package com.hm.features.inspiration.campaigns.campaignlisting.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.URLUtil;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hm.R;
import com.hm.features.inspiration.campaigns.campaignlisting.model.CampaignHeader;
import com.hm.images.CancellableImageView;
import com.hm.images.ImageLoader;

public class CampaignHeaderView extends LinearLayout
{
    private CancellableImageView mCampaignImageView;

    private TextView mCampaignTitleTextView;

    public CampaignHeaderView(Context context)
    {
        super(context);
    }

    public CampaignHeaderView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // The child views exist only after inflation. If setCampaignHeader is called before this
        // runs, these fields are still null.
        mCampaignImageView = (CancellableImageView)findViewById(R.id.campaign_header_image);
        mCampaignTitleTextView = (TextView)findViewById(R.id.campaign_header_title);
    }

    public void setCampaignHeader(CampaignHeader header)
    {
        setupTitle(header);
        setupImage(header);
    }

    private void setupTitle(CampaignHeader header)
    {
        String title = header.getTitle();
        // A null title clears the text, and toUpperCase uses the default locale.
        mCampaignTitleTextView.setText(title == null ? null : title.toUpperCase());
    }

    private void setupImage(CampaignHeader header)
    {
        if (URLUtil.isValidUrl(header.getImageUrl()))
        {
            ImageLoader.getInstance(getContext()).load(header.getImageUrl()).into(mCampaignImageView);
        } else
        {
            // With no valid URL, any pending request on the view is cancelled and the bitmap is
            // cleared, so a reused view does not keep an earlier header's image.
            mCampaignImageView.cancelImageRequest();
            mCampaignImageView.setImageBitmap(null);
        }
    }
}
