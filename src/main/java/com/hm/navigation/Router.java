/*
 * Turns link strings into navigation. Every public entry point funnels into one private gotoLink,
 * which tries three cases in order. Https links open either in an in-app web view hosted by
 * MainActivity or in whatever external app handles ACTION_VIEW. Mailto links become an ACTION_SEND
 * email intent. Any other link is matched by prefix against the static mLinks table, whose entries
 * either start MainActivity with a fragment class, start a specific activity, or hand the link to
 * a RouteHandler. isValidLink repeats the same matching rules without navigating, and the market's
 * transactional setting gates entries marked transactional in both paths.
 */
package com.hm.navigation;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.hm.R;
import com.hm.app.HMWebViewFragment;
import com.hm.app.MainActivity;
import com.hm.features.customerservice.CSFragment;
import com.hm.features.customerservice.CustomerServiceRouterHandler;
import com.hm.features.customerservice.CustomerServiceStartFragment;
import com.hm.features.customerservice.catalogue.CatalogFragment;
import com.hm.features.customerservice.help.HelpOverviewFragment;
import com.hm.features.customerservice.help.HelpSectionFragment;
import com.hm.features.favorites.FavoriteFragment;
import com.hm.features.findinstore.FindInStoreActivity;
import com.hm.features.hmgallery.HMGalleryTabsFragment;
import com.hm.features.hmgallery.galleryitem.GalleryItemPagerFragment;
import com.hm.features.inspiration.InspirationFragment;
import com.hm.features.inspiration.campaigns.campaignlisting.CampaignHeaderFragment;
import com.hm.features.inspiration.campaigns.scrollviewer.ScrollCampaignViewerFragment;
import com.hm.features.inspiration.campaigns.scrollviewer.ScrollNewCampaignViewerFragment;
import com.hm.features.inspiration.campaigns.viewer.CampaignViewerFragment;
import com.hm.features.inspiration.campaigns.viewer.FashionDetailsRouterHandler;
import com.hm.features.inspiration.life.LifeFragment;
import com.hm.features.inspiration.life.LifeRouteHandler;
import com.hm.features.inspiration.life.article.ArticleFragment;
import com.hm.features.inspiration.life.tag.TagSearchResultsFragment;
import com.hm.features.inspiration.videos.VideosFragment;
import com.hm.features.loyalty.LoyaltyRouteHandler;
import com.hm.features.loyalty.clubarea.LoyaltyFragment;
import com.hm.features.loyalty.join.JoinCtaFragment;
import com.hm.features.loyalty.join.LeaveClubFragment;
import com.hm.features.loyalty.offer.LoyaltyOfferFragment;
import com.hm.features.myfeed.MyStyleFragment;
import com.hm.features.myhm.MyHMFragment;
import com.hm.features.myhm.balance.BalanceFragment;
import com.hm.features.myhm.club.ClubFragment;
import com.hm.features.myhm.club.bonus.BonusDetailsFragment;
import com.hm.features.myhm.club.card.CardDetailsFragment;
import com.hm.features.myhm.club.purchases.PurchasesDetailsFragment;
import com.hm.features.myhm.orderhistory.OrderHistoryFragment;
import com.hm.features.myhm.orderhistory.details.OrderHistoryDetailsFragment;
import com.hm.features.myhm.paymentinfo.PaymentInfoFragment;
import com.hm.features.myhm.pendingorders.PendingOrdersFragment;
import com.hm.features.myhm.pendingorders.details.PendingOrdersDetailsFragment;
import com.hm.features.myhm.pendingorders.edit.PendingOrdersEditItemFragment;
import com.hm.features.myhm.userprofile.UserProfileFragment;
import com.hm.features.notifications.InboxFragment;
import com.hm.features.notifications.InboxViewerFragment;
import com.hm.features.scanner.ScannerErrorFragment;
import com.hm.features.scanner.ScannerFragment;
import com.hm.features.scanner.history.ScanHistoryFragment;
import com.hm.features.store.ProductsRouteHandler;
import com.hm.features.store.SearchLandingFragment;
import com.hm.features.store.StoreDepartmentsRouterHandler;
import com.hm.features.store.StoreListingsRouterHandler;
import com.hm.features.store.bag.BagFragment;
import com.hm.features.store.bag.BagProductViewerFragment;
import com.hm.features.store.checkout.CheckoutFragment;
import com.hm.features.store.productlisting.ProductListingFragment;
import com.hm.features.store.productview.PDPRouteHandler;
import com.hm.features.store.startpage.StartPageFragment;
import com.hm.features.store.storefront.StoreFrontRouterHandler;
import com.hm.features.store.view.ProductViewerFragment;
import com.hm.features.storelocator.StoreLocatorFragment;
import com.hm.features.storelocator.storeinformation.activity.StoreInformationPagerActivity;
import com.hm.features.transition.ClubCardActivity;
import com.hm.features.transition.TransitionActivity;
import com.hm.features.ugc.UgcItemPagerFragment;
import com.hm.login.LoginFragment;
import com.hm.serverlog.ServerLogger;
import com.hm.settings.SettingsFragment;
import com.hm.settings.distanceunit.DistanceUnitSelectorFragment;
import com.hm.settings.licenses.LicensesFragment;
import com.hm.sharing.twitter.TwitterLoginFragment;
import com.hm.settings.market.MarketSelectorFragment;
import com.hm.text.Texts;
import com.hm.utils.BuildConfigUtil;
import com.hm.utils.DebugUtils;
import com.hm.utils.LocalizationFramework;

