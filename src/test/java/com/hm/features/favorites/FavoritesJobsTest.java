/*
 * End-to-end tests of the favourites feature through FavoritesManager and the favourites screen,
 * against the server that BagTestApp runs. add and serversFavorites call the manager directly.
 * They block on AppDriver.waitFor until the asynchronous callback has filled an AtomicReference,
 * so the test reads the server's state apart from the screen. openFavourites and sizeGuide open
 * the screen or its size guide and force a layout pass, so the RecyclerView holds view holders
 * that row and size can reach. Each test first sets favourites up, then acts on rows and checks
 * the screen, the server's list and the bag count.
 */
package com.hm.features.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.hm.AppDriver;
import com.hm.R;
import com.hm.app.MainActivity;
import com.hm.features.store.bag.BagTestApp;
import com.hm.features.store.bag.BagUtils;
import com.hm.features.store.bag.data.BagManager;
import com.hm.scom.HmResponse;
import com.hm.text.Texts;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** Job 5: the favourites list, removing one, moving one to the bag. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesJobsTest {

    @Rule
    public final BagTestApp mApp = new BagTestApp("en_gb", "gb", "en");

    private HmResponse add(String article) {
        // The AtomicReference carries the callback's answer from the thread it arrives on to the
        // polling test; null means no answer yet.
        AtomicReference<HmResponse> answer = new AtomicReference<>();
        FavoritesManager.addFavorite(article, mApp.context, answer::set);
        AppDriver.waitFor("the favourite " + article, () -> answer.get() != null);
        return answer.get();
    }

    private List<String> serversFavorites() {
        // A failed load also sets null, so the value stays null and the wait goes on.
        AtomicReference<List<String>> codes = new AtomicReference<>();
        FavoritesManager.listFavorites(mApp.context, new FavoritesManager.OnFavoritesLoadedListener() {
            @Override
            public void onFavoritesLoaded(Collection<Favorite> favorites) {
                List<String> list = new ArrayList<>();
                for (Favorite favorite : favorites) {
                    // Each favourite becomes its main article's code, in the order the manager
                    // delivers them.
                    list.add(favorite.getMainArticle().getArticleCode());
                }
                codes.set(list);
            }

            @Override
            public void onFavoritesFailedLoading() {
                codes.set(null);
            }
        });
        AppDriver.waitFor("the server's favourites", () -> codes.get() != null);
        return codes.get();
    }

    private static View row(RecyclerView list, int position) {
        // Works only for laid-out positions; for any other position the view holder is null and
        // this line throws NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The favourites page from its router link, once its list of two is laid out. */
    private View openFavourites() {
        MainActivity activity = mApp.open(R.string.router_link_favorites).get();
        View page = BagTestApp.current(activity).getView();
        RecyclerView list = page.findViewById(R.id.favorites_list);
        // Both favourites the test added must be loaded before the layout pass.
        AppDriver.waitFor("the favourites", () -> list.getAdapter().getItemCount() == 2);
        // requestLayout followed by idle makes the RecyclerView bind its rows, so row can find
        // their view holders.
        list.requestLayout();
        BagTestApp.idle();
        return page;
    }

    /** The size guide that a row's add-to-bag button opens, laid out. */
    private static RecyclerView sizeGuide(View page) {
        RecyclerView sizes = page.findViewById(R.id.size_guide);
        // The tests tap item 1, so at least two items must be present.
        AppDriver.waitFor("the size guide", () -> sizes.getAdapter().getItemCount() > 1);
        sizes.requestLayout();
        BagTestApp.idle();
        return sizes;
    }

    @Test
    public void favouritesAreListedRemovedAndMovedToTheBag() {
        assertTrue(add("10001-a").isSuccess());
        assertTrue(add("10001-b").isSuccess());
        // a harmless mistake: an article that doesn't exist
        assertFalse(add("99999-x").isSuccess());

        View page = openFavourites();
        RecyclerView list = page.findViewById(R.id.favorites_list);
        FavoriteAdapter adapter = (FavoriteAdapter) list.getAdapter();
        // newest first
        assertEquals("10001-b", adapter.getFavoriteList().get(0).getMainArticle().getArticleCode());

        // Removing the newest, 10001-b, leaves one row, and the server's list confirms that only
        // 10001-a remains.
        AppDriver.tap(row(list, 0).findViewById(R.id.favorite_remove_button));
        AppDriver.waitFor("the removal", () -> adapter.getItemCount() == 1);
        assertEquals(java.util.Collections.singletonList("10001-a"), serversFavorites());

        // move the other one to the bag: pick a size in the size guide
        AppDriver.tap(row(list, 0).findViewById(R.id.favorites_add_to_bag));
        RecyclerView sizes = sizeGuide(page);
        // Item 1 of the guide is picked as the size, and the move then takes the favourite off the
        // list and puts it in the bag.
        AppDriver.tap(sizes.findViewHolderForAdapterPosition(1).itemView);
        AppDriver.waitFor("the move", () -> adapter.getItemCount() == 0);

        // With no favourites left, the empty view shows and the server's list is empty. The bag,
        // refreshed by updateBag, holds one product.
        assertEquals(View.VISIBLE, page.findViewById(R.id.favorite_empty).getVisibility());
        assertTrue(serversFavorites().isEmpty());
        BagUtils.updateBag(mApp.context);
        assertEquals(1, BagManager.getNumProductsInBag(mApp.context));
    }

    @Test
    public void aRowGoesToTheBagAfterThePageWasLeftBeforeItsSizesCame() {
        add("10001-a");
        add("10001-b");
        // the products' details come only once the page has been left for another screen
        CountDownLatch away = new CountDownLatch(1);
        // Holds every product request on the server until the latch counts down or 20 seconds
        // pass, so product details arrive only after the screen has stopped.
        mApp.server.decorate((request, response) -> {
            if (request.path().matches("/[^/]+/product/.*")) {
                try {
                    away.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the server thread can still see it.
                    Thread.currentThread().interrupt();
                }
            }
        });
        ActivityController<MainActivity> controller = mApp.open(R.string.router_link_favorites);
        View page = BagTestApp.current(controller.get()).getView();
        RecyclerView list = page.findViewById(R.id.favorites_list);
        AppDriver.waitFor("the favourites", () -> list.getAdapter().getItemCount() == 2);
        list.requestLayout();
        BagTestApp.idle();
        // pause and stop take the screen away before countDown releases the held requests; restart
        // and resume then bring it back.
        controller.pause().stop();
        away.countDown();
        controller.restart().resume();

        AppDriver.tap(row(list, 0).findViewById(R.id.favorites_add_to_bag));
        // The test passes only if the size guide still fills with sizes, even though the details
        // came while the screen was stopped.
        sizeGuide(page);
    }

    /** The size guide's entry that shows the size's name. */
    private static View size(RecyclerView sizes, String name) {
        // Searches only the children laid out now, matching on the size_text label. When none
        // shows the name, it throws AssertionError.
        for (int i = 0; i < sizes.getChildCount(); i++) {
            View item = sizes.getChildAt(i);
            if (name.equals(((TextView) item.findViewById(R.id.size_text)).getText().toString())) {
                return item;
            }
        }
        throw new AssertionError("no size " + name);
    }

    @Test
    public void aRefusedRemovalOrMoveKeepsTheFavourite() {
        // the bag holds the last two black XL
        mApp.addToBag("10001-b", "10001-XL");
        mApp.addToBag("10001-b", "10001-XL");
        add("10001-a");
        add("10001-b");
        View page = openFavourites();
        RecyclerView list = page.findViewById(R.id.favorites_list);
        FavoriteAdapter adapter = (FavoriteAdapter) list.getAdapter();

        // white is removed elsewhere first: the server refuses, the row stays and a dialog says so
        AtomicReference<HmResponse> elsewhere = new AtomicReference<>();
        // Deleting 10001-a through the manager first makes the screen's own removal fail on the
        // server.
        FavoritesManager.deleteFavorite("10001-a", mApp.context, elsewhere::set);
        AppDriver.waitFor("the removal elsewhere", () -> elsewhere.get() != null);
        // The newest favourite is row 0, so row 1 is 10001-a.
        row(list, 1).findViewById(R.id.favorite_remove_button).performClick();
        AppDriver.waitFor("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(Texts.get(mApp.context, "favorites.remove.error.header.text"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Both rows stay after the refusal.
        assertEquals(2, adapter.getItemCount());
        // answered as a user must before going on (ErrorDialog shows one error popup at a time)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // black XL to the bag: no more in stock, so black stays a favourite and the bag as it was
        row(list, 0).findViewById(R.id.favorites_add_to_bag).performClick();
        RecyclerView sizes = sizeGuide(page);
        // Kept so the wait below can tell a new dialog apart from this one.
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        // XL is found by its label among the laid-out sizes.
        size(sizes, "XL").performClick();
        AppDriver.waitFor("the refused move", () -> ShadowAlertDialog.getLatestAlertDialog() != refusal);
        assertEquals(Texts.get(mApp.context, "general.something.wrong"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(2, adapter.getItemCount());
        // Only 10001-b remains on the server, since 10001-a was deleted elsewhere, and the bag
        // still holds its two XL.
        assertEquals(java.util.Collections.singletonList("10001-b"), serversFavorites());
        BagUtils.updateBag(mApp.context);
        assertEquals(2, BagManager.getNumProductsInBag(mApp.context));
    }
}
