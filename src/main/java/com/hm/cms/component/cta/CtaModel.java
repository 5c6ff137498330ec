/*
 * Parcelable call-to-action: display text, a predefined text, a web URL, an app link, and tracking
 * fields exposed through TrackableCtaModel. The parcel constructor and writeToParcel handle the
 * seven strings in the same order, and that order must stay aligned when a field is added. isValid
 * holds the rule the drawer also applies: a CTA needs both text and an app link.
 */
package com.hm.cms.component.cta;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.hm.cmscomponent.tealium.TrackableCtaModel;

public class CtaModel implements Parcelable, TrackableCtaModel {
    private String text;
    private String predefinedText;
    private String url;
    private String appLink;
    private String country;
    private String targetPageCategory;
    private String targetPageId;

    /**
     * Leaves every field null; setters fill the display and link fields, while the tracking fields
     * have no setters here.
     */
    public CtaModel() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; readString gives back null for
     * a null that was written.
     */
    public CtaModel(Parcel source) {
        text = source.readString();
        predefinedText = source.readString();
        url = source.readString();
        appLink = source.readString();
        country = source.readString();
        targetPageCategory = source.readString();
        targetPageId = source.readString();
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getPredefinedText() {
        return predefinedText;
    }

    public void setPredefinedText(String predefinedText) {
        this.predefinedText = predefinedText;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAppLink() {
        return appLink;
    }

    public void setAppLink(String appLink) {
        this.appLink = appLink;
    }

    @Override
    public String getCountry() {
        return country;
    }

    @Override
    public String getTargetPageCategory() {
        return targetPageCategory;
    }

    @Override
    public String getTargetPageId() {
        return targetPageId;
    }

    @Override
    public String toString() {
        return "CtaModel{" +
                "text='" + text + '\'' +
                ", predefinedText='" + predefinedText + '\'' +
                ", url='" + url + '\'' +
                ", appLink='" + appLink + '\'' +
                ", country='" + country + '\'' +
                ", targetPageCategory='" + targetPageCategory + '\'' +
                ", targetPageId='" + targetPageId + '\'' +
                '}';
    }

    /**
     * Zero: no file descriptors among the contents, which are all strings.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeString(predefinedText);
        dest.writeString(url);
        dest.writeString(appLink);
        dest.writeString(country);
        dest.writeString(targetPageCategory);
        dest.writeString(targetPageId);
    }

    /**
     * Required by the Parcelable contract to rebuild CtaModel instances and arrays when
     * unparcelling.
     */
    public static final Creator<CtaModel> CREATOR =
            new Creator<CtaModel>() {
                @Override
                public CtaModel createFromParcel(Parcel source) {
                    return new CtaModel(source);
                }

                @Override
                public CtaModel[] newArray(int size) {
                    return new CtaModel[size];
                }
            };

    /**
     * TextUtils.isEmpty treats null and "" alike, so a CTA with text but no app link, or the
     * reverse, is invalid; url and predefinedText play no part.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(getText()) && !TextUtils.isEmpty(getAppLink());
    }
}
