/*
 * Links the app to a remote editor. setupEditMode opens an EditorSocket, registers a handler for
 * each incoming message name, connects, and then blocks until a class-loader task ends. The send
 * and batch methods push data over that socket and return the app to normal mode when the socket
 * reports an illegal state. initialize must run first, because it builds the preview manager and
 * screenshot capturer used by handlers and preview calls. Preview mode opens no socket; it only
 * loads classes and sets up lifecycle hooks. One shared instance is kept and registered with every
 * manager that asks for it.
 */
package com.optimizely;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.PendingIntent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.a.o;
import com.optimizely.PluginSettings.EditorUrls;
import com.optimizely.editor.ScreenshotCapturer;
import com.optimizely.editor.EditorSocket;
import com.optimizely.editor.socket.handlers.ActivityHandler;
import com.optimizely.editor.socket.handlers.ChangeVariationHandler;
import com.optimizely.editor.socket.handlers.CodeTestHandler;
import com.optimizely.editor.socket.handlers.ConnectHandler;
import com.optimizely.editor.socket.handlers.EditorDisconnectHandler;
import com.optimizely.editor.socket.handlers.ExperimentHandler;
import com.optimizely.editor.socket.handlers.GetViewHandler;
import com.optimizely.editor.socket.handlers.HighlightViewHandler;
import com.optimizely.editor.socket.handlers.PreviewStartHandler;
import com.optimizely.editor.socket.handlers.ScreenshotHandler;
import com.optimizely.editor.socket.handlers.SetViewPropertyHandler;
import com.optimizely.editor.socket.handlers.VariableHandler;
import com.optimizely.editor.socket.handlers.VariableListHandler;
import com.optimizely.editor.socket.handlers.ViewChangesHandler;
import com.optimizely.editor.socket.handlers.ViewHandler;
import com.optimizely.editor.socket.handlers.ViewTreeHandler;
import com.optimizely.preview.EditorLifecycle;
import com.optimizely.preview.PreviewIntentHandler;
import com.optimizely.preview.PreviewManager;
import com.optimizely.views.GestureBinder;
import com.optimizely.integration.ClassLoaderTask;
import com.optimizely.util.EditorSession;
import com.optimizely.util.ExecutorProvider;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ExecutionException;

public class OptimizelyEditorModule implements EditorModule {

    private ViewModule viewModule;

    /**
     * Created lazily by sharedInstance(OptimizelyManager) and reused for all later callers.
     */
    static OptimizelyEditorModule sharedInstance;
    OptimizelyManager optimizely;
    /**
     * Null until setupEditMode runs; each send and batch method checks for null and only logs in
     * that case.
     */
    EditorSocket socket;
    /**
     * Built in initialize only when the manager has a config, so launchPreviewActivity and
     * getPreviewManager need initialize to have run first.
     */
    PreviewManager previewManager;
    /**
     * Stays null when no view module was set before initialize or when there is no config.
     */
    ScreenshotCapturer screenshot;

    OptimizelyEditorModule(OptimizelyManager optimizely) {
        this.optimizely = optimizely;
    }

