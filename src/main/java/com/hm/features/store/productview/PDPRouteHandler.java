/*
 * Routes product page link tails to MainActivity. A tail of five digits, optionally followed by
 * ?article= and an article code, opens ProductViewerFragment, passing the id, or the id and the
 * article, as the link tail extra. A tail that does not match starts nothing.
 */
package com.hm.features.store.productview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.hm.app.MainActivity;
import com.hm.features.store.view.ProductViewerFragment;
import com.hm.navigation.Router;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDPRouteHandler implements Router.RouteHandler {

    /**
     * matches needs the whole tail to fit, so "12345?article=67890-a" passes with group 2 set,
     * while "12345/x" fails.
     */
    private static final Pattern PDP_TAIL_PATTERN = Pattern.compile("(\\d{5})(?:\\?article=(\\d{5}-[a-zA-Z]))?");

    @Override
    public void handle(Context context, String linkTail, Bundle extras, boolean allowBackStack) {
        Matcher m = PDP_TAIL_PATTERN.matcher(linkTail);

        if (m.matches()) {
            Intent intent = new Intent(context, MainActivity.class);
            // NEW_TASK lets a non-Activity context start the activity. CLEAR_TOP together with
            // SINGLE_TOP reuses a MainActivity already in the task instead of stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("extra_fragment", ProductViewerFragment.class);

            String possibleProdId = m.group(1);
            String possibleArticle = m.group(2);

            if (TextUtils.isEmpty(possibleArticle)) {
                intent.putExtra("extra_link_tail", possibleProdId);
            } else {
                // For "12345?article=67890-a" the extra becomes "12345/67890-a".
                intent.putExtra("extra_link_tail", possibleProdId + "/" + possibleArticle);
            }

            if (extras != null) {
                // Caller extras are added last, so a caller key with the same name replaces
                // extra_link_tail or extra_fragment.
                intent.putExtras(extras);
            }
            context.startActivity(intent);
        }
    }
}
