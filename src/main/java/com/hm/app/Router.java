/*
 * Routes link strings to screens. http and https links open in HMWebViewActivity or an external
 * viewer, mailto links become an ACTION_SEND email intent, and any other string is matched by
 * prefix against the string resources in mLinks. A matching Link either passes the rest of the
 * string (the tail) to its RouteHandler or starts its activity with the tail as an extra, with
 * launch flags chosen by clearTop. Entries marked transactional are followed only when
 * LocalizationFramework.isTransactional is true for the context. isValidLink makes the same web
 * and prefix checks without launching anything.
 */
package com.hm.app;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.hm.R;
import com.hm.features.customerservice.CustomerServiceRouterHandler;
import com.hm.features.customerservice.CustomerServiceStartActivity;
import com.hm.features.customerservice.catalogue.CatalogueActivity;
import com.hm.features.customerservice.help.HelpOverviewActivity;
import com.hm.features.inspiration.InspirationActivity;
import com.hm.features.inspiration.campaigns.CampaignHeaderActivity;
import com.hm.features.inspiration.campaigns.CampaignOverviewActivity;
import com.hm.features.inspiration.campaigns.InspirationItemRouteHandler;
import com.hm.features.inspiration.life.LifeActivity;
import com.hm.features.inspiration.life.article.ArticleActivity;
import com.hm.features.inspiration.life.tag.TagSearchResultsActivity;
import com.hm.features.inspiration.videos.VideosActivity;
import com.hm.features.myhm.MyHMActivity;
import com.hm.features.myhm.balance.BalanceActivity;
import com.hm.features.myhm.club.ClubActivity;
import com.hm.features.myhm.orderhistory.OrderHistoryActivity;
import com.hm.features.myhm.paymentinfo.PaymentInfoActivity;
import com.hm.features.myhm.pendingorders.PendingOrdersActivity;
import com.hm.features.myhm.userprofile.UserProfileActivity;
import com.hm.features.notifications.InboxActivity;
import com.hm.features.store.FilteredStoreListingRouterHandler;
import com.hm.features.store.StoreDepartmentsRouterHandler;
import com.hm.features.store.StoreListingsRouterHandler;
import com.hm.features.store.bag.BagActivity;
import com.hm.features.store.department.DepartmentSelectorActivity;
import com.hm.features.store.department.listing.ProductListingActivity;
import com.hm.features.store.storefront.StoreFrontActivity;
import com.hm.features.store.view.ProductViewerActivity;
import com.hm.features.storelocator.StoreLocatorActivity;
import com.hm.settings.SettingsActivity;
import com.hm.settings.distanceunit.DistanceUnitSelectorActivity;
import com.hm.settings.licenses.LicenseOverviewActivity;
import com.hm.settings.market.MarketSelectorActivity;
import com.hm.text.Texts;
import com.hm.utils.DebugUtils;
import com.hm.utils.LocalizationFramework;

/**
 * This class handles the redirection of URL values from e.g HMWebViewActivity to our application internals. The mLinks
 * variable declared in this class decides which url redirects to which activity.
 * 
 */

public class Router {

    public static final String HTTP_PREFIX = "http://";
    public static final String HTTPS_PREFIX = "https://";
    public static final String MAILTO_PREFIX = "mailto:";
    /**
     * Intent extra key under which the part of the link after the matched prefix is passed to the
     * target activity.
     */
    public static final String EXTRA_LINK_TAIL = "extra_link_tail";

