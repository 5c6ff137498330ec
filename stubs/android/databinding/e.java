// Stand-in for the data-binding library's DataBindingComponent (shrunk name android.databinding.e).
package android.databinding;

public interface e extends DataBindingComponent {
}
