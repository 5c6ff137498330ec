/*
 * Banner component data that Gson fills from CMS JSON, reporting the Banner component type. It is
 * Parcelable so it can travel in Bundles. The parcel constructor and writeToParcel must handle
 * fields in the same order. InformationLayer is a nested parcelable holding the extra content
 * shown in the banner's information dialog.
 */
package com.hm.cms.component.banner;

import android.os.Parcel;
import android.os.Parcelable;

import com.hm.cms.component.CmsApiComponent;
import com.hm.cms.component.cta.CtaModel;

import java.util.ArrayList;
import java.util.List;

public class BannerModel implements Parcelable, CmsApiComponent {

    private String promotionCreative;

    private String promotionName;

    private String promotionId;

    private String headline;
    private String preamble;
    private String countdownTime;
    private String countdownText;
    private List<CtaModel> ctas;
    private String backgroundImagePath;
    private BannerType bannerType;
    private InformationLayer informationLayer;
    /**
     * Flag read alongside backgroundColor; the color string is kept whether or not the flag is
     * set.
     */
    private boolean useBackgroundColor;
    private String backgroundColor;
    private String textColor;


    public String getPromotionCreative() {
        return promotionCreative;
    }

    public String getPromotionName() {
        return promotionName;
    }

    public String getPromotionId() {
        return promotionId;
    }

    public BannerType getBannerType() {
        return bannerType;
    }

    public String getHeadline() {
        return headline;
    }

    public String getPreamble() {
        return preamble;
    }

    public List<CtaModel> getCtas() {
        return ctas;
    }

    public String getBackgroundImagePath() {
        return backgroundImagePath;
    }

    public boolean isUseBackgroundColor() {
        return useBackgroundColor;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getTextColor() {
        return textColor;
    }

    @Override
    public ApiComponentType getType() {
        return ApiComponentType.Banner;
    }

    public InformationLayer getInformationLayer() {
        return informationLayer;
    }

    public String getCountdownTime() {
        return countdownTime;
    }

    public String getCountdownText() {
        return countdownText;
    }


    /**
     * Content for the information dialog: texts, an image path with its aspect ratio, and CTAs. It
     * is written into the banner's parcel as a nested Parcelable.
     */
    public static class InformationLayer implements Parcelable {

        private String title;
        private String headline;
        private String text;
        private String imagePath;
        private List<CtaModel> ctas;
        private float imageAspectRatio;

        /**
         * A no-argument constructor lets Gson create instances without the Parcel constructor.
         */
        public InformationLayer() {
        }

        /**
         * Reads in exactly the order writeToParcel writes: title, headline, text, imagePath, ctas,
         * imageAspectRatio. Any change to one method must be mirrored in the other.
         */
        protected InformationLayer(Parcel in) {
            title = in.readString();
            headline = in.readString();
            text = in.readString();
            imagePath = in.readString();
            // readList adds into an existing list, so the list is created first.
            ctas = new ArrayList<>();
            in.readList(ctas, CtaModel.class.getClassLoader());
            imageAspectRatio = in.readFloat();
        }

        /**
         * Needed by the Parcelable mechanism and by readParcelable to rebuild instances.
         */
        public static final Creator<InformationLayer> CREATOR = new Creator<InformationLayer>() {
            @Override
            public InformationLayer createFromParcel(Parcel in) {
                return new InformationLayer(in);
            }

            @Override
            public InformationLayer[] newArray(int size) {
                return new InformationLayer[size];
            }
        };

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getHeadline() {
            return headline;
        }

        public void setHeadline(String headline) {
            this.headline = headline;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getImagePath() {
            return imagePath;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public List<CtaModel> getCtas() {
            return ctas;
        }

        public void setCtas(List<CtaModel> ctas) {
            this.ctas = ctas;
        }

        public float getImageAspectRatio() {
            return imageAspectRatio;
        }

        public void setImageAspectRatio(float imageAspectRatio) {
            this.imageAspectRatio = imageAspectRatio;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeString(headline);
            dest.writeString(text);
            dest.writeString(imagePath);
            dest.writeList(ctas);
            dest.writeFloat(imageAspectRatio);
        }
    }

    /**
     * Must read in the same order writeToParcel writes. Note that textColor comes before
     * informationLayer here, unlike the field declarations.
     */
    public BannerModel(Parcel in) {
        this.promotionCreative = in.readString();
        this.promotionName = in.readString();
        this.promotionId = in.readString();
        this.headline = in.readString();
        this.preamble = in.readString();
        this.countdownTime = in.readString();
        this.countdownText = in.readString();
        this.ctas = new ArrayList<>();
        in.readList(ctas, CtaModel.class.getClassLoader());
        this.backgroundImagePath = in.readString();
        // Rebuilds the enum from its ordinal; for example, a written 2 gives values()[2], which is
        // multipleCtasBanner.
        this.bannerType = BannerType.values()[in.readInt()];
        this.textColor = in.readString();
        // The class loader is passed so the nested InformationLayer class can be resolved while
        // unparceling.
        this.informationLayer = (InformationLayer)in.readParcelable(InformationLayer.class.getClassLoader());
        // The boolean travels as an int: 1 means true and any other value means false.
        this.useBackgroundColor = in.readInt() == 1;
        this.backgroundColor = in.readString();
    }

    public static final Creator<BannerModel> CREATOR = new Creator<BannerModel>() {
        @Override
        public BannerModel createFromParcel(Parcel in) {
            return new BannerModel(in);
        }

        @Override
        public BannerModel[] newArray(int size) {
            return new BannerModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.promotionCreative);
        dest.writeString(this.promotionName);
        dest.writeString(this.promotionId);
        dest.writeString(this.headline);
        dest.writeString(this.preamble);
        dest.writeString(this.countdownTime);
        dest.writeString(this.countdownText);
        dest.writeList(this.ctas);
        dest.writeString(this.backgroundImagePath);
        // Writes the enum's ordinal, so bannerType must be non-null when parceling.
        dest.writeInt(this.bannerType.ordinal());
        dest.writeString(this.textColor);
        // The nested layer is written with its class, matching the readParcelable call in the
        // constructor.
        dest.writeParcelable(this.informationLayer, flags);
        dest.writeInt(this.useBackgroundColor ? 1 : 0);
        dest.writeString(this.backgroundColor);
    }
}
