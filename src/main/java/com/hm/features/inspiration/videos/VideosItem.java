/*
 * A RelativeLayout row that shows one Video. After inflation it looks up its child views and wires
 * the more and share buttons. setVideo fills those views, shows a "new" badge for recent videos
 * and applies the video's own expanded flag. Each layout pass measures the description at the
 * current width and enables the more button only when the text needs more than two lines. Expanded
 * state is kept on the Video rather than in the view, and setVideo must be called before the first
 * layout pass or click, since those read mVideo.
 */
package com.hm.features.inspiration.videos;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hm.R;
import com.hm.sharing.ShareBundle;
import com.hm.text.Texts;

import java.text.DateFormat;
import java.text.NumberFormat;

public class VideosItem extends RelativeLayout {

    /**
     * Collapsed descriptions show two lines ending in an ellipsis, and expanded ones allow up to
     * 100 lines with no ellipsis.
     */
    private static final int MAX_LINES_NORMAL = 2;
    private static final int MAX_LINES_EXTENDED = 100;

    private DateFormat mDateAddedFormat;
    private TextView mPlaylistView,
                     mDateView,
                     mDescriptionView,
                     mDurationView,
                     mNumViewsView,
                     mTitleView,
                     mNewBadgeView;
    private VideoPreviewImageSwitcher mPreviewSwitcher;
    private Button mMoreButton;
    private Video mVideo;

    /**
     * The product is computed in int arithmetic and comes to 604,800,000 ms, which is below
     * Integer.MAX_VALUE, so it does not overflow before widening to long.
     */
    private static final long NEW_TIME_LIMIT = 7 * 24 * 60 * 60 * 1000; // one week
    /**
     * -1 means the badge background and padding have not been built yet, so setupNewBadge runs at
     * most once per view instance.
     */
    private int mNewBadgePadding = -1;
    
    private ShareVideoListener mShareListener;