    /**
     * Static collection of the links that can be routed to, matched in order by prefix.
     */
    private static final Link[] mLinks = {
            new Link(R.string.router_link_my_hm, MyHMActivity.class, true, null, false),
            new Link(R.string.router_link_shop_storefront, StoreFrontActivity.class, true, null,
                    false),
            new Link(R.string.router_link_store_locator, StoreLocatorActivity.class, true, null,
                    false),
            new Link(R.string.router_link_inspiration_start, InspirationActivity.class, true, null,
                    false),
            new Link(R.string.router_link_inspiration, CampaignHeaderActivity.class, true, null,
                    false),
            new Link(R.string.router_link_videos, VideosActivity.class, true, null, false),
            new Link(R.string.router_link_bag, BagActivity.class, true, null, false),
            new Link(R.string.router_link_inbox, InboxActivity.class, true, null, false),
            new Link(R.string.router_link_settings, SettingsActivity.class, true, null, false),
            new Link(R.string.router_link_market_selector, MarketSelectorActivity.class, true,
                    null, false),

            // myhm
            new Link(R.string.router_link_my_pending_orders, PendingOrdersActivity.class, false,
                    null, true), // Orders
            new Link(R.string.router_link_my_shopping, OrderHistoryActivity.class, false,
                    null, true), // Orders shown
            new Link(R.string.router_link_my_balance, BalanceActivity.class, false, null, true),
            new Link(R.string.router_link_my_payments, PaymentInfoActivity.class, false,
                    null, true), // Payment types
            new Link(R.string.router_link_my_profile, UserProfileActivity.class, false,
                    null, false), // Profile info
            new Link(R.string.router_link_my_hm_club, ClubActivity.class, false, null, true),

            // customer service
            new Link(R.string.router_link_customer_service_start,
                    CustomerServiceStartActivity.class, true, null, false),
            new Link(R.string.router_link_customer_service, null, true,
                    new CustomerServiceRouterHandler(), false),

            new Link(R.string.router_link_catalogue, CatalogueActivity.class, true, null, true),
            new Link(R.string.router_link_help, HelpOverviewActivity.class, true, null, false),

            // inspiration links
            new Link(R.string.router_link_campaign, CampaignOverviewActivity.class, true,
                    null, false),
            new Link(R.string.router_link_campaign_item, CampaignOverviewActivity.class, true,
                    new InspirationItemRouteHandler(), false),
            new Link(R.string.router_link_item_listing, ProductListingActivity.class, true,
                    new StoreListingsRouterHandler(), false),
            new Link(R.string.router_link_viewer, ProductViewerActivity.class, true, null,
                    false),
            new Link(R.string.router_link_webview, HMWebViewActivity.class, true, null, false),
            new Link(R.string.router_link_department, DepartmentSelectorActivity.class, true,
                    new StoreDepartmentsRouterHandler(), false),
            new Link(R.string.router_link_item_listing_filtered, ProductListingActivity.class,
                    true, new FilteredStoreListingRouterHandler(), false),

            new Link(R.string.router_link_distance_unit_selector,
                    DistanceUnitSelectorActivity.class, true, null, false),
            new Link(R.string.router_link_licences,
                    LicenseOverviewActivity.class, true, null, false),
            
            new Link(R.string.router_link_life_tag_search, TagSearchResultsActivity.class, true, null, false),
            // the first link has to be before the one without tag
            new Link(R.string.router_link_life_article, ArticleActivity.class, true, null, false),
            new Link(R.string.router_link_life, LifeActivity.class, true, null, false),
	
    };

    // ****************************************************************************************************************
    // PUBLIC
    // ****************************************************************************************************************

    public interface RouteHandler {

        /**
         * Receives the calling context, the tail (null when the link equals the prefix, with one
         * trailing slash removed) and the extras given to gotoLink, which may be null.
         */
        void handle(Context context, String tail, Bundle args);
    }

    /**
     * With internal set to true, web links open in HMWebViewActivity instead of an outside app;
     * mailto and prefix links are unaffected.
     */
    public static boolean gotoLink(String link, Context context, boolean internal) {
        return gotoLink(link, null, context, internal);
    }

    /**
     * Web links go to an outside app and no extras are passed.
     */
    public static boolean gotoLink(String link, Context context) {
        return gotoLink(link, null, context, false);
    }

    /**
     * The extras are added to the started intent or handed to the entry's RouteHandler.
     */
    public static boolean gotoLink(String link, Bundle extras, Context context) {
        return gotoLink(link, extras, context, false);
    }

    /**
     * Returns true when a web link was launched or a prefix entry matched and was allowed. It
     * returns false for null, for mailto, for a transactional entry the context may not use, or
     * when nothing matched.
     */
    private static boolean gotoLink(String link, Bundle extras, Context context,
            boolean internal) {

        // A null link is rejected before any prefix test.
        if (link == null) {
            return false;
        }

        // Web link
        if (link.startsWith(HTTP_PREFIX) || link.startsWith(HTTPS_PREFIX)) {

            if (internal) {
                // NEW_TASK lets a context that is not an activity start the web view; the URL and
                // a landscape flag are passed under that activity's extra keys.
                Intent intent = new Intent(context, HMWebViewActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("com.hm.app.hmwebviewactivity.extra_url", link);
                intent.putExtra("com.hm.app.hmwebviewactivity.extra_landscape", true);
                DebugUtils.log("Going to (WebView) " + link);
                context.startActivity(intent);
            } else {
                // If no app can view the URL, a toast is shown instead of an exception escaping;
                // true is returned in both cases.
                Uri uri = Uri.parse(link);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                DebugUtils.log("Going to " + link);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, Texts.get(context, "error.no.app"),
                            Toast.LENGTH_LONG).show();
                }
            }
            return true;
        }

