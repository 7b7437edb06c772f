/*
 * Stand-in for the androidx data binding runtime (not served by the registry): the base of a
 * layout's binding. It finds the bound views (by the "binding_N" tags of the layout and by id),
 * watches the bound Observables and runs the subclass's executeBindings when something changed
 * (at once when executePendingBindings is called, else on the next frame of the root view).
 */
package androidx.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

public abstract class ViewDataBinding extends BaseObservable {
    /** The view-tag key under which the root keeps its binding (any id with a high byte of 2 or more). */
    private static final int BINDING_TAG_KEY = 0x7effffff;
    static final String BINDING_TAG_PREFIX = "binding_";

    /** Layouts included by a layout (the app has none). */
    public static class IncludedLayouts {
    }

    private final View root;
    private final Object bindingComponent;
    private final Observable[] localFields;
    private final Observable.OnPropertyChangedCallback[] localCallbacks;
    private boolean rebindPosted;

    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        this.bindingComponent = bindingComponent;
        this.root = root;
        this.localFields = new Observable[localFieldCount];
        this.localCallbacks = new Observable.OnPropertyChangedCallback[localFieldCount];
    }

    public View getRoot() {
        return root;
    }

    protected Object getBindingComponent() {
        return bindingComponent;
    }

    protected void setRootTag(View view) {
        view.setTag(BINDING_TAG_KEY, this);
    }

    static ViewDataBinding getBinding(View view) {
        Object binding = view != null ? view.getTag(BINDING_TAG_KEY) : null;
        return binding instanceof ViewDataBinding ? (ViewDataBinding) binding : null;
    }

    protected abstract void executeBindings();

    protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

    public abstract boolean hasPendingBindings();

    public abstract void invalidateAll();

    /**
     * Runs the pending bindings now.
     */
    public void executePendingBindings() {
        rebindPosted = false;
        if (hasPendingBindings()) {
            executeBindings();
        }
    }

    protected void requestRebind() {
        if (rebindPosted) {
            return;
        }
        rebindPosted = true;
        if (root != null && root.isAttachedToWindow()) {
            root.post(this::executePendingBindings);
        } else {
            executePendingBindings();
        }
    }

    /**
     * Watches the observable of the slot (replacing the one watched before).
     */
    protected boolean updateRegistration(final int localFieldId, Observable observable) {
        Observable previous = localFields[localFieldId];
        if (previous == observable) {
            return false;
        }
        if (previous != null && localCallbacks[localFieldId] != null) {
            previous.removeOnPropertyChangedCallback(localCallbacks[localFieldId]);
        }
        localFields[localFieldId] = observable;
        localCallbacks[localFieldId] = null;
        if (observable != null) {
            Observable.OnPropertyChangedCallback callback = new Observable.OnPropertyChangedCallback() {
                @Override
                public void onPropertyChanged(Observable sender, int propertyId) {
                    if (onFieldChange(localFieldId, sender, propertyId)) {
                        requestRebind();
                    }
                }
            };
            localCallbacks[localFieldId] = callback;
            observable.addOnPropertyChangedCallback(callback);
        }
        return true;
    }

    /**
     * The views of the layout by binding index: 0 the root, N the view tagged "binding_N", and the
     * views whose id viewsWithIds maps to an index.
     */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root, int numBindings,
                                          IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        bindings[0] = root;
        collect(root, bindings, viewsWithIds, true);
        return bindings;
    }

    private static void collect(View view, Object[] bindings, SparseIntArray viewsWithIds, boolean isRoot) {
        Object tag = view.getTag();
        if (!isRoot && tag instanceof String && ((String) tag).startsWith(BINDING_TAG_PREFIX)) {
            try {
                int index = Integer.parseInt(((String) tag).substring(BINDING_TAG_PREFIX.length()));
                if (index >= 0 && index < bindings.length && bindings[index] == null) {
                    bindings[index] = view;
                }
            } catch (NumberFormatException ignored) {
                // not a binding tag
            }
        }
        if (!isRoot && viewsWithIds != null && view.getId() != View.NO_ID) {
            int index = viewsWithIds.get(view.getId(), -1);
            if (index >= 0 && index < bindings.length && bindings[index] == null) {
                bindings[index] = view;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), bindings, viewsWithIds, false);
            }
        }
    }
}
