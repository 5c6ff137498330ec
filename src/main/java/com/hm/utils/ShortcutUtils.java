/*
 * Builds the app's launcher shortcuts from current app state: a club card shortcut, a shopping bag
 * shortcut, one for the last viewed product and one for the last product listing. Each builder
 * returns an empty list when its condition or its label text is missing. The product and listing
 * builders then fall back to copying the matching shortcut from the manager's published dynamic
 * shortcuts. Every shortcut opens SplashActivity with a router URL in its extras, and its id is a
 * ShortcutType name.
 */
package com.hm.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.text.TextUtils;

import com.hm.R;
import com.hm.app.SplashActivity;
import com.hm.features.loyalty.ClubCardStorage;
import com.hm.features.store.bag.data.BagManager;
import com.hm.features.store.products.Product;
import com.hm.features.store.products.ProductManager;
import com.hm.text.Texts;

import java.util.ArrayList;
import java.util.List;

public class ShortcutUtils {
    /**
     * Names serve as shortcut ids, which the fallback path also uses to find earlier shortcuts.
     */
    private enum ShortcutType {
        SHOPPINGBAG, CLUBCARD, PRODUCT, PRODUCTS
    }

    /**
     * Result order is club card, bag, product, listing. Each builder adds at most one shortcut
     * because ids are unique among an app's dynamic shortcuts.
     */
    @TargetApi(Build.VERSION_CODES.N_MR1)
    public static List<ShortcutInfo> getShortcuts(ShortcutManager shortcutManager, Context context){
        List<ShortcutInfo> shortcuts = new ArrayList<>();
        shortcuts.addAll(getClubCardShortcuts(context));
        shortcuts.addAll(getShoppingbagShortcuts(context));
        shortcuts.addAll(getRecentlyViewedProductShortcuts(shortcutManager, context));
        shortcuts.addAll(getRecentlyViewedDepartmentShortcuts(shortcutManager, context));

        return shortcuts;
    }

    @TargetApi(Build.VERSION_CODES.N_MR1)
    private static List<ShortcutInfo> getRecentlyViewedDepartmentShortcuts(ShortcutManager shortcutManager, Context context) {
        List<ShortcutInfo> shortcuts = new ArrayList<>();
        Icon shortcutIcon = Icon.createWithResource(context, R.drawable.ic_search_shortcut_48dp);

        // Assumed to be the path and query of the last product listing; it is appended to the
        // listing router link.
        String pathAndQueryString = ProductManager.getProductListingUrlTail(context);
        // Requires listed products, a non-empty tail and a tail that contains "categories" or
        // "term". For example, a tail "?categories=x" gives the URI router_link_item_listing +
        // "?categories=x".
        if(ProductManager.getProductCount(context) > 0 && !TextUtils.isEmpty(pathAndQueryString) && (pathAndQueryString.contains("categories") || pathAndQueryString.contains("term"))){
            DebugUtils.log("pathAndQueryString = " + pathAndQueryString);
            String uriString = context.getString(R.string.router_link_item_listing) + pathAndQueryString;
            Intent intent = getSplashActivityIntent(context, uriString);
            String shortLabel = Texts.get(context, context.getString(R.string.property_shortcut_department_short_label));
            // ShortcutInfo.Builder.build() rejects a shortcut without a short label, so a missing
            // text skips the shortcut instead.
            if(!TextUtils.isEmpty(shortLabel)){
                ShortcutInfo shortcut = new ShortcutInfo.Builder(context, ShortcutType.PRODUCTS.name())
                        .setShortLabel(shortLabel)
                        .setLongLabel(Texts.get(context, context.getString(R.string.property_shortcut_department_long_label)))
                        .setIcon(shortcutIcon)
                        .setIntent(intent)
                        .build();
                shortcuts.add(shortcut);
            }
        }

        // When the current state gives nothing, the last published PRODUCTS shortcut is reused, so
        // the launcher entry survives a cold start.
        if(shortcuts.isEmpty()){
            shortcuts.addAll(getPreviouslyViewedShortcuts(ShortcutType.PRODUCTS.name(), shortcutManager.getDynamicShortcuts(), context, shortcutIcon));
        }

        return shortcuts;
    }

