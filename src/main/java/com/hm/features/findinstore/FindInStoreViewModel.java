/*
 * Drives a find-in-store screen for one product: loadSelectedProduct fetches the product by its
 * castor id, and onSelectedProductReceived stores it and builds the tracking helper. Store
 * searches then run through FindInStoreApi or a search adapter chosen per query. Results arrive in
 * onSearchResultReceived, which drops stores with no size data, may narrow them to the selected
 * size code, and pushes the list to the map, the list view and the result count. resetSelectedSize
 * shows the unfiltered list kept from the last search again. Area searches, result tracking and
 * resetSelectedSize rely on a product having loaded and, for the reset, a search having completed.
 */
package com.hm.features.findinstore;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.hm.BR;
import com.hm.R;
import com.hm.app.HMProperties;
import com.hm.features.findinstore.api.FindInStoreApi;
import com.hm.features.findinstore.search.FindInStoreSearchAdapter;
import com.hm.features.store.products.Product;
import com.hm.features.storelocator.StoreLocatorView;
import com.hm.features.storelocator.api.SizeMapper;
import com.hm.features.storelocator.api.model.Store;
import com.hm.features.storelocator.base.StoreLocatorBaseViewModel;
import com.hm.features.storelocator.search.GoogleSearchAdapter;
import com.hm.features.storelocator.search.OnSearchResultsListener;
import com.hm.features.storelocator.search.SearchAdapter;
import com.hm.features.storelocator.search.StoreLocatorSearchQuery;
import com.hm.metrics.telium.trackables.events.findInStore.FindInStoreTrackingHelper;
import com.hm.text.Texts;
import com.hm.utils.CollectionUtil;
import com.hm.utils.DebugUtils;
import com.hm.utils.LocalizationFramework;
import com.hm.widget.searchview.SearchQuery;

import java.util.ArrayList;
import java.util.List;

