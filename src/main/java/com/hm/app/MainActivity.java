/*
 * Hosts the app's screens as fragments in one content frame with a back stack, together with the
 * navigation drawer and the action bar. Intents from the Router, a search or startup pass through
 * handleIntent to showFragment, which replaces the frame and does clear-top on the back stack.
 * Fragments return results through finishFragment, which records the code, data and back stack
 * depth; a back stack listener and onResumeFragments then reset the code, so only the screen
 * brought back reads it. A static identity map keeps views that fragments cache, shared by all
 * instances of the activity.
 */
package com.hm.app;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.hm.R;
import com.hm.features.notifications.InboxViewerFragment;
import com.hm.features.notifications.Notification;
import com.hm.features.notifications.NotificationDatabase;
import com.hm.features.store.startpage.StartPageFragment;
import com.hm.navigation.NavigationDrawerAdapter;
import com.hm.navigation.NavigationDrawerArrowDrawable;
import com.hm.navigation.NavigationItemLink;
import com.hm.navigation.NavigationParser;
import com.hm.navigation.OptionsMenuUtils;
import com.hm.navigation.Router;
import com.hm.utils.DebugUtils;
import com.hm.utils.ShortcutUtils;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * The main screen: hosts the fragments that the Router opens (extra "extra_fragment", with the
 * intent's extras as the fragment's arguments), the navigation drawer with the server's navigation
 * areas, the action bar, and the badges of the bag and the drawer. A fragment finishes through
 * {@link #finishFragment(int, Bundle)}; the fragment below it reads the result and its data.
 */
public class MainActivity extends HMActivity {

    /**
     * Intent extra holding the Class of the fragment to show; handleIntent casts it back.
     */
    public static final String EXTRA_FRAGMENT = "extra_fragment";
    /**
     * Intent extra flag that is true when the link came from the drawer; copied into
     * sResetScrollPos.
     */
    public static final String EXTRA_NAV_DRAWER = "extra_nav_drawer";

    /** Set when a fragment is opened from the drawer: the start page then scrolls back to the top. */
    public static boolean sResetScrollPos;

    /** Views kept by fragments (HMFragment.cacheView) for when they are shown again. */
    private static final Map<HMFragment, View> sFragmentCache = new IdentityHashMap<>();

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private NavigationDrawerAdapter mDrawerAdapter;
    private NavigationDrawerArrowDrawable mDrawerToggleDrawable;
    /**
     * The options menu last prepared, kept so badge updates can reach the bag item; null until
     * onPrepareOptionsMenu first runs.
     */
    private Menu mMenu;

    /**
     * Result code of the last closed fragment or started screen; RESULT_CANCELED means there is
     * nothing to read.
     */
    private int mLastFragmentResult = Activity.RESULT_CANCELED;
    /**
     * Data of that result; the paths that reset the code leave this untouched, so readers check
     * the code first.
     */
    private Bundle mLastFragmentArgs;
    /** The back stack's size while the screen that closed with the last result was on top. */
    private int mLastFragmentResultDepth;

    /**
     * The map is static and shared, so every access is synchronized; keys compare by identity, not
     * by equals.
     */
    public static synchronized View getCachedFragment(final HMFragment fragment) {
        return sFragmentCache.get(fragment);
    }

    public static synchronized void cacheFragment(final HMFragment fragment, final View view) {
        // A null view is ignored, so the fragment keeps any view cached earlier.
        if (view != null) {
            sFragmentCache.put(fragment, view);
        }
    }

    public static synchronized void removeCachedFragment(final HMFragment fragment) {
        sFragmentCache.remove(fragment);
    }

    public static synchronized void clearFragmentCache() {
        sFragmentCache.clear();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        // A closed screen's result answers the screen below it once: the pop that brings that screen
        // back clears it. A screen that the pop brings back and that closes at once with a result of
        // its own (inside the pop, one entry lower) keeps that result for the next pop.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            // Trace: finishing with 3 entries records depth 3; the pop leaves 2, and 2 < 3 clears
            // the code. If the uncovered screen finishes inside that pop, it records depth 2, the
            // listener sees 2 < 2 as false and keeps the code for the pop to 1.
            if (getSupportFragmentManager().getBackStackEntryCount() < mLastFragmentResultDepth) {
                mLastFragmentResult = Activity.RESULT_CANCELED;
            }
        });

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.main_drawer_layout);
        final ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, 0, 0);
        // The toggle's arrow is replaced by the drawable that can carry the inbox badge; syncState
        // then matches it to whether the drawer is open.
        mDrawerToggleDrawable = new NavigationDrawerArrowDrawable(this);
        toggle.setDrawerArrowDrawable(mDrawerToggleDrawable);
        mDrawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        mDrawerList = (ListView) findViewById(R.id.main_navigation_drawer);
        mDrawerAdapter = new NavigationDrawerAdapter(this);
        mDrawerList.setAdapter(mDrawerAdapter);
        mDrawerList.setOnItemClickListener((parent, view, position, id) -> {
            mDrawerLayout.closeDrawer(GravityCompat.START);
            // Rows carry their link as the view tag; a row without a String tag only closes the
            // drawer.
            final Object link = view.getTag();
            if (link instanceof String) {
                Router.gotoLinkFromNavigationDrawer((String) link, this);
            }
        });
        // Fills the drawer from the parsed navigation straight away.
        updateNavigationDrawer();

        // On recreation the fragment manager restores the shown fragments, so the intent is
        // handled only on a fresh start.
        if (savedInstanceState == null) {
            handleIntent(getIntent());
        }
    }

    /** Leaving the main screen: the launcher's shortcuts show what was seen last (API 25 and up). */
    @Override
    protected void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            final ShortcutManager shortcuts = getSystemService(ShortcutManager.class);
            // setDynamicShortcuts replaces the whole dynamic list, so the shortcuts are rebuilt on
            // every pause.
            shortcuts.setDynamicShortcuts(ShortcutUtils.getShortcuts(shortcuts, this));
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent, matching the one being
        // handled.
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * Shows the intent's fragment (the start page when it names none), then follows a link that
     * startup resolved from a deep link (extras "extra_go_to_url" and "extra_url"), or opens the
     * rich push message that started the app (extras "extra_go_directly_to_message" and
     * "extra_notification_id").
     */
    private void handleIntent(final Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            // The search field's submit: the search result listing for the typed term.
            Router.goToSearchResult(intent.getStringExtra(SearchManager.QUERY), null, this, null);
            return;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Fragment> fragmentClass = (Class<? extends Fragment>) intent.getSerializableExtra(EXTRA_FRAGMENT);
        final boolean fromDrawer = intent.getBooleanExtra(EXTRA_NAV_DRAWER, false);
        // Static, so the start page reads it whenever it is next created; any intent not from the
        // drawer resets it to false.
        sResetScrollPos = fromDrawer;

        // With no fragment named and one already shown, the current screen stays; only an empty
        // frame falls back to the start page.
        if (fragmentClass == null && currentFragment() == null) {
            fragmentClass = StartPageFragment.class;
        }
        if (fragmentClass != null) {
            // The whole extras bundle, routing extras included, becomes the fragment's arguments.
            showFragment(fragmentClass, intent.getExtras());
        }

        if (intent.getBooleanExtra("extra_go_to_url", false)) {
            final String url = intent.getStringExtra("extra_url");
            // The flag is removed from the intent so that the link is followed only once for it.
            intent.removeExtra("extra_go_to_url");
            DebugUtils.log("Following deep link ", String.valueOf(url));
            // the deep link's extras (e.g. a gallery item's media ids) go along to the screen
            Router.gotoLink(url, intent.getExtras(), this);
        }

        if (intent.getBooleanExtra("extra_go_directly_to_message", false)) {
            // A rich push message's tap: the message, kept in the inbox under its message id, in the inbox viewer
            intent.removeExtra("extra_go_directly_to_message");
            final String messageId = intent.getStringExtra("extra_notification_id");
            // Linear search over this market's stored notifications by message id; the first match
            // opens, and no match opens nothing.
            for (final Notification notification : NotificationDatabase.getInstance(this).getItemsByMarket(this)) {
                // Notifications with a null id are skipped; a null messageId matches nothing,
                // since equals(null) is false.
                if (notification.getMId() != null && notification.getMId().equals(messageId)) {
                    final Bundle args = new Bundle();
                    // The viewer gets the notification's own id, not the message id used for the
                    // search.
                    args.putLong(InboxViewerFragment.EXTRA_NOTIFICATION_ID, notification.getNotificationId());
                    Router.gotoLink(getString(R.string.router_link_inbox_viewer), args, this);
                    break;
                }
            }
        }
    }

    /**
     * Opens a new fragment of the class over the current one. A fragment of the same class further
     * down is cleared first, together with everything above it (the Router's clear-top); the start
     * page clears the whole stack.
     */
    private void showFragment(final Class<? extends Fragment> fragmentClass, final Bundle args) {
        // a screen opened afresh, and any that its clear-top brings back, read no result
        mLastFragmentResult = Activity.RESULT_CANCELED;
        final FragmentManager fm = getSupportFragmentManager();
        final String tag = fragmentClass.getName();
        final Fragment current = currentFragment();

        // The class on top is the root (empty back stack): it is replaced without an entry, so
        // back from it still leaves the activity.
        if (current != null && current.getClass() == fragmentClass && fm.getBackStackEntryCount() == 0) {
            // The root fragment again: replace it in place.
            fm.beginTransaction().replace(R.id.content_frame, Fragment.instantiate(this, tag, args), tag)
                    .commitNowAllowingStateLoss();
            return;
        }
        if (fm.findFragmentByTag(tag) != null) {
            // No back stack entry carries the tag, so the existing instance is the root:
            // everything is popped and the root replaced, leaving the stack empty.
            if (isRootFragment(fm, tag)) {
                fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                fm.beginTransaction().replace(R.id.content_frame, Fragment.instantiate(this, tag, args), tag)
                        .commitNowAllowingStateLoss();
                return;
            }
            // Pops through the entry named with the tag, inclusive. Example: root A with entries B
            // and C, asking for B pops C and B, shows A, and then a fresh B is added below.
            fm.popBackStackImmediate(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        final Fragment fragment = Fragment.instantiate(this, tag, args);
        final FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.content_frame, fragment, tag);
        // The first fragment in an empty frame is the root and gets no entry, so back from it
        // finishes the activity.
        if (currentFragment() != null) {
            transaction.addToBackStack(tag);
        }
        transaction.commitAllowingStateLoss();
        // Committed allowing state loss so it also works after onSaveInstanceState;
        // executePendingTransactions applies it at once, so currentFragment reflects it before
        // handleIntent follows any link.
        fm.executePendingTransactions();
    }

    /**
     * True when no back stack entry is named with the tag, meaning the tagged fragment was added
     * without an entry; tags are class names, so this is asked per class.
     */
    private static boolean isRootFragment(final FragmentManager fm, final String tag) {
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
            if (tag.equals(fm.getBackStackEntryAt(i).getName())) {
                return false;
            }
        }
        return true;
    }

    private Fragment currentFragment() {
        // The fragment in the content frame, or null when the frame is empty.
        return getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Closes the top fragment with a result for the one below it; closing the last one closes the
     * activity.
     */
    public void finishFragment(final int resultCode) {
        finishFragment(resultCode, null);
    }

    public void finishFragment(final int resultCode, final Bundle data) {
        mLastFragmentResult = resultCode;
        mLastFragmentArgs = data;
        // Recorded before the pop: the entry count while the finishing screen is on top, which the
        // back stack listener compares with after the pop.
        mLastFragmentResultDepth = getSupportFragmentManager().getBackStackEntryCount();
        // popBackStack is asynchronous, so the screen below resumes later and reads the result
        // then; with no entries the root is closing and the activity finishes.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    /**
     * A screen started for a result (filter, refine, ...) answers the fragment below it as a closing
     * fragment does: its onResume reads the result and its data.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Replaces any fragment result that is still waiting to be read.
        mLastFragmentResult = resultCode;
        mLastFragmentArgs = data != null ? data.getExtras() : null;
        // no screen of the back stack gave it: any back stack change clears it
        mLastFragmentResultDepth = Integer.MAX_VALUE;
    }

    /** The resumed fragments have read the last result: no screen opened later reads it again. */
    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // super has resumed the fragments by now, so a result is readable for exactly one resume
        // pass; the data stays until replaced.
        mLastFragmentResult = Activity.RESULT_CANCELED;
    }

    public int getLastFragmentResult() {
        return mLastFragmentResult;
    }

    public Bundle getLastFragmentArgs() {
        return mLastFragmentArgs;
    }

    public void setLastFragmentArgs(final Bundle args) {
        // Lets a fragment replace or clear the data without touching the code.
        mLastFragmentArgs = args;
    }

    /**
     * Opens the current fragment anew with its arguments (the magazine's reload).
     */
    public void refreshLife() {
        final Fragment current = currentFragment();
        if (current != null) {
            // The reload screen is taken away before the fragment is rebuilt.
            hideReloadScreen(false);
            final String tag = current.getClass().getName();
            // The same class and the same arguments bundle are reused; the replace adds no back
            // stack entry, so the depth is unchanged.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, Fragment.instantiate(this, tag, current.getArguments()), tag)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Shows the bag's item count on the bag button and on the bag's row in the drawer.
     */
    public void refreshNavigationBagBadge(final int count) {
        final NavigationItemLink bagItem = NavigationParser.getNavigationItem(getString(R.string.router_link_bag));
        // The bag row is found by its router link; when the navigation has no bag row, only the
        // menu is updated.
        if (bagItem != null) {
            bagItem.setBadgeCounter(count);
            mDrawerAdapter.notifyDataSetChanged();
        }
        // mMenu is null until the menu is first prepared; the count itself is not passed, as the
        // indicator gets only the item and the activity.
        if (mMenu != null) {
            final MenuItem bagMenuItem = mMenu.findItem(OptionsMenuUtils.MENU_ITEM_BAG);
            if (bagMenuItem != null) {
                OptionsMenuUtils.setShoppingBagIndicator(bagMenuItem, this);
            }
        }
    }

    /**
     * Shows the number of unread inbox messages on the inbox's row in the drawer and as a dot on
     * the drawer button.
     */
    public void refreshNavigationDrawerBadges() {
        // Read from the notification database each time, so the badges follow the inbox's current
        // state.
        final int unread = NotificationDatabase.getInstance(this).getUnreadNotifications(this);
        final NavigationItemLink inboxItem = NavigationParser.getNavigationItem(getString(R.string.router_link_inbox));
        if (inboxItem != null) {
            inboxItem.setBadgeCounter(unread);
        }
        mDrawerToggleDrawable.setBadgeCount(unread);
        // The drawer's list is rebuilt in full so the new counter shows on the inbox row.
        updateNavigationDrawer();
    }

    private void updateNavigationDrawer() {
        // Notifications are paused so that clear and addAll produce one change notice, not two;
        // notifyDataSetChanged switches notify-on-change back on.
        mDrawerAdapter.setNotifyOnChange(false);
        mDrawerAdapter.clear();
        mDrawerAdapter.addAll(NavigationParser.getNavigationItems());
        mDrawerAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // Stored each time the menu is prepared, so the field always holds the current menu.
        mMenu = menu;
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, then lets the current HMFragment consume it when
        // handleBack returns true, and only after that pops the back stack or finishes.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        final Fragment current = currentFragment();
        if (current instanceof HMFragment && ((HMFragment) current).handleBack()) {
            return;
        }
        super.onBackPressed();
    }
}