public class Router {

    public static final String ORIGIN = "origin";
    /**
     * Bundle key under which gotoLinkFromNavigationDrawer stores an Origin value, so the target
     * screen can tell how it was reached.
     */
    public static final String ROUTER_ORIGIN = "com.hm.navigation.router.origin";

    /**
     * Each constant carries a lowercase string form, and fromString maps such a string back to its
     * constant.
     */
    public enum Origin {
        UNKNOWN("unknown"),
        MYHM("myhm"),
        ACTION_BAR("actionbar"),
        SPLASH("splash"),
        APP_DEEPLINK("appdeeplink"),
        LANDING_PAGE("landingpage");

        private String mStringValue;

        Origin(String stringValue) {
            mStringValue = stringValue;
        }

        /**
         * Matching is exact and case-sensitive. For example "myhm" gives MYHM, but "MyHM", an
         * unknown word, an empty string or null all fall through to UNKNOWN. Callers therefore
         * always get a non-null constant.
         */
        public static Origin fromString(String stringValue) {
            Origin origin = UNKNOWN;
            // TextUtils.isEmpty treats null as empty, which keeps the equals call below from
            // running on null.
            if (!TextUtils.isEmpty(stringValue)) {
                for (Origin value : values()) {
                    if (stringValue.equals(value.mStringValue)) {
                        origin = value;
                        break;
                    }
                }
            }
            return origin;
        }
    }

    /**
     * Intent extra that carries the part of a link after the matched prefix, with one trailing
     * slash removed, whenever that part is non-empty.
     */
    public static final String EXTRA_LINK_TAIL = "extra_link_tail";

    public static final String HM_SCHEME = "hm";

    public static final String HTTPS_PREFIX = "https://";
    public static final String HM_LINK_PREFIX = "hmbridge://";
    public static final String MAILTO_PREFIX = "mailto:";

