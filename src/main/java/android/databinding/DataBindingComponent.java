package android.databinding;

/**
 * The class a data-binding build generates to hold the instance binding adapters. The app's
 * layouts use static adapters only, so it has no members.
 */
public interface DataBindingComponent {
}
