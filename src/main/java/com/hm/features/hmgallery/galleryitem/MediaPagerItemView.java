/*
 * Shows one gallery photo as a pager page, with the poster's handle, a network icon, a list of
 * featured products and share and report actions. onFinishInflate binds the child views and must
 * run before load. load takes either a PostsModel (the UGC path) or a GalleryItemContainer (the
 * gallery path) and fills the image, user text, click handlers and product adapter; only the
 * gallery path fetches products over the network. The report flow uses mGalleryItemId and
 * mPostsModel, which load sets, and records success in isMediaReported.
 */
package com.hm.features.hmgallery.galleryitem;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hm.R;
import com.hm.features.hmgallery.Utils.HMGalleryUriUtil;
import com.hm.features.hmgallery.Utils.Validation;
import com.hm.features.hmgallery.adapter.GalleryItemProductAdapter;
import com.hm.features.hmgallery.report.data.ReportPhotoModel;
import com.hm.features.hmgallery.report.parser.ReportPhotoParser;
import com.hm.features.store.products.FetchDAParser;
import com.hm.features.ugc.model.PostsModel;
import com.hm.images.AspectLockedImageView;
import com.hm.images.ImageLoader;
import com.hm.scom.Callback;
import com.hm.scom.HmRequest;
import com.hm.scom.HmResponse;
import com.hm.scom.WebService;
import com.hm.sharing.ShareBundle;
import com.hm.sharing.ShareHandler;
import com.hm.text.Texts;
import com.hm.utils.dialogs.LoadingSpinnerDialog;
import com.hm.utils.json.UrlUtil;
import com.hm.widget.TrueTypeTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RelativeLayout subclass whose children come from an inflated layout, so every findViewById
 * cast below depends on those ids being present in that layout.
 */
public class MediaPagerItemView extends RelativeLayout {

    private RecyclerView mGalleryProductList;
    private GalleryItemProductAdapter mGalleryItemProductAdapter;
    /**
     * Id of the item currently shown, set by load and handed to the report dialog; it stays null
     * until load runs.
     */
    private String mGalleryItemId;
    private ImageView mSocialMediaIcon;
    private ImageView mShareButton;
    private ShareHandler mShareHandler;
    private TrueTypeTextView mSocialMediaUserName;
    private TrueTypeTextView mSocialMediaUserId;
    private TrueTypeTextView mReportButton;
    private TrueTypeTextView mPoweredByButton;
    private AspectLockedImageView mGalleryImage;
    private OnClickListener mSocialMediaClickListener;
    /**
     * Passed straight to Snackbar.make as a custom duration in milliseconds, so messages stay for
     * five seconds.
     */
    private static final int REPORT_MSG_DURATION = 5000;
    /**
     * Becomes true only after a successful report response; nothing in this class sets it back to
     * false.
     */
    private boolean isMediaReported;
    /**
     * Set only on the UGC path of load and passed to the report URL builder; the gallery path
     * leaves whatever value it already held.
     */
    private PostsModel mPostsModel = null;
    /**
     * Mode tags passed to the GalleryItemProductAdapter constructor, one per load path.
     */
    public static final String UGC_ITEM = "Ugc";
    public static final String GALLERY_ITEM = "Gallery";


    public MediaPagerItemView(final Context context) {
        super(context);
    }

