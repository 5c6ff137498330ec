// Stand-in for the data-binding library's generated.callback.OnClickListener (shrunk name
// android.databinding.b.a.a_2, its Listener a_3).
package android.databinding.b.a;

import android.databinding.generated.callback.OnClickListener;

public class a_2 extends OnClickListener {
    public a_2(a_3 listener, int sourceId) {
        super(listener, sourceId);
    }

    public interface a_3 extends OnClickListener.Listener {
    }
}
