/*
 * Builds the row for one CSElement: a section header for a label group, or a tappable item with a
 * social-network icon for a link. Any other type, such as a tab group, the root or an unknown
 * value, leaves the layout empty. A tap passes the Context-resolved link to Router.
 */
package com.hm.features.customerservice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hm.R;
import com.hm.navigation.Router;

import java.util.Locale;

public class CSElementView extends LinearLayout {

    public CSElementView(final Context context, final CSElement item) {
        super(context);
        final CSElement element = item;
        switch (element.getType()) {
            case CSElement.TYPE_LABELGROUP:
                LayoutInflater.from(context).inflate(R.layout.cs_section, this);
                TextView title = ((TextView) findViewById(R.id.cs_section_textview_title));
                if (element.getLabel() != null) {
                    // Upper-cased with the default locale, so the result can vary with the device
                    // language.
                    title.setText(element.getLabel().toUpperCase(Locale
                            .getDefault()));
                }
                else {
                    // The header text is hidden rather than left blank when the element has no
                    // label.
                    title.setVisibility(GONE);
                }
                break;
            case CSElement.TYPE_LINK:
                LayoutInflater.from(context).inflate(R.layout.cs_item, this);
                ((TextView) findViewById(R.id.cs_item_textview_title))
                        .setText(element.getLabel() != null ? element.getLabel()
                                : "");
                ImageView icon = (ImageView) findViewById(R.id.cs_item_imageview_icon);
                // The first host check that matches picks the icon, so the order of this chain
                // decides which icon a host gets if it contains two of the names. If none matches,
                // the icon is hidden.
                if (element.isFacebook())
                    icon.setImageResource(R.drawable.sharing_icon_facebook);
                else if (element.isTwitter())
                    icon.setImageResource(R.drawable.sharing_icon_twitter);
                else if (element.isGooglePlus())
                    icon.setImageResource(R.drawable.sharing_icon_googleplus);
                else if (element.isVk())
                    icon.setImageResource(R.drawable.sharing_icon_vk);
                else if (element.isYoutube())
                    icon.setImageResource(R.drawable.sharing_icon_youtube);
                else if (element.isInstagram())
                    icon.setImageResource(R.drawable.sharing_icon_instagram);
                else if (element.isPinterest())
                    icon.setImageResource(R.drawable.sharing_icon_pinterest);
                else if (element.isLinkedIn())
                    icon.setImageResource(R.drawable.sharing_icon_linkedin);
                else if (element.isWeibo())
                    icon.setImageResource(R.drawable.sharing_icon_weibo);
                else if (element.isYouku())
                    icon.setImageResource(R.drawable.sharing_icon_youku);
                else
                    icon.setVisibility(GONE);

                setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // getLink(context) may rewrite a relative link into a webview URL the
                        // first time it is tapped. The last argument is true for non-external
                        // links.
                        Router.gotoLink(element.getLink(context), context,
                                !element.isExternalLink());
                    }
                });
                break;
        }
    }
}
