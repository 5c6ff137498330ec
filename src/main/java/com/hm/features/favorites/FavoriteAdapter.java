/*
 * A RecyclerView adapter that renders favorites as rows. Binding fills in texts, price, image,
 * stock state and marker badges, and wires up three click paths. Add-to-bag forwards to
 * FavoriteCallback. Remove calls FavoritesManager.deleteFavorite and drops the row only after a
 * successful response. Tapping the row opens the product pager. The backing list is mutated in
 * place by setFavoriteList and removeFavorite, and getFavoriteList exposes that same instance.
 */
package com.hm.features.favorites;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.hm.R;
import com.hm.features.store.products.Product;
import com.hm.features.store.view.ProductViewerArguments;
import com.hm.images.AspectLockedImageView;
import com.hm.images.ImageLoader;
import com.hm.metrics.esales.EsalesTrackTokenUtil;
import com.hm.metrics.telium.Tealium;
import com.hm.navigation.Router;
import com.hm.product.displayarticle.DisplayArticle;
import com.hm.product.displayarticle.Media;
import com.hm.scom.Callback;
import com.hm.scom.HmResponse;
import com.hm.text.Texts;
import com.hm.utils.ImageUtil;
import com.hm.utils.json.UrlUtil;
import com.hm.widget.TrueTypeTextView;
import com.hm.widget.products.PriceInfoView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * Adapter for showing favorite items in a list form
 */
public class FavoriteAdapter extends RecyclerView.Adapter<FavoriteAdapter.FavoriteViewHolder> {

  /**
   * The same list instance is returned by getFavoriteList, so changes made through it are not seen
   * by the RecyclerView unless the caller also sends a notify call.
   */
  private List<Favorite> mFavoriteList;
  private FavoriteCallback mFavoriteCallback;
  /**
   * Sets how the badge is sized by text length: up to 4 characters uses the large font, 5 or 6 the
   * medium, and anything longer the small.
   */
  private final int MAX_LENGTH_FOR_LARGE_BADGE_TEXT = 4;
  private final int MAX_LENGTH_FOR_MEDIUM_BADGE_TEXT = 6;
  /**
   * Badge font sizes, applied in dip units and paired with the length thresholds above.
   */
  private final int BADGE_FONT_SIZE_S = 5;
  private final int BADGE_FONT_SIZE_M = 7;
  private final int BADGE_FONT_SIZE_L = 9;
  /**
   * Compared with the article's stock state and assortment state strings during binding.
   */
  private final String IN_STOCK = "IN_STOCK";
  private final String COMING_SOON = "COMING_SOON";

  public FavoriteAdapter(FavoriteCallback favoriteCallback) {
    mFavoriteList = new ArrayList<Favorite>();
    mFavoriteCallback = favoriteCallback;
  }

