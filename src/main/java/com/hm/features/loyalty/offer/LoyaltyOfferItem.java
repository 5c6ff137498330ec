package com.hm.features.loyalty.offer;

import android.os.Parcel;
import android.os.Parcelable;

import com.hm.features.loyalty.LoyaltyItem;
import com.hm.features.loyalty.event.EventDetails;

/**
 * This class encapsulates all information about an offer that can be activated
 * through the loyalty program.
 */
public class LoyaltyOfferItem extends LoyaltyItem {
    /**
     * Rebuilds the item through the private Parcel constructor, which reads the fields in the
     * order writeToParcel writes them.
     */
    public static final Parcelable.Creator<LoyaltyOfferItem> CREATOR = new Parcelable.Creator<LoyaltyOfferItem>() {
        public LoyaltyOfferItem createFromParcel( Parcel in ) {
            return new LoyaltyOfferItem( in );
        }

        public LoyaltyOfferItem[] newArray( int size ) {
            return new LoyaltyOfferItem[size];
        }
    };

    public static final String PROMOTIONAL_BG_COLOR_WHITE = "white";

    public static final String OFFER_PARENT_TYPE_VOUCHER = "VOUCHER";
    public static final String OFFER_PARENT_TYPE_EVENT = "EVENT";

    /**
     * These three ids and links are fixed at construction; the parser requires each of them to be
     * non-empty.
     */
    private final String mPropositionId, mOfferParentType, mRedeemLink;

    /**
     * Every field here is optional and may be null; the detail screen hides the matching view when
     * it is.
     */
    private String mWhatText, mPointsImpact, //mPointsImpact is actually the amount of clubpoints you need to redeem the offer
            mPromotionalTitle, mPromotionalBgColor, mEndDate, mNotEnoughPointsText, mRedeemText, mConditionsText,
            mOnlineConditionsText, mPageId, mPageCategory, mDetailImageUrl, mOfferNameLinkAEM;

    /**
     * mEventDetails and mOfferNameLinkAEM are not written to the parcel, so they come back null
     * after passing through a Bundle.
     */
    private EventDetails mEventDetails;

    private String mBarcode;

    /**
     * Constructor that initialized offer with all necessary properties
     *
     * @param link           set when the offer is parsed from the scom service
     * @param propositionId  ID of the proposition
     * @param offerParentType  type of the offer
     * @param redeemLink link to redeem the offer
     */
    public LoyaltyOfferItem(String link, String propositionId, String offerParentType, String redeemLink) {
        super( link );
        this.mPropositionId = propositionId;
        this.mOfferParentType = offerParentType;
        this.mRedeemLink = redeemLink;
    }

    /**
     * What text of offer.
     * 
     * @param whatText Description of the offer.
     */
    public void setWhatText( String whatText ) {
        this.mWhatText = whatText;
    }

    public String getWhatText() {
        return mWhatText;
    }

    /**
     * Event / voucher points impact.
     * 
     * @param pointsImpact The amount of points required to redeem the voucher. Can be null if not applicable for event.
     */
    public void setPointsImpact( String pointsImpact ) {
        this.mPointsImpact = pointsImpact;
    }

    public String getPointsImpact() {
        return mPointsImpact;
    }

    public String getPropositionId() {
        return mPropositionId;
    }

    /**
     * Returns the type of parent this voucher belongs to.
     *
     * @return the parent type of the offer
     */
    public String getOfferParentType() {
        return mOfferParentType;
    }

    /**
     * Returns true if the offer parent is an event.
     *
     * @return true if the offer parent is an event, false otherwise.
     */
    public boolean isOfferParentTypeEvent() {
        // The type is compared case-insensitively, so "event" and "EVENT" both match, and a null
        // type matches neither check.
        return OFFER_PARENT_TYPE_EVENT.equalsIgnoreCase( mOfferParentType );
    }

    /**
     * Returns true if the offer parent is a voucher.
     *
     * @return true if the offer parent is a voucher, false otherwise.
     */
    public boolean isOfferParentTypeVoucher() {
        return OFFER_PARENT_TYPE_VOUCHER.equalsIgnoreCase( mOfferParentType );
    }

    /**
     * Returns link to redeem an offer.
     *
     * @return link to redeem the offer
     */
    public String getRedeemLink() {
        return mRedeemLink;
    }

