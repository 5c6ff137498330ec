// Stand-in for the data-binding library's DataBindingUtil (shrunk name android.databinding.f).
package android.databinding;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

public class f {
    /** getDefaultComponent() */
    public static DataBindingComponent a() {
        return DataBindingUtil.sDefaultComponent;
    }

    /** inflate(inflater, layoutId, parent, attachToParent, bindingComponent) */
    public static <T extends ViewDataBinding> T a(LayoutInflater inflater, int layoutId, ViewGroup parent,
            boolean attachToParent, DataBindingComponent bindingComponent) {
        return DataBindingUtil.inflate(inflater, layoutId, parent, attachToParent, bindingComponent);
    }

    /** inflate(inflater, layoutId, parent, attachToParent) */
    public static <T extends ViewDataBinding> T a(LayoutInflater inflater, int layoutId, ViewGroup parent,
            boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, layoutId, parent, attachToParent);
    }

    /** setContentView(activity, layoutId) */
    public static <T extends ViewDataBinding> T a(Activity activity, int layoutId) {
        return DataBindingUtil.setContentView(activity, layoutId);
    }
}
