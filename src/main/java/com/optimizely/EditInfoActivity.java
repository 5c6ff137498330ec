/*
 * A screen with exit and preview buttons that drive the editor module's preview manager. It does
 * anything only when the shared manager reports an editor; otherwise it closes itself in onCreate.
 * The preview button switches the manager to preview mode, loads settings, and starts the preview
 * on the view's thread once they arrive.
 */
package com.optimizely;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.optimizely.PluginSettings.EditInfoController;
import com.optimizely.PluginSettings.EditInfoControllerFactory;
import com.optimizely.editor.ResultCallback;
import com.optimizely.preview.R;

public class EditInfoActivity extends OptimizelyActivity {

    OptimizelyManager optimizelyManager;
    EditInfoController editInfoController;
    OptimizelyEditorModule editorModule;

    /**
     * The manager singleton is fetched at construction, so onCreate can query it before any other
     * setup.
     */
    public EditInfoActivity() {
        super();
        this.optimizelyManager = OptimizelyManager.getInstance();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_info);

        // Both fields are set only here, and each button handler needs both non-null, so clicks do
        // nothing when no editor is available.
        if (optimizelyManager.isEditorAvailable()) {
            this.editInfoController = EditInfoControllerFactory.create(this);
            this.editorModule = (OptimizelyEditorModule) optimizelyManager.getEditorModule();
        } else {
            // finish() does not return from onCreate, so the action bar title below is still set.
            finish();
        }

        ActionBar bar = getActionBar();
        if (bar != null) {
            bar.setTitle(R.string.edit_info_ab_title);
        }
    }

    public void onExitButtonClick(View view) {
        if (editInfoController != null && editorModule != null) {
            editorModule.getPreviewManager().exit();
        }
    }

    public void onPreviewButtonClick(final View view) {
        if (editInfoController != null && editorModule != null) {
            // The mode is switched before loading starts, so it is already PREVIEW if onError
            // runs.
            optimizelyManager.setEditorMode(EditorMode.PREVIEW);
            ResultCallback<String> networkResult = new ResultCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    // View.post makes startPreview run on the view's UI thread, whichever thread
                    // delivers the callback.
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            editorModule.getPreviewManager().startPreview();
                        }
                    });
                }

                @Override
                public void onError(int code) {
                    Toast.makeText(view.getContext(), "Unable to get preview settings",
                            Toast.LENGTH_LONG).show();
                }
            };

            optimizelyManager.getSettingsLoader().load(networkResult, false);
        }
    }
}
