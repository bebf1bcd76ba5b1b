package androidx.databinding;

/**
 * The binding-adapter component that the data-binding compiler generates for an app (written by
 * hand: no data-binding compiler here); this app's bindings use no adapters.
 */
public interface DataBindingComponent {
}
