/*
 * Shows a screen promoting another app, with localized texts, an image, the current market with a
 * change-country link, a club card shortcut, and a button that either opens the installed app or
 * follows a configured link. Whether the app named by package_name_goe is installed is checked
 * once in onCreate. The transactional flag and every view are rebuilt in each onResume, so
 * returning to the screen refreshes the texts and sends a new page view. Those two flags pick the
 * button label and action and the title and preamble variants.
 */
package com.hm.features.transition;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.hm.R;
import com.hm.app.HMProperties;
import com.hm.features.loyalty.ClubCardStorage;
import com.hm.images.ImageLoader;
import com.hm.metrics.telium.GlobalTrackingData;
import com.hm.metrics.telium.Tealium;
import com.hm.metrics.telium.TealiumUtil;
import com.hm.metrics.telium.trackables.TealiumPage;
import com.hm.metrics.telium.trackables.pageviews.TealiumPageView;
import com.hm.navigation.Router;
import com.hm.preview.PreviewUtils;
import com.hm.settings.market.MarketSelectorActivity;
import com.hm.text.Texts;
import com.hm.utils.DebugUtils;
import com.hm.utils.LocalizationFramework;
import com.hm.utils.dialogs.ErrorDialog;

public class TransitionActivity extends AppCompatActivity implements TealiumPage {

