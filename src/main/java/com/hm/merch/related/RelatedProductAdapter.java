/*
 * Shows one category of related products in a RecyclerView, with each row a price drawer item. The
 * controller fills it with clear and addRelatedProducts. A row click turns every held product into
 * a Product, sends the list, the clicked position and the adapter's virtual category to the viewer
 * link, then tracks that product's sales ticket.
 */
package com.hm.merch.related;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hm.R;
import com.hm.metrics.esales.EsalesTrackTokenUtil;
import com.hm.metrics.telium.components.VirtualCategory;
import com.hm.navigation.Router;
import com.hm.widget.drawer.DrawerItem;
import com.hm.widget.drawer.DrawerItemPrice;

import java.util.ArrayList;
import java.util.List;

public class RelatedProductAdapter extends RecyclerView.Adapter<RelatedProductAdapter.ViewHolder> implements DrawerItem.OnDrawerItemClickedListener {
    private Context mContext;
    private VirtualCategory mPraVirtualCategory;
    private List<RelatedProduct> mRelatedProducts = new ArrayList();

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public RelatedProductAdapter(Context context, VirtualCategory virtualCategory) {
        this.mContext = context;
        this.mPraVirtualCategory = virtualCategory;
    }

    /**
     * Static, so it acts on DrawerItem as a whole rather than on this adapter's rows.
     */
    public static void enableItems() {
        DrawerItem.enableTouch();
    }

    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflated layout's root must be a DrawerItemPrice, because onBindViewHolder casts
        // itemView to that type.
        return new ViewHolder(((LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.drawer_item_price, parent, false));
    }

    public void onBindViewHolder(ViewHolder holder, int position) {
        DrawerItemPrice merchArticleRow = (DrawerItemPrice) holder.itemView;
        merchArticleRow.setArticle(this.mRelatedProducts.get(position), position);
        // The adapter itself is the click listener, so clicks come back to onDrawerItemClicked
        // with the row position.
        merchArticleRow.setOnDrawerItemClickedListener(this);
    }

    public int getItemCount() {
        return this.mRelatedProducts.size();
    }

    public void addRelatedProducts(List<RelatedProduct> relatedProducts) {
        // Items are appended and no change is notified; the controller calls clear first to
        // replace the contents.
        this.mRelatedProducts.addAll(relatedProducts);
    }

    public void clear() {
        this.mRelatedProducts.clear();
    }

    public void onDrawerItemClicked(int position) {
        // The whole list is converted, not just the clicked item, so the viewer can page through
        // every product starting at the given position.
        ArrayList products = new ArrayList();
        for (RelatedProduct relatedProduct : this.mRelatedProducts) {
            products.add(relatedProduct.convertToProduct());
        }
        Bundle extras = new Bundle();
        extras.putSerializable("com.hm.features.store.view.productvieweractivity.extra_product_arraylist", products);
        extras.putInt("com.hm.features.store.productview.abstractproductvieweractivity.extra_extra_position", position);
        extras.putSerializable("virtual_category", this.mPraVirtualCategory);
        Router.gotoLink(this.mContext.getString(R.string.router_link_viewer), extras, this.mContext);
        // The ticket is tracked after navigation begins, using the same position as the item that
        // was clicked.
        EsalesTrackTokenUtil.getInstance(this.mContext).trackTicketId(this.mRelatedProducts.get(position).getESalesTicket());
    }
}
