/*
 * Displays one bag entry as a row. setEntry binds the entry's name, thumbnail, size, stock warning
 * and prices, and in transactional markets also the quantity and availability colors. A tap opens
 * the product viewer at the row's index, and a long press offers deletion through a dialog. The
 * favorite icon adds the article to favorites and then removes it from the bag. A static flag
 * shared by every row blocks further taps and long presses once one fires, until enableTouch is
 * called. Removal goes to the bag manager in transactional markets and to the wishlist manager
 * otherwise.
 */
package com.hm.features.store.bag;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.content.res.AppCompatResources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hm.R;
import com.hm.features.favorites.FavoritesHelper;
import com.hm.features.favorites.FavoritesManager;
import com.hm.features.store.bag.data.BagEntry;
import com.hm.features.store.bag.data.BagManager;
import com.hm.features.store.bag.data.WishlistManager;
import com.hm.images.AspectLockedImageView;
import com.hm.images.ImageLoader;
import com.hm.navigation.Router;
import com.hm.preview.PreviewUtils;
import com.hm.text.Texts;
import com.hm.utils.FavoriteUtil;
import com.hm.utils.InternetDetector;
import com.hm.utils.LocalizationFramework;
import com.hm.utils.dialogs.ErrorDialog;
import com.hm.utils.dialogs.QuestionDialog;

public class BagItem extends RelativeLayout {

	private TextView mName;
	private TextView mOldPrice;
	private TextView mPrice;
	private View mHighlightView;
	private Context mContext;
	private BagEntry mEntry;
	private String mArticleCode;
	/**
	 * Static, so it is shared by all rows. Once any row handles a click or long press, every row
	 * ignores touch until enableTouch sets it back.
	 */
	private static boolean sEnabled = true;
	private ImageView mAddFavIcon;
	private AspectLockedImageView mThumb;
	private View mThumbOverlay;
	private TextView mQuantityTitle;
	private TextView mQuantity;
	private TextView mSizeTitle;
	private TextView mSize;
	private TextView mArticleName;
	private TextView mFewText;
	private TextView mSingleItemPrice;
	private TextView mArticleNameTitle;
	/**
	 * Position sent to the product viewer on tap; setEntry sets it.
	 */
	private int mIndex;
	private ImageLoader mImageLoader;
	/**
	 * Host for the error and question dialogs. setActivity must supply it before a long press or a
	 * failed favorite add shows one.
	 */
	private Activity mActivity;
	/**
	 * Read once in the constructor. It decides what onFinishInflate hides, which price setEntry
	 * shows, and whether removal uses the bag or the wishlist.
	 */
	private boolean mTransactional;
	private View mSoldOutDivider;

	public BagItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mImageLoader = ImageLoader.getInstance(mContext);
		// A ViewGroup skips onDraw by default; clearing this flag lets onDraw size the highlight
		// overlay.
		setWillNotDraw(false);

