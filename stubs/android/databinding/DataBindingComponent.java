// Stand-in for the data-binding library (android.databinding.DataBindingComponent): the app defines no
// binding adapters of its own, so the component carries nothing.
package android.databinding;

public interface DataBindingComponent {
}
