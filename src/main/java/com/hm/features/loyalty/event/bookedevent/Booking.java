/*
 * Plain mutable holder of three strings, all null until their setters run. Nothing here checks or
 * reformats them, so the start date is shown exactly as it was set.
 */
package com.hm.features.loyalty.event.bookedevent;

/**
 * One event the member has booked: its title, its start date as the server formats it, and the
 * link to its page.
 */
public class Booking {

    private String mTitle;
    private String mFormattedStartDate;
    private String mLink;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getFormattedStartDate() {
        return mFormattedStartDate;
    }

    public void setFormattedStartDate(String formattedStartDate) {
        mFormattedStartDate = formattedStartDate;
    }

    public String getLink() {
        return mLink;
    }

    public void setLink(String link) {
        mLink = link;
    }
}
