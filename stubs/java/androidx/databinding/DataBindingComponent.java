/*
 * Stand-in for the androidx data binding runtime (not served by the registry): the component that
 * would supply binding adapters; the app has none.
 */
package androidx.databinding;

public interface DataBindingComponent {
}