    /**
     * Routing table, scanned top to bottom. The first entry whose resolved link string is a prefix
     * of the URL wins. A more specific link string must therefore come before any shorter one it
     * starts with, or the shorter entry would capture it. Entries built with a handler and no
     * class are only reachable through that handler, because the intent-building branch needs a
     * class.
     */
    private static final Link[] mLinks = {
            new ActivityLink(R.string.router_link_main_activity, MainActivity.class, true, null, false),
            new FragmentLink(R.string.router_link_shop_storefront, StartPageFragment.class, true, new StoreFrontRouterHandler(), false),
            new FragmentLink(R.string.router_link_department, null, true, new StoreDepartmentsRouterHandler(), false),
            new FragmentLink(R.string.router_link_products, null, true, new ProductsRouteHandler(), false),
            new FragmentLink(R.string.router_link_item_listing, ProductListingFragment.class, true, new StoreListingsRouterHandler(), false),
            new FragmentLink(R.string.router_link_my_hm, MyHMFragment.class, true, null, false),
            new FragmentLink(R.string.router_link_hm_gallery, HMGalleryTabsFragment.class, true, null, false),
            new FragmentLink(R.string.router_link_store_locator, StoreLocatorFragment.class, true, null, false),
            new ActivityLink(R.string.router_link_store_details, StoreInformationPagerActivity.class, true, null, false),
            new FragmentLink(R.string.router_link_inspiration_start, InspirationFragment.class, true, null, false),
            new FragmentLink(R.string.router_link_inspiration_fashion_details, CampaignViewerFragment.class, true, new FashionDetailsRouterHandler(), false),
            new FragmentLink(R.string.router_link_inspiration_fashion, CampaignHeaderFragment.class, true, null, false),
            new FragmentLink(R.string.router_link_inspiration, CampaignHeaderFragment.class, true, null, false),
            new FragmentLink(R.string.router_link_videos, VideosFragment.class, true, null, false),
            new FragmentLink(R.string.router_link_bag, BagFragment.class, true, null, false),
            new FragmentLink(R.string.router_link_bag_pdp, BagProductViewerFragment.class, true, null, false),
            new FragmentLink(R.string.router_link_checkout, CheckoutFragment.class, true, null, true),
            new FragmentLink(R.string.router_link_inbox, InboxFragment.class, true, null, false),
            new FragmentLink(R.string.router_link_inbox_viewer, InboxViewerFragment.class, true, null, false),
            new FragmentLink(R.string.router_link_settings, SettingsFragment.class, true, null, false),
            new FragmentLink(R.string.router_link_market_selector, MarketSelectorFragment.class, true, null, false),
            new FragmentLink(R.string.router_link_my_pending_orders, PendingOrdersFragment.class, true, null, true),
            new FragmentLink(R.string.router_link_my_pending_details, PendingOrdersDetailsFragment.class, true, null, true),
            new FragmentLink(R.string.router_link_pending_orders_pdp, PendingOrdersEditItemFragment.class, true, null, true),
            new FragmentLink(R.string.router_link_my_shopping_details, OrderHistoryDetailsFragment.class, true, null, true),
            new FragmentLink(R.string.router_link_my_shopping, OrderHistoryFragment.class, true, null, true),
            new FragmentLink(R.string.router_link_my_balance, BalanceFragment.class, true, null, true),
            new FragmentLink(R.string.router_link_my_payments, PaymentInfoFragment.class, true, null, true),
            new FragmentLink(R.string.router_link_my_profile, UserProfileFragment.class, true, null, false),
            new FragmentLink(R.string.router_link_my_hm_club_bonus, BonusDetailsFragment.class, true, null, true),
            new FragmentLink(R.string.router_link_my_hm_club_card, CardDetailsFragment.class, true, null, true),
            new ActivityLink(R.string.router_link_club_card, ClubCardActivity.class, true, null, true),
            new FragmentLink(R.string.router_link_my_hm_club_purchases, PurchasesDetailsFragment.class, true, null, true),
            new FragmentLink(R.string.router_link_my_hm_club, ClubFragment.class, true, null, true),
            new FragmentLink(R.string.router_link_scan_history, ScanHistoryFragment.class, true, null, false),
            new FragmentLink(R.string.router_link_scanner_error, ScannerErrorFragment.class, true, null, false),
            new FragmentLink(R.string.router_link_scanner, ScannerFragment.class, true, null, false),
            new FragmentLink(R.string.router_link_customer_service_start, CustomerServiceStartFragment.class, true, null, false),
            new FragmentLink(R.string.router_link_contact, CSFragment.class, true, null, false),
            new FragmentLink(R.string.router_link_follow_us, CSFragment.class, true, null, false),
            new ActivityLink(R.string.router_link_customer_service, null, true, new CustomerServiceRouterHandler(), false),
            new ActivityLink(R.string.router_link_transition, TransitionActivity.class, true, null, false),
            new FragmentLink(R.string.router_link_catalogue, CatalogFragment.class, true, null, true),
            new FragmentLink(R.string.router_link_help_section, HelpSectionFragment.class, true, null, false),
            new FragmentLink(R.string.router_link_help, HelpOverviewFragment.class, true, null, false),
            new FragmentLink(R.string.router_link_campaign, CampaignViewerFragment.class, true, null, false),
            new FragmentLink(R.string.router_link_scroll_campaign, ScrollCampaignViewerFragment.class, true, null, false),
            new FragmentLink(R.string.router_link_scroll_new_campaign, ScrollNewCampaignViewerFragment.class, true, null, false),
            new FragmentLink(R.string.router_link_viewer, ProductViewerFragment.class, true, null, false),
            new FragmentLink(R.string.router_link_webview, HMWebViewFragment.class, true, null, false),
            new FragmentLink(R.string.router_link_distance_unit_selector, DistanceUnitSelectorFragment.class, true, null, false),
            new FragmentLink(R.string.router_link_licences, LicensesFragment.class, true, null, false),
            new FragmentLink(R.string.router_link_twitter_login, TwitterLoginFragment.class, true, null, false),
            new FragmentLink(R.string.router_link_life_tag_search, TagSearchResultsFragment.class, true, null, false),
            new FragmentLink(R.string.router_link_life_article, ArticleFragment.class, true, null, false),
            new FragmentLink(R.string.router_link_life, LifeFragment.class, true, null, false),
            new FragmentLink(R.string.router_link_login, LoginFragment.class, true, null, false),
            new FragmentLink(R.string.router_link_search_result, ProductListingFragment.class, true, null, false),
            new FragmentLink(R.string.router_link_loyalty_offer, LoyaltyOfferFragment.class, true, null, false),
            new FragmentLink(R.string.router_link_loyalty_joincta, JoinCtaFragment.class, true, null, false),
            new FragmentLink(R.string.router_link_loyalty_leave, LeaveClubFragment.class, true, null, false),
            new FragmentLink(R.string.router_link_loyalty, LoyaltyFragment.class, true, new LoyaltyRouteHandler(), false),
            new FragmentLink(R.string.router_link_mystyle, MyStyleFragment.class, true, null, false),
            new FragmentLink(R.string.router_link_search_landing, SearchLandingFragment.class, true, null, false),
            new ActivityLink(R.string.router_link_customerservice, null, true, new CustomerServiceRouterHandler(), false),
            new ActivityLink(R.string.router_link_customer_service, null, true, new CustomerServiceRouterHandler(), false),
            new FragmentLink(R.string.router_link_magazine, LifeFragment.class, true, new LifeRouteHandler(), false),
            new FragmentLink(R.string.router_link_pdp, ProductViewerFragment.class, true, new PDPRouteHandler(), false),
            new FragmentLink(R.string.router_link_start, StartPageFragment.class, true, new StoreFrontRouterHandler(), false),
            new FragmentLink(R.string.router_link_inspiration_fashion_details, CampaignViewerFragment.class, true, new FashionDetailsRouterHandler(), false),
            new FragmentLink(R.string.router_link_gallery_item, GalleryItemPagerFragment.class, true, null, false),
            new FragmentLink(R.string.router_link_ugc_item, UgcItemPagerFragment.class, true, null, false),
            new FragmentLink(R.string.router_link_favorites, FavoriteFragment.class, true, null, false),
            new FragmentLink(R.string.router_link_freeform, HMWebViewFragment.class, true, null, false),
            new ActivityLink(R.string.router_link_find_in_store, FindInStoreActivity.class, true, null, false),
    };