    @TargetApi(Build.VERSION_CODES.N_MR1)
    private static List<ShortcutInfo>  getRecentlyViewedProductShortcuts(ShortcutManager shortcutManager, Context context){
        List<ShortcutInfo> shortcuts = new ArrayList<>();
        Icon shortcutIcon = Icon.createWithResource(context, R.drawable.ic_local_offer_shortcut_48dp);

        // The state may be null, for example before any product has been loaded.
        ProductManager.State state = ProductManager.getState();
        if( state != null){
            List<Product> products = state.getProducts();
            if(!CollectionUtil.isEmpty(products)) {
                // Only the first product in the state's list is linked: its product code is
                // appended to the viewer router link.
                String uriString = context.getString(R.string.router_link_viewer) + products.get(0).getProductCode();
                Intent intent = getSplashActivityIntent(context, uriString);
                String shortLabel = Texts.get(context, context.getString(R.string.property_shortcut_product_short_label));
                if(!TextUtils.isEmpty(shortLabel)){
                    ShortcutInfo shortcut = new ShortcutInfo.Builder(context, ShortcutType.PRODUCT.name())
                            .setShortLabel(shortLabel)
                            .setLongLabel(Texts.get(context, context.getString(R.string.property_shortcut_product_long_label)))
                            .setIcon(shortcutIcon)
                            .setIntent(intent)
                            .build();
                    shortcuts.add(shortcut);
                }
            }
        }

        // Same fallback as for the listing, keyed by the PRODUCT id.
        if(shortcuts.isEmpty()){
            shortcuts.addAll(getPreviouslyViewedShortcuts(ShortcutType.PRODUCT.name(), shortcutManager.getDynamicShortcuts(), context, shortcutIcon));
        }

        return shortcuts;
    }

    /**
     * Copies only shortcuts whose id equals shortcutType and whose labels and intent are all
     * present. The icon is set again from shortcutIcon because the existing shortcut's icon is not
     * copied across.
     */
    @TargetApi(Build.VERSION_CODES.N_MR1)
    private static List<ShortcutInfo> getPreviouslyViewedShortcuts(String shortcutType, List<ShortcutInfo> dynamicShortcuts, Context context, Icon shortcutIcon){
        List<ShortcutInfo> shortcuts = new ArrayList<>();
        for(ShortcutInfo shortcutInfo : dynamicShortcuts){
            if(shortcutInfo.getId().equals(shortcutType) && shortcutInfo.getShortLabel() != null && shortcutInfo.getLongLabel() != null && shortcutInfo.getIntent() != null) {
                ShortcutInfo shortcut = new ShortcutInfo.Builder(context, shortcutType)
                        .setShortLabel(shortcutInfo.getShortLabel())
                        .setLongLabel(shortcutInfo.getLongLabel())
                        .setIcon(shortcutIcon)
                        .setIntent(shortcutInfo.getIntent())
                        .build();
                shortcuts.add(shortcut);
            }
        }
        return shortcuts;
    }

    @TargetApi(Build.VERSION_CODES.N_MR1)
    private static List<ShortcutInfo> getShoppingbagShortcuts(Context context){
        List<ShortcutInfo> shortcuts = new ArrayList<>();
        // A bag shortcut is only offered while the bag holds at least one product.
        if (BagManager.getNumProductsInBag(context) > 0 ) {
            String shortLabel = Texts.get(context, context.getString(R.string.property_shortcut_shoppingbag_short_label));
            if(!TextUtils.isEmpty(shortLabel)){
                ShortcutInfo shortcut = new ShortcutInfo.Builder(context, ShortcutType.SHOPPINGBAG.name())
                        .setShortLabel(shortLabel)
                        .setLongLabel(Texts.get(context, context.getString(R.string.property_shortcut_shoppingbag_long_label)))
                        .setIcon(Icon.createWithResource(context, R.drawable.shopping_bag_shortcut))
                        .setIntent(getSplashActivityIntent(context, context.getString(R.string.router_link_bag)))
                        .build();
                shortcuts.add(shortcut);
            }
        }
        return shortcuts;
    }

    @TargetApi(Build.VERSION_CODES.N_MR1)
    private static List<ShortcutInfo> getClubCardShortcuts(Context context){
        List<ShortcutInfo> shortcuts = new ArrayList<>();
        // Shown only when a club card value is stored.
        if (!TextUtils.isEmpty(ClubCardStorage.getClubCard(context))) {
            String shortLabel = Texts.get(context, context.getString(R.string.property_shortcut_clubcard_short_label));
            if(!TextUtils.isEmpty(shortLabel)){
                ShortcutInfo shortcut = new ShortcutInfo.Builder(context, ShortcutType.CLUBCARD.name())
                        .setShortLabel(shortLabel)
                        .setLongLabel(Texts.get(context, context.getString(R.string.property_shortcut_clubcard_long_label)))
                        .setIcon(Icon.createWithResource(context, R.drawable.loyalty_shortcut))
                        .setIntent(getSplashActivityIntent(context, context.getString(R.string.router_link_club_card)))
                        .build();
                shortcuts.add(shortcut);
            }
        }
        return shortcuts;
    }

    /**
     * Shortcut intents must carry an action, hence ACTION_VIEW. SplashActivity receives the target
     * through the "extra_go_to_url" flag and the "extra_url" string.
     */
    private static Intent getSplashActivityIntent(Context context, String uriString){
        Intent intentSplash = new Intent(context, SplashActivity.class);
        intentSplash.setAction(Intent.ACTION_VIEW);
        intentSplash.putExtra("extra_go_to_url", true);
        intentSplash.putExtra("extra_url", uriString);
        return intentSplash;
    }
}
