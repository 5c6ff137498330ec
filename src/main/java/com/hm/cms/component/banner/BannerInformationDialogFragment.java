/*
 * Full-screen information dialog for a banner, showing a title, an optional image, headline and
 * text, and a CTA link drawer. The banner view model travels as a Parcelable in the fragment
 * arguments. onCreate extracts the information layer and keeps the model for tracking, then
 * onCreateView binds the layer's fields and hides each optional view that has no data. A CTA click
 * is tracked and then closes the dialog.
 */
package com.hm.cms.component.banner;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hm.R;
import com.hm.cms.component.cta.CtaModel;
import com.hm.cms.component.cta.ctalist.CmsCtaLinkDrawer;
import com.hm.images.AspectLockedImageView;
import com.hm.images.ImageLoader;
import com.hm.metrics.telium.CmsTealiumUtil;
import com.hm.metrics.telium.trackables.events.cms.PromotionAreaTrackable;
import com.hm.utils.json.UrlUtil;

public class BannerInformationDialogFragment extends DialogFragment {

    private static final String ARG_BANNER_VIEW_MODEL = "arg_banner_view_model";
    private BannerModel.InformationLayer mInformationLayer;
    private PromotionAreaTrackable mTrackableCmsComponentModel;

    /**
     * Removes any dialog already shown under the same tag in the same transaction, so at most one
     * is open. Adding to the back stack lets Back pop the dialog.
     */
    public static DialogFragment openInformationBannerFragment(BannerViewModel bannerViewModel, final FragmentManager fragmentManager) {
        final FragmentTransaction ft = fragmentManager.beginTransaction();
        final Fragment prev = fragmentManager.findFragmentByTag("banner_information_overlay");
        if (prev != null) {
            ft.remove(prev);
        }

        ft.addToBackStack(null);
        final DialogFragment dialogFragment = BannerInformationDialogFragment.newInstance(bannerViewModel);
        dialogFragment.show(ft, "banner_information_overlay");
        return dialogFragment;
    }

    /**
     * The model is stored in the arguments Bundle so the fragment can be rebuilt from it after
     * recreation.
     */
    public static BannerInformationDialogFragment newInstance(final BannerViewModel bannerViewModel) {
        BannerInformationDialogFragment fragment = new BannerInformationDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_BANNER_VIEW_MODEL, bannerViewModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowsDialog(true);
        // 2: dialog style without frame
        setStyle(2, R.style.Theme_FloatingMenuWithDimmedBackground);
        // Requires arguments created by newInstance; onCreateView then needs a non-null
        // information layer.
        BannerViewModel bannerViewModel = getArguments().getParcelable(ARG_BANNER_VIEW_MODEL);
        mInformationLayer = bannerViewModel.getInformationLayer();
        // The banner view model doubles as the promotion trackable reported on CTA clicks.
        mTrackableCmsComponentModel = bannerViewModel;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View rootLayout = inflater.inflate(R.layout.banner_information_overlay, container, false);
        final ImageView closeImage = (ImageView) rootLayout.findViewById(R.id.banner_information_close);
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                BannerInformationDialogFragment.this.dismiss();
            }
        });

        TextView title = (TextView) rootLayout.findViewById(R.id.banner_information_title);
        title.setText(mInformationLayer.getTitle());

        AspectLockedImageView image = (AspectLockedImageView) rootLayout.findViewById(R.id.banner_information_image);
        // The image shows only when both a path and a positive ratio are present; the ratio
        // defaults to 0 and then hides it. The ratio is locked before loading, so the view's size
        // is fixed before the image arrives.
        if (!TextUtils.isEmpty(mInformationLayer.getImagePath()) && mInformationLayer.getImageAspectRatio() > 0.0f) {
            image.lockAspectRatio(AspectLockedImageView.DimensionToChange.VERTICAL, mInformationLayer.getImageAspectRatio());
            ImageLoader.getInstance(getActivity()).load(new UrlUtil().createImageUrl(getContext(), mInformationLayer.getImagePath())).into(image);
            image.setVisibility(View.VISIBLE);
        } else {
            image.setVisibility(View.GONE);
        }

        TextView headline = (TextView) rootLayout.findViewById(R.id.banner_information_headline);
        if (!TextUtils.isEmpty(mInformationLayer.getHeadline())) {
            headline.setText(mInformationLayer.getHeadline());
            headline.setVisibility(View.VISIBLE);
        } else {
            headline.setVisibility(View.GONE);
        }

        TextView text = (TextView) rootLayout.findViewById(R.id.banner_information_text);
        if (!TextUtils.isEmpty(mInformationLayer.getText())) {
            text.setText(mInformationLayer.getText());
            text.setVisibility(View.VISIBLE);
        } else {
            text.setVisibility(View.GONE);
        }

        CmsCtaLinkDrawer drawer = (CmsCtaLinkDrawer) rootLayout.findViewById(R.id.banner_information_cta_links_drawer);
        // The flags are combined with bitwise OR, so dividers appear both between links and after
        // the last one.
        drawer.setShowDividers(CmsCtaLinkDrawer.SHOW_DIVIDER_MIDDLE | CmsCtaLinkDrawer.SHOW_DIVIDER_END);
        // A null or empty CTA list hides the drawer instead of showing it empty.
        if (mInformationLayer.getCtas() != null && !mInformationLayer.getCtas().isEmpty()) {
            drawer.setContent(mInformationLayer.getCtas());
            drawer.setOnCtaLinkClickListener(new CmsCtaLinkDrawer.OnCtaLinkClickListener() {
                @Override
                public void onCtaLinkClicked(final CtaModel ctaModel) {
                    // Tracked before dismissal, while the fragment is still attached.
                    CmsTealiumUtil.trackPromotionClick(mTrackableCmsComponentModel, ctaModel);
                    BannerInformationDialogFragment.this.dismiss();
                }
            });
            drawer.setVisibility(View.VISIBLE);
        } else {
            drawer.setVisibility(View.GONE);
        }

        return rootLayout;
    }
}
