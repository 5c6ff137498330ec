/*
 * Renders an image component. Once the view has been inflated, loadModel pushes an ImageViewModel
 * into the campaign image, the gradient effect, the overlay texts, the price bubbles and the "view
 * products" label. The product list and the price bubbles arrive asynchronously, and each callback
 * first checks that the view still shows the model it started with, dropping results for a model
 * that has since been replaced. The fetched products are stored on the model, and the label
 * appears only once that list is non-empty and the model has label text.
 */
package com.hm.cms.component.image;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.percent.PercentFrameLayout;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.hm.R;
import com.hm.cms.component.campaign.OverlayTextModel;
import com.hm.cms.component.campaign.OverlayTextView;
import com.hm.cms.component.campaign.OverlayTextViewModel;
import com.hm.cms.component.widget.Widget;
import com.hm.cms.component.widget.model.PriceWidgetModel;
import com.hm.cms.util.TextPosition;
import com.hm.cms.view.CmsPageComponentView;
import com.hm.features.inspiration.campaigns.scrollviewer.view.CampaignImageView;
import com.hm.features.inspiration.campaigns.scrollviewer.view.overlay.pricebubbles.ScrollBubbleOverlay;
import com.hm.features.store.products.FetchDAParser;
import com.hm.images.ImageLoader;
import com.hm.scom.Callback;
import com.hm.scom.HmRequest;
import com.hm.scom.HmResponse;
import com.hm.scom.WebService;
import com.hm.utils.CollectionUtil;
import com.hm.utils.DebugUtils;
import com.hm.utils.json.UrlUtil;

import java.lang.ref.WeakReference;
import java.util.Collection;

public class ImageComponentView extends FrameLayout implements CmsPageComponentView<ImageViewModel> {

    private CampaignImageView mImageView;

    private ImageViewModel mImageViewModel;

    private PercentFrameLayout mTextOverlayView;

    private ScrollBubbleOverlay mPriceBubbleOverlayView;

    private TextView mViewProductsText;

    private ImageView mEffectView;

    public ImageComponentView(Context context) {
        this(context, null);
    }

