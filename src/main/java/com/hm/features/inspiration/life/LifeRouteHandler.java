package com.hm.features.inspiration.life;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.hm.R;
import com.hm.app.MainActivity;
import com.hm.navigation.Router;

/**
 * This class is used for routing to {@link LifeFragment}.
 */
public class LifeRouteHandler implements Router.RouteHandler {

    @Override
    public void handle(Context context, String linkTail, Bundle params, boolean exitOnHomeTouch) {
        // Only non-empty tails with at least four split parts open the article web view. Shorter
        // tails go to the Life fragment.
        if (!TextUtils.isEmpty(linkTail) && probablyIsLinkToArticle(linkTail)) {
            Router.gotoLink(context.getString(R.string.router_link_webview) + "/magazine" + linkTail, context);
        } else {
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("extra_fragment", LifeFragment.class);
            intent.putExtra("extra_link_tail", linkTail);

            // These flags reuse an existing MainActivity and deliver the tail to it rather than
            // stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
        }
    }

    /**
     * @param linkTail Something like "/home/section/category/article".
     * @return true if this probably is a link that points to a magazine article.
     */
    private static boolean probablyIsLinkToArticle(String linkTail) {
        // "/home/section/category/article" splits to five parts, because the leading "/" adds an
        // empty element. "/life/dresses" gives three parts, which is not an article.
        String[] split = linkTail.trim().split("/");
        return split.length > 3;
    }
}
