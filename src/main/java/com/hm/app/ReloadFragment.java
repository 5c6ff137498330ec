/*
 * Builds the reload screen's view: a title from the arguments, or else a translated general error
 * text, and a reload button that calls the hosting HMActivity's reload. The fragment keeps no
 * state of its own; each creation of its view reads the arguments afresh.
 */
package com.hm.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.hm.R;
import com.hm.text.Texts;

/**
 * The reload screen that {@link HMActivity#showReloadScreen(String, String)} lays over the content:
 * its title (argument "arg_title") and a button that hides it again and asks the activity's reload
 * listener to load once more.
 */
public class ReloadFragment extends Fragment {

    public static final String ARG_TITLE = "arg_title";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, since the fragment manager adds the view to the container
        // itself.
        View root = inflater.inflate(R.layout.reload_fragment, container, false);
        Bundle args = getArguments();
        // Missing arguments and a missing title both fall back to the generic text.
        String title = args != null ? args.getString(ARG_TITLE) : null;
        ((TextView) root.findViewById(R.id.reload_textview_title))
            .setText(title != null ? title : Texts.get(getActivity(), "general.something.wrong"));
        Button reload = (Button) root.findViewById(R.id.reload_button_reload);
        reload.setText(Texts.get(getActivity(), "general.reload"));
        reload.setOnClickListener(v -> {
            // Outside an HMActivity, or once detached when getActivity is null, the click does
            // nothing.
            if (getActivity() instanceof HMActivity) {
                ((HMActivity) getActivity()).reload();
            }
        });
        return root;
    }
}