        // Email link
        else if (link.startsWith(MAILTO_PREFIX)) {
            // MailTo splits out the address, subject, cc and body; the single To value is wrapped
            // in a one-element array as EXTRA_EMAIL takes an array.
            MailTo mt = MailTo.parse(link);
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
            intent.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
            intent.putExtra(Intent.EXTRA_CC, mt.getCc());
            intent.putExtra(Intent.EXTRA_TEXT, mt.getBody());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, Texts.get(context, "error.no.app"), Toast.LENGTH_LONG)
                        .show();
            }
            // false is returned even when a mail app opened.
            return false;
        }

        // Internal link
        else {

            // Read once per call, before the prefix scan.
            boolean transactional = LocalizationFramework.isTransactional(context);

            // The first prefix match wins, so order matters: an entry whose prefix extends
            // another's must come earlier, or the shorter prefix would capture its links.
            for (Link l : mLinks) {
                String lDotLink = context.getApplicationContext().getString(l.link);
                if (link.startsWith(lDotLink)) {

                    // Only the first matching entry is checked: if it is transactional and the
                    // context is not, the method returns false without trying later entries.
                    if (transactional || !l.transactional) {

                        // Extract eventual tail from link
                        String tail = null;
                        // Example: prefix "store/" and link "store/42/" give "42/" and then "42";
                        // only one trailing slash is removed, and an exact match leaves the tail
                        // null.
                        if (!link.equals(lDotLink)) {
                            tail = link.substring(lDotLink.length());
                            if(tail.endsWith("/")) {
                                tail = tail.substring(0, tail.length()-1);
                            }
                        }

                        // A handler takes over entirely; activity, clearTop and the launch flags
                        // are not used on this path.
                        if (l.handleSelf != null) {
                            DebugUtils.log("Letting routehandler handle ", link);
                            l.handleSelf.handle(context, tail, extras);
                        } else {
                            // The application context plus NEW_TASK lets any caller's context
                            // start the activity.
                            Intent intent = new Intent(context.getApplicationContext(), l.activity);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // An empty tail adds no extra; for example, prefix "store" and link
                            // "store/" give "/" and then "".
                            if (tail != null && tail.length() > 0) {
                                intent.putExtra(EXTRA_LINK_TAIL, tail);
                            }
                            // clearTop entries remove activities above an existing instance and
                            // reuse it if it is on top; other entries bring an existing instance
                            // forward without removing anything.
                            if (l.clearTop) {
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            } else {
                                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            }
                            // Extras are added after the tail, so an extras key equal to
                            // EXTRA_LINK_TAIL replaces it.
                            if (extras != null) {
                                intent.putExtras(extras);
                            }
                            DebugUtils.log("Going to ", link);
                            context.startActivity(intent);
                        }

                        return true;

                    } // transactionality
                    return false;
                }
            }
            return false;
        }
    }

    /**
     * Check if server supplied link is valid
     * @param context
     * @param link
     * @return True if valid link
     */
    public static boolean isValidLink(Context context, String link) {

        // Web link
        if (link.startsWith(HTTP_PREFIX) || link.startsWith(HTTPS_PREFIX)) {
            // Web links pass without further checks; a mailto link gets no special case here and
            // is valid only if it matches an mLinks prefix.
            return true;
        }

        // Internal link
        else {

            boolean transactional = LocalizationFramework.isTransactional(context);

            for (Link l : mLinks) {
                // Resolves the prefix through the given context and uses the same first-match
                // order as gotoLink.
                if (link.startsWith(context.getString(l.link))) {
                    // Same transactional rule as gotoLink: the first matching entry alone decides.
                    if (transactional || !l.transactional) {
                        return true;
                    }
                    return false;
                }
            }
            return false;
        }
    }

    // ****************************************************************************************************************
    // PRIVATE
    // ****************************************************************************************************************

    private static class Link {

        /**
         * String resource id whose text is the prefix to match.
         */
        int link;
        /**
         * Target activity; the only entry with a null activity is one that has a handler, and the
         * handler path never reads this field.
         */
        Class<?> activity;
        /**
         * True selects CLEAR_TOP with SINGLE_TOP; false selects REORDER_TO_FRONT.
         */
        boolean clearTop;
        /**
         * When non-null, this handler is called instead of an activity being started.
         */
        RouteHandler handleSelf;
        /**
         * True means the entry is followed only when LocalizationFramework.isTransactional returns
         * true.
         */
        boolean transactional;

        /**
         * Arguments in order: prefix resource, activity, clearTop, handler, transactional.
         */
        Link(int link, Class<?> activity, boolean clearTop, RouteHandler handler,
                boolean transactional) {
            this.link = link;
            this.activity = activity;
            this.clearTop = clearTop;
            this.handleSelf = handler;
            this.transactional = transactional;
        }
    }
}
