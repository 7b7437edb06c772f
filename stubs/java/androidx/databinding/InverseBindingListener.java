/*
 * Stand-in for the androidx data binding runtime (not served by the registry): told when a view's
 * value changed, so a two-way binding can write it back.
 */
package androidx.databinding;

public interface InverseBindingListener {
    void onChange();
}