    public void launchPreviewActivity(final PendingIntent pendingIntent) {
        // The pending intent is stored at once on the caller's thread, while show() is posted to
        // the main looper because it touches UI.
        previewManager.setPendingIntent(pendingIntent);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                getPreviewManager().show();
            }
        });
    }

    /*
      Get Singleton instance of EditorModule and register it with the given manager.
    */
    static synchronized OptimizelyEditorModule sharedInstance(OptimizelyManager optimizely) {

        // The constructor keeps the first caller's manager; later callers get the same instance,
        // which is registered with their manager below but still holds the first manager until
        // setOptimizely is called.
        if (sharedInstance == null) {
            sharedInstance = new OptimizelyEditorModule(optimizely);
        }

        optimizely.setEditorModule(sharedInstance);

        return sharedInstance;
    }

    private static void setSocketHost(String h) {
        // Assigns a static field of the EditorSocket class, not a value held by this module.
        EditorSocket.host = h;
    }

    public void setOptimizely(OptimizelyManager optimizely) {
        this.optimizely = optimizely;
    }

    public ViewModule getViewModule() {
        return this.viewModule;
    }

    @Override
    public void setViewModule(ViewModule viewModule) {
        this.viewModule = viewModule;
    }

    @Override
    public void initialize(boolean showPreviewToggleButton) {
        // Without a config nothing is built. The capturer also needs a view module, but the
        // preview manager is built even when viewModule is null.
        if (optimizely.getConfig() != null) {
            if (viewModule != null) {
                screenshot = new ScreenshotCapturer(optimizely, this, viewModule);
            }
            previewManager = new PreviewManager(optimizely, this, viewModule,
                    showPreviewToggleButton);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void start() {

    }

    @Override
    public boolean sendMap(Map<String, Object> map) {
        boolean success = false;
        if (socket == null) {
            optimizely.log(true, "Optimizely Logging", "Tried to send message when the socket is not ready. Check your network connection and try entering edit mode again.");
        } else {
            try {
                // A NullPointerException from send is logged and makes the method return false; an
                // IllegalStateException takes the branch below instead.
                socket.send(map);
            } catch (NullPointerException e) {
                optimizely.log(true, "Optimizely Logging", "Tried to send message when the socket is not ready. Check your network connection and try entering edit mode again.");
                return success;
            } catch (IllegalStateException e) {
                optimizely.log(true, "Optimizely Logging", "Socket closed due to inactivity. Restart your app andre-enter edit mode when you're ready to continue editing.");
                // The log text ties this case to a socket closed for inactivity; setting NORMAL
                // and calling onEditorModeChanged moves the app out of edit mode.
                optimizely.editorMode = EditorMode.NORMAL;
                optimizely.onEditorModeChanged();
            }
            success = true;
        }
        return success;
    }

    /**
     * Same null check and exception handling as sendMap, but for an object passed directly to the
     * socket.
     */
    public boolean sendObjectImmediate(o obj) {
        boolean success = false;
        if (socket == null) {
            optimizely.log(true, "Optimizely Logging", "Tried to send message when the socket is not ready. Check your network connection and try entering edit mode again.");
        } else {
            try {
                socket.send(obj);
            } catch (NullPointerException e) {
                optimizely.log(true, "Optimizely Logging", "Tried to send message when the socket is not ready. Check your network connection and try entering edit mode again.");
                return success;
            } catch (IllegalStateException e) {
                optimizely.log(true, "Optimizely Logging", "Socket closed due to inactivity. Restart your app andre-enter edit mode when you're ready to continue editing.");
                optimizely.editorMode = EditorMode.NORMAL;
                optimizely.onEditorModeChanged();
            }
            success = true;
        }
        return success;
    }

    /** Begin sending messages to the editor in one batch. */
    @Override
    public void socketBatchBegin() {
        if (socket == null) {
            optimizely.log(true, "Optimizely Logging", "Tried to send message on null socket");
        } else {
            socket.beginBatch();
        }
    }

    /** End a batch. See socketBatchBegin() for more information. */
    @Override
    public void socketBatchEnd() {
        // End the socket batch
        try {
            if (socket == null) {
                optimizely.log(true, "Optimizely Logging", "Tried to send message when the socket is not ready. Check your network connection and try entering edit mode again.");
            } else {
                // endBatch can throw IOException, which is only logged; neither batch method
                // reports success to its caller.
                socket.endBatch();
            }
        } catch (IOException e) {
            optimizely.log(true, "Optimizely Logging", "Error sending messages " + e.getLocalizedMessage());
        } catch (NullPointerException e) {
            optimizely.log(true, "Optimizely Logging", "Tried to send message when the socket is not ready. Check your network connection and try entering edit mode again.");
        } catch (IllegalStateException e) {
            optimizely.log(true, "Optimizely Logging", "Socket closed due to inactivity. Restart your app andre-enter edit mode when you're ready to continue editing.");
            optimizely.editorMode = EditorMode.NORMAL;
            optimizely.onEditorModeChanged();
        }

    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setupEditMode() {

        // Steps run in this order: lifecycle setup, handler registration, connect, and then the
        // class-loader wait. All handlers are registered before connect() is called.
        EditorLifecycle.setup(optimizely, viewModule, this);

        socket = new EditorSocket(optimizely.socketOptions, EditorUrls.getUrl(), optimizely);
        // Several handlers share the "getAll" name; the connect handler is registered first and
        // the others follow in the order written below.
        socket.on("getAll", new ConnectHandler(optimizely, this));

        // With editing disabled, only the connect handler and the handlers after this block are
        // registered, covering clearChanges, variation, experiment, variable, code-test, preview
        // and disconnect messages. The view, screenshot, highlight and activity handlers are left
        // out.
        if (optimizely.isEditingEnabled()) {
            socket.on("getAll", new ViewChangesHandler(optimizely, this, viewModule));
            socket.on("getAll", new ViewTreeHandler(optimizely, viewModule, this));
            // The getAll screenshot handler is added only when initialize built a capturer.
            if (screenshot != null) {
                socket.on("getAll", new ScreenshotHandler(screenshot));
            }
            socket.on("getView", new GetViewHandler(optimizely, viewModule, this));
            socket.on("setViewProperty", new SetViewPropertyHandler(optimizely, viewModule));
            socket.on("getScreenshot", new ScreenshotHandler(screenshot));
            socket.on("highlightView", new HighlightViewHandler());
            socket.on("getAll", new ActivityHandler(this, viewModule));
            socket.on("getAll", new ViewHandler(viewModule));
        }

        socket.on("clearChanges", new ViewChangesHandler(optimizely, this, viewModule));
        socket.on("changeVariation", new ChangeVariationHandler(optimizely, viewModule, optimizely.experimentManager, optimizely.variableStore));
        socket.on("getAll", new ExperimentHandler(optimizely.experimentManager));
        socket.on("getAll", new VariableListHandler(optimizely.variableStore));
        socket.on("setCodeTest", new CodeTestHandler(optimizely.experimentManager, optimizely));
        socket.on("setVariable", new VariableHandler(optimizely.variableStore, optimizely));
        socket.on("startPreview", new PreviewStartHandler(optimizely, this));
        socket.on("editorDisconnected", new EditorDisconnectHandler(this));
        socket.connect();

        // The task is built with both the editor and preview flags and runs on the shared
        // executor.
        ClassLoaderTask classLoaderTask = new ClassLoaderTask(optimizely)
                .withEditor(true)
                .withPreview(true);
        AsyncTask<Void, Void, Void> task = classLoaderTask
                .executeOnExecutor(ExecutorProvider.getExecutor());

        // wait for the class loader task to finish
        try {
            // get() blocks the calling thread until the task ends. Interruption and task failure
            // are only logged, and setup still continues to markReady.
            task.get();
        } catch (InterruptedException | ExecutionException error) {
            optimizely.log(false, ClassLoaderTask.class.getSimpleName(), error.getClass().getSimpleName(),
                    "Unable to finish class loader task when starting edit mode");
        }

        // The session tracker is marked ready only after the class-loader wait has ended, whether
        // it succeeded or failed.
        optimizely.sessionTracker.markReady();
    }

    public void tearDownEditMode() {
        // Does nothing if edit mode was never set up, because the socket is then still null.
        if (socket != null) {
            socket.disconnect();
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setupPreviewMode() {

        // Each preview start replaces any earlier EditorSession with a fresh one.
        optimizely.editorSession = new EditorSession();

        ClassLoaderTask classLoaderTask = new ClassLoaderTask(optimizely)
                .withPreview(true)
                .withEditor(true);
        AsyncTask<Void, Void, Void> task = classLoaderTask
                .executeOnExecutor(ExecutorProvider.getExecutor());

        // Unlike setupEditMode, the task starts before EditorLifecycle.setup, so the lifecycle
        // setup runs on this thread while the task runs on the executor.
        EditorLifecycle.setup(optimizely, viewModule, this);

        // wait for the class loader task to finish
        try {
            // Preview mode neither opens a socket nor calls markReady; a failed wait is only
            // logged.
            task.get();
        } catch (InterruptedException | ExecutionException error) {
            optimizely.log(false, ClassLoaderTask.class.getSimpleName(), error.getClass().getSimpleName(),
                    "Unable to finish class loader task when starting preview");
        }
    }

    @Override
    public void sendScreenShotToEditor() {
        screenshot.capture();
    }

    @Override
    public void enableGesture(View v) {
        // Gestures are bound only when a view module exists; otherwise the call does nothing.
        if (viewModule != null) {
            GestureBinder.bind(v, optimizely, this, viewModule);
        }
    }

    public void onActivityCreated(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        EditorLifecycle.resume(activity);
        // On every resume, the activity's current intent is passed to PreviewIntentHandler
        // together with the manager and this module.
        PreviewIntentHandler.handleIntent(activity.getIntent(), optimizely, this);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        EditorLifecycle.pause(activity);
    }

    public PreviewManager getPreviewManager() {
        return previewManager;
    }

    public EditorSocket getSocket() {
        return socket;
    }

    public ScreenshotCapturer getScreenshot() {
        return screenshot;
    }

    public Map<String, String> getPreviewSettings() {
        return getPreviewManager().getSettings();
    }

    @Override
    public void replayPreviewSettings() {
        // Replay the loaded settings, then apply each stored preview setting.
        optimizely.getSettingsLoader().replay();

        // The loaded settings are replayed first, and then each stored pair is applied.
        // setPreviewSetting takes the value before the key, so the entry ("k", "v") becomes
        // setPreviewSetting("v", "k").
        Map<String, String> devicePreviewSettingsMap = getPreviewSettings();
        for (Map.Entry<String, String> devicePreviewSettingsEntry : devicePreviewSettingsMap.entrySet()) {
            OptimizelyManager.setPreviewSetting(devicePreviewSettingsEntry.getValue(), devicePreviewSettingsEntry.getKey());
        }
    }
}
