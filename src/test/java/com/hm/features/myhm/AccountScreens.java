package com.hm.features.myhm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hm.R;
import com.hm.app.HMProperties;
import com.hm.app.MainActivity;
import com.hm.login.LoginUtils;
import com.hm.login.UserInfo;
import com.hm.navigation.Router;
import com.hm.text.Texts;
import com.hm.utils.LocalizationFramework;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import shopserver.ShopServer;

/**
 * The account screens as the app reaches them: the stand-in server, a chosen market, and router
 * links followed into MainActivity, which shows each link's fragment.
 */
public final class AccountScreens {

    public final Application app = RuntimeEnvironment.getApplication();
    public ShopServer server;
    public ActivityController<MainActivity> main;

    public AccountScreens start() {
        server = ShopServer.start(0);
        // the preview backend setting points the app's services at this server
        app.getSharedPreferences("preview_settings", Context.MODE_PRIVATE).edit()
                .putString("com.hm.preview.EXTRA_BACKEND", "http://localhost:" + server.port()).commit();
        LocalizationFramework.storeLocale(app, "en_gb", "United Kingdom", "gb", "en");
        HMProperties.update(app);
        Texts.updateTexts(app);
        UserInfo.clear(app);
        LoginUtils.resetMockResponse();
        LoginUtils.setCachedLoginStatus(false, false);
        return this;
    }

    public void stop() {
        if (main != null) {
            main.pause().stop().destroy();
        }
        if (server != null) {
            server.stop();
        }
    }

    /** Follows a router link from the current screen (or the app) and returns the fragment shown. */
    public Fragment open(int link, Bundle args) {
        Router.gotoLink(app.getString(link), args, main == null ? app : main.get());
        return follow();
    }

    /** Shows the MainActivity intents that the app started and returns the top fragment. */
    public Fragment follow() {
        idle();
        Intent next;
        while ((next = shadowOf(app).peekNextStartedActivity()) != null
                && MainActivity.class.getName().equals(next.getComponent().getClassName())) {
            shadowOf(app).getNextStartedActivity();
            if (main == null) {
                // the window is shown before the first resume, so that answers arriving at once find the screen visible
                main = Robolectric.buildActivity(MainActivity.class, next).create().start().postCreate(null).visible().resume().postResume();
            } else {
                main.newIntent(next);
            }
            idle();
        }
        return top();
    }

    public Fragment top() {
        return main.get().getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the visible text views under the root, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    public boolean shows(String text) {
        return main != null && main.get() != null && shows(main.get().getWindow().getDecorView(), text);
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The first view of the type under the root. */
    public static <T extends View> T find(View root, Class<T> type) {
        return find(root, type, 0);
    }

    /** The index-th view of the type under the root, in layout order. */
    public static <T extends View> T find(View root, Class<T> type, int index) {
        List<T> all = all(root, type);
        return all.size() > index ? all.get(index) : null;
    }

    /** The views of the type under the root, in layout order. */
    public static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** Whether a visible text view under the root contains the text. */
    public static boolean shows(View root, String text) {
        for (String shown : texts(root)) {
            if (shown.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
