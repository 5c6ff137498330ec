/*
 * Wraps a parsed BannerModel for display, passing its content through and adding two pieces of UI
 * state: whether the banner's CTA drawer is open and whether its promotion area has been tracked
 * as visible. BannerView reads the content and flips the open flag on click. Only the wrapped
 * model is written to a parcel, so both flags come back false after unparcelling.
 */
package com.hm.cms.component.banner;

import android.os.Parcel;
import android.os.Parcelable;

import com.hm.cms.component.CmsPageComponent;
import com.hm.cms.component.cta.CtaModel;
import com.hm.metrics.telium.trackables.events.cms.PromotionAreaTrackable;

import java.util.Collections;
import java.util.List;

public class BannerViewModel implements Parcelable, CmsPageComponent, PromotionAreaTrackable {

    private BannerModel mBannerModel;
    /**
     * Open state of the CTA drawer, toggled by BannerView on click; held on the model instance
     * rather than the view.
     */
    private boolean mOpen;
    /**
     * Guards promotion-area visibility tracking: set by setAreaVisibleTracked and cleared by
     * resetTrackable.
     */
    private boolean mAreaVisibleTracked;

    public BannerViewModel(BannerModel model) {
        mBannerModel = model;
    }

    public BannerViewModel(Parcel source) {
        // Reads the single parcelable that writeToParcel writes; the open and tracked flags keep
        // their false defaults.
        mBannerModel = source.readParcelable(BannerViewModel.class.getClassLoader());
    }

    public String getPreamble() {
        return mBannerModel.getPreamble();
    }

    public BannerType getBannerType() {
        return mBannerModel.getBannerType();
    }

    public String getHeadline() {
        return mBannerModel.getHeadline();
    }

    public String getTextColor() {
        return mBannerModel.getTextColor();
    }

    public List<CtaModel> getCtas() {
        return mBannerModel.getCtas();
    }

    public boolean isUseBackgroundColor() {
        return mBannerModel.isUseBackgroundColor();
    }

    public String getBackgroundColor() {
        return mBannerModel.getBackgroundColor();
    }

    public String getBackgroundImagePath() {
        return mBannerModel.getBackgroundImagePath();
    }

    public String getCountdownTime() {
        return mBannerModel.getCountdownTime();
    }

    public String getCountdownText() {
        return mBannerModel.getCountdownText();
    }

    @Override
    public ViewComponentType getType() {
        return ViewComponentType.BannerModel;
    }

    @Override
    public boolean hasBottomDivider() {
        return true;
    }

    public static final Creator<BannerViewModel> CREATOR = new Creator<BannerViewModel>() {
        public BannerViewModel createFromParcel(Parcel source) {
            return new BannerViewModel(source);
        }

        public BannerViewModel[] newArray(int size) {
            return new BannerViewModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mBannerModel, flags);
    }

    public boolean isOpen() {
        return mOpen;
    }

    public void setOpen(boolean open) {
        mOpen = open;
    }

    public BannerModel.InformationLayer getInformationLayer() {
        return mBannerModel.getInformationLayer();
    }

    @Override
    public List<String> getPromotionCreative() {
        // Each promotion getter wraps the banner's single value in a one-element immutable list to
        // fit the trackable interface.
        return Collections.singletonList(mBannerModel.getPromotionCreative());
    }

    @Override
    public List<String> getPromotionName() {
        return Collections.singletonList(mBannerModel.getPromotionName());
    }

    @Override
    public List<String> getPromotionId() {
        return Collections.singletonList(mBannerModel.getPromotionId());
    }

    @Override
    public boolean isAreaVisibleTracked() {
        return mAreaVisibleTracked;
    }

    @Override
    public void setAreaVisibleTracked() {
        mAreaVisibleTracked = true;
    }

    @Override
    public void resetTrackable() {
        mAreaVisibleTracked = false;
    }
}