    public MediaPagerItemView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mSocialMediaIcon = (ImageView) findViewById(R.id.gallery_item_social_media_icon);
        mSocialMediaUserName = (TrueTypeTextView) findViewById(R.id.gallery_item_social_media_username);
        mSocialMediaUserId = (TrueTypeTextView) findViewById(R.id.gallery_item_social_media_user_id);
        mReportButton = (TrueTypeTextView) findViewById(R.id.report_photo_button);
        mPoweredByButton = (TrueTypeTextView) findViewById(R.id.powered_by_button);
        mShareButton = (ImageView) findViewById(R.id.gallery_item_share_button);
        mGalleryImage = (AspectLockedImageView) findViewById(R.id.gallery_item_image);
        mGalleryProductList = (RecyclerView) findViewById(R.id.gallery_details_product_list);
        // Vertical, non-reversed list for the featured products.
        mGalleryProductList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mReportButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once a report has succeeded, tapping report shows the success message again
                // instead of opening a second dialog.
                if (isMediaReported) {
                    showSnackBar(Texts.get(getContext(), "hmgallery.report.success"), Color.GREEN);
                } else
                    showReportDialogue(mGalleryItemId);
            }
        });
        mPoweredByButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Opens the URL held in a string resource with an ACTION_VIEW intent.
                Intent poweredOlapicIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getContext().getString(R.string.olapic_web_page)));
                getContext().startActivity(poweredOlapicIntent);
            }
        });
    }

    /**
     * Colours the whole message by spanning from 0 to msg.length(); for "Done" the span covers 0
     * to 4, and an empty message gives an empty 0 to 0 span.
     */
    private void showSnackBar(String msg, int color) {
        SpannableStringBuilder snackbarText = new SpannableStringBuilder();
        snackbarText.append(msg);
        snackbarText.setSpan(new ForegroundColorSpan(color), 0, msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Anchored on the product list so Snackbar can find a parent container from inside this
        // view.
        Snackbar snackbar = Snackbar.make(mGalleryProductList, snackbarText, REPORT_MSG_DURATION);
        snackbar.show();
    }

    /**
     * Locks the image so its height follows its width at the given ratio.
     */
    public void setAspectRatio(Float aspectRatio) {
        mGalleryImage.lockAspectRatio(AspectLockedImageView.DimensionToChange.VERTICAL, aspectRatio);
    }

    /**
     * Exactly one source is used: a non-null postsModel selects the UGC path and
     * galleryDetailesItem is then not read. With a null postsModel, galleryDetailesItem must be
     * non-null, or the gallery path throws.
     */
    public void load(final GalleryItemContainer galleryDetailesItem, final PostsModel postsModel) {
        String socialMediaIdString;
        List<String> articleCodes;
        if (postsModel != null) {
            mGalleryItemProductAdapter = new GalleryItemProductAdapter(UGC_ITEM);
            mPostsModel = postsModel;
            socialMediaIdString = postsModel.getSocialNetwork();
            // UGC images get a minimum height from a dimension resource and full width before the
            // image is loaded.
            mGalleryImage.setMinimumHeight((int) (getContext().getResources().getDimension(R.dimen.product_listing_row_height)));
            mGalleryImage.getLayoutParams().width = RelativeLayout.LayoutParams.MATCH_PARENT;
            articleCodes = postsModel.getFeaturedArticles();
            mGalleryItemId = postsModel.getMediaId();
            // UGC posts hide the user name row and show only the "@" handle.
            mSocialMediaUserName.setVisibility(View.GONE);
            mSocialMediaUserId.setText("@" + postsModel.getUserId());
            loadImage(postsModel.getImageUrlMobile());
            showSocialNetworkView(socialMediaIdString);
        } else {
            mGalleryItemProductAdapter = new GalleryItemProductAdapter(GALLERY_ITEM);
            // The source enum is turned into a string so both paths feed the same case-insensitive
            // check in showSocialNetworkView.
            socialMediaIdString = galleryDetailesItem.getGalleryItemModelView().getGallerySourceType().toString();
            articleCodes = galleryDetailesItem.getGalleryItemProductModel().getArticleCodes();
            mGalleryItemId = galleryDetailesItem.getGalleryItemID();
            mSocialMediaUserName.setText(galleryDetailesItem.getGalleryItemModelView().getUserName());
            mSocialMediaUserId.setText("@" + galleryDetailesItem.getGalleryItemModelView().getUserId());
            loadImage(galleryDetailesItem.getGalleryItemModelView().getImageUrl());
            showSocialNetworkView(socialMediaIdString);
        }

        // The adapter is attached while still empty; products are added to it afterwards, either
        // at once or when the fetch returns.
        mGalleryProductList.setAdapter(mGalleryItemProductAdapter);
        // The listener captures the load arguments. The UGC path opens getUserPostUrl directly,
        // while the gallery path opens the social URL only when it is non-empty.
        mSocialMediaClickListener = new OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (postsModel != null) {
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(postsModel.getUserPostUrl())));
                } else if (!TextUtils.isEmpty(galleryDetailesItem.getGalleryItemModelView().getSocialMediaUrl())) {
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(galleryDetailesItem.getGalleryItemModelView().getSocialMediaUrl())));
                }
            }
        };
        if (postsModel != null) {
            // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift
            // between the two kinds of item.
            mShareButton.setVisibility(View.INVISIBLE);
        } else {
            mShareButton.setVisibility(View.VISIBLE);
            mShareButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The shared link is the sharing URL tail resource followed by the gallery
                    // item id; the other arguments are fixed values.
                    ShareBundle bundle = new ShareBundle(null,
                            getContext().getString(R.string.hm_gallery_sharing_url_tail) +
                                    galleryDetailesItem.getGalleryItemID(),
                            null, null, null, null,
                            1, null, null);
                    mShareHandler = new ShareHandler();
                    // The cast requires the view's context to be an Activity, otherwise it throws
                    // ClassCastException.
                    mShareHandler.showShareMenu((Activity) getContext(), bundle);
                }
            });
        }
        // Both the social media container and the user name open the same link.
        findViewById(R.id.gallery_item_social_media_container).setOnClickListener(mSocialMediaClickListener);
        mSocialMediaUserName.setOnClickListener(mSocialMediaClickListener);

        if (postsModel != null) {
            // UGC products come from the values of the post's featured-article map, copied into a
            // new list, with no network call.
            mGalleryItemProductAdapter.addProducts(new ArrayList<>(postsModel.getFeatureArticles().values()));
        } else {
            // The parser instance is kept so the callback can read the parsed products from it.
            final FetchDAParser fetchDAParser = new FetchDAParser(getContext());
            // Article codes are joined by FetchDAParser.parameterListToString into the service
            // arguments. A failed response is ignored, so the product list stays empty.
            new HmRequest.Builder(getContext()).get().service(WebService.Service.PRODUCTS_FETCH_DA).serviceArguments(FetchDAParser.parameterListToString(articleCodes), false).parser(fetchDAParser).create().enqueue(new Callback() {
                @Override
                public void onResponse(final HmResponse hmResponse) {
                    if (hmResponse.isSuccess()) {
                        mGalleryItemProductAdapter.addProducts(fetchDAParser.getProducts());
                    }
                }
            });
        }
    }

    /**
     * Only a source equal to TWITTER, ignoring case, gets the twitter drawable; every other value
     * gets the instagram drawable. A null argument throws from equalsIgnoreCase.
     */
    private void showSocialNetworkView(String socialNetworkType) {
        if (socialNetworkType.equalsIgnoreCase(GallerySourceType.GallerySourceEnum.TWITTER.toString())) {
            mSocialMediaIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_twitter));
        } else {
            mSocialMediaIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_instagram_b));
        }
    }

    private void loadImage(String imageUrl) {
        UrlUtil imageUrlUtil = new UrlUtil();
        // The raw URL is first rewritten by UrlUtil.createImageUrl; the placeholder colour shows
        // until the image arrives.
        ImageLoader.getInstance(getContext()).load(imageUrlUtil.createImageUrl(getContext(), imageUrl)).placeholder(R.color.image_placeholder_background).into(mGalleryImage);
    }

    /**
     * Builds a borderless report dialog whose submit button is enabled only while the email is
     * valid and the reason is non-blank; submitting passes control to reportMedia.
     */
    private void showReportDialogue(final String itemId) {
        final Dialog dialog = new Dialog(getContext(), R.style.ReportImageStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.hmgallery_report_photo);
        // ADJUST_RESIZE lets the keyboard shrink the dialog instead of covering its fields.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        final Button submitReport = (Button) dialog.findViewById(R.id.submit_report);
        Button cancelReport = (Button) dialog.findViewById(R.id.cancel_report);
        final EditText emailId = (EditText) dialog.findViewById(R.id.report_photo_email_id);
        final EditText reason = (EditText) dialog.findViewById(R.id.report_photo_reason);
        emailId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Both watchers apply the same rule so that editing either field re-checks both.
                // For example, a valid email with reason "   " trims to empty and disables submit.
                if (Validation.emailId(emailId) && !TextUtils.isEmpty(reason.getText().toString().trim())) {
                    submitReport.setEnabled(true);
                } else {
                    submitReport.setEnabled(false);
                }
            }
        });
        reason.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Mirrors the email watcher with the operands swapped; the outcome is the same.
                if (!TextUtils.isEmpty(reason.getText().toString().trim()) && Validation.emailId(emailId)) {
                    submitReport.setEnabled(true);
                } else {
                    submitReport.setEnabled(false);
                }
            }
        });
        submitReport.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                reportMedia(emailId, reason, dialog, itemId);
            }
        });
        cancelReport.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                dialog.dismiss();
            }
        });
        // Copies the window's current attributes and overrides only width and height, so the other
        // window settings keep their values.
        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());

        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        // The wrap-content size is applied after show, to the window as it is displayed.
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Shows a spinner, formats the POST body from a string resource with the email and the
     * untrimmed reason, and sends it to the URL built from itemId and mPostsModel using the
     * loyalty service type.
     */
    private void reportMedia(EditText emailId, EditText reason, final Dialog dialog, final String itemId) {
        LoadingSpinnerDialog.showLoadingSpinnerDialog(getContext(), Texts.get(getContext(), "general.loading"));
        final ReportPhotoParser reportPhotoParser = new ReportPhotoParser();
        String photoBodyParam = getContext().getString(R.string.olapic_report_photo_email_reason_params, emailId.getText().toString(), reason.getText().toString());
        new HmRequest.Builder(getContext()).post(photoBodyParam).url(HMGalleryUriUtil.getReportPhotoUrl(getContext(), itemId, mPostsModel)).serviceType(WebService.SERVICE_TYPE_LOYALTY).parser(reportPhotoParser).create().enqueue(new Callback() {
            @Override
            public void onResponse(final HmResponse hmResponse) {
                // The spinner and the dialog are closed for every response, before the outcome is
                // checked.
                LoadingSpinnerDialog.dismissProgressDialog();
                ReportPhotoModel reportPhotoModel = reportPhotoParser.getReportPhotoModel();
                dialog.dismiss();
                if (hmResponse.isSuccess()) {
                    isMediaReported = true;
                    // A success with no parsed model still sets the flag but shows no message.
                    if (reportPhotoModel != null)
                        showSnackBar(Texts.get(getContext(), "hmgallery.report.success"), Color.GREEN);
                } else if (hmResponse.getHMError() != null && hmResponse.getHMError().getCode() == 409) {
                    // 409: the photo has already been reported
                    showSnackBar(Texts.get(getContext(), "pdp.ugc.reportphoto.submitted.heading"), Color.GREEN);
                } else {
                    // Any other failure, including a null error, shows the failure text in red.
                    showSnackBar(Texts.get(getContext(), "hmgallery.report.failure"), Color.RED);
                }
            }
        });
    }
}
