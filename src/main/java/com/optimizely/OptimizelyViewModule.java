/*
 * Gathers view work behind one object that forwards calls to a ViewManager, an AssetManager, a
 * FontsManager and a ViewIdManager, and that rewrites goal element ids when goals load. The id
 * manager exists from construction. Views, assets and fonts are built only in initialize, and only
 * when the manager has a config, so the methods that forward to them need that to have happened.
 * setEditorModule should come first, because initialize hands the current editor module to the
 * managers it builds. One shared instance is kept and registered with every manager that asks.
 */
package com.optimizely;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import com.optimizely.JSON.OptimizelyExperiment;
import com.optimizely.JSON.OptimizelyGoal;
import com.optimizely.PluginSettings.EditorUrls;
import com.optimizely.assets.AssetManager;
import com.optimizely.views.ViewBoundsHelper;
import com.optimizely.views.ViewEventListener;
import com.optimizely.views.ViewManager;
import com.optimizely.views.TouchListenerFactory;
import com.optimizely.views.ids.ViewIdManager;
import com.optimizely.fonts.FontLoader;
import com.optimizely.fonts.FontsManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

/**
 *  Root class for all view functionality.
 */
public class OptimizelyViewModule implements ViewModule {

    /**
     * Set only by the two-argument constructor; the shared instance built by sharedInstance leaves
     * it null.
     */
    Context context;
    OptimizelyManager optimizely;
    /**
     * Managers built in initialize receive this reference at construction, so a later
     * setEditorModule call does not change what they hold.
     */
    private EditorModule editorModule;
    AssetManager assets;
    ViewManager views;
    FontsManager fontsManager;
    ViewIdManager idManager;
    static OptimizelyViewModule sharedInstance;

    OptimizelyViewModule(Context context, OptimizelyManager optimizely) {
        this(optimizely);
        this.context = context;
    }

    private OptimizelyViewModule(OptimizelyManager optimizely) {
        this.optimizely = optimizely;
        // Created eagerly, so setOptimizelyId, getOptimizelyId and loadGoals work before
        // initialize runs.
        idManager = new ViewIdManager(optimizely, this);
    }

    static synchronized OptimizelyViewModule sharedInstance(OptimizelyManager optimizely) {
        // The first caller's manager is kept; later callers get the same instance, registered with
        // their manager below.
        if (sharedInstance == null) {
            sharedInstance = new OptimizelyViewModule(optimizely);
        }

        optimizely.setViewModule(sharedInstance);
        return sharedInstance;
    }

    public void setOptimizely(OptimizelyManager optimizely) {
        this.optimizely = optimizely;
    }

    public void stopViewModule() {

    }

    @Override
    public void sendFonts() {
        fontsManager.load();
    }

    @Override
    public void sendViewToSocket(String elementId, boolean shouldQueue) {
        views.sendView(elementId, shouldQueue);
    }

    @Override
    public View rootView(Activity activity) {
        return ViewBoundsHelper.getRootView(activity);
    }

    @Override
    public boolean isViewOnScreen(View view, OptimizelyManager optimizely) {
        return ViewBoundsHelper.isOnScreen(view, optimizely);
    }

    @Override
    public Rect getViewBoundsOnScreen(View view, boolean checkParents, OptimizelyManager optimizely) {
        return ViewBoundsHelper.getBoundsOnScreen(view, checkParents, optimizely);
    }

    @Override
    public View.OnTouchListener getOnTouchListener(View view, OptimizelyManager optimizely) {
        return TouchListenerFactory.create(view, optimizely);
    }

    @Override
    public boolean isNormalModeTouchHandler(View.OnTouchListener listener) {
        
        // True only for listeners of the factory's NormalModeTouchHandler type, including its
        // subclasses.
        return  (listener instanceof TouchListenerFactory.NormalModeTouchHandler);
    }

    @Override
    public void setEditorModule(EditorModule editorModule) {
        this.editorModule = editorModule;
    }

    @Override
    public void initialize(OkHttpClient httpClient) {

        if (optimizely.getConfig() != null) {
            // Without a config, views, assets and fontsManager stay null, and the methods that
            // forward to them depend on this branch having run.
            views = new ViewManager(optimizely.getConfig(),
                    optimizely,
                    this,
                    editorModule,
                    new TouchListenerFactory(optimizely, this, editorModule),
                    new ViewEventListener(this));
            assets = new AssetManager(optimizely, this, this.editorModule, httpClient);
            // The fonts manager gets the manager's own editor module rather than the field set
            // through setEditorModule.
            fontsManager = new FontsManager(optimizely, optimizely.getEditorModule(), new FontLoader(optimizely));
        }
    }

