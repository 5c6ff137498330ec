// Stand-in for the data-binding library's TextViewBindingAdapter (shrunk name android.databinding.a.a_2).
package android.databinding.a;

import android.databinding.adapters.TextViewBindingAdapter;
import android.widget.TextView;

public class a_2 {
    /** setText(view, text) */
    public static void a(TextView view, CharSequence text) {
        TextViewBindingAdapter.setText(view, text);
    }
}
