/*
 * Search adapter that, once a store is picked, fetches the stores stocking the given product
 * around that store's coordinates. The search uses the adapter's radius, is capped at the store
 * limit passed in, and names the adapter itself as listener for the results.
 */
package com.hm.features.findinstore.search;

import android.content.Context;

import com.hm.features.findinstore.api.FindInStoreApi;
import com.hm.features.store.products.Product;
import com.hm.features.storelocator.api.SizeMapper;
import com.hm.features.storelocator.api.model.Store;
import com.hm.features.storelocator.search.OnSearchResultsListener;
import com.hm.features.storelocator.search.StoreLocatorSearchAdapter;

public class FindInStoreSearchAdapter extends StoreLocatorSearchAdapter implements OnSearchResultsListener
{
    private Product mProduct;

    private int mMaxNumberOfStores;

    public FindInStoreSearchAdapter( Context context, Product product, int maxNumberOfStores )
    {
        super( context );
        mProduct = product;
        mMaxNumberOfStores = maxNumberOfStores;
    }


    @Override
    protected void makeRadiusSearch( Store selectedStore )
    {
        // The stage moves to location search even when no request is sent, which happens when the
        // store or the product is null.
        setStage( SearchStage.STAGE_3_LOCATION_SEARCH );
        if ( selectedStore != null && mProduct != null )
        {
            FindInStoreApi.getStoresForProduct( getContext(), this, new SizeMapper( mProduct.getSizesInfoElements() ),
                                                mProduct.getCastorProductNumber(), mProduct.getCastorArticleNumber(), selectedStore.getLongitude(),
                                                selectedStore.getLatitude(), getSearchRadius(), mMaxNumberOfStores );
        }
    }
}
