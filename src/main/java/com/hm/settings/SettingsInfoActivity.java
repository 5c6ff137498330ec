package com.hm.settings;

import android.os.Bundle;
import android.widget.TextView;

import com.hm.R;
import com.hm.app.HMActivity;
import com.hm.text.Texts;
import com.hm.utils.CopyrightUtil;

/**
 * The settings screen's info page: the app's version and the copyright line.
 */
public class SettingsInfoActivity extends HMActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_info);
        ((TextView) findViewById(R.id.settings_info_textview_version)).setText(Texts.get(this, "settings.info.version", mVersionName));
        ((TextView) findViewById(R.id.settings_info_textview_copyright)).setText(CopyrightUtil.getCopyrightText(this));
    }
}