    /**
     * Passing true for tryOpenExternally makes https links open in the in-app web view rather than
     * an external app. The parameter name suggests the opposite, so callers must rely on the
     * branch inside the private gotoLink.
     */
    public static boolean gotoLink(final String linkUrl, final Context context, boolean tryOpenExternally) {
        return gotoLink(linkUrl, null, context, tryOpenExternally, false);
    }

    public static boolean gotoLink(final String linkUrl, final Context context) {
        return gotoLink(linkUrl, null, context, false, false);
    }

    /**
     * Caller-supplied args are merged into the intent last, or passed straight to a RouteHandler.
     */
    public static boolean gotoLink(final String linkUrl, final Bundle args, final Context context) {
        return gotoLink(linkUrl, args, context, false, false);
    }

    /**
     * Tags the navigation with Origin.ACTION_BAR under ROUTER_ORIGIN and sets isFromNavDrawer.
     * Fragment links then receive extra_nav_drawer=true, and handlers receive the flag as a
     * parameter.
     */
    public static boolean gotoLinkFromNavigationDrawer(final String linkUrl, final Context context) {
        final Bundle args = new Bundle();
        args.putSerializable(ROUTER_ORIGIN, Origin.ACTION_BAR);
        return gotoLink(linkUrl, args, context, false, true);
    }

    /**
     * Resolves the start link string and routes it like any other link. When it matches an entry
     * with a handler, that handler decides where to go.
     */
    public static void gotoStart(final Context context) {
        gotoLink(context.getString(R.string.router_link_start), context);
    }

    /**
     * Routes to the viewer link with the supplied args, so product data must travel in the Bundle
     * rather than in the URL.
     */
    public static void gotoPDP(final Context context, final Bundle args) {
        gotoLink(context.getString(R.string.router_link_viewer), args, context);
    }

