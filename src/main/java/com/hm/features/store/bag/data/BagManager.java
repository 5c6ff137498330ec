/*
 * Keeps the locally stored shopping bag in step with server responses and holds bag-wide state in
 * static fields. Bag contents, totals and last access date go through the BagDatabase singleton;
 * the bag id is cached in a static field backed by SharedPreferences. removeItem posts a removal
 * request parsed by BagEntryParser, then stores the returned bag, sets the spotlight message,
 * records a removal event and notifies the single listener. A product count pushed in with
 * setBagTotalNumber is reset to -1 whenever the bag is written or cleared, so the next read falls
 * back to the database.
 */
package com.hm.features.store.bag.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.hm.R;
import com.hm.app.HMError;
import com.hm.features.store.bag.tracking.TrackableBagEntries;
import com.hm.features.store.bag.tracking.TrackableBagEntriesFactory;
import com.hm.metrics.telium.TealiumUtil;
import com.hm.metrics.telium.components.Shop5Component;
import com.hm.metrics.telium.trackables.events.shopevents.RemoveItemFromBagEvent;
import com.hm.scom.HmRequest;
import com.hm.scom.WebService;
import com.hm.serverlog.ServerLogger;
import com.hm.utils.DebugUtils;
import com.hm.utils.SpotlightMessageUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class BagManager {

	/**
	 * In this class bagUpdated is only invoked after a successful removal.
	 */
	public interface BagListener {
		public void bagUpdated();
	}

	private static final String BAG_ID_STORAGE_KEY = "bag_id";
	private static final String STORAGE_ID =
			"com.hm.features.store.bag.data.BagManager.storage";

	/**
	 * Only one listener is held; setting a new one replaces the old.
	 */
	private static BagListener sBagStorageListener;

	private static String sBagId;

	/**
	 * -1 means no cached count, so reads go to the database.
	 */
	private static int sBagTotalCount = -1;

	public static void updateBag(Context context, ArrayList<BagEntry> bagEntries, BagTotals bagTotals,
			String lastAccess) {
		// All three must be present; otherwise nothing is written and the cached count stays as it
		// is.
		if (bagEntries != null && bagTotals != null && lastAccess != null) {
			BagDatabase db = BagDatabase.getInstance(context);
			db.update(context, bagEntries, bagTotals, lastAccess);
			sBagTotalCount = -1;
		}
	}

	public static BagTotals getBagTotals(Context context) {
		return BagDatabase.getInstance(context).getBagTotals(context);
	}

	public static String getLastAccessDate(Context context) {
		return BagDatabase.getInstance(context).getLastAccessedDate(context);
	}

	public static int getNumProductsInBag(Context context) {
		if (sBagTotalCount == -1) {
			return BagDatabase.getInstance(context).getNumProductsInBag(context);
		}
		return sBagTotalCount;
	}

	public static BagEntry[] getEntriesInBag(Context context) {
		ArrayList<BagEntry> bagEntries = BagDatabase.getInstance(context).getBagEntries(context);
		// The array is sized from the list, so it holds exactly the stored entries.
		return bagEntries.toArray(new BagEntry[bagEntries.size()]);
	}

	public static BagEntry getEntry(Context context, String activityArticleNumber, String stockSizeCode) {
		return BagDatabase.getInstance(context).getEntry(context, activityArticleNumber, stockSizeCode);
	}

	public static HMError removeItem(Context context, BagEntry entry) {
		// Null when no bag id is stored; the body then gets no extra parameter.
		String param = getBagIdParameter(context);

		final BagEntryParser parser = new BagEntryParser(context);

		final String requestBody = context.getString(R.string.remove_from_bag_content,
				entry.getActivityArticleNumber(),
				entry.getStockSizeCode(),
				param != null ? ("&" + param) : "");

		final HmRequest billing = new HmRequest.Builder(context).post(requestBody)
				.service(WebService.Service.SHOPPING_BAG_REMOVE_ARTICLE)
				.parser(parser)
				.create();

		// Parser results are read right after this call, so the code relies on execute having
		// finished parsing when it returns.
		billing.execute();

		// A null error means the request succeeded.
		HMError error = parser.getError();
		if (error == null) {
			// A leftover entry is only logged; the returned bag is still stored below.
			if (removeDidNothing(entry, parser.getBagEntries())) {
				String errorMessage = String.format("HMCOM-25751. Failed to remove bag entry " +
						"with activityArticleNumber: %s with stockSizeCode: %s. " +
						"Returned bag: %s",
						entry.getActivityArticleNumber(),
						entry.getStockSizeCode(),
						parser.getBagEntries());
				ServerLogger.getLogger(BagManager.class).error(context, errorMessage);
				DebugUtils.warn(errorMessage);
			}

			// updateBag skips the write if the entries, totals or date are missing.
			updateBag(context, parser.getBagEntries(), parser.getBagTotals(),
					parser.getLastAccessedDate());
			DebugUtils.log(String.format("HMCOM-29724: message from %s: %s",
					WebService.Service.SHOPPING_BAG_REMOVE_ARTICLE,
					parser.getSpotlightOfferMessage()));
			SpotlightMessageUtils.getInstance().setBagSpotlightMessage(context, parser.getSpotlightOfferMessage());
			// Runs after the update, so the cart count reflects the bag returned by the server.
			trackItemRemovedFromBag(context, entry);
			notifyBagListener();
		} else {
			String errorMessage = String.format("HMCOM-25751. Failed to remove bag entry " +
					"with activityArticleNumber: %s with stockSizeCode: %s. " +
					"Returned error: %s",
					entry.getActivityArticleNumber(),
					entry.getStockSizeCode(),
					error);
			ServerLogger.getLogger(BagManager.class).error(context, errorMessage);
			DebugUtils.warn(errorMessage);
		}
		// Null on success, otherwise the parser's error.
		return error;
	}

	// True if the returned bag still contains the entry that should have been removed
	private static boolean removeDidNothing(BagEntry entry, List<BagEntry> bagEntries) {
		// A null list or entry counts as a successful removal.
		if (bagEntries != null && entry != null) {
			Iterator<BagEntry> iterator = bagEntries.iterator();
			while (iterator.hasNext()) {
				BagEntry current = iterator.next();
				// An entry matches only when both the article number and the size code are equal.
				if (entry.getActivityArticleNumber().equals(current.getActivityArticleNumber())
						&& entry.getStockSizeCode().equals(current.getStockSizeCode())) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}

	private static void trackItemRemovedFromBag(Context context, BagEntry entry) {
		TrackableBagEntries bagEntry = TrackableBagEntriesFactory.getInstance().buildBagEntry(context, Collections.singletonList(entry));
		Shop5Component shop5Component = new Shop5Component(bagEntry);
		TealiumUtil.trackEvent(new RemoveItemFromBagEvent.Builder()
					.setShop5Component(shop5Component)
					.setCartCount(getNumProductsInBag(context))
					.setVariantQuantity(entry.getQuantity())
					.create()
		);
	}

	private static void notifyBagListener() {
		if (sBagStorageListener != null) {
			sBagStorageListener.bagUpdated();
		}
	}

	public static void setBagListener(BagListener listener) {
		sBagStorageListener = listener;
	}

	public static void emptyBag(Context context) {
		BagDatabase.getInstance(context).clear(context);
		sBagTotalCount = -1;
	}

	public static String getBagId(Context context) {
		// Loaded from preferences once and cached; it stays null when no id was ever stored.
		if (sBagId == null) {
			SharedPreferences preferences = context.getSharedPreferences(STORAGE_ID,
					Context.MODE_PRIVATE);
			sBagId = preferences.getString(BAG_ID_STORAGE_KEY, null);
		}
		return sBagId;
	}

	public static String getBagIdParameter(Context context) {
		// Called for its side effect of loading sBagId.
		getBagId(context);
		if (sBagId == null) {
			return null;
		}
		// The id is URL-encoded before being placed into the parameter format.
		return context.getString(R.string.param_shopping_bag_id, URLEncoder.encode(sBagId));
	}

	public static void setBagId(Context context, String id) {
		// The cache changes at once, while apply() writes the preferences asynchronously.
		sBagId = id;
		SharedPreferences preferences = context.getSharedPreferences(STORAGE_ID,
				Context.MODE_PRIVATE);
		if (id == null) {
			// A null id removes the stored key, so a later cold read also yields null.
			if (preferences.contains(BAG_ID_STORAGE_KEY)) {
				preferences.edit().remove(BAG_ID_STORAGE_KEY).apply();
			}
		} else {
			preferences.edit().putString(BAG_ID_STORAGE_KEY, id).apply();
		}
	}

	public static void setBagTotalNumber(int numberOfProductsInCart) {
		sBagTotalCount = numberOfProductsInCart;
	}

}
