/*
 * Feeds the pages of a campaign viewer to a ZoomableSlider. Each bound page first shows a
 * placeholder, then loads the page image, crops it to the view's aspect, and adds product bubbles
 * plus free-text, story-text and call-to-action overlays. A timer shows a loading spinner only if
 * the image has not arrived after the delay, and the load callback cancels that timer and hides
 * the spinner. The parent must be a ZoomableSlider, and the inflated layout must be a
 * CampaignViewerItem that is also a SliderListener, or the casts throw.
 */
package com.hm.features.inspiration.campaigns.viewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.hm.R;
import com.hm.features.inspiration.campaigns.viewer.model.CampaignPage;
import com.hm.features.inspiration.campaigns.viewer.model.CampaignViewerBubble;
import com.hm.features.inspiration.campaigns.viewer.model.overlay.calltoaction.CallToActionModel;
import com.hm.features.inspiration.campaigns.viewer.model.overlay.freetext.FreeTextModel;
import com.hm.features.inspiration.campaigns.viewer.model.overlay.storytext.StoryTextModel;
import com.hm.features.inspiration.campaigns.viewer.view.CampaignViewerItem;
import com.hm.features.inspiration.campaigns.viewer.view.overlay.calltoaction.CampaignCallToActionContainerView;
import com.hm.features.inspiration.campaigns.viewer.view.overlay.freetext.CampaignFreeTextContainerView;
import com.hm.features.inspiration.campaigns.viewer.view.overlay.storytext.CampaignStoryTextContainerView;
import com.hm.images.ImageLoader;
import com.hm.images.ImageRequestCallback;
import com.hm.utils.DebugUtils;
import com.hm.widget.slider.SliderListener;
import com.hm.widget.slider.ZoomableSlider;
import com.hm.widget.zoomview.ZoomImageViewImage;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CampaignViewerAdapter extends BaseAdapter {

    /**
     * Spinner fade-in length and the wait before it appears, in milliseconds, so loads shorter
     * than the delay never show a spinner.
     */
    private static final long SPINNER_IN_DURATION = 300L;
    private static final long SPINNER_DELAY = 2000L;

    /**
     * Loaded once in the constructor and reused for every bound page until that page's image
     * arrives.
     */
    private Drawable mPlaceholder;
    private ArrayList<CampaignPage> mItems;
    private Context mContext;
    /**
     * A single flag shared by every page this adapter binds. It is set true on each bind and false
     * when any load completes, and the delayed spinner task reads it to decide whether to appear.
     */
    private boolean mShowSpinner;

    public CampaignViewerAdapter(Context context, ArrayList<CampaignPage> items) {
        mPlaceholder = context.getResources().getDrawable(R.drawable.shop_item_details_logo_placeholder);
        mItems = items;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public CampaignPage getItem(final int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only a freshly inflated page is registered with the slider. Recycled views keep their
        // earlier registration, so no view gets added as a listener twice.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.campaign_viewer_image, null);
            ((ZoomableSlider) parent).addSliderListener((SliderListener) convertView);
        }

        final CampaignViewerItem campaignItemView = (CampaignViewerItem) convertView;
        final ZoomImageViewImage zoomViewImageView = (ZoomImageViewImage) convertView.findViewById(R.id.zoom_view_imageview_image);
        final ImageView imageViewSpinner = (ImageView) campaignItemView.findViewById(R.id.campaign_viewer_image_imageview_spinner);


        // A recycled view still holds the previous page's content, so it is cleared and given the
        // placeholder before the new load starts.
        campaignItemView.clear();
        zoomViewImageView.setImageDrawable(mPlaceholder);
        mShowSpinner = true;

        // The Timer task runs on a background thread, so the spinner changes are posted to the
        // spinner view instead of being made there directly.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                imageViewSpinner.post(new Runnable() {

                    @Override
                    public void run() {
                        Animation fadeInSpinner = new AlphaAnimation(0.0f, 1.0f);
                        fadeInSpinner.setDuration(SPINNER_IN_DURATION);
                        // The flag is read when the task runs, not when it is scheduled, so a load
                        // that finished during the delay suppresses the spinner.
                        if (mShowSpinner) {
                            ((AnimationDrawable) imageViewSpinner.getDrawable()).start();
                            imageViewSpinner.setVisibility(View.VISIBLE);
                            imageViewSpinner.startAnimation(fadeInSpinner);
                        }
                    }
                });
            }
        }, SPINNER_DELAY);

        ImageLoader.getInstance(mContext).load(mItems.get(position).getImageUrl())
                .useLegacyTarget().into(zoomViewImageView, new ImageRequestCallback() {

            @Override
            public void onRequestCompleted(boolean imageLoadSuccess) {
                // The loader has already put the image into the view. It is read back, cropped to
                // the view size and set again, and if cropping fails the uncropped image stays.
                Bitmap bitmap = zoomViewImageView.getCurrentBitmap();
                if (bitmap != null) {
                    bitmap = cropBitmapForCampaignSlide(bitmap, zoomViewImageView.getWidth(), zoomViewImageView.getHeight());
                    if (bitmap != null) {
                        zoomViewImageView.setImageBitmap(bitmap);
                    }
                }

                // Runs whether or not the load succeeded: it drops the pending spinner task and
                // hides a spinner that is already showing.
                timer.cancel();
                mShowSpinner = false;
                imageViewSpinner.setVisibility(View.INVISIBLE);
                imageViewSpinner.clearAnimation();
                ((AnimationDrawable) imageViewSpinner.getDrawable()).stop();

                CampaignPage campaignItem = mItems.get(position);

                // Overlays are added only after the load completes, successful or not, so they sit
                // on top of the final image.
                addOverlayViewsToView(campaignItemView, campaignItem, position);
            }

            // Returns the part of the source that stays visible when it is scaled to fill the
            // view. The axis that needs the larger scale fills exactly and the other axis is
            // trimmed. Example: a 1000x1000 source in a 500x800 view gives ratios 0.5 and 0.8, so
            // height wins, the scaled width is 800, the visible width is 500/800*1000 = 625, and x
            // = 187, giving a centered 625x1000 crop.
            private Bitmap cropBitmapForCampaignSlide(Bitmap source, int viewWidth, int viewHeight) {

                float desiredWidth = viewWidth;
                float desiredHeight = viewHeight;
                float sourceWidth = source.getWidth();
                float sourceHeight = source.getHeight();

                float widthIncreaseRatio = desiredWidth / sourceWidth;
                float heightIncreaseRatio = desiredHeight / sourceHeight;

                int x = 0;
                int y = 0;
                int calculatedWidth = 0;
                int calculatedHeight = 0;

                if (heightIncreaseRatio > widthIncreaseRatio) {
                    // Keep the centered part of the source that stays visible after scaling to the view height
                    float increasedWidth = heightIncreaseRatio * sourceWidth;
                    float visibleWidth = desiredWidth / increasedWidth * sourceWidth;
                    x = (int) ((sourceWidth - visibleWidth) / 2);
                    calculatedWidth = (int) visibleWidth;
                    calculatedHeight = (int) sourceHeight;
                } else {
                    // Keep the top part of the source that stays visible after scaling to the view width
                    float increasedHeight = widthIncreaseRatio * sourceHeight;
                    calculatedHeight = (int) (desiredHeight / increasedHeight * sourceHeight);
                    y = 0;
                    calculatedWidth = (int) sourceWidth;
                }

                // If the view has zero width, both ratios are 0, the else branch computes 0/0, and
                // the crop height becomes 0, which createBitmap rejects. Any Throwable, including
                // out-of-memory errors, is logged and turned into null, and the caller then keeps
                // the loaded image.
                try {
                    source = Bitmap.createBitmap(source, x, y, calculatedWidth, calculatedHeight);
                } catch (Throwable t) {
                    DebugUtils.log(t.getMessage());
                    source = null;
                }
                return source;
            }
        });

        return convertView;
    }

    /**
     * Adds every bubble of the page, then one container for each overlay kind. A null overlay list
     * skips that container, but the bubble list must not be null because it is iterated directly.
     */
    private void addOverlayViewsToView(CampaignViewerItem parentView, CampaignPage campaignPage, int currentIndex) {

        List<CampaignViewerBubble> bubbles = campaignPage.getBubbles();
        for (CampaignViewerBubble bubble : bubbles) {
            parentView.addBubble(bubble.getProduct(), (float) bubble.getX(),
                    (float) bubble.getY(), bubble.getWidth(), bubble.getBubbleContentAnchor(), bubble.getCategoryId(), bubble.getPageId());
        }

        List<FreeTextModel> freeTexts = campaignPage.getFreeTextModels();
        if (freeTexts != null) {
            CampaignFreeTextContainerView cftcv = new CampaignFreeTextContainerView(mContext);
            cftcv.setOverlayItemModels(freeTexts);
            parentView.setFreeTextsView(cftcv);
        }

        List<StoryTextModel> storyTexts = campaignPage.getStoryTextModels();
        if (storyTexts != null) {
            CampaignStoryTextContainerView ctcv = new CampaignStoryTextContainerView(mContext);
            ctcv.setOverlayItemModels(storyTexts);
            parentView.setStoryTextsView(ctcv);
        }

        List<CallToActionModel> callToActions = campaignPage.getCallToActionModels();
        if (callToActions != null) {
            CampaignCallToActionContainerView ctacv = new CampaignCallToActionContainerView(mContext);
            ctacv.setOverlayItemModels(callToActions);
            parentView.setCallToActionsView(ctacv);
        }
    }

}
