/*
 * Runs the account screens inside one MainActivity for a test. start brings up a ShopServer,
 * points the app's backend preference at its port, and sets the en_gb market and a signed-out
 * state; stop takes the activity down and then the server. open and follow handle navigation: a
 * router link makes the app start MainActivity intents, follow builds the activity from the first
 * one and hands later ones to it, so every screen shares one activity and its content_frame.
 */
package com.hm.features.myhm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.hm.AppDriver;
import com.hm.R;
import com.hm.app.HMProperties;
import com.hm.app.MainActivity;
import com.hm.login.LoginUtils;
import com.hm.login.UserInfo;
import com.hm.navigation.Router;
import com.hm.text.Texts;
import com.hm.utils.LocalizationFramework;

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
        AppDriver.touchMode();
        // The port is written into the backend preference below, so the app's requests go to this
        // server.
        server = ShopServer.start(0);
        // the preview backend setting points the app's services at this server
        app.getSharedPreferences("preview_settings", Context.MODE_PRIVATE).edit()
                .putString("com.hm.preview.EXTRA_BACKEND", "http://localhost:" + server.port()).commit();
        LocalizationFramework.storeLocale(app, "en_gb", "United Kingdom", "gb", "en");
        HMProperties.update(app);
        Texts.updateTexts(app);
        // Clearing user info and the cached login status makes each test start signed out; tests
        // sign in on their own.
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
            // Waiting for requests first keeps the server from stopping under calls still in
            // flight.
            AppDriver.waitForRequestsToEnd();
            server.stop();
        }
    }

    /** Follows a router link from the current screen (or the app) and returns the fragment shown. */
    public Fragment open(int link, Bundle args) {
        // Before any MainActivity exists, the application context starts the link.
        Router.gotoLink(app.getString(link), args, main == null ? app : main.get());
        return follow();
    }

    /** Shows the MainActivity intents that the app started and returns the top fragment. */
    public Fragment follow() {
        idle();
        Intent next;
        // Only MainActivity intents are consumed; any other started activity stays queued for the
        // test to read with getNextStartedActivity.
        while ((next = shadowOf(app).peekNextStartedActivity()) != null
                && MainActivity.class.getName().equals(next.getComponent().getClassName())) {
            shadowOf(app).getNextStartedActivity();
            if (main == null) {
                // the window is shown before the first resume, so that answers arriving at once find the screen visible
                main = Robolectric.buildActivity(MainActivity.class, next).create().start().postCreate(null).visible().resume().postResume();
            } else {
                main.newIntent(next);
            }
            // Idling after each intent lets its fragment commit, and lets the loop see any intent
            // that fragment starts in turn.
            idle();
        }
        return top();
    }

    public Fragment top() {
        // Needs a MainActivity, so a link must have been followed first.
        return main.get().getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public boolean shows(String text) {
        // Returns false instead of throwing when no screen has been shown yet.
        return main != null && main.get() != null && AppDriver.shows(main.get().getWindow().getDecorView(), text);
    }
}
