package com.hm.cms.component.overlay;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Persists the ids of overlays already shown so that each overlay appears at most once per
 * install.
 */
public class OverlayStorage {

    private static final String SHOWN_OVERLAYS = "overlays";

    private static final String STORAGE = "overlay_storage";

    /**
     * Return storage to save already shown overlays in preference file
     * @param context of app
     * @return shared preferences
     */
    private static SharedPreferences getStorage(Context context) {
        // Uses the application context so that no Activity is held by the preferences lookup.
        return context.getApplicationContext().getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
    }

    /**
     * Save shown overlay to prevent showing this overlay again
     */
    public static void saveOverlayAsShownSingle(Context context, String overlayId) {
        SharedPreferences sStorage = getStorage(context);
        // The set from getStringSet must not be changed in place, so it is copied before the new
        // id is added.
        Set<String> alreadyShown = new HashSet<>(sStorage.getStringSet(SHOWN_OVERLAYS, new HashSet<String>()));
        alreadyShown.add(overlayId);
        // apply() writes in the background, so a check made right after this call still sees the
        // update in memory.
        sStorage.edit().putStringSet(SHOWN_OVERLAYS, alreadyShown).apply();
    }

    /**
     * Checks already shown overlays and exclude them for show
     */
    public static List<OverlayModel> excludeAlreadyShownOverlays(Context context, List<OverlayModel> overlayModels) {
        List<OverlayModel> resultOverlayList = new ArrayList<>();
        SharedPreferences sStorage = getStorage(context);

        Set<String> alreadyShownOverlays = sStorage.getStringSet(SHOWN_OVERLAYS, new HashSet<String>());

        for (OverlayModel overlayModel : overlayModels) {
            if (overlayModel.getMetrics() == null
                    || !alreadyShownOverlays.contains(overlayModel.getMetrics().getPromotionUuid())) {
                resultOverlayList.add(overlayModel);
            }
        }

        return resultOverlayList;
    }

}
