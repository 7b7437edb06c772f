/*
 * Stand-in for the androidx data binding runtime (androidx.databinding:databinding-runtime, not
 * served by the registry): an object whose property changes can be observed.
 */
package androidx.databinding;

public interface Observable {

    void addOnPropertyChangedCallback(OnPropertyChangedCallback callback);

    void removeOnPropertyChangedCallback(OnPropertyChangedCallback callback);

    abstract class OnPropertyChangedCallback {
        /** propertyId 0 means that every property may have changed. */
        public abstract void onPropertyChanged(Observable sender, int propertyId);
    }
}