		mTransactional = LocalizationFramework.isTransactional(mContext);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		mName = (TextView) findViewById(R.id.bag_item_textview_name);
		mThumb = (AspectLockedImageView) findViewById(R.id.bag_item_imageview_thumb);
		mThumbOverlay = findViewById(R.id.bag_item_imageview_thumb_overlay);
		mQuantityTitle = (TextView) findViewById(R.id.bag_item_textview_quantity_title);
		mQuantity = (TextView) findViewById(R.id.bag_item_textview_quantity_value);
		mArticleNameTitle = (TextView) findViewById(R.id.bag_item_textview_color_title);
		mArticleName = (TextView) findViewById(R.id.bag_item_textview_color_value);
		mSizeTitle = (TextView) findViewById(R.id.bag_item_textview_size_title);
		mSize = (TextView) findViewById(R.id.bag_item_textview_size_value);
		mPrice = (TextView) findViewById(R.id.bag_item_textview_total_price);
		mSingleItemPrice = (TextView) findViewById(R.id.bag_item_textview_price);
		mOldPrice = (TextView) findViewById(R.id.bag_item_textview_price_old);
		mHighlightView = findViewById(R.id.bag_item_view_highlight);
		mSoldOutDivider = findViewById(R.id.bag_item_viewgroup_soldout_divider);
		mAddFavIcon = (ImageView) findViewById(R.id.btn_add_fav_from_shopping_bag);
		mFewText = (TextView) findViewById(R.id.few_product_text);
		Drawable drawable = AppCompatResources.getDrawable(getContext(), R.drawable.ic_ue93f_attention);
		mFewText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		// The article code is read from the entry bound at click time, and an empty code makes the
		// tap do nothing.
		mAddFavIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mArticleCode = mEntry.getArticleCode();
				if(!TextUtils.isEmpty(mArticleCode))
				addFavFromShoppingBag(mArticleCode);
			}
		});

		// Non-transactional rows hide the quantity, the favorite icon and the price container, and
		// re-pad the details block to fill the space.
		if (!mTransactional) {
			mQuantityTitle.setVisibility(GONE);
			mQuantity.setVisibility(GONE);
			mAddFavIcon.setVisibility(GONE);

			int leftPadding = getResources().getDimensionPixelSize(R.dimen.store_bag_ntx_item_padding_left);
			int rightPadding = getResources().getDimensionPixelSize(R.dimen.store_bag_ntx_item_padding_right);
			int bottomPadding = getResources().getDimensionPixelSize(R.dimen.store_bag_ntx_item_padding_bottom);
			findViewById(R.id.bag_item_layout_details).setPadding(leftPadding, 0, rightPadding, bottomPadding);
			findViewById(R.id.bag_item_layout_price_container).setVisibility(GONE);
		}

		// Only toggles the highlight. Returning false lets the same events reach the click and
		// long-click listeners below.
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!sEnabled)
					return false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setPressedState();
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					resetPressedState();
				}
				return false;
			}
		});

		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!sEnabled)
					return;

				// Cleared before routing so repeated taps, on this row or any other, cannot open
				// the viewer twice.
				sEnabled = false;
				Bundle bundle = new Bundle();
				bundle.putInt("com.hm.features.store.productview.abstractproductvieweractivity.extra_extra_position", mIndex);
				Router.gotoLink(getContext().getString(R.string.router_link_bag_pdp), bundle, getContext());
			}
		});

		// Returns true to consume the press so no click follows. With no entry bound or touch
		// disabled it returns false.
		setOnLongClickListener(view -> {
			if (!sEnabled || mEntry == null) {
				return false;
			}

			sEnabled = false;
			Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(50);

			// Deletion needs network access. Without it an error dialog is shown, and dismissing
			// it clears the highlight and re-enables touch.
			if (!InternetDetector.isInternetEnabled(mContext)) {
				ErrorDialog.showErrorDialog(mActivity, "bag delete item error no internet access",
						Texts.get(mContext, "bag.delete.item.error.no.internet.access"), () -> {
							resetPressedState();
							enableTouch();
						});
			} else {
				// The prompt text differs for transactional and non-transactional markets. On
				// delete, removal runs on a new thread and touch stays disabled here.
				QuestionDialog.showQuestionDialog(mActivity, null, Texts.get(mContext, mTransactional ? "bag.delete.item.question.dialog.text" : "bag.delete.item.question.dialog.text.nt"),
						Texts.get(mContext, "general.delete"), Texts.get(mContext, "general.cancel"), () -> {
							// Remove product
							resetPressedState();
							new Thread(() -> removeItem()).start();
						}, () -> {
							// Do NOT remove product
							resetPressedState();
							// Cancel re-enables touch, as does the no-internet path.
							enableTouch();
						});
			}
			return true;
		});
	}

	private void addFavFromShoppingBag(String articleCode) {
		// Captures the entry now, so the entry removed after a successful add is the one that was
		// favorited, even if the row is rebound meanwhile.
		final BagEntry entry = mEntry;
		new Thread(()-> FavoritesManager.addFavorite(articleCode, getContext(), response -> {
			// On success the entry is removed on another thread. On failure the error is shown
			// over mActivity and the entry stays.
			if (response.isSuccess()) {
				new Thread(() -> removeEntry(entry)).start();
			} else {
				FavoritesHelper.showAddToFavoritesError(mActivity, response.getHMError());
			}
		})).start();
	}



	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// setEntry zeroes the highlight's layout size, so the first draw after binding stretches
		// it to this row's measured size. Later draws skip the layout request.
		if (mHighlightView.getWidth() == 0 || mHighlightView.getHeight() == 0) {
			mHighlightView.getLayoutParams().width = getMeasuredWidth();
			mHighlightView.getLayoutParams().height = getMeasuredHeight();
			mHighlightView.requestLayout();
		}
	}

	public void setEntry(BagEntry entry, int index, boolean isFirstOption) {
		// Shows the divider view only on the row flagged as first.
		if (isFirstOption) {
			mSoldOutDivider.setVisibility(VISIBLE);
		} else {
			mSoldOutDivider.setVisibility(GONE);
		}
		mIndex = index;
		mEntry = entry;
		mName.setText(mEntry.getName());
		// Clears the previous thumbnail so a reused row does not show the old image while the new
		// one loads.
		mThumb.setImageDrawable(null);
		String imageUrlSkeleton = mEntry.getThumbnailUrlSkeleton();
		imageUrlSkeleton = createThumbnailUrl(imageUrlSkeleton);
		// The ratio comes from a string resource and must parse as a float. The thumbnail's height
		// follows its width at that ratio.
		float aspectRatio = Float.parseFloat(mContext.getResources().getString(R.string.product_image_aspect_ratio));
		mThumb.lockAspectRatio(AspectLockedImageView.DimensionToChange.VERTICAL, aspectRatio);

		mImageLoader.load(imageUrlSkeleton).into(mThumb);

		mArticleName.setText(mEntry.getArticleName());
		// A null or empty size name shows a localized no-size text instead.
		if (mEntry.getSizeName() != null && !"".equals(mEntry.getSizeName())) {
			mSize.setText(mEntry.getSizeName());
		} else {
			mSize.setText(Texts.get(mContext, "store.viewer.size.no.size"));
		}
		// The stock warning appears only when stock is low and there is text to show.
		if (mEntry.isStockLevelLow() && !TextUtils.isEmpty(mEntry.getStockLevelText())) {
			mFewText.setText(mEntry.getStockLevelText());
			mFewText.setVisibility(VISIBLE);
		} else {
			mFewText.setVisibility(GONE);
		}

		// Transactional rows show the line total; the others show the single item price here too.
		mPrice.setText(mTransactional ? entry.getTotalPrice() : entry.getItemPrice());

		mSingleItemPrice.setText(entry.getItemPrice());
		String oldPriceText = mEntry.getOldItemPrice();
		// With an old price, that price is struck through and the current price turns red.
		// Otherwise the old price is INVISIBLE, which keeps its space in the layout.
		if (oldPriceText != null && !"".equals(oldPriceText)) {
			mOldPrice.setVisibility(VISIBLE);
			mOldPrice.setText(oldPriceText);
			mOldPrice.setPaintFlags(mOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			mSingleItemPrice.setTextColor(mContext.getResources().getColor(R.color.text_red_normal));
		} else {
			mOldPrice.setVisibility(INVISIBLE);
			mSingleItemPrice.setTextColor(mContext.getResources().getColor(R.color.text_dark_normal));
		}


		// Colors set here override the ones set above. Non-transactional rows keep those colors
		// and show no quantity.
		if (mTransactional) {

			// With favorites off the icon is hidden. Otherwise an async check sets its selected
			// and clickable state.
			if(!FavoriteUtil.isFavoritesEnabled(mContext)){
				mAddFavIcon.setVisibility(GONE);
			} else {
				checkIsBagItemFavourite(index);
			}

			mQuantity.setText(String.valueOf(mEntry.getQuantity()));

			// Items not available for purchase get the thumbnail overlay and disabled colors. The
			// red or dark single price follows whether the old price was shown just above.
			if (mEntry.isAvailableForPurchase()) {
				mThumbOverlay.setVisibility(GONE);

				mName.setTextColor(getResources().getColor(R.color.text_dark_normal));
				mPrice.setTextColor(getResources().getColor(R.color.text_dark_normal));
				if (mOldPrice.getVisibility() == VISIBLE) {
					mOldPrice.setTextColor(getResources().getColor(R.color.text_light_normal));
					mSingleItemPrice.setTextColor(mContext.getResources().getColor(R.color.text_red_normal));
				} else {
					mSingleItemPrice.setTextColor(mContext.getResources().getColor(R.color.text_dark_normal));
				}
				mQuantityTitle.setTextColor(getResources().getColor(R.color.text_light_normal));
				mQuantity.setTextColor(getResources().getColor(R.color.text_dark_normal));
				mArticleNameTitle.setTextColor(getResources().getColor(R.color.text_light_normal));
				mArticleName.setTextColor(getResources().getColor(R.color.text_dark_normal));
				mSizeTitle.setTextColor(getResources().getColor(R.color.text_light_normal));
				mSize.setTextColor(getResources().getColor(R.color.text_dark_normal));
			} else {
				mThumbOverlay.setVisibility(VISIBLE);

				mName.setTextColor(getResources().getColor(R.color.text_dark_disabled));
				mPrice.setTextColor(getResources().getColor(R.color.text_dark_disabled));
				if (mOldPrice.getVisibility() == VISIBLE) {
					mOldPrice.setTextColor(getResources().getColor(R.color.text_light_disabled));
					mSingleItemPrice.setTextColor(mContext.getResources().getColor(R.color.text_red_disabled));
				} else {
					mSingleItemPrice.setTextColor(mContext.getResources().getColor(R.color.text_dark_disabled));
				}
				mQuantityTitle.setTextColor(getResources().getColor(R.color.text_light_disabled));
				mQuantity.setTextColor(getResources().getColor(R.color.text_dark_disabled));
				mArticleNameTitle.setTextColor(getResources().getColor(R.color.text_light_disabled));
				mArticleName.setTextColor(getResources().getColor(R.color.text_dark_disabled));
				mSizeTitle.setTextColor(getResources().getColor(R.color.text_light_disabled));
				mSize.setTextColor(getResources().getColor(R.color.text_dark_disabled));
			}
		}

		// Zeroing the size makes the next onDraw re-stretch the highlight to this row's size.
		mHighlightView.getLayoutParams().width = 0;
		mHighlightView.getLayoutParams().height = 0;
	}

	/**
	 * An already-favorited article shows a selected icon that cannot be clicked, so it cannot be
	 * added twice.
	 */
	private void checkIsBagItemFavourite(int index) {
		FavoritesManager.isFavorite(mEntry.getArticleCode(), mContext, new FavoritesManager.IsFavoriteListener() {
			@Override
			public void isFavorite(boolean isFavorite) {
				if (isFavorite) {
					mAddFavIcon.setSelected(true);
					mAddFavIcon.setClickable(false);
				} else {
					mAddFavIcon.setSelected(false);
					mAddFavIcon.setClickable(true);
				}
			}
		});
	}

	private void setPressedState() {
		mHighlightView.setVisibility(VISIBLE);
	}

	protected void resetPressedState() {
		mHighlightView.setVisibility(INVISIBLE);
	}

	/**
	 * Static, so it re-enables touch for every row at once.
	 */
	protected static void enableTouch() {
		sEnabled = true;
	}

	protected void setActivity(Activity activity) {
		mActivity = activity;
	}

	private void removeItem() {
		removeEntry(mEntry);
	}

	/**
	 * Transactional markets remove the whole entry from the bag; the others remove it from the
	 * wishlist by article code alone.
	 */
	private void removeEntry(BagEntry entry) {
		if (mTransactional) {
			BagManager.removeItem(mContext, entry);
		} else {
			WishlistManager.removeItem(mContext, entry.getArticleCode());
		}
	}

	/**
	 * Preprocess image URL skeleton
	 *
	 * @param bagThumbnailsUrlSkeleton urlSkeleton
	 * @return imageUrl
	 */
	private String createThumbnailUrl(String bagThumbnailsUrlSkeleton) {
		// Prefixes the scheme and turns every space into '+'. For example, a skeleton "a b.jpg"
		// yields the scheme followed by "a+b.jpg".
		String scheme = PreviewUtils.getScheme(getContext());
		return (scheme + bagThumbnailsUrlSkeleton).replaceAll(" ", "+");
	}
}
