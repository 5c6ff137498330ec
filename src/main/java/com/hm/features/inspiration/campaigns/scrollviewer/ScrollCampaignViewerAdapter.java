/*
 * Feeds a RecyclerView with one row per campaign slide, choosing a text, video or image layout
 * from each slide's type. When there are two or more slides, it adds a trailing back-to-top button
 * row. setCampaign supplies both the slides and the button text, and must come before rows are
 * created. Clicks on a slide or on the button go to the CampaignSlideListener. CTA presses from
 * image slides pass through this adapter to its own CtaButtonListener. Binding an image slide also
 * starts fetching the images of the next two slides, each position at most once.
 */
package com.hm.features.inspiration.campaigns.scrollviewer;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hm.R;
import com.hm.cms.component.cta.CtaModel;
import com.hm.features.inspiration.campaigns.scrollviewer.model.Campaign;
import com.hm.features.inspiration.campaigns.scrollviewer.model.CampaignSlide;
import com.hm.features.inspiration.campaigns.scrollviewer.view.CampaignImageSlideView;
import com.hm.features.inspiration.campaigns.scrollviewer.view.CampaignTextSlideView;
import com.hm.features.inspiration.campaigns.scrollviewer.view.CampaignVideoSlideView;
import com.hm.features.inspiration.campaigns.scrollviewer.view.drawer.ctaLinkDrawer.CtaButtonListener;
import com.hm.features.inspiration.campaigns.scrollviewer.view.overlay.calltoaction.ScrollCampaignCallToActionView;
import com.hm.images.ImageLoader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ScrollCampaignViewerAdapter extends RecyclerView.Adapter<ScrollCampaignViewerAdapter.ViewHolder> implements CtaButtonListener
{
    private Activity mContext;

    private List<CampaignSlide> mSlides = new ArrayList<CampaignSlide>();

    private CampaignSlideListener mInteractionListener;

    private CtaButtonListener mCtaButtonListener;

    private Campaign mCampaign;

    /**
     * Positions whose image has already been requested, so each position is prefetched at most
     * once for the adapter's life.
     */
    private Set<Integer> mPrefetchedImagesPositions = new HashSet<Integer>();

    public ScrollCampaignViewerAdapter(Activity context)
    {
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // viewType is a SlideType ordinal produced by getItemViewType, and is turned back into the
        // type here.
        CampaignSlide.SlideType nextSlideType = CampaignSlide.SlideType.values()[viewType];
        switch (nextSlideType)
        {
            case Text:
                CampaignTextSlideView campaignTextSlideView = (CampaignTextSlideView)LayoutInflater.from(mContext).inflate(R.layout.campaign_text_slide_view, parent, false);
                return new ViewHolder(campaignTextSlideView);
            case Video:
                CampaignVideoSlideView campaignVideoSlideView = (CampaignVideoSlideView)LayoutInflater.from(mContext).inflate(R.layout.campaign_video_slide_view, parent, false);
                return new ViewHolder(campaignVideoSlideView);
            case BackToTopButton:
                View backToTopButton = LayoutInflater.from(mContext).inflate(R.layout.scroll_campaign_back_to_top_button, parent, false);
                ScrollCampaignCallToActionView callToActionView = (ScrollCampaignCallToActionView)backToTopButton.findViewById(R.id.cta_button);
                // This reads mCampaign, so setCampaign must have been called first. With empty or
                // missing text, the row is still created but hidden.
                final String backToTopButtonText = mCampaign.getBackToTopButtonText();
                if (TextUtils.isEmpty(backToTopButtonText))
                {
                    backToTopButton.setVisibility(View.GONE);
                } else
                {
                    backToTopButton.setVisibility(View.VISIBLE);
                    callToActionView.setText(backToTopButtonText);
                    callToActionView.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            mInteractionListener.onBackToTopButtonClicked();
                        }
                    });
                }
                return new ViewHolder(backToTopButton);

            // Image slides, and any type not named above, use the image layout. This adapter
            // receives their CTA presses and forwards them.
            default:
                CampaignImageSlideView campaignImageSlideView = (CampaignImageSlideView)LayoutInflater.from(mContext).inflate(R.layout.campaign_image_slide_view, parent, false);
                campaignImageSlideView.setCtaButtonListener(this);
                return new ViewHolder(campaignImageSlideView);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        // The type is derived again from the position, so the trailing row binds as
        // BackToTopButton. Its content was already set when the row was created.
        final CampaignSlide.SlideType slideType = CampaignSlide.SlideType.values()[getItemViewType(position)];
        if (slideType == CampaignSlide.SlideType.Text)
        {
            setupTextSlide(holder, position);
        } else if (slideType == CampaignSlide.SlideType.Video)
        {
            setupVideoSlide(holder, position);
        } else if (slideType == CampaignSlide.SlideType.Image)
        {
            setupImageSlide(holder, position);
        } else if (slideType == CampaignSlide.SlideType.BackToTopButton)
        {
            // Nothing to do here.
        }

    }

    private void setupImageSlide(ViewHolder holder, int position)
    {
        CampaignImageSlideView campaignImageSlideView = (CampaignImageSlideView)holder.itemView;
        campaignImageSlideView.loadParsedCampaignData(mSlides.get(position));
        setOnSlideClickedListener(position, campaignImageSlideView);
        prefetchImages(position, campaignImageSlideView.getContext());
    }

    private void setupTextSlide(ViewHolder holder, int position)
    {
        CampaignTextSlideView campaignTextSlideView = (CampaignTextSlideView)holder.itemView;
        campaignTextSlideView.loadParsedCampaignData(mSlides.get(position));
        setOnSlideClickedListener(position, campaignTextSlideView);
    }

    private void setupVideoSlide(ViewHolder holder, int position)
    {
        CampaignVideoSlideView campaignVideoSlideView = (CampaignVideoSlideView)holder.itemView;
        campaignVideoSlideView.loadParsedCampaignData(mSlides.get(position));
        setOnSlideClickedListener(position, campaignVideoSlideView);
    }

    /**
     * The position is fixed when the row is bound, and the slide is looked up only at click time.
     * With no listener set, the click is ignored.
     */
    private void setOnSlideClickedListener(final int position, View slideView)
    {
        slideView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (mInteractionListener != null)
                {
                    mInteractionListener.onSlideClicked(mSlides.get(position));
                }
            }
        });
    }

    private void prefetchImages(int position, Context context)
    {
        // Prefetches only the next two slides that exist. For example, binding position 3 of 5
        // slides fetches only position 4.
        if (mSlides.size() > position + 1)
        {
            prefetchImageForPosition(position + 1, context);
        }
        if (mSlides.size() > position + 2)
        {
            prefetchImageForPosition(position + 2, context);
        }
    }

    @Override
    public int getItemViewType(int position)
    {
        // Positions past the last slide belong to the extra back-to-top row.
        if (position < mSlides.size())
        {
            return mSlides.get(position).getSlideType().ordinal();
        } else
        {
            return CampaignSlide.SlideType.BackToTopButton.ordinal();
        }
    }

    @Override
    public int getItemCount()
    {
        // With more than one slide, one extra row is added for the back-to-top button. Three
        // slides give four rows, while a single slide gives one row and no button.
        if (mSlides == null || mSlides.isEmpty())
        {
            return 0;
        }

        boolean isMoreOneArticle = mSlides.size() > 1;
        return isMoreOneArticle ? mSlides.size() + 1 : mSlides.size();
    }

    public void setCampaign(Campaign pCampaign)
    {
        mCampaign = pCampaign;
        // A null campaign keeps the previous slides.
        if (mCampaign != null)
        {
            mSlides = mCampaign.getCampaignPages();
        }
    }

    public void setInteractionListener(CampaignSlideListener pListener)
    {
        mInteractionListener = pListener;
    }

    public void setCtaButtonListener(CtaButtonListener pCtaButtonListener)
    {
        mCtaButtonListener = pCtaButtonListener;
    }

    @Override
    public void onCtaButtonPressed(List<CtaModel> pCtaLinks)
    {
        // Forwards presses from image slides. Nothing happens if no listener was set.
        if (mCtaButtonListener != null)
        {
            mCtaButtonListener.onCtaButtonPressed(pCtaLinks);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        public ViewHolder(View itemView)
        {
            super(itemView);
        }
    }

    private void prefetchImageForPosition(int position, Context context)
    {
        if (mPrefetchedImagesPositions.contains(position))
        {
            return;
        }

        mPrefetchedImagesPositions.add(position);
        // Slide type is not checked here, so a text or video slide within two rows is also fetched
        // by its getImageUrl.
        String url = mSlides.get(position).getImageUrl();
        // Tagged with the fragment class, the request goes through fetch rather than into a view.
        ImageLoader.getInstance(context).load(url).tag(ScrollCampaignViewerFragment.class).fetch();
    }
}
