/*
 * Static request helpers for the find-in-store feature. getStoresForProduct builds a GET request
 * for stores stocking a product around a coordinate, parses it with a StoresParser built from the
 * given SizeMapper, and reports the stores or an error to an OnSearchResultsListener.
 * loadSelectedProduct fetches a product by castor id and reports the first parsed product, or
 * null, to an OnLoadSelectedProductListener. Each call creates its own parser, which the response
 * callback reads once the request completes. A null listener makes either call log a warning and
 * send nothing.
 */
package com.hm.features.findinstore.api;

import android.content.Context;
import android.util.Pair;

import com.hm.R;
import com.hm.features.store.products.FetchDAParser;
import com.hm.features.store.products.Product;
import com.hm.features.storelocator.api.SizeMapper;
import com.hm.features.storelocator.api.StoresParser;
import com.hm.features.storelocator.search.OnSearchResultsListener;
import com.hm.scom.HmRequest;
import com.hm.scom.HttpHeaderUtil;
import com.hm.scom.WebService;
import com.hm.utils.DebugUtils;
import com.hm.utils.LocalizationFramework;

import java.security.InvalidParameterException;

public class FindInStoreApi
{

    private static final String DEFAULT_LOCALE_COUNTRY = "US";

    public interface OnLoadSelectedProductListener
    {
        void onSelectedProductReceived( Product product );

        void onLoadProductRequestError();
    }


    public static void getStoresForProduct( Context context, OnSearchResultsListener onSearchResultsListener, SizeMapper sizeMapper,
                                            String castorProductNumber, String castorArticleNumber, Double longitude, Double latitude,
                                            int radiusInMeters, int maxNumberOfStores )
    {
        if ( onSearchResultsListener == null )
        {
            DebugUtils.warn( context.getString( R.string.warning_message_no_request_listener ) );
            return;
        }

        // Missing coordinates are reported through the listener's error callback instead of being
        // sent, so the caller still gets exactly one callback.
        if ( latitude == null || longitude == null )
        {
            DebugUtils.error( "Invalid longitude or latitude.", new InvalidParameterException() );
            onSearchResultsListener.onSearchRequestError();
            return;
        }

        StoresParser storesParser = new StoresParser( sizeMapper );

        WebService.Service service = WebService.Service.FIND_IN_STORE_PRODUCT_IN_STORES;
        // The array order must match the service's argument slots: country, product number,
        // article number, longitude, latitude, radius, then limit. Coordinates and radius are sent
        // as strings and the limit as an int.
        Object[] arguments = new Object[]{ getLocaleCountry( context ), castorProductNumber, castorArticleNumber,
            String.valueOf( longitude ), String.valueOf( latitude ), String.valueOf( radiusInMeters ), maxNumberOfStores };


        HmRequest hmRequest = new HmRequest.Builder( context )
            .get()
            .service( service )
            .serviceArguments( arguments )
            .parser( storesParser )
            .customHeader( Pair.create( context.getString( R.string.http_header_accept_name ), context.getString( R.string.http_header_type_json ) ) )
            .customHeader( Pair.create( context.getString( R.string.http_header_content_type ), context.getString( R.string.http_header_type_json ) ) )
            .customHeader( Pair.create( context.getString( R.string.http_header_user_agent ), HttpHeaderUtil.getUserAgentHeader() ) )
            .create();

        hmRequest.enqueue( response ->
        {
            if ( response.isSuccess() )
            {
                // The search query passed on is always null, so the listener cannot tell which
                // query produced this result.
                onSearchResultsListener.onSearchResultReceived( storesParser.getStores(), null );
            }
            else
            {
                onSearchResultsListener.onSearchRequestError();
            }
        } );
    }


    public static void loadSelectedProduct( Context context, OnLoadSelectedProductListener onLoadSelectedProductListener, String castorId )
    {
        if ( onLoadSelectedProductListener == null )
        {
            DebugUtils.warn( context.getString( R.string.warning_message_no_request_listener ) );
            return;
        }

        FetchDAParser fetchDAParser = new FetchDAParser( context );

        HmRequest hmRequest = new HmRequest.Builder( context )
            .get()
            .service( WebService.Service.PRODUCTS_FETCH_DA )
            .serviceArguments( castorId, false )
            .parser( fetchDAParser )
            .create();

        hmRequest.enqueue( response ->
        {
            if ( response.isSuccess() )
            {
                // An empty parse result becomes a null product, which the listener must treat as
                // not found.
                Product product = fetchDAParser.getProducts().isEmpty() ? null : fetchDAParser.getProducts().get( 0 );
                onLoadSelectedProductListener.onSelectedProductReceived( product );
            }
            else
            {
                onLoadSelectedProductListener.onLoadProductRequestError();
            }

        } );
    }


    /**
     * Falls back to US when no locale has been set.
     */
    private static String getLocaleCountry( Context context )
    {
        return LocalizationFramework.isLocaleSet( context ) ? LocalizationFramework.getLocaleCountry( context ) : DEFAULT_LOCALE_COUNTRY;
    }

}
