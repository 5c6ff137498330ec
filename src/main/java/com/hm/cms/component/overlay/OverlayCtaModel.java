/*
 * Holds one overlay call-to-action: an app link, a web URL, display text and its metrics, all
 * returned as stored.
 */
package com.hm.cms.component.overlay;

public class OverlayCtaModel {

    private String appLink;
    private String url;
    private String text;
    private OverlayMetricsModel metrics;

    public String getAppLink() {
        return appLink;
    }

    public OverlayMetricsModel getMetrics() {
        return metrics;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

}
