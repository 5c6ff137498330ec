/*
 * Shows a site error screen with a title and HTML message taken from the starting intent, a retry
 * button that restarts the app from the splash screen, and a club card link when a card is stored.
 * When transitions are enabled, the transition screen replaces this one, both at creation and on
 * retry. Back closes every activity that shares the task's affinity.
 */
package com.hm.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.hm.R;
import com.hm.features.loyalty.ClubCardStorage;
import com.hm.features.transition.TransitionUtils;
import com.hm.navigation.Router;
import com.hm.utils.SpannedUtil;

/**
 * Shows information about site errors. This activity requires information about title and text to be present in the started Intent in
 * extras attributes EXTRA_TITLE_TEXT  and EXTRA_INFO_TEXT respectively.
 */
public class HMSiteErrorActivity extends AppCompatActivity
{
    public static final String EXTRA_TITLE_TEXT = "extra_title_text";
    
    public static final String EXTRA_INFO_TEXT = "extra_info_text";
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // With transitions enabled, the error screen is never shown.
        if (TransitionUtils.isTransitionEnabled(this)){
            TransitionUtils.openTransitionScreen(this);
            finish();
            return;
        }

        String informationText = getIntent().getStringExtra(EXTRA_INFO_TEXT);
        String title = getIntent().getStringExtra(EXTRA_TITLE_TEXT);

        setContentView(R.layout.site_error);

        TextView titleView = (TextView) findViewById(R.id.error_textview_title);
        titleView.setText(title);

        TextView messageView = (TextView) findViewById(R.id.error_textview_text);
        SpannedUtil.setHtmlText(messageView, informationText);
        // Makes links inside the HTML message tappable.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());

        setupClubLink();

        findViewById(R.id.button_retry).setOnClickListener(view -> relaunchSplashActivity());

        // A recreated activity, for example after a process restore, relaunches the splash flow
        // instead of staying on the error.
        if (savedInstanceState != null) {
            relaunchSplashActivity();
        }
    }

    private void setupClubLink() {
        View clubLink = findViewById(R.id.transition_club);
        String clubCardCode = ClubCardStorage.getClubCard(this);

        // The link is shown only when a non-empty club card code is stored.
        if (!TextUtils.isEmpty(clubCardCode)) {
            clubLink.setVisibility(View.VISIBLE);
            clubLink.setOnClickListener(view -> {
                Router.gotoLink(getString(R.string.router_link_club_card), this);
                overridePendingTransition(R.anim.slide_in_up, R.anim.do_nothing);
            });
        } else {
            clubLink.setVisibility(View.GONE);
        }
    }

    private void relaunchSplashActivity() {
        if (TransitionUtils.isTransitionEnabled(this)) {
            TransitionUtils.openTransitionScreen(this);
            finish();
            return;
        }

        Intent intent = new Intent(HMSiteErrorActivity.this, SplashActivity.class);
        // NEW_TASK with CLEAR_TASK removes this activity and the rest of its task, so the splash
        // starts in a fresh task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        finishAffinity();
    }
}
