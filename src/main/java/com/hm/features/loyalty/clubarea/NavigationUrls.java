package com.hm.features.loyalty.clubarea;

/**
 * Model class for all links to endpoints, that could be reached from the loyalty club area view.
 */
public class NavigationUrls {

  private String mCustomerInfoUrl;
  private String mNewsListUrl;
  private String mOfferListUrl;
  private String mEventBookingInfoUrl;

  public void setCustomerInfoUrl(String customerInfoUrl) {
    mCustomerInfoUrl = customerInfoUrl;
  }

  public void setOfferListUrl(String offerListUrl) {
    mOfferListUrl = offerListUrl;
  }

  public void setNewsListUrl(String newsListUrl) {
    mNewsListUrl = newsListUrl;
  }

  public String getCustomerInfoUrl() {
    return mCustomerInfoUrl;
  }

  public String getNewsListUrl() {
    return mNewsListUrl;
  }

  public String getOfferListUrl() {
    return mOfferListUrl;
  }

  public String getEventBookingInfoUrl() {
    return mEventBookingInfoUrl;
  }

  public void setEventBookingInfoUrl(String eventBookingInfoUrl) {
    this.mEventBookingInfoUrl = eventBookingInfoUrl;
  }

  /**
   * Returns the booking info url for an event.
   *
   * @param offerId the offer id to use in url.
   * @return the event booking info url.
   */
  public String getEventBookingInfoUrl(String offerId) {
    // Fills the "{offer_id}" placeholder in the template; for example ".../event/{offer_id}/info"
    // with "42" becomes ".../event/42/info". Throws if the template was never set.
    return getEventBookingInfoUrl().replace("{offer_id}", offerId);
  }

}
