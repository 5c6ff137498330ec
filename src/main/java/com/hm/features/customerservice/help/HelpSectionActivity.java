package com.hm.features.customerservice.help;

import android.content.Intent;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hm.R;
import com.hm.app.HMWebViewActivity;
import com.hm.mainmenu.MainMenuBar;
import com.hm.text.Texts;
import com.hm.utils.ExtendedTouchListener;
import com.hm.utils.WebviewURLBuilder;

/***************************************************************************************************
 * _____ H E L P   S E C T I O N   A C T I V I T Y ________________________________________________ *
 *                                                                                                 *
 * Will show a help section webpage. Works just like HMWebViewActivity, but with the main menu     *
 * bar for convenience. Also contains a button for each help item that will take user to a list of *
 * all the FAQ items, if the passed HelpTopic object has a FAQ url.                                *
 **************************************************************************************************/
public class HelpSectionActivity extends HMWebViewActivity {
    //================================= C O N S T A N T S =========================================//

    public static final String EXTRA_HELP_TOPIC = "help_topic_extra";

    //====================================== S T A T I C ==========================================//

    private static ColorFilter sPressedOverlay;

    //================================= M E M B E R S =============================================//

    private HelpTopic mTopic;

    //========================= A N D R O I D   O V E R R I D E S =================================//

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout container = (LinearLayout) findViewById(R.id
                .hm_webview_layout_container);

        MainMenuBar menuBar = (MainMenuBar) findViewById(R.id.hm_webview_main_menu_bar);
        menuBar.setSelectedMenuItem(getResources().getInteger(R.raw.main_menu_index_customer_service));
        // The topic is read without a null check, so every caller must put EXTRA_HELP_TOPIC in the
        // intent.
        mTopic = getIntent().getParcelableExtra(EXTRA_HELP_TOPIC);

        // Creates a button at the bottom of the screen if there is a link to an FAQ page. If there
        // is no link, we won't show any button since there is nowhere to go.
        if (mTopic.getFaqUrl() != null) {
            View bottomBar = LayoutInflater.from(getApplicationContext()).inflate(R.layout.help_section_faq_button,
                    null);
            // The FAQ bar is added after the web view set up by the parent, so it lands at the
            // bottom of the container.
            container.addView(bottomBar);

            // The overlay is static and rebuilt on each creation; SRC_ATOP tints only the opaque
            // pixels of the button background.
            sPressedOverlay = new PorterDuffColorFilter(getResources().getColor(R.color.button_overlay),
                    PorterDuff.Mode.SRC_ATOP);
            final View faqButton = findViewById(R.id.help_section_faq_button_layout_button);
            // The first callback runs on press and the third on release or cancel; the press tint
            // must always be removed in the third.
            faqButton.setOnTouchListener(new ExtendedTouchListener(new Runnable() {
                @Override
                public void run() {
                    faqButton.getBackground().setColorFilter(sPressedOverlay);
                }
            }, new Runnable() {

                @Override
                public void run() { /* DO NOTHING*/ }
            }, new Runnable() {

                @Override
                public void run() {
                    faqButton.getBackground().setColorFilter(null);
                }
            }, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String url = WebviewURLBuilder.buildWebviewUrl(getApplicationContext(), mTopic.getFaqUrl(), true);
                    Intent intent = new Intent(getApplicationContext(), HMWebViewActivity.class);
                    intent.putExtra("com.hm.app.hmwebviewactivity.extra_url", url);
                    // The title shows as the FAQ label, then " - ", then the topic title.
                    intent.putExtra("com.hm.app.hmwebviewactivity.extra_title", Texts.get(mContext, "help.faq") + " - "
                            + mTopic.getTitle());
                    intent.putExtra("com.hm.app.hmwebviewactivity.extra_selected_main_menu_index",
                            getResources().getInteger(R.raw.main_menu_index_customer_service));
                    startActivity(intent);
                }
            }));

            TextView section = (TextView) faqButton.findViewById(R.id
                    .help_section_faq_button_textview_section);
            section.setText(mTopic.getTitle());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The same null FAQ URL check as in onCreate decides whether the button exists, so the two
        // checks must stay in step.
        if (mTopic.getFaqUrl() != null) {
            View faqButton = findViewById(R.id.help_section_faq_button_layout_button);
            // Clears any press tint left over when the user left through the FAQ button.
            faqButton.getBackground().setColorFilter(null);
        }
    }
}
