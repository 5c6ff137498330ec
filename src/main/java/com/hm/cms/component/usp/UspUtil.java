/*
 * Builds the list of USP message models from up to three text resources, usp.message1 to
 * usp.message3, each paired with the matching usp.icon key, in that order. A message is skipped
 * when its text key does not exist. The icon key is never checked, and the icon text is
 * Java-unescaped before the model is built. USP_AUTO_PLAY_DELAY_MILLIS is a shared 5000 ms
 * constant.
 */
package com.hm.cms.component.usp;

import android.content.Context;

import com.hm.text.Texts;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

public class UspUtil {
    public static final int USP_AUTO_PLAY_DELAY_MILLIS = 5000;

    public static List<UspMessageModel> getUspModels(Context context) {
        List<UspMessageModel> uspMessageModels = new ArrayList<>();

        // For example, if only message1 and message3 exist, the result holds two models with
        // message1 first; if none exist, it is an empty list.
        if (Texts.exists(context, "usp.message1")) {
            UspMessageModel messageModel1 = createModel(Texts.get(context, "usp.icon1"), Texts.get(context, "usp.message1"));
            uspMessageModels.add(messageModel1);
        }
        if (Texts.exists(context, "usp.message2")) {
            UspMessageModel messageModel2 = createModel(Texts.get(context, "usp.icon2"), Texts.get(context, "usp.message2"));
            uspMessageModels.add(messageModel2);
        }
        if (Texts.exists(context, "usp.message3")) {
            UspMessageModel messageModel3 = createModel(Texts.get(context, "usp.icon3"), Texts.get(context, "usp.message3"));
            uspMessageModels.add(messageModel3);
        }
        return uspMessageModels;
    }

    private static UspMessageModel createModel(String icon, String message) {
        // The icon text is unescaped (Java escapes, e.g. of an icon font glyph) before being stored.
        final String iconParsed = StringEscapeUtils.unescapeJava(icon);
        return new UspMessageModel(iconParsed, message);
    }
}