    /**
     * Set only in onCreate, so an install made while this activity instance stays alive is not
     * seen until it is recreated.
     */
    private boolean mGoeInstalled;
    private boolean mTransactional;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transition);
        mGoeInstalled = TransitionUtils.isAppInstalled(this, getString(R.string.package_name_goe));
    }

    @Override
    protected void onResume() {
        super.onResume();
        setupData();
        setupView();
    }

    private void setupData() {
        mTransactional = LocalizationFramework.isTransactional(this);
    }

    private void setupView() {
        // @formatter:off
        setupImage();
        setupClubLink();
        setupIcon();
        // Each text is a localized value looked up by the key held in a string resource. The geo
        // variant replaces it only under setTextAndVisibility's conditions, and the vignette has
        // no variant.
        setTextAndVisibility(Texts.get(this, getString(R.string.property_transition_title)),
                Texts.get(this, getString(R.string.property_transition_geo_title)),
                (TextView) findViewById(R.id.transition_textview_title));
        setTextAndVisibility(Texts.get(this, getString(R.string.property_transition_preamble)),
                Texts.get(this, getString(R.string.property_transition_geo_preamble)),
                (TextView) findViewById(R.id.transition_textview_preamble));
        setTextAndVisibility(Texts.get(this, getString(R.string.property_transition_vignette)), null,
                (TextView) findViewById(R.id.transition_bottom_text));
        setupUpdateButton(
                Texts.get(this, getString(R.string.property_transition_linktext)),
                Texts.get(this, getString(R.string.property_transition_linktext_installed)),
                HMProperties.getProperty(this, getString(R.string.property_transition_link)),
                (Button) findViewById(R.id.transition_button)
        );
        setupCurrentCountry();
        setupChangeCountryLink();
        trackPageView();
        // @formatter:on
    }

    private void setupUpdateButton(String updateText, String updateInstalledText, String link, Button button) {
        // INVISIBLE rather than GONE keeps the button's space in the layout when the label or link
        // is missing.
        if (TextUtils.isEmpty(updateText) || TextUtils.isEmpty(link)) {
            button.setVisibility(View.INVISIBLE);
        } else {
            setupButton(updateText, updateInstalledText, link, button);
        }
    }

    private void setupButton(String text, String textInstalled, String link, Button button) {
        button.setVisibility(View.VISIBLE);
        // Only when the app is installed and the market is transactional does the button show the
        // installed label and open the app; otherwise it opens the link. Installed but
        // non-transactional, for example, still opens the link.
        if (mGoeInstalled && mTransactional) {
            button.setText(textInstalled);
        } else {
            button.setText(text);
        }
        button.setOnClickListener(v -> {
            // The click is tracked before the app or link is opened, labelled with the session
            // market.
            Tealium.Event.CLICK_DOWNLOAD_APP.withParam("event_category", "Transition")
                    .withParam("event_id", "App download")
                    .withParam("event_label", GlobalTrackingData.getSessionMarket(this))
                    .track();
            if (mGoeInstalled && mTransactional) {
                // openApp does nothing if the package has no launch intent.
                TransitionUtils.openApp(this, getString(R.string.package_name_goe));
            } else {
                handleNewApplicationLink(link);
            }
        });
    }

    private void handleNewApplicationLink(String link) {
        // A missing handler for the view intent, or any other exception here, shows the localized
        // no-app dialog and logs the link instead of crashing.
        try {
            Uri updateLink = Uri.parse(link);
            startActivity(new Intent(Intent.ACTION_VIEW).setData(updateLink));
        } catch (Exception ex) {
            ErrorDialog.showErrorDialogPopup(this, "error no app", Texts.get(this, "error.no.app"), null);
            DebugUtils.warn(String.format("Could not open transition link: %s ", link));
        }
    }

    private void setupImage() {
        String image = HMProperties.getProperty(this, getString(R.string.property_transition_image));
        ImageView imageView = (ImageView) findViewById(R.id.transition_imageview_image);
        if (!TextUtils.isEmpty(image)) {
            // The full URL is the lp_transitionscreen_image_chain format filled with the preview
            // scheme, the general image base URL and the configured image path, and it is loaded
            // through ImageLoader with noCache.
            image =
                    getString(R.string.lp_transitionscreen_image_chain, PreviewUtils.getScheme(this),
                            HMProperties.getProperty(this, getString(R.string.property_frontend_general_image_url)),
                            image);
            ImageLoader.getInstance(this).load(image).noCache().into(imageView);
        } else {
            // Fallback when no image is available.
            imageView.setBackgroundColor(0xff000000);
        }

    }

    private void setupIcon() {
        ImageView icon = (ImageView) findViewById(R.id.transition_icon);
        if (mTransactional) {
            icon.setImageResource(R.drawable.transition_screen_app_icons);
        } else {
            icon.setImageResource(R.drawable.transition_screen_ntx_app_icon);
        }
    }

    /**
     * Empty text hides the view with GONE, even if a geo text exists. The geo text wins only when
     * the app is installed, the market is non-transactional and geoText is non-null, the reverse
     * of the button's transactional condition.
     */
    private void setTextAndVisibility(String text, String geoText, TextView textView) {
        if (!TextUtils.isEmpty(text)) {
            if (mGoeInstalled && !mTransactional && geoText != null) {
                textView.setText(geoText);
            } else {
                textView.setText(text);
            }
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    private void setupCurrentCountry() {
        String localeName = LocalizationFramework.getLocaleName(this);
        SpannableString country = new SpannableString(localeName + ", ");
        TextView currentCountry = (TextView) findViewById(R.id.transition_textview_current_country);
        currentCountry.setText(country);
    }

    private void setupChangeCountryLink() {
        TextView changeCountry = (TextView) findViewById(R.id.transition_textview_change_country);
        changeCountry.setText(Texts.get(this, getString(R.string.property_transition_change_country)));
        // OR-ing in the underline flag keeps the paint's existing flags.
        changeCountry.setPaintFlags(changeCountry.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        changeCountry.setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), MarketSelectorActivity.class);
            // extra_startup is passed as true to MarketSelectorActivity, and what it changes is
            // decided there.
            intent.putExtra("extra_startup", true);
            startActivity(intent);
        });
    }

    private void setupClubLink() {
        View clubMemberLink = findViewById(R.id.transition_club);
        // The shortcut is shown only for a non-empty stored card, matching ClubCardActivity, which
        // finishes when no card is stored.
        if (!TextUtils.isEmpty(ClubCardStorage.getClubCard(this))) {
            clubMemberLink.setVisibility(View.VISIBLE);
            clubMemberLink.setOnClickListener(v -> {
                Router.gotoLink(getString(R.string.router_link_club_card), this);
                // Slides the opened screen in from below while this one stays in place.
                overridePendingTransition(R.anim.slide_in_up, R.anim.do_nothing);
            });
        } else {
            clubMemberLink.setVisibility(View.GONE);
        }
    }

    // @formatter:off
    private void trackPageView() {
        // Category INFO and id Transition identify this screen in page-view tracking.
        TealiumPageView pageView = new TealiumPageView();
        pageView.setPageCategory("INFO");
        pageView.setPageId("Transition");
        TealiumUtil.trackPageView(pageView);
    }
// @formatter:on
}