  @Override
  public FavoriteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    final View itemView =
            LayoutInflater.from(parent.getContext()).inflate(R.layout.favorites_item, parent, false);
    return new FavoriteViewHolder(itemView);
  }

  @Override
  public void onBindViewHolder(final FavoriteViewHolder holder, int holderPos) {
    // This reference is what the remove callback later finds with indexOf, so removal still hits
    // the right row if the rows have shifted since binding.
    final Favorite favorite = mFavoriteList.get(holderPos);
    final DisplayArticle article = mFavoriteList.get(holderPos).getMainArticle();
    final Context context = holder.itemView.getContext();
    holder.mProductName.setText(article.getName());
    holder.mProductColor.setText(article.getColourDescription());
    // Listeners are set again on every bind because holders are recycled and would otherwise keep
    // a handler from an earlier row.
    holder.mAddToBag.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View view) {
        // The position is checked against both bounds of the list because the row may be stale.
        // For example, a removal can land while the click is pending.
        if (holder.getAdapterPosition() >= 0
                && holder.getAdapterPosition() < mFavoriteList.size()) {
          mFavoriteCallback.addToBag(mFavoriteList.get(holder.getAdapterPosition()));
        }
      }
    });
    holder.mPriceInfoView.setArticle(article);

    final ImageLoader imageLoader = ImageLoader.getInstance(context);
    // Uses the same image choice as the add-to-bag animation: the secondary image only when it is
    // a still-life front shot, otherwise the primary image.
    if (article.getSecondaryImage() != null) {
      if (article.getSecondaryImage().getType().equals(Media.TypeEnum.STILL_LIFE_FRONT)) {
        imageLoader.load(new UrlUtil().createImageUrl(context, article.getSecondaryImage().getUrl()))
                .into(holder.mProductImage);
      } else {
        imageLoader.load(new UrlUtil().createImageUrl(context, article.getPrimaryImage().getUrl()))
                .into(holder.mProductImage);
      }
    } else {
      imageLoader.load(new UrlUtil().createImageUrl(context, article.getPrimaryImage().getUrl()))
              .into(holder.mProductImage);
    }

    holder.mRemoveFavoriteButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        FavoritesManager.deleteFavorite(article.getArticleCode(), context, new Callback() {
          @Override
          public void onResponse(HmResponse response) {
            // The position is looked up at response time, not bind time, because earlier removals
            // may have shifted this row. The index check guards remove(), which would throw when
            // the favorite is no longer in the list.
            final int index = mFavoriteList.indexOf(favorite);
            if (response.isSuccess() && index >= 0) {
              mFavoriteList.remove(index);
              notifyItemRemoved(index);
              // Rebinds the rows from the removed index onward, so that their click handlers and
              // positions are refreshed after the shift.
              notifyItemRangeChanged(index, getItemCount());
              // Reports true only when the server succeeded and the favorite was still in the
              // list; any other outcome reports false.
              mFavoriteCallback.removed(true);
              trackRemoveFromFavorites(article);
            } else {
              mFavoriteCallback.removed(false);
            }
          }
        });
      }
    });
    // Disable items that aren't shoppable.
    if (mFavoriteList.get(holderPos).getProduct() != null) {
      holder.mDisabledOverlay.setVisibility(View.GONE);
      // Coming soon is checked before stock, so a COMING_SOON article shows the availability text
      // in place of the sold-out message, whatever its stock state.
      if (article.getAssortmentState() != null
              && article.getAssortmentState().equals(COMING_SOON)) {
        holder.mAddToBag.setVisibility(View.GONE);
        holder.mSoldOutText.setText(Texts.get(context,
                "store.viewer.availability.coming.soon"));
        holder.mSoldOutText.setVisibility(View.VISIBLE);
        holder.itemView.setBackgroundColor(ContextCompat.getColor(context,
                R.color.favorites_disabled));
      } else if (!article.getStockState().equals(IN_STOCK)) {
        holder.mAddToBag.setVisibility(View.GONE);
        holder.mSoldOutText.setVisibility(View.VISIBLE);
        holder.itemView.setBackgroundColor(ContextCompat.getColor(context,
                R.color.favorites_disabled));
      } else {
        holder.mAddToBag.setVisibility(View.VISIBLE);
        holder.mSoldOutText.setVisibility(View.GONE);
      }
      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // The pager gets only the favorites that have a Product; loadProducts maps the adapter
          // position to the index in that list.
          loadProducts(context, mFavoriteList, holder.getAdapterPosition());
          // The eSales ticket is read from the favorite at the current adapter position and
          // tracked only when it is non-empty.
          String eSalesTicketId =
                  mFavoriteList.get(holder.getAdapterPosition()).getProduct()
                          .getESalesTicketId();
          if (!TextUtils.isEmpty(eSalesTicketId)) {
            EsalesTrackTokenUtil.getInstance(context).trackTicketId(eSalesTicketId);
          }
        }
      });
    } else {
      // Favorites without a product get the disabled overlay and no actions, and the row click
      // listener is cleared so that a recycled row does not keep one from an earlier bind.
      holder.mAddToBag.setVisibility(View.GONE);
      holder.mSoldOutText.setVisibility(View.GONE);
      holder.mDisabledOverlay.setVisibility(View.VISIBLE);
      holder.itemView.setOnClickListener(null);
    }
    // The sale marker shows when the product is on promotion or has promotion marker text;
    // favorites without a product never show it.
    boolean saleMarkerWithTextVisible =
            (mFavoriteList.get(holderPos).getProduct() != null)
                    && (mFavoriteList.get(holderPos).getProduct().isOnPromotion() || !TextUtils
                            .isEmpty(mFavoriteList.get(holderPos).getProduct().getPromotionMarkerText()));

    if (saleMarkerWithTextVisible) {
      holder.mSaleMarkerView.setVisibility(View.VISIBLE);
      final String promotionMarkerText =
              mFavoriteList.get(holderPos).getProduct().getPromotionMarkerText();
      if (!TextUtils.isEmpty(promotionMarkerText)) {
        holder.mSaleMarkerView.setBackgroundResource(R.drawable.shop_item_listing_badge_sale);
        holder.mSaleMarkerView.setText(promotionMarkerText.toUpperCase(Locale.getDefault()));
        // For example, "SALE" (4 characters) gets 9dip with no padding, "-30%OFF" (7 characters)
        // gets 5dip with 1 pixel of bottom padding, and 5 or 6 characters get 7dip.
        if (promotionMarkerText.length() <= MAX_LENGTH_FOR_LARGE_BADGE_TEXT) {
          holder.mSaleMarkerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, BADGE_FONT_SIZE_L);
          holder.mSaleMarkerView.setPadding(0, 0, 0, 0);
        } else if (promotionMarkerText.length() <= MAX_LENGTH_FOR_MEDIUM_BADGE_TEXT) {
          holder.mSaleMarkerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, BADGE_FONT_SIZE_M);
          holder.mSaleMarkerView.setPadding(0, 0, 0, 1);
        } else {
          holder.mSaleMarkerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, BADGE_FONT_SIZE_S);
          holder.mSaleMarkerView.setPadding(0, 0, 0, 1);
        }
      } else {
        // A promotion with no marker text shows an exclamation badge with empty text.
        holder.mSaleMarkerView
                .setBackgroundResource(R.drawable.shop_item_listing_badge_sale_exclamation);
        holder.mSaleMarkerView.setText("");
      }
    } else {
      holder.mSaleMarkerView.setVisibility(View.GONE);
    }

    // The visual marker appears only when the article has marker text and the product has a
    // non-empty background color string.
    if (article.getProductMarker() != null && !TextUtils.isEmpty(article.getProductMarker().getMarkerText())
            && mFavoriteList.get(holderPos).getProduct() != null
            && !TextUtils.isEmpty(mFavoriteList.get(holderPos).getProduct().getVisualMarkerBgColor())) {
      if (mFavoriteList
              .get(holderPos).getProduct().getVisualMarkerBgColor() !=
              null) {
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse; the catch
        // then leaves the background unchanged, but the marker is still shown with its text.
        try {
          final int colorInt =
                  Color.parseColor(mFavoriteList
                          .get(holderPos).getProduct().getVisualMarkerBgColor());
          // "A++" in any letter case gets an arrow-shaped drawable tinted with the color in place
          // of a flat background.
          if (article.getProductMarker().getMarkerText()
                  .equalsIgnoreCase("A++")) {
            holder.mVisualMarkerView.setBackground(ImageUtil.tintDrawable(
                    context.getResources()
                            .getDrawable(R.drawable.arrow_shape),
                    colorInt));
          } else {
            holder.mVisualMarkerView.setBackgroundColor(colorInt);
          }
        } catch (IllegalArgumentException e) {
          // Background color will be default
        }
      }
      holder.mVisualMarkerView.setVisibility(View.VISIBLE);
      holder.mVisualMarkerView.setText(article.getProductMarker().getMarkerText());
    } else {
      holder.mVisualMarkerView.setVisibility(View.GONE);
    }
  }


  /**
   * ViewHolder for the favorite adapter
   */
  public class FavoriteViewHolder extends RecyclerView.ViewHolder {

    private AspectLockedImageView mProductImage;
    private TrueTypeTextView mProductName;
    private TrueTypeTextView mProductColor;
    private FrameLayout mAddToBag;
    private PriceInfoView mPriceInfoView;
    private TrueTypeTextView mSoldOutText;
    private FrameLayout mRemoveFavoriteButton;
    private TextView mVisualMarkerView;
    private FrameLayout mDisabledOverlay;
    private TextView mSaleMarkerView;

    /**
     * The views are looked up once per inflated row and reused on every bind of this holder.
     */
    public FavoriteViewHolder(View itemView) {
      super(itemView);
      mProductImage =
              (AspectLockedImageView) itemView
                      .findViewById(R.id.favorites_item_image);
      mProductName = (TrueTypeTextView) itemView.findViewById(R.id.favorites_item_name);
      mProductColor = (TrueTypeTextView) itemView.findViewById(R.id.favorites_item_color);
      mAddToBag = (FrameLayout) itemView.findViewById(R.id.favorites_add_to_bag);
      mPriceInfoView = (PriceInfoView) itemView.findViewById(R.id.favorites_item_price_info);
      mSoldOutText = (TrueTypeTextView) itemView.findViewById(R.id.favorites_sold_out);
      mRemoveFavoriteButton =
              (FrameLayout) itemView.findViewById(R.id.favorite_remove_button);
      mDisabledOverlay = (FrameLayout) itemView.findViewById(R.id.favorite_disabled);
      mVisualMarkerView =
              (TextView) itemView.findViewById(R.id.favorite_item_visual_product_marker_text);
      mSaleMarkerView =
              (TextView) itemView.findViewById(R.id.favorite_listing_item_textview_sale);
    }
  }


  @Override
  public int getItemCount() {
    return mFavoriteList.size();
  }

  public List<Favorite> getFavoriteList() {
    return mFavoriteList;
  }

  /**
   * Replaces the contents in place instead of swapping the list, so references from
   * getFavoriteList stay valid, then redraws everything.
   */
  public void setFavoriteList(Collection<Favorite> allFavorites) {
    mFavoriteList.clear();
    mFavoriteList.addAll(allFavorites);
    this.notifyDataSetChanged();
  }


  public boolean isEmpty() {
    return this.mFavoriteList.isEmpty();
  }

  /**
   * Only favorites with a product go to the pager, so the clicked position is mapped to an index
   * in that filtered list. For example, with favorites [A, B with no product, C], clicking
   * position 2 gives products [A, C] and index 1.
   */
  private void loadProducts(Context context, List<Favorite> favorites, int index) {
    ArrayList<Product> products = new ArrayList<>();
    for (Favorite favorite : favorites) {
      if (favorite.getProduct() != null) {
        products.add(favorite.getProduct());
      }
    }

    // The pager is opened on the clicked product's index and asks for still-life front images.
    Router.gotoPDP(
            context,
            new ProductViewerArguments.Builder().withProducts(products)
                    .withIndex(products.indexOf(favorites.get(index).getProduct()))
                    .withArticleImageType("STILL_LIFE_FRONT").build());
  }

  /**
   * Removes the favorite from the list and notifies the recycler view.
   * 
   * @param favoriteToRemove The favorite to be removed.
   */
  public void removeFavorite(Favorite favoriteToRemove) {
    // Does nothing when the favorite is not in the list.
    if (mFavoriteList.contains(favoriteToRemove)) {
      int index = mFavoriteList.indexOf(favoriteToRemove);
      mFavoriteList.remove(index);
      notifyItemRemoved(index);
      notifyItemChanged(index, mFavoriteList.size());
    }
  }

  /**
   * Sends the remove-from-favorites tracking event with the product number and name; the
   * remove-button path calls it after a successful delete.
   */
  public void trackRemoveFromFavorites(DisplayArticle displayArticle) {
    Tealium.Event.CLICK_REMOVE_FROM_FAVOURITES
            .withParam("event_id", "Remove from favorites")
            .withParam("event_category", "Favorites")
            .withParam("event_product_id", displayArticle.getProductNumber())
            .withParam("event_product_name", displayArticle.getName()).track();
  }
}