    public VideosItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The long date format follows the context's locale and user settings, for example a month
        // spelled out in words.
        mDateAddedFormat = android.text.format.DateFormat.getLongDateFormat(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mPlaylistView = (TextView) findViewById(R.id.videos_item_textview_playlist);
        mDateView = (TextView) findViewById(R.id.videos_item_textview_date);
        mDescriptionView = (TextView) findViewById(R.id.videos_item_textview_description);
        mDurationView = (TextView) findViewById(R.id.videos_item_textview_duration);
        mNumViewsView = (TextView) findViewById(R.id.videos_item_textview_views);
        mTitleView = (TextView) findViewById(R.id.videos_item_textview_title);
        mPreviewSwitcher = (VideoPreviewImageSwitcher) findViewById(R.id.videos_item_videopreivewimageswitcher_preview);
        mNewBadgeView = (TextView) findViewById(R.id.videos_item_textview_new);

        mMoreButton = (Button) findViewById(R.id.videos_item_button_more);
        mMoreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle is stored on the Video, so when the row is rebound later, setVideo
                // restores the same state through adjustExtendedMode.
                mVideo.setExpanded(!mVideo.isExpanded());
                adjustExtendedMode();
            }
        });
        
        
        View mShareButton = findViewById(R.id.videos_item_button_share);
        mShareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share listener must be set through setShareListener before this click,
                // because it is called without a check. The bundle carries the video's link,
                // thumbnail, title and description, and its other arguments are fixed values.
                mShareListener.shareVideo(new ShareBundle(	null, 
                											mVideo.getLink(), 
                											mVideo.getThumbnailImage(), 
                											null, 
                											mVideo.getTitle(), 
                											mVideo.getDescription(), 
                											3,
                											"Inspiration", 
                											null));
            }
        });
    }

    /**
     * Switches the description between the collapsed and expanded limits and sets the button label
     * to "less" or "more" to match the video's flag.
     */
    private void adjustExtendedMode() {
        if (mVideo.isExpanded()) {
            mDescriptionView.setMaxLines(MAX_LINES_EXTENDED);
            mDescriptionView.setEllipsize(null);
            mMoreButton.setText(Texts.get(getContext(), "general.less"));
        } else {
            mDescriptionView.setMaxLines(MAX_LINES_NORMAL);
            mDescriptionView.setEllipsize(TextUtils.TruncateAt.END);
            mMoreButton.setText(Texts.get(getContext(), "general.more"));
        }
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // With a null description the button is disabled and its shadow color becomes 0, which is
        // fully transparent.
        String description = mVideo.getDescription();
        if (description == null) {
            mMoreButton.setEnabled(false);
            mMoreButton.setShadowLayer(0.1f, 0, -1, 0);
        }
        else {
            // The layout wraps the text at the view's current width so its line count can be
            // checked. For example, a description that wraps to three lines exceeds
            // MAX_LINES_NORMAL and enables the button.
            StaticLayout layout = new StaticLayout(description, mDescriptionView.getPaint(), mDescriptionView.getWidth(),
                                                   Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, false);
            if (layout.getLineCount() > MAX_LINES_NORMAL) {
                mMoreButton.setEnabled(true);
                mMoreButton.setShadowLayer(0.1f, 0, -1, getContext().getResources().getColor(R.color.text_shadow_normal));
            }
            else {
                mMoreButton.setEnabled(false);
                mMoreButton.setShadowLayer(0.1f, 0, -1, 0);
            }
        }
    }

    public void setVideo(Video video) {
        mVideo = video;

        mPlaylistView.setText(mVideo.getPlaylistName());
        mDateView.setText(mDateAddedFormat.format(mVideo.getDateAdded()));
        mDescriptionView.setText(mVideo.getDescription());
        // Resets the row to the collapsed state before the expanded flag is applied at the end, so
        // a rebound row does not keep the previous video's limits.
        mDescriptionView.setMaxLines(MAX_LINES_NORMAL);
        mDescriptionView.setEllipsize(TextUtils.TruncateAt.END);
        mDurationView.setText(formatISO8601Duration(mVideo.getLength()));
        mNumViewsView.setText(Texts.get(getContext(), "videos.views.label", NumberFormat.getInstance().format(mVideo.getViews())));
        mTitleView.setText(mVideo.getTitle());
        mMoreButton.setText(Texts.get(getContext(), "general.more"));

        mPreviewSwitcher.setVideo(mVideo);

        // A video added three days ago is 259,200,000 ms old, which is within the limit, so the
        // badge is shown.
        if (System.currentTimeMillis() - mVideo.getDateAdded().getTime() <= NEW_TIME_LIMIT) {
            mNewBadgeView.setVisibility(VISIBLE);

            String newLabelText = Texts.get(getContext(), "videos.new");
            // A label longer than four characters gets a smaller text size. This is set before
            // setupNewBadge measures the text, so the circle is sized for the smaller text.
            if (newLabelText.length() > 4) { 
                mNewBadgeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10.33333f);
            }
            if (mNewBadgePadding == -1) {
                setupNewBadge(newLabelText);
            }
        } else {
            mNewBadgeView.setVisibility(GONE);
        }
        
        adjustExtendedMode();
    }

    /**
     * Turns an ISO 8601 time duration into clock form. For example, "PT1H5S" becomes "1H0M5S",
     * then "1:0:5", then "01:00:05". "PT4M" becomes "4M0S", then "04:00". "PT45S" gives the single
     * part "45", then "0:45". A null value, or one not starting with "PT", returns an empty
     * string.
     */
    private String formatISO8601Duration(String duration) {
        StringBuilder sb = new StringBuilder();

        if (duration != null && duration.startsWith("PT")) {
            duration = duration.substring("PT".length());
            // Unit letters become separators; the trailing "S" is dropped so the split gives no
            // empty last part.
            // Missing minutes after hours, or missing seconds, are filled with zero parts.
            if (duration.contains("H") && !duration.contains("M")) {
                duration = duration.replace("H", "H0M");
            }
            if (!duration.endsWith("S")) {
                duration = duration + "0S";
            }
            duration = duration.replace("H", ":").replace("M", ":").replace("S", "");

            String[] values = duration.split(":");
            for (String value: values) {
                if (value.length() == 1) {
                    sb.append("0"); // insert extra zero
                }
                sb.append(value);
                sb.append(":");
            }

            if (values.length == 1) { // insert extra zero at the start if nothing else
                sb.insert(0, "0:");
            }

            // Removes the colon appended after the last part.
            sb.deleteCharAt(sb.length() - 1); 
        }

        return sb.toString();
    }

    @SuppressWarnings("deprecation")
    private void setupNewBadge(String text) {
        TextPaint textPaint = mNewBadgeView.getPaint();

        float textSize = textPaint.measureText(text);

        StaticLayout layout = new StaticLayout(text, textPaint, (int) textSize, Layout.Alignment.ALIGN_NORMAL, 1, 0, true);
        // The layout's width equals the width passed in, so this truncates the measured float
        // width to whole pixels.
        textSize = layout.getWidth();

        OvalShape circle = new OvalShape();
        circle.resize(textSize, textSize);

        ShapeDrawable circleDrawable = new ShapeDrawable(circle);
        circleDrawable.getPaint().setColor(Color.BLACK);

        mNewBadgeView.setBackgroundDrawable(circleDrawable);

        mNewBadgePadding = Math.round((textSize - layout.getHeight()) / 2f);
        int extraPadding = getResources().getDimensionPixelSize(R.dimen.videos_new_badge_extra_padding);
        
        mNewBadgeView.setPadding(extraPadding, mNewBadgePadding + extraPadding, extraPadding, mNewBadgePadding + extraPadding);
    }
    
    /**
     * Must be called before the share button is clicked, because the click handler uses the
     * listener directly.
     */
    public void setShareListener(ShareVideoListener shareListener){
    	mShareListener = shareListener;
    }
    
    public interface ShareVideoListener{
    	void shareVideo(ShareBundle shareBundle);
    }
}
