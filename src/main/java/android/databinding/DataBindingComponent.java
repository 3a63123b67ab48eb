package android.databinding;

/**
 * Written by hand as the data binding compiler writes it for the app: an interface with one
 * getter per class holding instance binding adapters, of which this app has none.
 */
public interface DataBindingComponent {
}
