/*
 * Web view screen for leaving the club that watches the page's navigation for callback links. An
 * "hm-app" link with host "context" reports the outcome in its query. When the status is
 * "success", the change is tracked and an alert that cannot be cancelled is shown, and its OK
 * button opens the storefront. Links with host "tealium" go to handleTealiumCallback, and this
 * override does nothing with any other link.
 */
package com.hm.features.loyalty.join;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;

import com.adobe.mobile.Analytics;
import com.hm.R;
import com.hm.app.HMWebViewFragment;
import com.hm.login.LoginResponse;
import com.hm.metrics.telium.trackables.events.simpleevent.RegistrationEvent;
import com.hm.navigation.Router;
import com.hm.text.Texts;

import java.net.URI;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * Fragment to show leave club form and finish upon user has left club.
 */
public class LeaveClubFragment extends HMWebViewFragment {

  private static final String CONTEXT = "context";
  private static final String SUCCESS = "success";
  private static final String STATUS = "status";
  private static final String MESSAGE = "message";

  @Override
  protected void doUrlLoading(WebView view, URI uri) {
    if ("hm-app".equals(uri.getScheme()) && CONTEXT.equals(uri.getHost())) {
      handleContextCallback(uri);
    } else if ("tealium".equals(uri.getHost())) {
      handleTealiumCallback(uri);
    }
  }

  private void handleContextCallback(URI uri) {
    List<NameValuePair> args = URLEncodedUtils.parse(uri, "utf-8");
    boolean success = false;
    String message = null;
    for (NameValuePair valuePair : args) {
      if (STATUS.equals(valuePair.getName())) {
        success = SUCCESS.equals(valuePair.getValue());
      } else if (MESSAGE.equals(valuePair.getName())) {
        message = valuePair.getValue();
      }
    }

    // Any status other than "success", or no status at all, leaves the page as it is and shows no
    // dialog.
    if (success) {
      Analytics.trackState("club", new RegistrationEvent(getActivity()).getAdobeAnalyticsMetrics(
          LoginResponse.LoyaltyMembershipStatus.SUBSCRIBER));
      leftClubFinished(message);
    }
  }

  private void leftClubFinished(String message) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    // Because the dialog is not cancelable, it can only be closed with OK, and OK always opens the
    // storefront.
    builder.setTitle(Texts.get(getActivity(),"general.alert")).setMessage(message)
        .setPositiveButton(Texts.get(getActivity(),"general.ok"), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            gotoStoreFront();
          }
        }).setCancelable(false).create().show();
  }

  private void gotoStoreFront() {
    Router.gotoLink(getString(R.string.router_link_shop_storefront), getActivity());
  }
}
