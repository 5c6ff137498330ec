/*
 * Carries five optional tracking strings (page and category ids, ticket id, cross-sale and panel
 * path) as a plain mutable bean; every field starts null and each getter returns what its setter
 * last stored.
 */
package com.hm;

public class TrackingInfo {
    private String metricPageID = null;
    private String metricCategoryID = null;
    private String ticketId = null;
    private String crossSale = null;
    private String panelPath = null;

    public String getMetricPageID() {
        return this.metricPageID;
    }

    public void setMetricPageID(String metricPageID) {
        this.metricPageID = metricPageID;
    }

    public String getMetricCategoryID() {
        return this.metricCategoryID;
    }

    public void setMetricCategoryID(String metricCategoryID) {
        this.metricCategoryID = metricCategoryID;
    }

    public String getTicketId() {
        return this.ticketId;
    }

    public void setTicketId(String ticketId) {
        this.ticketId = ticketId;
    }

    public String getCrossSale() {
        return this.crossSale;
    }

    public void setCrossSale(String crossSale) {
        this.crossSale = crossSale;
    }

    public String getPanelPath() {
        return this.panelPath;
    }

    public void setPanelPath(String panelPath) {
        this.panelPath = panelPath;
    }

    @Override
    public String toString() {
        // Prints one field per indented line inside braces; string concatenation turns any unset
        // field into the text null.
        return "class TrackingInfo {\n  metricPageID: " + this.metricPageID + "\n  metricCategoryID: " + this.metricCategoryID + "\n  ticketId: " + this.ticketId + "\n  crossSale: " + this.crossSale + "\n  panelPath: " + this.panelPath + "\n}\n";
    }
}
