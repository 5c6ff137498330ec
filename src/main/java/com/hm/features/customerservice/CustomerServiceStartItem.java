/*
 * Renders one customer service start page entry from a CSElement and, on tap, routes to a screen
 * picked by the element's code or type. setStartPageItem fills in the title and a code-specific
 * icon. It must run after onFinishInflate has looked up the child views and before any tap,
 * because the click listener reads mItem without a null check. Codes are compared ignoring case,
 * and the help, contact and follow codes are checked before the element type, so a help element of
 * TYPE_LINK still opens the help screen.
 */
package com.hm.features.customerservice;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hm.R;
import com.hm.features.customerservice.help.HelpTopic;
import com.hm.navigation.Router;

import java.util.ArrayList;

public class CustomerServiceStartItem extends RelativeLayout {
    /**
     * Marker for "no icon chosen"; setStartPageItem calls setImageResource only when mIconNormal
     * differs from it.
     */
    private static final int ICON_INVALID = -1;

    private static final String CODE_HELP = "help";
    private static final String CODE_CONTACT = "contact";
    private static final String CODE_FOLLOW_US = "follow";
    private static final String CODE_STORE_LOCATOR = "storelocator";
    private static final String CODE_CATALOGUE = "catalogue";

    private CSElement mItem;
    private int mIconNormal = ICON_INVALID;
    private TextView mTitle;
    private ImageView mIcon;

    public CustomerServiceStartItem(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (CODE_HELP.equalsIgnoreCase(mItem.getCode())) {
                    Bundle extras = new Bundle();
                    // convert tree structure, to this for easy usage
                    extras.putParcelableArray("help_items_extra", createHelpTopics(mItem.getChildren()));
                    Router.gotoLink(context.getString(R.string.router_link_help), extras, context);
                } else if (CODE_CONTACT.equalsIgnoreCase(mItem.getCode())) {
                    Bundle extras = new Bundle();
                    // The contact and follow-us screens get the same three extras, the child list,
                    // label and name, and differ only in the router link.
                    extras.putSerializable("extra_cselement", mItem.getChildren());
                    extras.putString("extra_page_title", mItem.getLabel());
                    extras.putString("extra_page_id", mItem.getName());

                    Router.gotoLink(context.getString(R.string.router_link_contact), extras, context);
                } else if (CODE_FOLLOW_US.equalsIgnoreCase(mItem.getCode())) {
                    Bundle extras = new Bundle();
                    extras.putSerializable("extra_cselement", mItem.getChildren());
                    extras.putString("extra_page_title", mItem.getLabel());
                    extras.putString("extra_page_id", mItem.getName());

                    Router.gotoLink(context.getString(R.string.router_link_follow_us), extras, context);
                } else if (mItem.getType() == CSElement.TYPE_ROOT || mItem.getType() == CSElement.TYPE_LINK) {
                    Bundle extras = new Bundle();
                    extras.putSerializable("extra_cselements", mItem.getChildren());
                    Router.gotoLink(mItem.getLink(), extras, getContext());
                }
            }
        });
    }

    /**
     * Convert tree structure to simple array structure
     */
    private HelpTopic[] createHelpTopics(final ArrayList<CSElement> items) {
        // Builds one topic per top-level item, in list order; an empty list gives an empty array,
        // and a null list fails on size().
        HelpTopic[] topics = new HelpTopic[items.size()];
        for (int i = 0; i < topics.length; i++) {
            CSElement element = items.get(i);
            // Stays null when the item has no children or none of them is a link, so HelpTopic
            // then gets a null cancel link.
            String cancelLink = null;
            ArrayList<CSElement> children = element.getChildren();
            if ((children != null) && (children.size() > 0)) {
                // Take the link of the first child of type 3
                for (CSElement child : children) {
                    if (child.getType() == CSElement.TYPE_LINK) {
                        cancelLink = child.getLink();
                        break;
                    }
                }
            }
            topics[i] = new HelpTopic(element.getLabel(), element.getName(), element.getLink(), cancelLink);
        }
        return topics;
    }

    @Override
    protected void onFinishInflate() {
        // The child lookups happen here because the layout's children exist only once inflation
        // completes, and setStartPageItem depends on both fields.
        super.onFinishInflate();

        mTitle = (TextView) findViewById(R.id.cs_start_page_item_textview_name);
        mIcon = (ImageView) findViewById(R.id.cs_start_page_item_imageview_icon);
    }

    public void setStartPageItem(final CSElement item) {
        mItem = item;
        mTitle.setText(item.getLabel());

        if (CODE_STORE_LOCATOR.equalsIgnoreCase(item.getCode())) {
            mIconNormal = R.drawable.customer_service_ic_storefinder;
        } else if (CODE_CATALOGUE.equalsIgnoreCase(item.getCode())) {
            mIconNormal = R.drawable.customer_service_ic_catalog;
        } else if (CODE_HELP.equalsIgnoreCase(item.getCode())) {
            mIconNormal = R.drawable.customer_service_ic_service;
        } else if (CODE_FOLLOW_US.equalsIgnoreCase(item.getCode())) {
            mIconNormal = R.drawable.customer_service_ic_follow;
        } else if (CODE_CONTACT.equalsIgnoreCase(item.getCode())) {
            mIconNormal = R.drawable.customer_service_ic_contact;
        }

        // If no code matched, mIconNormal keeps the value from an earlier call on this view, or
        // ICON_INVALID on a fresh one, and in the latter case the image is left as the layout set
        // it.
        if (mIconNormal != ICON_INVALID) {
            mIcon.setImageResource(mIconNormal);
        }
    }
}
