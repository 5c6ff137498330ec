/*
 * Shows the app's bundled third-party licenses page in a WebView and reports a "Settings :
 * Licenses" page view to Tealium.
 */
package com.hm.settings.licenses;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.hm.R;
import com.hm.app.HMFragment;
import com.hm.metrics.telium.TealiumUtil;
import com.hm.metrics.telium.trackables.TealiumPage;
import com.hm.metrics.telium.trackables.pageviews.TealiumPageView;

public class LicensesFragment extends HMFragment implements TealiumPage {

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View rootView = inflater.inflate(R.layout.licenses, container, false);

    WebView licenseWebView = (WebView) rootView.findViewById(R.id.license_webview);
    licenseWebView.loadUrl("file:///android_asset/3d_party_licenses.html");

    clearActionBarButtons();

    // Tracking runs inside onCreateView, so every time the view is recreated another page view is
    // recorded.
    trackPageView();

    return rootView;
  }

  /**
   * Builds the page descriptor with the fixed MY_HM category and hands it to TealiumUtil to send.
   */
  public void trackPageView() {
    TealiumPageView page = new TealiumPageView();
    page.setPageCategory("MY_HM");
    page.setPageId("Settings : Licenses");
    TealiumUtil.trackPageView(page);
  }
}