    /**
     * Promotional marker title.
     * 
     * @param promoTitle Not always used.
     */
    public void setPromotionalTitle( String promoTitle ) {
        this.mPromotionalTitle = promoTitle;
    }

    public String getPromotionalTitle() {
        return mPromotionalTitle;
    }

    /**
     * Promotional marker bg color.
     * 
     * @param promoBgColor Not always used.
     */
    public void setPromotionalBgColor( String promoBgColor ) {
        this.mPromotionalBgColor = promoBgColor;
    }

    public String getPromotionalBgColor() {
        return mPromotionalBgColor;
    }

    public void setEndDate( String endDate ) {
        this.mEndDate = endDate;
    }

    public String getEndDate() {
        return mEndDate;
    }

    public void setNotEnoughPointsText( String notEnoughPointsText ) {
        this.mNotEnoughPointsText = notEnoughPointsText;
    }

    public String getNotEnoughPointsText() {
        return mNotEnoughPointsText;
    }

    public void setRedeemText( String redeemText ) {
        this.mRedeemText = redeemText;
    }

    public String getRedeemText() {
        return mRedeemText;
    }

    public String getConditionsText() {
        return mConditionsText;
    }

    public void setConditionsText( String conditionsText ) {
        this.mConditionsText = conditionsText;
    }

    public String getOnlineConditionsText() {
        return mOnlineConditionsText;
    }

    public void setOnlineConditionsText( String onlineConditionsText ) {
        this.mOnlineConditionsText = onlineConditionsText;
    }

    public String getPageId() {
        return mPageId;
    }

    public String getPageCategory() {
        return mPageCategory;
    }

    public void setPageCategory( String category ) {
        this.mPageCategory = category;
    }

    public void setPageId( String pageId ) {
        this.mPageId = pageId;
    }

    public void setDetailImageUrl( String imageUrl ) {
        this.mDetailImageUrl = imageUrl;
    }

    public String getDetailImageUrl() {
        return mDetailImageUrl;
    }

    public String getOfferNameLinkAEM() {
        return mOfferNameLinkAEM;
    }

    public void setOfferNameLinkAEM( String offerNameLinkAEM ) {
        this.mOfferNameLinkAEM = offerNameLinkAEM;
    }

    public void setEventDetails( EventDetails eventDetails ) {
        this.mEventDetails = eventDetails;
    }

    public EventDetails getEventDetails() {
        return mEventDetails;
    }

    public void setBarcode( String barcode ) {
        this.mBarcode = barcode;
    }

    public String getBarcode() {
        return mBarcode;
    }

    @Override
    public void writeToParcel( Parcel out, int flags ) {
        // The parent's fields are written first; the parcel constructor has to read them in the
        // same order before the fields below.
        super.writeToParcel( out, flags );

        // Any field added to or removed from this list has to change in the parcel constructor at
        // the same position, or every later field is read shifted.
        out.writeString( mPropositionId );
        out.writeString( mOfferParentType );
        out.writeString( mRedeemLink );
        out.writeString( mWhatText );
        out.writeString( mPointsImpact );
        out.writeString( mPromotionalTitle );
        out.writeString( mPromotionalBgColor );
        out.writeString( mEndDate );
        out.writeString( mNotEnoughPointsText );
        out.writeString( mRedeemText );
        out.writeString( mConditionsText );
        out.writeString( mOnlineConditionsText );
        out.writeString( mPageId );
        out.writeString( mPageCategory );
        out.writeString( mDetailImageUrl );
        out.writeString( mBarcode );
    }

    private LoyaltyOfferItem( Parcel in ) {
        super( in );

        this.mPropositionId = in.readString();
        this.mOfferParentType = in.readString();
        this.mRedeemLink = in.readString();

        this.mWhatText = in.readString();
        this.mPointsImpact = in.readString();

        this.mPromotionalTitle = in.readString();
        this.mPromotionalBgColor = in.readString();

        this.mEndDate = in.readString();
        this.mNotEnoughPointsText = in.readString();
        this.mRedeemText = in.readString();
        this.mConditionsText = in.readString();
        this.mOnlineConditionsText = in.readString();

        this.mPageId = in.readString();
        this.mPageCategory = in.readString();
        this.mDetailImageUrl = in.readString();
        // mBarcode is written last, so it is read last.
        this.mBarcode = in.readString();
    }
}
