/*
 * Builds the action-bar options menu from the parsed navigation items, giving the search link, the
 * bag link and all other links their own ids, click handlers and icons. createOptionsMenu walks
 * the action-bar items in order after dropping duplicates. The bag entry gets a custom action view
 * whose icon and title come from the same navigation data, and whose count badge comes from the
 * bag or the wishlist. A static flag records whether the toolbar is locked; it is shared across
 * the process and only stored and returned here.
 */
package com.hm.navigation;

import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import com.hm.R;
import com.hm.features.store.bag.data.BagManager;
import com.hm.features.store.bag.data.WishlistManager;
import com.hm.text.Texts;
import com.hm.utils.LocalizationFramework;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class OptionsMenuUtils {

	/**
	 * Whether the toolbar is locked (interactions not possible).
	 */
	private static boolean sToolbarLocked;

	public static void setToolbarLocked(boolean locked) {
		sToolbarLocked = locked;
	}

	public static boolean isToolbarLocked() {
		return sToolbarLocked;
	}

	/**
	 * Fixed ids let callers recognise the search and bag items in menu callbacks; every other
	 * navigation item is added with Menu.NONE as its id.
	 */
	public static final int MENU_ITEM_SEARCH = 100;
	public static final int MENU_ITEM_BAG = 101;

	public static void createOptionsMenu(Menu menu, Activity activity) {
		List<MenuItem> menuItems = new ArrayList<MenuItem>();

		// Drop duplicate items while keeping their order.
		Set<NavigationItemLink> actionBarItems = new LinkedHashSet<NavigationItemLink>(
				NavigationParser.getActionbarItems());
		for (NavigationItemLink navItem : actionBarItems) {
			MenuItem menuItem = null;

			// A link is matched against the router string resources, so a link equal to neither
			// the search nor the bag link falls through to the default button.
			if (navItem.getLink().equals(
					activity.getString(R.string.router_link_search))) {
				menuItem = menu.add(Menu.NONE, MENU_ITEM_SEARCH, Menu.NONE,
						navItem.getTitle());
				setSearchActionButton(menuItem, menuItems, activity);
			} else if (navItem.getLink().equals(
					activity.getString(R.string.router_link_bag))) {
				menuItem = menu.add(Menu.NONE, MENU_ITEM_BAG, Menu.NONE,
						navItem.getTitle());
				setBagActionButton(menuItem, activity);
			} else {
				menuItem = menu.add(Menu.NONE, Menu.NONE, Menu.NONE,
						navItem.getTitle());
				setDefaultActionButton(menuItem, navItem, menuItems, activity);
			}
			if (menuItem != null) {
				// The icon is set after the branch-specific setup, from the navigation item's
				// bitmap.
				menuItem.setIcon(new BitmapDrawable(activity.getResources(),
						navItem.getBitmap()));
			}

		}
	}

	/**
	 * The item is added without a title; setBagIconAndTitle fills in the title and icon only if
	 * the parsed action-bar items contain a bag link.
	 */
	public static void addBagMenuItem(Context ctx, Menu menu) {
		MenuItem menuItem = menu.add(Menu.NONE, MENU_ITEM_BAG, Menu.NONE, null);
		setBagActionButton(menuItem, ctx);
	}

	private static void setSearchActionButton(final MenuItem menuItem,
			List<MenuItem> menuItems, final Activity activity) {
		// A click does not expand a search view inline; the listener instead routes to the search
		// landing link with empty extras and consumes the click by returning true.
		MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW
				| MenuItem.SHOW_AS_ACTION_ALWAYS);
		menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				Bundle extras = new Bundle();
				Router.gotoLink(
						activity.getString(R.string.router_link_search_landing),
						extras, activity);
				return true;
			}
		});

	}

	/**
	 * When the query field loses focus, the item collapses and the query is cleared; passing false
	 * means the empty query is not submitted.
	 */
	public static void configureSearchView(Activity ctx,
			final MenuItem menuItem, final SearchView searchView) {
		SearchManager searchManager = (SearchManager) ctx
				.getSystemService(Context.SEARCH_SERVICE);
		SearchableInfo info = searchManager
				.getSearchableInfo(ctx.getComponentName());
		searchView.setSearchableInfo(info);
		searchView.setOnQueryTextFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					MenuItemCompat.collapseActionView(menuItem);
					searchView.setQuery("", false);
				}
			}
		});
		searchView.setQueryHint(Texts.get(ctx, "search.hint"));
	}

	public static void setBagActionButton(MenuItem menuItem, final Context ctx) {
		// The action view must be set before getActionView is called, otherwise bagView would be
		// null. Because the custom view receives the clicks, the bag link is opened from its own
		// click listener.
		setupMenuItemCompat(menuItem, R.layout.store_menu_item_bag);
		View bagView = menuItem.getActionView();
		final ImageView bagIcon = (ImageView) bagView
				.findViewById(R.id.store_menu_item_bag_icon);
		setBagIconAndTitle(ctx, bagIcon, menuItem);
		setShoppingBagIndicator(menuItem, ctx);

		bagView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Router.gotoLink(ctx.getString(R.string.router_link_bag), ctx);
			}
		});
	}

	/**
	 * Both overloads do the same steps and differ only in taking a ready view or a layout resource
	 * id.
	 */
	private static void setupMenuItemCompat(MenuItem menuItem,
			final View actionView) {
		MenuItemCompat.expandActionView(menuItem);
		MenuItemCompat.setActionView(menuItem, actionView);
		MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
	}

	private static void setupMenuItemCompat(final MenuItem menuItem,
			final int actionView) {
		MenuItemCompat.expandActionView(menuItem);
		MenuItemCompat.setActionView(menuItem, actionView);
		MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
	}

	public static void addCustomView(Menu menu, View view) {
		MenuItem menuItem = menu.add(Menu.NONE, Menu.NONE, Menu.NONE, null);
		setupMenuItemCompat(menuItem, view);
	}

	public static void setDefaultActionButton(final MenuItem menuItem,
			final NavigationItemLink navItem, List<MenuItem> menuItems,
			final Activity activity) {
		MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
		menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				Bundle extras = new Bundle();
				// The origin extra tells the router that the navigation came from the action bar.
				extras.putSerializable("com.hm.navigation.router.origin",
						Router.Origin.ACTION_BAR);
				Router.gotoLink(navItem.getLink(), extras, activity);
				return true;
			}
		});
		menuItems.add(menuItem);
	}

	public static void setShoppingBagIndicator(MenuItem menuItem,
			Context context) {
		// Returns without change when the context, the item, its action view or the badge view is
		// missing.
		if (context == null || menuItem == null) {
			return;
		}

		View bagView = MenuItemCompat.getActionView(menuItem);
		if (bagView == null)
			return;

		TextView badge = (TextView) bagView
				.findViewById(R.id.store_menu_item_bag_textview_badge);

		if (badge == null)
			return;

		int swatchCount = 0;

		// When isTransactional is true the count comes from the bag, otherwise from the wishlist.
		if (LocalizationFramework.isTransactional(context)) {
			swatchCount = BagManager.getNumProductsInBag(context);
		} else {
			swatchCount = WishlistManager.getItemCount(context);
		}

		// For example, 0 hides the badge (INVISIBLE keeps its space), 42 shows "42", and 100 or
		// more shows the fixed "more than ninety-nine" string.
		if (swatchCount == 0) {
			badge.setVisibility(View.INVISIBLE);
		} else {
			badge.setVisibility(View.VISIBLE);
			if (swatchCount < 100) {
				badge.setText(Integer.toString(swatchCount));
			} else {
				badge.setText(R.string.bag_indicator_more_than_ninetynine);
			}
		}
	}

	/**
	 * Returns null when the item has no action view; findViewById also gives null when the view
	 * lacks the badge id.
	 */
	public static TextView getBagIndicator(MenuItem menuItem) {
		View actionView = MenuItemCompat.getActionView(menuItem);
		if (actionView != null) {
			TextView textView = (TextView) actionView
					.findViewById(R.id.store_menu_item_bag_textview_badge);
			return textView;
		}
		return null;
	}

	private static void setBagIconAndTitle(Context context,
			ImageView iconView,
			MenuItem item) {

		// Drop duplicate items while keeping their order.
		Set<NavigationItemLink> actionBarItems = new LinkedHashSet<NavigationItemLink>(
				NavigationParser.getActionbarItems());
		// Only the first item with the bag link is used; break stops the search, so a later bag
		// entry is ignored.
		for (NavigationItemLink navItem : actionBarItems) {
			if (navItem.getLink().equals(
					context.getString(R.string.router_link_bag))) {
				BitmapDrawable drawable = new BitmapDrawable(
						context.getResources(), navItem.getBitmap());
				if (drawable != null) {
					iconView.setImageDrawable(drawable);
					iconView.setVisibility(View.VISIBLE);
				}
				item.setTitle(navItem.getTitle());
				break;
			}
		}
	}
}