public class FindInStoreViewModel extends StoreLocatorBaseViewModel
    implements FindInStoreApi.OnLoadSelectedProductListener, OnSearchResultsListener
{

    /**
     * Fallback limit used by getMaxNumberOfStores when the configured property is missing or not
     * an integer.
     */
    private static final int DEFAULT_MAX_NUMBER_OF_STORES = 100;

    private String mCastorId;

    /**
     * Joshua size code used to filter results; null or empty means stores with any size are shown.
     * Cleared by resetSelectedSize.
     */
    private String mSelectedSizeCode;

    private String mVariantCode;

    private String mSearchTermForTealium;

    /**
     * Last search result minus stores without size data, kept so resetSelectedSize can show it
     * again without a new request.
     */
    private List<Store> mStoresWithProductInAllSizes;

    private List<Store> mStoresWithSelectedSize;

    private Product mProduct;

    /**
     * Created only when a product arrives in onSelectedProductReceived, so it is null before that.
     */
    private FindInStoreTrackingHelper mTrackingHelper;

    public FindInStoreViewModel( Context context, StoreLocatorView view , String castorId, String selectedSizeCode, String variantCode)
    {
        super( context, view );
        mCastorId = castorId;
        mSelectedSizeCode = selectedSizeCode;
        mVariantCode = variantCode;
    }


    @Override
    public String getCountryCode()
    {
        return LocalizationFramework.getLocaleCountry(mContext);
    }

    @Override
    public SearchAdapter getSearchAdapter( SearchQuery searchQuery )
    {
        SearchAdapter searchAdapter;
        // Read on every call, so a changed property takes effect on the next search.
        int maxNumberOfStores = getMaxNumberOfStores();

        // Only an explicit store query searches stores directly; any other query type, including a
        // query that is not a StoreLocatorSearchQuery, goes through GoogleSearchAdapter. mProduct
        // may still be null here if the product has not loaded yet.
        if ( searchQuery instanceof StoreLocatorSearchQuery
            && ( (StoreLocatorSearchQuery) searchQuery ).getQueryType() == StoreLocatorSearchQuery.QueryType.STORE_SEARCH_QUERY )
        {
            searchAdapter = new FindInStoreSearchAdapter( mContext, mProduct, maxNumberOfStores);
        }
        else
        {
            searchAdapter = new GoogleSearchAdapter( mContext, getSearchSuggestionsProvider(), mProduct, maxNumberOfStores);
        }

        return searchAdapter;
    }


    public void searchForProductInStores( SearchQuery searchQuery )
    {
        mSearchTermForTealium = searchQuery.getQueryText(); //this property is used in tealium in the search click tracking
        super.searchForStores( searchQuery );
    }


    /**
     * Asks FindInStoreApi for stores near the point, passing longitude before latitude as that
     * method expects; the response reaches onSearchResultReceived because this object is the
     * listener. mProduct is dereferenced without a check, so a product must have loaded first.
     */
    public void searchForProductInStores( LatLng latLng )
    {
        getFindInStoreView().startLoading();
        FindInStoreApi.getStoresForProduct( mContext, this, new SizeMapper( mProduct.getSizesInfoElements() ),
                                            mProduct.getCastorProductNumber(), mProduct.getCastorArticleNumber(),
                                            latLng.longitude, latLng.latitude, getSearchRadiusInMeters(),getMaxNumberOfStores() );
    }


    public void loadSelectedProduct()
    {
        FindInStoreApi.loadSelectedProduct( mContext, this, mCastorId );
    }


    public String getSearchHint()
    {
        return Texts.get( mContext, "find.in.store.searchbar.placeholder" );
    }


    public String getStoreProductNumberText()
    {
        return Texts.get( mContext, "label.castor.article.nr.abbr" ) + " " + mCastorId;
    }


    /**
     * True only when the product has exactly one size entry; a null product or an empty size list
     * gives false.
     */
    public boolean isProductSizeNoSize()
    {
        return mProduct != null && !CollectionUtil.isEmpty( mProduct.getSizesInfoElements() ) && mProduct.getSizesInfoElements().size() == 1;
    }


    public String getSelectedSize()
    {
        return mSelectedSizeCode;
    }


    public String getCastorId()
    {
        return mCastorId;
    }


    public String getVariantCode()
    {
        return mVariantCode;
    }


    /**
     * Clears the size filter and shows every store from the last search. mVariantCode is emptied
     * before tracking, so the event carries an empty variant. mStoresWithProductInAllSizes is read
     * without a check, so a search must have completed first.
     */
    public void resetSelectedSize()
    {
        mSelectedSizeCode = null;
        mVariantCode = "";
        updateWithProductInAllSizes();
        getFindInStoreView().stopLoading();

        if( mStoresWithProductInAllSizes.size() > 0 )
        {
            mTrackingHelper.trackSuccessfulSearchResultOtherSizes(mStoresWithProductInAllSizes, mVariantCode, mSearchTermForTealium );
        }
    }


    public String getProductName()
    {
        return mProduct != null ? mProduct.getName() : "";
    }


    public String getProductPrize()
    {
        return mProduct != null ? mProduct.getPrice() : "";
    }


    @Override
    public void onSearchResultReceived( List<Store> pStores, SearchQuery searchQuery )
    {
        super.onSearchResultReceived( pStores, searchQuery );

        // Stores with no size data are dropped before any size filtering, so they never appear on
        // the map or in the list. A null result counts as zero stores.
        mStoresWithProductInAllSizes = pStores != null ? removeStoresWithoutSizes( pStores ) : new ArrayList<Store>();

        // A null or empty size code means no filter. Otherwise only stores holding that size are
        // shown and counted: 10 sized stores of which 3 hold the code give a count of 3.
        if ( !TextUtils.isEmpty( mSelectedSizeCode ) )
        {
            mStoresWithSelectedSize = filterStoresOnSelectedSize( mStoresWithProductInAllSizes );
            setSearchResultsCount( mStoresWithSelectedSize.size() );
            getFindInStoreView().updateMap( mStoresWithSelectedSize, true );
            getFindInStoreView().updateStoresList( mStoresWithSelectedSize );

            // Tracking fires only for a non-empty list, so a search with zero matches sends no
            // success event.
            if( mStoresWithSelectedSize.size() > 0 )
            {
                mTrackingHelper.trackSuccessfulSearchResultSearchStores(mStoresWithSelectedSize, mVariantCode, mSearchTermForTealium );
            }
        }
        else
        {
            updateWithProductInAllSizes();

            if( mStoresWithProductInAllSizes.size() > 0 )
            {
                mTrackingHelper.trackSuccessfulSearchResultSearchStores(mStoresWithProductInAllSizes, mVariantCode, mSearchTermForTealium );
            }
        }
    }


    @Override
    public void onSelectedProductReceived( Product product )
    {
        // A null product, which FindInStoreApi sends when the response parsed no products, is
        // shown as an error in the same way as a failed request.
        if ( product != null )
        {
            setProduct( product );
            FindInStoreView view = getFindInStoreView();
            view.updateProductImage( product.getPrimaryImageUrl(), product.getSecondaryImageUrl() );
            mTrackingHelper = new FindInStoreTrackingHelper(product, mCastorId);
        }
        else
        {
            getFindInStoreView().showErrorMessage();
        }
    }


    @Override
    public void onLoadProductRequestError()
    {
        getFindInStoreView().showErrorMessage();
    }


    @Override
    public String getRadiusInMetersProperty()
    {
        // The property key is itself a string resource, so the value is looked up in two steps.
        String propertyName = mContext.getString( R.string.property_find_in_store_radius_in_meters );
        return HMProperties.getProperty( mContext, propertyName );
    }


    public void onAreaSearchButtonClick()
    {
        LatLng latLng = getFindInStoreView().getCameraPosition();
        searchForProductInStores( latLng );
    }


    private void updateWithProductInAllSizes()
    {
        setSearchResultsCount( mStoresWithProductInAllSizes.size() );
        getFindInStoreView().updateMap( mStoresWithProductInAllSizes, true );
        getFindInStoreView().updateStoresList( mStoresWithProductInAllSizes );
    }


    /**
     * Parses the configured limit; a missing (null) or non-numeric value makes parseInt throw and
     * falls back to 100 with a warning, so "50" gives 50 while "abc" gives 100.
     */
    private int getMaxNumberOfStores()
    {
        String propAsString = HMProperties.getProperty( mContext, mContext.getString( R.string.property_find_in_store_max_number_of_stores ) );
        try
        {
            return Integer.parseInt( propAsString );
        }
        catch ( Exception e )
        {
            DebugUtils.warn( "Invalid value for property: "
                + mContext.getString( R.string.property_find_in_store_max_number_of_stores ) );
        }
        return DEFAULT_MAX_NUMBER_OF_STORES;
    }


    /**
     * Keeps, in order, only stores whose size list is non-empty; it builds a new list and leaves
     * the input unchanged.
     */
    private List<Store> removeStoresWithoutSizes( List<Store> stores )
    {
        List<Store> result = new ArrayList<>();
        for ( Store store : stores )
        {
            if ( !CollectionUtil.isEmpty( store.getStoreSizes() ) )
            {
                result.add( store );
            }
        }
        return result;
    }


    /**
     * Keeps, in order, the stores that report the current mSelectedSizeCode.
     */
    private List<Store> filterStoresOnSelectedSize( List<Store> stores )
    {
        List<Store> result = new ArrayList<>();
        for ( Store store : stores )
        {
            if ( store.containsSizeWithJoshuaSizeCode( mSelectedSizeCode ) )
            {
                result.add( store );
            }
        }
        return result;
    }

    /**
     * The cast requires the view handed to the base class to be a FindInStoreView.
     */
    private FindInStoreView getFindInStoreView()
    {
        return (FindInStoreView) getStoreLocatorView();
    }

    /**
     * Notifying after the assignment lets bound views read getProductName and getProductPrize
     * again; both return empty strings while mProduct is null.
     */
    private void setProduct( Product product )
    {
        mProduct = product;
        // Data binding property ids
        notifyPropertyChanged( BR.productName );
        notifyPropertyChanged( BR.productPrize );
    }

    public Product getProduct()
    {
        return mProduct;
    }

    public FindInStoreTrackingHelper getTrackingHelper()
    {
        return mTrackingHelper;
    }

    /**
     * Empties the term, so later tracking events carry no search text until
     * searchForProductInStores(SearchQuery) sets it again.
     */
    public void resetSearchTermForTealium()
    {
        mSearchTermForTealium = "";
    }
}
