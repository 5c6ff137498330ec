/*
 * Robolectric tests of what the inspiration links do when a campaign or article is unknown or a
 * subcategory is empty. Each test hands an app link to Router.gotoLink through InspirationScreens,
 * builds the MainActivity that the app starts next, and checks the shown fragment, views or alert
 * dialog. The BagTestApp rule supplies the en_gb/gb/en app and its server, whose port the article
 * URL check uses. Error dialogs are read through ShadowAlertDialog's latest dialog, so each check
 * first waits for one to appear.
 */
package com.hm.features.inspiration;

import static com.hm.AppDriver.all;
import static com.hm.AppDriver.waitFor;
import static com.hm.features.inspiration.InspirationScreens.current;
import static com.hm.features.inspiration.InspirationScreens.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.hm.R;
import com.hm.app.MainActivity;
import com.hm.features.inspiration.campaigns.campaignlisting.CampaignHeaderFragment;
import com.hm.features.inspiration.campaigns.scrollviewer.ScrollNewCampaignViewerFragment;
import com.hm.features.inspiration.life.article.ArticleFragment;
import com.hm.features.store.bag.BagTestApp;
import com.hm.navigation.Router;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The rules and error paths that the inspiration jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class InspirationRulesTest {

    /**
     * The context below is read from this rule when the test object is built, so this field must
     * stay declared first; field initialisers run in textual order.
     */
    @Rule
    public final BagTestApp mApp = new BagTestApp("en_gb", "gb", "en");
    private final Application mContext = (Application) mApp.context;

    @Test
    public void campaignLinksFallBackToTheListingOrRedirectToTheirOwnViewer() {
        // an unknown campaign in a details link: the campaign listing
        MainActivity listing = follow(mContext, "hmbridge://inspiration/fashion/details/no-such-campaign");
        assertTrue(current(listing) instanceof CampaignHeaderFragment);

        // a new scroll campaign named in a listing link is not listed: it opens in its own viewer
        MainActivity start = follow(mContext, "hmbridge://inspiration/fashion/weekend");
        assertTrue(current(start) instanceof CampaignHeaderFragment);
        // The listing screen starts a second MainActivity for the viewer. follow already took the
        // listing's own intent off the queue, so nextScreen now picks up the viewer's.
        MainActivity viewer = InspirationScreens.nextScreen(mContext);
        assertTrue(current(viewer) instanceof ScrollNewCampaignViewerFragment);
    }

    @Test
    public void aSubcategoryWithoutArticlesShowsTheEmptyView() {
        // the link's category and subcategory are opened; only the film subcategory has no articles
        MainActivity life = follow(mContext, "hmbridge://life/culture/film");
        // Only views under the life pager are searched, and an empty-view root counts only while
        // visible; one that is present but hidden does not pass.
        View pager = life.findViewById(R.id.life_view_pager);
        // The check runs inside a wait because the empty view may appear only after the screen is
        // built.
        waitFor("the empty film subcategory", () -> {
            for (View view : all(pager, View.class)) {
                if (view.getId() == R.id.life_category_empty_view_root && view.getVisibility() == View.VISIBLE) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void anArticleLinkLoadsItsTeaserAndAnUnknownArticleShowsAnError() {
        MainActivity article = follow(mContext, "hmbridge://life/article/en_gb/article/winter-skin");
        assertTrue(current(article) instanceof ArticleFragment);
        TextView title = article.findViewById(R.id.life_article_pagetitle);
        // contentEquals compares the title's characters with the CharSequence as shown, so styled
        // text with the same characters also passes.
        waitFor("the article", () -> "Winter skin".contentEquals(title.getText()));
        WebView web = article.findViewById(R.id.life_article_webview);
        // The article page is loaded from the rule's server on its own port, so the expected URL
        // is built from mApp.server.port() at run time.
        assertEquals("https://localhost:" + mApp.server.port() + "/web/magazine/en_gb/beauty/winter-skin",
                shadowOf(web).getLastLoadedUrl());

        // an article that the server doesn't know: the error message, closing the screen when dismissed
        follow(mContext, "hmbridge://life/article/en_gb/article/no-such-article");
        // The dialog appears only after the failed request, so the test waits for one before
        // reading its message.
        waitFor("the error", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Something went wrong. Please try again.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // answered, as a user does (ErrorDialog shows one error popup at a time): the button's click
        // reaches the dialog through the main looper
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the error answered", () -> !error.isShowing());
    }

    @Test
    public void anErrorLeftOpenByAClosedScreenDoesNotSilenceTheNextOne() {
        String unknown = "hmbridge://life/article/en_gb/article/no-such-article";
        // Clearing the queue first makes sure the intent picked below is the one this link starts,
        // not one left from an earlier step.
        shadowOf(mContext).clearNextStartedActivities();
        Router.gotoLink(unknown, mContext);
        // A one-slot array lets the lambda hand back the intent it found, since a lambda cannot
        // assign a local variable.
        Intent[] next = new Intent[1];
        waitFor("the article screen", () -> (next[0] = shadowOf(mContext).getNextStartedActivity()) != null);
        // Unlike in follow, the controller is kept here so the screen can be destroyed later with
        // its dialog still open.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        waitFor("the error", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The first dialog is kept so the later wait can tell a newly shown dialog apart from this
        // one.
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();

        // the screen goes with its error still open, as when the phone is turned
        screen.pause().stop().destroy();

        follow(mContext, unknown);
        // The comparison is by identity. ShadowAlertDialog keeps returning the old dialog until
        // another one is shown, so a plain null check would pass at once.
        waitFor("the next error", () -> ShadowAlertDialog.getLatestAlertDialog() != first);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Something went wrong. Please try again.", shadowOf(error).getMessage().toString());
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the error answered", () -> !error.isShowing());
    }
}
