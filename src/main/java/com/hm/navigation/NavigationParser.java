/*
 * Fetches the navigation areas from the web service, either through enqueue or on the calling
 * thread through execute, and parses the response in handleJsonData. A MAIN_MENU area rebuilds the
 * drawer's flat item list and its link-keyed map. A TOOLS_MENU area rebuilds the action bar items
 * and their link-keyed map. Each icon is loaded during the parse with ImageLoader's get(). The
 * private getters at the end turn missing or malformed values into "", null or a length of zero,
 * so parsing continues past bad entries instead of throwing.
 */
package com.hm.navigation;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.hm.R;
import com.hm.images.ImageLoader;
import com.hm.preview.PreviewUtils;
import com.hm.scom.Callback;
import com.hm.scom.HmRequest;
import com.hm.scom.JsonHandler;
import com.hm.scom.WebService;
import com.hm.utils.DebugUtils;
import com.hm.utils.json.JSONUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NavigationParser implements JsonHandler {

    private static final String MAIN_MENU = "MAIN_MENU";
    private static final String TOOLS_MENU = "TOOLS_MENU";
    private static final String TITLE = "title";
    private static final String URL = "url";
    private static final String CODE = "code";
    private static final String TYPE = "type";
    private static final String AREAS = "areas";
    private static final String ITEMS = "items";
    /**
     * Code of the main-menu item whose children are followed by a divider in the flat list.
     */
    private static final String CODE_DEPARTMENT_SECTION = "shop_android_mm";

    private static final String PRESENTATION = "presentation";
    private static final String ATTRIBUTES = "attributes";

    /**
     * The getters below return these live collections, not copies, except the action bar items,
     * which are copied under their lock. Holders see them cleared and refilled by the next parse.
     */
    private static final List<NavigationItem> sNavigationItems = new ArrayList<>();
    /**
     * Maps each link to its item and is rebuilt together with sNavigationItems under that list's
     * lock; getNavigationItem reads it without taking the lock.
     */
    private static final Map<String, NavigationItemLink> sNavigationItemMap = new HashMap<>();

    private static final List<NavigationItemLink> sActionbarItems = new ArrayList<>();

    /**
     * Guarded by the sActionbarItems monitor rather than its own; every access in this class takes
     * that lock.
     */
    private static final Map<String, NavigationItemLink> sActionButtonMap = new HashMap<>();

    private Context mContext;

    private JSONUtils jsonUtils = new JSONUtils();

    private NavigationParser(final Context context) {
        mContext = context;
    }

    public static void updateNavigationAsync(final Context context, final Callback callback) {
        final JsonHandler parser = new NavigationParser(context);
        new HmRequest.Builder(context).get().service(WebService.Service.NAVIGATION_AREAS).parser(parser).create()
                .enqueue(callback);
    }

    /**
     * Runs the request on the calling thread and passes the result straight to
     * callback.onResponse, so the callback runs before this method returns.
     */
    public static void updateNavigation(final Context context, final Callback callback) {
        final JsonHandler parser = new NavigationParser(context);
        callback.onResponse(new HmRequest.Builder(context).get().service(WebService.Service.NAVIGATION_AREAS)
                .parser(parser).create().execute());
    }

    public static List<NavigationItem> getNavigationItems() {
        return sNavigationItems;
    }

    public static List<NavigationItemLink> getActionbarItems() {
        synchronized (sActionbarItems) {
            // The copy is made under the lock, so callers can iterate it freely while a later
            // parse swaps the shared contents.
            return new ArrayList<>(sActionbarItems);
        }
    }

    public static NavigationItemLink getNavigationItem(final String link) {
        return sNavigationItemMap.get(link);
    }

    public static NavigationItemLink getActionbarItem(final String link) {
        synchronized (sActionbarItems) {
            // Taking the same lock as the swap in parseToolsMenu means readers see either the old
            // map or the new one, never a half-filled one.
            return sActionButtonMap.get(link);
        }
    }

    public static boolean hasActionButton(final String link) {
        synchronized (sActionbarItems) {
            return sActionButtonMap.containsKey(link);
        }
    }

    @Override
    public void handleJsonData(final String jsonString) throws JSONException {

        final JSONObject jsonObject = new JSONObject(jsonString);
        final JSONArray areas = getArray(jsonObject, AREAS);

        // Areas are handled in order, and a repeated MAIN_MENU or TOOLS_MENU area replaces what an
        // earlier one built. An area that is not an object, or has no type, gets "" and matches
        // neither branch.
        for (int i = 0; i < getLength(areas); i++) {
            final JSONObject area = getObject(areas, i);
            final String type = getString(area, TYPE);

            // equalsIgnoreCase lets a value such as "main_menu" match too.
            if (type.equalsIgnoreCase(MAIN_MENU)) {
                parseMainMenu(area);
            } else if (type.equalsIgnoreCase(TOOLS_MENU)) {
                parseToolsMenu(area);
            }
        }
    }

    private void parseToolsMenu(final JSONObject area) {
        // Built locally and swapped in under the list's lock, so an empty or missing items array
        // leaves no action bar items.
        final List<NavigationItemLink> actionbarItems = new ArrayList<>();
        final Map<String, NavigationItemLink> actionButtonMap = new HashMap<>();

        final JSONArray items = getArray(area, ITEMS);
        for (int i = 0; i < getLength(items); i++) {
            final JSONObject obj = getObject(items, i);
            if (obj == null) {
                continue;
            }

            final String link = getString(obj, URL);
            final String title = getString(obj, TITLE);

            final String iconUrl = getIconUrl(obj);
            // An entry becomes an action button only if it has an icon URL and passes the scanner
            // check. With duplicate links, both entries stay in the list, but the map keeps only
            // the later one.
            if (iconUrl != null && checkScanAndBuy(link)) {
                final NavigationItemLink navigationItemLink = createNavigationItem(title, link, iconUrl);
                actionbarItems.add(navigationItemLink);
                actionButtonMap.put(link, navigationItemLink);
            }
        }
        synchronized (sActionbarItems) {
            sActionbarItems.clear();
            sActionbarItems.addAll(actionbarItems);
            sActionButtonMap.clear();
            sActionButtonMap.putAll(actionButtonMap);
        }
    }

    private boolean checkScanAndBuy(final String link) {
        // Any link other than the scanner route passes. The link is never null here, because
        // getString returns "" instead.
        if (!link.equals(mContext.getString(R.string.router_link_scanner))) {
            return true;
        }

        //the scanner entry is only shown on devices with a camera
        final PackageManager pm = mContext.getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);

    }

    /**
     * The real top-level entries sit one level down: the area's first item wraps them in its own
     * items array, as in {items:[{items:[...]}]}. The collections are cleared before the lookup,
     * so if either level is missing, both stay empty.
     */
    private void parseMainMenu(final JSONObject area) {
        synchronized (sNavigationItems) {
            sNavigationItems.clear();
            sNavigationItemMap.clear();
            JSONArray items = getArray(area, ITEMS);
            JSONObject dummy = getObject(items, 0);
            items = getArray(dummy, ITEMS);
            parseItemArray(items);
        }
    }

    /**
     * Recurses depth-first through parseItem; a null array adds nothing.
     */
    private void parseItemArray(final JSONArray items) {
        if (items == null) {
            return;
        }

        for (int i = 0; i < getLength(items); i++) {
            parseItem(getObject(items, i));
        }
    }

    private void parseItem(final JSONObject obj) {
        if (obj == null) {
            return;
        }
        final String title = getString(obj, TITLE);
        final String link = getString(obj, URL);
        final String code = getString(obj, CODE);
        final String iconUrl = getIconUrl(obj);
        final String pressedStateColor = getPressedStateColor(obj);

        // Entries without a title or URL are skipped together with all their children, as are
        // scanner links on devices without a camera.
        if (title.isEmpty() || link.isEmpty() || !checkScanAndBuy(link)) {
            return;
        }
        final NavigationItemLink navigationItem = createNavigationItem(title, link, iconUrl);
        if (pressedStateColor != null) {
            navigationItem.setPressedStateColor(parsePressedStateColor(pressedStateColor));
        }
        // Each parent is added before its children, so the list is in pre-order. For example, A
        // with children B and C, followed by sibling D, gives A, B, C, D.
        sNavigationItems.add(navigationItem);
        sNavigationItemMap.put(link, navigationItem);

        // A divider follows the children only when the item has an items key and its code is the
        // department section code.
        if (obj.has(ITEMS)) {
            parseItemArray(getArray(obj, ITEMS));
            if (CODE_DEPARTMENT_SECTION.equals(code)) {
                sNavigationItems.add(new NavigationItemsDivider());
            }
        }
    }

    /**
     * Accepts anything Color.parseColor understands, such as "#RRGGBB"; any other text is logged
     * and replaced with red.
     */
    private int parsePressedStateColor(final String pressedStateColor) {
        try {
            return Color.parseColor(pressedStateColor);
        } catch (final IllegalArgumentException e) {
            DebugUtils.warn(
                    String.format(
                            Locale.US,
                            "Could not parse pressed state color: %s. Using default %d",
                            pressedStateColor,
                            Color.RED),
                    e);
            return Color.RED;
        }
    }

    private NavigationItemLink createNavigationItem(
            final String title,
            final String link,
            final String iconUrl) {
        final NavigationItemLink navigationItem = new NavigationItemLink(title, link);

        if (iconUrl != null) {
            try {
                // If loading fails, the bitmap is set to null, and NavigationItemLinkView then
                // hides the icon.
                final Bitmap icon = ImageLoader.getInstance(mContext).load(iconUrl).get();
                navigationItem.setBitmap(icon);
            } catch (final IOException e) {
                DebugUtils.error("Failed to load Navigation Item Image", e);
                navigationItem.setBitmap(null);
            }
        }
        return navigationItem;
    }

    private String getIconUrl(final JSONObject jsonObject) {
        String iconBaseUrl = null;
        JSONObject presentationObject = jsonUtils.getJSONObject(jsonObject, PRESENTATION);

        if (presentationObject != null) {
            // The result is the presentation object's url prefixed with the scheme from
            // PreviewUtils, or null if either lookup yields null.
            iconBaseUrl = jsonUtils.getString(presentationObject, URL);

            if (iconBaseUrl != null) {
                iconBaseUrl = buildImageUrl(iconBaseUrl);
            }
        }

        return iconBaseUrl;
    }

    private String getPressedStateColor(final JSONObject jsonObject) {
        String pressedStateColor = null;
        JSONArray attributes = jsonUtils.getJSONArray(jsonObject, ATTRIBUTES);
        JSONObject attribute;

        // The first attribute whose key matches wins. With no match the result stays null, and
        // parseItem leaves the item's pressed color untouched.
        for (int i = 0; i < attributes.length(); i++) {
            attribute = jsonUtils.getJSONObject(attributes, i);
            if (attribute != null) {
                if (jsonUtils.getString(attribute, "key").equals("android.icon.pressed.state.color")) {
                    pressedStateColor = jsonUtils.getString(attribute, "value");
                    break;
                }
            }
        }

        return pressedStateColor;
    }

    private String buildImageUrl(final String link) {
        return PreviewUtils.getScheme(mContext) + link;
    }

    private String getString(final JSONObject obj, final String key) {
        // A null object, a missing key or an unreadable value all give "", so callers can use
        // isEmpty and equals without checking for null.
        if (obj == null) {
            return "";
        }
        try {
            return obj.getString(key);
        } catch (final JSONException e) {
            return "";
        }
    }

    private int getLength(final JSONArray array) {
        // A null array counts as length zero, so loops over a missing array just run zero times.
        return array == null ? 0 : array.length();
    }

    private JSONObject getObject(final JSONArray array, final int index) {
        // Gives null for a missing array, an out-of-range index or an element that is not an
        // object; callers skip nulls.
        if (array == null) {
            return null;
        }
        try {
            return array.getJSONObject(index);
        } catch (final JSONException e) {
            return null;
        }
    }

    private JSONArray getArray(final JSONObject object, final String key) {
        // Gives null for a null object, a missing key or a value that is not an array.
        if (object == null) {
            return null;
        }
        try {
            return object.getJSONArray(key);
        } catch (final JSONException e) {
            return null;
        }
    }
}
