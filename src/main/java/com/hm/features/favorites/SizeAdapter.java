/*
 * RecyclerView adapter listing a favorite's product sizes, optionally preceded by a size guide
 * entry. setSizeData copies the sizes and, when the product has a size guide URL, inserts a
 * SizeGuide at index 0, shifting every size down one position. Binding branches on the entry's
 * type: the guide opens a webview through Router, an available size records its index on the
 * product's current article and adds the favorite to the bag through AddToBagUtil, and an
 * unavailable size is dimmed and made unclickable.
 */
package com.hm.features.favorites;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hm.R;
import com.hm.features.store.products.Product;
import com.hm.navigation.Router;
import com.hm.utils.WebviewURLBuilder;

import java.util.ArrayList;
import java.util.List;

public class SizeAdapter extends RecyclerView.Adapter<SizeAdapter.SizeViewHolder> {

    /**
     * Mixed list of SizeGuide and Product.ProductSize entries, told apart by instanceof.
     */
    private List<SizeType> mSizeData = new ArrayList<>();
    private FavoriteCallback mFavoriteCallback;
    private Favorite mFavorite;
    private Product mCurrentProduct;
    /**
     * Decides whether adapter positions are offset by one when mapping back to size indexes.
     */
    private boolean mIsSizeGuideAvailable;

    public SizeAdapter() {
    }

    @Override
    public SizeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.size_item, parent, false);
        return new SizeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SizeViewHolder holder, int position) {
        if (mSizeData.get(position) instanceof SizeGuide) {
            final SizeGuide sizeGuide = (SizeGuide) mSizeData.get(position);
            // Views are recycled, so each branch resets text, icon visibility, alpha and
            // clickability left by a previous binding.
            holder.mSizeText.setText("");
            holder.mGuideImage.setVisibility(View.VISIBLE);
            holder.itemView.setAlpha(1f);
            holder.itemView.setClickable(true);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = holder.itemView.getContext();
                    Bundle bundle = new Bundle();
                    // Passes the guide URL through WebviewURLBuilder with the flag true, and asks
                    // the webview to hide the main menu.
                    bundle.putString("com.hm.app.hmwebviewactivity.extra_url", WebviewURLBuilder.buildWebviewUrl(context, sizeGuide.getUrl(), true));
                    bundle.putBoolean("com.hm.app.hmwebviewactivity.extra_show_main_menu", false);
                    Router.gotoLink(context.getString(R.string.router_link_webview), bundle, context);
                }
            });
        } else if (mSizeData.get(position) instanceof Product.ProductSize) {
            final Product.ProductSize size = (Product.ProductSize) mSizeData.get(position);
            holder.mSizeText.setText(size.name);
            holder.mGuideImage.setVisibility(View.GONE);

            if (size.availability == Product.AVAILABILITY_AVAILABLE) {
                holder.itemView.setClickable(true);
                holder.itemView.setAlpha(1f);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // the size guide occupies position 0 when present
                        if (mIsSizeGuideAvailable)
                            mCurrentProduct.getCurrentArticle().currentSize = holder.getAdapterPosition() - 1;
                        else
                            mCurrentProduct.getCurrentArticle().currentSize = holder.getAdapterPosition();

                        // With a guide present, tapping adapter position 3 stores currentSize 2,
                        // the index of that size in the list passed to setSizeData.
                        // getAdapterPosition is read at click time, not bind time.
                        AddToBagUtil.addFavoriteToBag(holder.itemView.getContext(), mFavorite, mFavoriteCallback);
                    }
                });
            } else {
                // Unavailable sizes show at 20% opacity and ignore taps.
                holder.itemView.setAlpha(0.2f);
                holder.itemView.setClickable(false);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mSizeData.size();
    }

    /**
     * The favorite and its product must be non-null. This method does not notify the adapter, so
     * callers must refresh the view after calling it.
     */
    public void setSizeData(List<Product.ProductSize> sizeList, FavoriteCallback favoriteCallback, Favorite favorite) {
        mSizeData.clear();
        mSizeData.addAll(sizeList);
        mFavoriteCallback = favoriteCallback;
        mFavorite = favorite;
        // The favorite's own product object, so the currentSize written on click changes the
        // product that AddToBagUtil receives with the favorite.
        mCurrentProduct = mFavorite.getProduct();

        if (!TextUtils.isEmpty(favorite.getProduct().getSizeGuideUrl())) {
            mIsSizeGuideAvailable = true;
            mSizeData.add(0, new SizeGuide(favorite.getProduct().getSizeGuideUrl()));
        } else {
            mIsSizeGuideAvailable = false;
        }
    }

    public class SizeViewHolder extends RecyclerView.ViewHolder {

        private TextView mSizeText;
        private ImageView mGuideImage;

        public SizeViewHolder(View itemView) {
            super(itemView);
            mSizeText = (TextView) itemView.findViewById(R.id.size_text);
            mGuideImage = (ImageView) itemView.findViewById(R.id.guide_image);
        }
    }

    /**
     * Empties the list and notifies the adapter.
     */
    public void clearSizeAdapter() {
        mSizeData.clear();
        notifyDataSetChanged();
    }

}