    public ImageComponentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // onFinishInflate runs once the XML children exist, so these lookups must complete before
        // loadModel, which dereferences each of these fields.
        mViewProductsText = (TextView) findViewById(R.id.view_products_text);
        mImageView = (CampaignImageView) findViewById(R.id.campaign_image);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mEffectView = (ImageView) findViewById(R.id.effect_view);
        mPriceBubbleOverlayView = (ScrollBubbleOverlay) findViewById(R.id.price_bubble_overlay);
        mTextOverlayView = (PercentFrameLayout) findViewById(R.id.text_overlay);

    }

    @Override
    public void loadModel(ImageViewModel model) {
        // Rebinding the same model instance is a no-op, so a rebind does not restart the image
        // load, the product request or the bubble fetch.
        if (model == mImageViewModel) {
            return;
        }
        mImageViewModel = model;
        // The model's aspect ratio is handed to the image view before requestLayout, so the next
        // layout pass measures with it.
        mImageView.lockImageHeight(mImageViewModel.getImageAspectRatio());
        requestLayout();
        loadCampaignImage();
        // The product request starts only when the model lists article codes. Without it the label
        // logic below sees only whatever products the model already holds, which is null for a
        // fresh model, so the label is hidden.
        if (!CollectionUtil.isEmpty(mImageViewModel.getArticles())) {
            new AsyncLoadProducts(this).execute();
        }
        applyImageEffect();
        setupOverlayText(mImageViewModel.getTeaserTextModels());
        setupBubbleOverlay(mImageViewModel.getPriceWidgetModels());
        // Runs at once, usually before any products have arrived. AsyncLoadProducts calls it again
        // when the response comes in.
        setupImageComponentText();
    }

    private void setupOverlayText(Collection<OverlayTextModel> widgets) {
        if (CollectionUtil.isEmpty(widgets)) {
            mTextOverlayView.setVisibility(GONE);
            return;
        }

        // Earlier children are removed so that a rebound view does not pile up text widgets from
        // previous models.
        mTextOverlayView.removeAllViews();
        mTextOverlayView.setVisibility(VISIBLE);

        for (Widget widget : widgets) {
            if (widget instanceof OverlayTextModel) {
                addCampaignTextWidget((OverlayTextModel) widget);
            }
        }
    }

    private void applyImageEffect() {
        if (mImageViewModel.isGradient()) {
            mEffectView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.teaser_gradient));
            mEffectView.setVisibility(VISIBLE);
        } else {
            mEffectView.setVisibility(GONE);
        }

    }

    private void addCampaignTextWidget(OverlayTextModel model) {
        OverlayTextViewModel viewModel = new OverlayTextViewModel(model);
        // A text widget with no position is centred.
        TextPosition textPosition = model.getTextPosition() == null ? TextPosition.CENTER : model.getTextPosition();

        // Inflated without being attached; the new view is added to the text overlay below, not to
        // this view.
        OverlayTextView overlayView = (OverlayTextView) LayoutInflater.from(getContext()).inflate(R.layout.overlay_text, this, false);
        PercentFrameLayout.LayoutParams params = new PercentFrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, textPosition.getGravity());
        // Positions that wrap their text are limited to half the overlay's width (widthPercent
        // 0.5); all other positions wrap their content.
        if (textPosition.isWrapText()) {
            params.getPercentLayoutInfo().widthPercent = 0.5f;
        }
        overlayView.setLayoutParams(params);
        overlayView.loadModel(viewModel);

        mTextOverlayView.addView(overlayView);
    }

    @Override
    public ImageViewModel getModel() {
        return mImageViewModel;
    }

    private void setupImageComponentText() {
        // Hides the label while the product list is null or empty, for example before the product
        // response arrives, or when the model has no label text.
        if (CollectionUtil.isEmpty(mImageViewModel.getProducts()) || TextUtils.isEmpty(mImageViewModel.getViewProductsText())) {
            mViewProductsText.setVisibility(GONE);
        } else {
            mViewProductsText.setVisibility(VISIBLE);
            mViewProductsText.setText(mImageViewModel.getViewProductsText().toUpperCase());
            // Color.parseColor throws on a malformed, empty or null color, so this falls back to
            // white text.
            try {
                mViewProductsText.setTextColor(Color.parseColor(mImageViewModel.getTextColor()));
            } catch (IllegalArgumentException | NullPointerException | IndexOutOfBoundsException e) {
                DebugUtils.error("Failed to parse font color for StoryText", e);
                mViewProductsText.setTextColor(ContextCompat.getColor(getContext(), R.color.text_white));
            }
        }
    }

    private void setupBubbleOverlay(Collection<PriceWidgetModel> widgets) {
        if (CollectionUtil.isEmpty(widgets)) {
            mPriceBubbleOverlayView.setVisibility(GONE);
            return;
        }
        mPriceBubbleOverlayView.setHideProductName(true);
        mPriceBubbleOverlayView.setShowSaleAndOriginalPrice(true);

        // The callback may run after another model is loaded; the bubbles are then dropped.
        final ImageViewModel model = mImageViewModel;
        model.fetchPriceBubbles(getContext(), widgets, bubbles -> {
            if (mImageViewModel == model) {
                mPriceBubbleOverlayView.setupBubbleViews(bubbles);
                mPriceBubbleOverlayView.setVisibility(VISIBLE);
            }
        });
    }

    private void loadCampaignImage() {
        String imagePath = mImageViewModel.getImagePath();
        // A null image path skips the load entirely.
        if (imagePath != null) {
            ImageLoader.getInstance(getContext()).load(new UrlUtil().createImageUrl(getContext(), imagePath)).into(mImageView);
        }
    }

    /**
     * Holds the view only weakly, so a pending request does not keep a detached view alive. It
     * also remembers the model it was started for, so it can tell when the view has since been
     * rebound.
     */
    private static class AsyncLoadProducts extends AsyncTask<Void, Void, Void> {

        private WeakReference<ImageComponentView> mImageComponentViewWeakReference;

        private final ImageViewModel mModel;

        AsyncLoadProducts(ImageComponentView imageComponentView) {
            mImageComponentViewWeakReference = new WeakReference<>(imageComponentView);
            // Captured when loadModel creates the task, so this is the model that triggered the
            // request.
            mModel = imageComponentView.mImageViewModel;
        }

        @Override
        protected Void doInBackground(Void... params) {
            ImageComponentView imageComponentView = mImageComponentViewWeakReference.get();
            // This only enqueues the request; the response arrives in onResponse.
            if (imageComponentView != null && imageComponentView.getContext() != null) {

                // The parser is kept in a local variable so that onResponse can read the parsed
                // products from the same instance the request filled.
                final FetchDAParser productListParser = new FetchDAParser(imageComponentView.getContext());
                new HmRequest.Builder(imageComponentView.getContext()).get().service(WebService.Service.PRODUCTS_FETCH_DA).serviceArguments(FetchDAParser.parameterListToString(imageComponentView.mImageViewModel.getArticles()), true)
                        .parser(productListParser).create().enqueue(new Callback() {
                    @Override
                    public void onResponse(HmResponse response) {
                        ImageComponentView context = mImageComponentViewWeakReference.get();
                        // The response is applied only while the view is still reachable and still
                        // shows the model the request was made for.
                        if (context != null && context.mImageViewModel == mModel) {
                            if (response.isSuccess()) {
                                context.mImageViewModel.setProductList(productListParser.getProducts());
                            }
                            // refresh the view-products text whether or not the request succeeded
                            context.setupImageComponentText();
                        }
                    }
                });
            }
            return null;
        }
    }

}