    public void setOptimizelyId(String elementId, View view) {
        if (idManager != null) {
            idManager.assignId(elementId, view);
        }
    }

    @Override
    public Activity getForegroundActivity() {
        return getViews().getForeground();
    }

    @Override
    public void setForegroundActivity(Activity activity) {
        views.setForegroundActivity(activity);
    }

    @Override
    public void handleViewGoal(String elementId) {
        // Forwards any id, including null; trackViewGoal below skips null ids.
        views.getEventListener().trackGoal(elementId);
    }

    @Override
    public void resetViewChangeHistory() {
        views.resetChanges();
    }

    @Override
    public void updateCurrentRootView(Activity foregroundActivity) {
        views.updateRootView(foregroundActivity);
    }

    @Override
    public View getCurrentRootView() {
        return views.getRootView();
    }

    @Override
    public void sendToEditor(EditorModule editorModule) {
        assets.sendAssets(editorModule);
    }

    @Override
    public void sendViewHierarchy(View rootView, OptimizelyManager optimizely, ViewModule viewModule, EditorModule editorModule) {
        ViewBoundsHelper.sendHierarchy(rootView, optimizely, viewModule, editorModule);
    }

    @Override
    public String getOptimizelyId(View view) {
        return getIdManager().getId(view);
    }

    @Override
    public Map<String, Object> getFont(TextView textView) {
        return getFontsManager().getFont(textView);
    }

    @Override
    public String getAssetName(View view) {
        return getAssets().getAssetName(view);
    }

    @Override
    public void setViewProperty(String path, String property, JSONObject value) {
        views.setViewProperty(path, property, value);
    }

    @Override
    public boolean isAssetCached(Map image) {
        return assets.isCached(image);
    }

    @Override
    public void prepareAssets(Map image) {
        assets.prepare(image);
    }

    @Override
    public void loadGoals(List<OptimizelyGoal> goals, Map<String, OptimizelyExperiment> experiments, Map<String, Set<String>> goalExperiments) {

        ViewIdManager idManager = getIdManager();
        // For each goal that has experiment ids, its element ids are rewritten in place, and its
        // known experiment ids are stored in goalExperiments under the goal id. Goals without
        // experiment ids are left unchanged.
        for (OptimizelyGoal goal: goals) {

            Set<String> publicIds = new HashSet<>();

            List<String> experimentIds = goal.getExperimentIds();

            // if this goal is attached to any experiments
            if (experimentIds != null) {

                String type = TouchListenerFactory.GoalType.MOBILE_TAP.value();
                // Tap goals map each public element id to a private one through the id manager,
                // while view goals map each id to an activity key. Other goal types, and goals
                // with null element ids, keep their ids.
                if (goal.getElementIds() != null && type.equals(goal.getType())) {
                    // Each mapped list keeps the order and count of the original ids, including
                    // any duplicates.
                    List<String> elementIds = new ArrayList<>(goal.getElementIds().size());

                    for (String goalElementId: goal.getElementIds()) {

                        String privateId = idManager.toElementId(goalElementId);
                        elementIds.add(privateId);
                    }

                    goal.setElementIds(elementIds);
                }
                else if (goal.getElementIds() != null && TouchListenerFactory.GoalType.MOBILE_VIEW.value().equals(goal.getType())) {

                    List<String> elementIds = new ArrayList<>(goal.getElementIds().size());

                    for (String goalElementId: goal.getElementIds()) {
                        elementIds.add(EditorUrls.toActivityKey(goalElementId));
                    }

                    goal.setElementIds(elementIds);
                }

                // collect ids of known experiments
                for (String cachedExperimentId: experimentIds) {
                    // Experiment ids missing from the map are dropped and repeated ids collapse,
                    // so [e1, e2, e1] with only e1 known gives {e1}, and the set can be empty.
                    if (experiments.containsKey(cachedExperimentId)) {
                        publicIds.add(cachedExperimentId);
                    }
                }

                Long goalId = goal.getId();
                if (goalId != null) {
                    // The id is stored as a decimal string, so goal 42 goes under "42". A goal
                    // with a null id stores nothing, and a repeated goal id overwrites the earlier
                    // set.
                    goalExperiments.put(Long.toString(goalId), publicIds);
                }
            }
        }
    }

    public void trackViewGoal(String elementId) {
        if (elementId != null) {
            views.getEventListener().trackGoal(elementId);
        }
    }

    public FontsManager getFontsManager() {
        return fontsManager;
    }

    public ViewManager getViews() {
        return views;
    }

    public ViewIdManager getIdManager() {
        return idManager;
    }

    public AssetManager getAssets() {
        return assets;
    }
}
