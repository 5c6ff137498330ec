// Stand-in for the data-binding library (android.databinding.adapters.ViewBindingAdapter).
package android.databinding.adapters;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ViewBindingAdapter {
    /**
     * Always calls View.setBackground, unlike the library, which falls back to
     * setBackgroundDrawable below API 16.
     */
    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }
}
