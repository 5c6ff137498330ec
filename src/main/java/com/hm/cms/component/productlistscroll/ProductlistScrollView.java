/*
 * Shows a campaign's products in a two-column grid and fetches them over the network when first
 * given a model. loadModel stores the view model and starts a request only if the adapter has no
 * products yet. The request's article codes come from the model. On success the parsed products
 * are stored in the model, appended to the adapter with the campaign id, and reported to an
 * optional listener. The spinner shows while the request runs and is hidden once the response
 * arrives.
 */
package com.hm.cms.component.productlistscroll;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.hm.R;
import com.hm.cms.view.CmsPageComponentView;
import com.hm.features.inspiration.campaigns.scrollviewer.view.CampaignSpinnerView;
import com.hm.features.store.products.FetchDAParser;
import com.hm.features.store.products.Product;
import com.hm.scom.HmRequest;
import com.hm.scom.WebService;

import java.util.List;

public class ProductlistScrollView extends LinearLayout implements CmsPageComponentView<ProductlistScrollViewModel> {

    private ProductlistScrollAdapter mProductlistScrollAdapter;
    private ProductlistScrollViewModel mComponent;
    private CampaignSpinnerView mProgressBar;
    private OnProductsLoadedListener mOnProductsLoadedListener;

    public ProductlistScrollView(Context context) {
        super(context);
        // The layout is inflated without attaching it, then added to this LinearLayout explicitly.
        FrameLayout container = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.product_list_scroll, this, false);
        RecyclerView recyclerView = container.findViewById(R.id.product_list_recyclerview);
        mProgressBar = container.findViewById(R.id.progress_bar);
        mProductlistScrollAdapter = new ProductlistScrollAdapter(getContext());
        recyclerView.setAdapter(mProductlistScrollAdapter);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        addView(container);
    }

    /**
     * Null is ignored. The products are appended, and the adapter is not notified here.
     */
    public void setProducts(List<Product> products) {
        if (products != null) {
            mProductlistScrollAdapter.addProducts(products);
        }
    }

    public void setProductCampaignId(String productCampaignId) {
        mProductlistScrollAdapter.setProductCampaignId(productCampaignId);
    }

    public void setOnProductsLoadedListener(OnProductsLoadedListener listener) {
        mOnProductsLoadedListener = listener;
    }

    @Override
    public void loadModel(ProductlistScrollViewModel component) {
        mComponent = component;
        if (mProductlistScrollAdapter.getItemCount() < 1) {
            loadProducts();
        }
    }

    private void loadProducts() {
        // The response callback always hides the spinner, whether the request succeeds or fails.
        mProgressBar.showDelayedSpinner();
        Context context = getContext();
        FetchDAParser parser = new FetchDAParser(context);
        new HmRequest.Builder(context)
                .get()
                .service(WebService.Service.PRODUCTS_FETCH_DA)
                .serviceArguments(FetchDAParser.parameterListToString(mComponent.getArticles()), true)
                .parser(parser)
                .create().enqueue(response -> {
                    if (response.isSuccess()) {
                        // The listener is optional and is called only when it has been set.
                        mComponent.setProductList(parser.getProducts());
                        // Appended after any products already in the adapter, including ones
                        // passed through setProducts.
                        mProductlistScrollAdapter.addProducts(mComponent.getProducts());
                        mProductlistScrollAdapter.setCampaignId(mComponent.getCampaignId());
                        // Required because addProducts does not notify the RecyclerView.
                        mProductlistScrollAdapter.notifyDataSetChanged();
                        if (mOnProductsLoadedListener != null) {
                            mOnProductsLoadedListener.onProductsLoaded(mComponent.getProducts());
                        }
                    }
                    // Runs on failure too, so the spinner never stays on screen after a response.
                    mProgressBar.hideSpinner();
                });
    }

    @Override
    public ProductlistScrollViewModel getModel() {
        return mComponent;
    }


    /**
     * Receives the same list that was stored in the model after a successful fetch.
     */
    public interface OnProductsLoadedListener {
        void onProductsLoaded(List<Product> products);
    }

}
