// Stand-in for the data-binding library's ViewBindingAdapter (shrunk name android.databinding.a.b_2).
package android.databinding.a;

import android.databinding.adapters.ViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.view.View;

public class b_2 {
    /** setBackground(view, drawable) */
    public static void a(View view, Drawable drawable) {
        ViewBindingAdapter.setBackground(view, drawable);
    }
}
