package android.databinding;

/**
 * Per-app component the data-binding processor generates; this app has no instance binding
 * adapters, so it is empty.
 */
public interface DataBindingComponent {
}
