package android.databinding;

/**
 * What the binding compiler generates for an app with no binding adapters: an empty interface.
 */
public interface DataBindingComponent {
}
