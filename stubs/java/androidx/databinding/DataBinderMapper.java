/*
 * Stand-in for the androidx data binding runtime (not served by the registry): makes the binding
 * object of an inflated layout. The app's mapper is found by DataBindingUtil.
 */
package androidx.databinding;

import android.view.View;

public abstract class DataBinderMapper {
    /** The binding for the layout, or null when the layout has none. */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent component, View root, int layoutId);
}