    /**
     * Returns true when the link was recognised and an attempt to navigate was made, even if no
     * external app could be started. It returns false for null, for a transactional entry in a
     * non-transactional market, and for a link that matches no entry.
     */
    private static boolean gotoLink(final String linkUrl, final Bundle args, final Context context, boolean tryOpenExternally, boolean isFromNavDrawer) {

        // Null is rejected quietly, with no server log and no debug toast, unlike an unmatched
        // link.
        if (linkUrl == null) {
            return false;
        }

        if (linkUrl.toLowerCase().startsWith(HTTPS_PREFIX)) {
            if (tryOpenExternally) {
                final Intent intent = new Intent(context.getApplicationContext(), MainActivity.class);
                // MainActivity is told to host HMWebViewFragment, and the URL and a landscape flag
                // are passed as extras for it.
                intent.putExtra("extra_fragment", HMWebViewFragment.class);
                intent.putExtra("com.hm.app.hmwebviewactivity.extra_url", linkUrl);
                intent.putExtra("com.hm.app.hmwebviewactivity.extra_landscape", true);
                // NEW_TASK is required because context may be a non-Activity context. CLEAR_TOP
                // with SINGLE_TOP reuses an existing MainActivity instead of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                DebugUtils.log("Going to (WebView) " + linkUrl);
                context.startActivity(intent);
            } else {

                final Uri uri = Uri.parse(changeSchemeToLowerCase(linkUrl));

                final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                DebugUtils.log("Going to " + uri.toString());

                // When no installed app can view the URI, a toast is shown instead of letting the
                // exception escape, and the method still returns true.
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, Texts.get(context, "error.no.app"), Toast.LENGTH_LONG).show();
                }
            }
            return true;
        } else if (linkUrl.startsWith(MAILTO_PREFIX)) {
            // MailTo.parse splits the mailto URI into recipient, subject, cc and body, and these
            // are copied into standard ACTION_SEND extras with a plain-text type.
            final MailTo emailTo = MailTo.parse(linkUrl);
            final Intent email = new Intent(Intent.ACTION_SEND);
            email.setType("text/plain");
            // EXTRA_EMAIL expects an array, so the single recipient string is wrapped in a
            // one-element array.
            email.putExtra(Intent.EXTRA_EMAIL, new String[]{emailTo.getTo()});
            email.putExtra(Intent.EXTRA_SUBJECT, emailTo.getSubject());
            email.putExtra(Intent.EXTRA_CC, emailTo.getCc());
            email.putExtra(Intent.EXTRA_TEXT, emailTo.getBody());
            email.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try {
                context.startActivity(email);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, Texts.get(context, "error.no.app"), Toast.LENGTH_LONG).show();
            }
            return true;

        } else {
            // Read once before the loop, because every matching entry is checked against the same
            // market setting.
            final boolean isTransactional = LocalizationFramework.isTransactional(context);

            for (Link link : mLinks) {
                // Table entries hold resource ids, so each link string is resolved through the
                // context on every scan. Matching therefore follows the current resource
                // configuration.
                final String linkName = context.getString(link.link);

                // This is a plain prefix test with no separator check, so a link string "a/b" also
                // matches "a/bc".
                if (linkUrl.startsWith(linkName)) {

                    // A transactional entry in a non-transactional market stops the search at
                    // once. The scan does not move on to a later entry, and the debug toast for
                    // invalid links is not shown.
                    if (!isTransactional && link.transactional) {
                        ServerLogger.getLogger(Router.class).error(context, String.format("link %s is for a transactional market", linkUrl));
                        return false;
                    }

                    // Stays null when the URL equals the link string exactly, so handlers must
                    // accept a null tail.
                    String linkTail = null;

                    // Example: link string "x/" and URL "x/42/" give a tail of "42/", trimmed
                    // below to "42". Only one trailing slash is removed, so "x/42//" leaves "42/".
                    // The URL "x//" leaves an empty tail.
                    if (!linkUrl.equals(linkName)) {
                        linkTail = linkUrl.substring(linkName.length());

                        if (linkTail.endsWith("/")) {
                            linkTail = linkTail.substring(0, linkTail.length() - 1);
                        }
                    }

                    // A handler takes over entirely: no intent is built here, and the raw tail,
                    // args and drawer flag go to it unchanged.
                    if (link.handleSelf != null) {
                        DebugUtils.log("Letting routehandler handle ", linkUrl);
                        link.handleSelf.handle(context, linkTail, args, isFromNavDrawer);
                    } else {

                        final Intent intent;

                        // Fragment entries always start MainActivity and name the fragment class
                        // in extra_fragment. Activity entries start their own class directly.
                        if (link instanceof FragmentLink) {
                            intent = new Intent(context.getApplicationContext(), MainActivity.class);

                            intent.putExtra("extra_fragment", ((FragmentLink) link).fragment);
                            intent.putExtra("extra_nav_drawer", isFromNavDrawer);
                        } else {
                            intent = new Intent(context.getApplicationContext(), ((ActivityLink) link).activity);
                        }

                        // Needed because startActivity may be called on an application context,
                        // which has no task of its own.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        // An empty tail, for example from a URL that is just the link string plus
                        // "/", is left out, so receivers see the extra as absent rather than
                        // empty.
                        if ((linkTail != null) && (linkTail.length() > 0)) {
                            intent.putExtra(EXTRA_LINK_TAIL, linkTail);
                        }
                        // CLEAR_TOP with SINGLE_TOP pops back to an existing instance of the
                        // target. REORDER_TO_FRONT instead moves an existing instance to the front
                        // without clearing the activities above it.
                        if (link.clearTop) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        } else {
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        }

                        // Args are added after the built-in extras, so a caller key with the same
                        // name, for example EXTRA_LINK_TAIL, overwrites the value set above.
                        if (args != null) {
                            intent.putExtras(args);
                        }
                        DebugUtils.log("Going to ", linkUrl);
                        context.startActivity(intent);
                    }

                    // Returning here stops the scan, so at most one entry ever acts on a link.
                    return true;
                }
            }
        }

        // Reached only by a non-https, non-mailto link that matched no table entry.
        ServerLogger.getLogger(Router.class).error(context, String.format("Trying to open invalid link: %s", linkUrl));
        maybeDisplayInvalidLink(linkUrl, context);
        return false;
    }

    /**
     * Shows the failing link in a toast on debug builds only. It posts to the main looper so the
     * toast can be created even when gotoLink runs off the UI thread.
     */
    private static void maybeDisplayInvalidLink(final String linkUrl, final Context context) {
        if (!BuildConfigUtil.isReleaseBuildType()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, String.format("Trying to open invalid link: %s", linkUrl), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    private static String changeSchemeToLowerCase(String url) {
        String enumWorkaround = url;
        if (enumWorkaround.startsWith(HTTPS_PREFIX.toUpperCase())) {
            enumWorkaround = enumWorkaround.replaceFirst(HTTPS_PREFIX.toUpperCase(), HTTPS_PREFIX);
        }
        return enumWorkaround;
    }

    /**
     * Predicts whether gotoLink would accept a link, without navigating. Its checks differ in
     * places: the https test here is case-sensitive, mailto links pass only if a table entry
     * matches, and null or empty input returns false.
     */
    public static boolean isValidLink(final Context context, final String linkUrl) {
        if (!TextUtils.isEmpty(linkUrl)) {

            if (linkUrl.startsWith(HTTPS_PREFIX) || linkUrl.startsWith(HM_SCHEME)) {
                // Handled internally or externally using Android's help
                return true;
            }

            // Same gating rule as gotoLink. The first prefix match decides, and a transactional
            // entry is valid only in a transactional market.
            final boolean isTransactional = LocalizationFramework.isTransactional(context);

            for (Link link : mLinks) {
                final String linkName = context.getString(link.link);

                // The loop returns on the first prefix match, just as gotoLink does, so the two
                // stay consistent only while the table order is shared.
                if (linkUrl.startsWith(linkName)) {
                    return (isTransactional || !link.transactional);
                }
            }
        }

        return false;
    }

    /**
     * Packs the query, a false product-item-listing flag and the search type into args, then
     * routes through the item-listing link, whose entry has a handler that receives these args.
     */
    public static void goToSearchResult(final String searchQuery, final String categories, final Context context, final String searchType) {
        final Bundle args = new Bundle();
        args.putString("query", searchQuery);
        args.putBoolean("com.hm.features.store.productlisting.product_item_listing", false);
        args.putString("search_type", searchType);
        if (!TextUtils.isEmpty(categories)) {
            // When categories are given, they travel as a link-tail-style string, for example
            // categories "a,b" becomes "categories=a,b". Empty or null categories add nothing.
            args.putString("com.hm.features.store.productlisting.productlistingactivity.arg_link_tail", "categories=" + categories);
        }
        Router.gotoLink(context.getString(R.string.router_link_item_listing), args, context);
    }

    /**
     * Implemented by table entries that resolve links themselves. handle is called on the thread
     * that called gotoLink, with a tail that may be null or empty and args that may be null.
     */
    public interface RouteHandler {
        public void handle(final Context context, final String linkTail, final Bundle args, boolean isFromNavDrawer);
    }
}
