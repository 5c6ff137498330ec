/*
 * Static entry points for the store locator web services. Each method builds an HmRequest with a
 * fresh parser, enqueues it, and on completion calls the listener's success or error method. The
 * success call passes what the parser collected. Every method first checks for a null listener,
 * logs a warning and returns without sending anything. Language and country path arguments come
 * from the app locale and fall back to en and US when none is set.
 */
package com.hm.features.storelocator.api;

import android.content.Context;

import com.google.gson.Gson;
import com.hm.R;
import com.hm.features.storelocator.api.model.SearchSuggestionsRequest;
import com.hm.features.storelocator.api.model.Store;
import com.hm.features.storelocator.api.model.StoreLocatorFilter;
import com.hm.features.storelocator.search.OnSearchResultsListener;
import com.hm.scom.HmRequest;
import com.hm.scom.WebService;
import com.hm.utils.DebugUtils;
import com.hm.utils.LocalizationFramework;
import com.hm.widget.searchview.SearchQuery;
import com.hm.widget.searchview.SearchSuggestion;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

public class StoreLocatorApi {
    /**
     * Locale fallbacks used in request paths when LocalizationFramework reports no locale set.
     */
    private static final String DEFAULT_LOCALE_LANGUAGE = "en";
    private static final String DEFAULT_LOCALE_COUNTRY = "US";

    /**
     * Callbacks for loading a country's full store list. StoreLocatorViewModel implements it.
     */
    public interface OnStoresReceivedListener {
        void onAllStoresForCountryReceived(List<Store> stores);
        void onStoresRequestError();
    }

    public interface OnSearchSuggestionsListener {
        void onSuggestionsReceived(List<SearchSuggestion> suggestions);
        void onErrorReceived();
    }

    public interface OnCountriesReceivedListener {
        void onCountriesReceived(ArrayList<StoreLocatorFilter> countries);
        void onCountriesRequestError();
    }

    public static void getAllStoresForCountry(Context context, String countryCode,
            OnStoresReceivedListener listener) {
        // A null listener means no request is made at all, only a debug warning.
        if (listener == null) {
            DebugUtils.warn(context.getString(R.string.warning_message_no_request_listener,
                    OnStoresReceivedListener.class.getName()));
            return;
        }

        // The parser is captured by the callback below and read only after a successful response.
        StoresParser parser = new StoresParser();

        // Path arguments in order: service version, language, country, then the country whose
        // stores are requested.
        HmRequest req = new HmRequest.Builder(context)
                .get()
                .service(WebService.Service.STORE_LOCATOR_STORES)
                .serviceArguments(WebService.Service.STORE_LOCATOR_STORES.getVersion(),
                        getLocaleLanguage(context),
                        getLocaleCountry(context),
                        countryCode)
                .parser(parser)
                .create();

        req.enqueue(hmResponse -> {
            if (hmResponse.isSuccess()) {
                listener.onAllStoresForCountryReceived(parser.getStores());
            } else {
                listener.onStoresRequestError();
            }
        });
    }

    public static void searchForStores(Context context,
            SearchQuery searchQuery,
            String countryCode,
            OnSearchResultsListener listener) {
        if (listener == null) {
            DebugUtils.warn(context.getString(R.string.warning_message_no_request_listener,
                    OnSearchResultsListener.class.getName()));
            return;
        }

        StoresParser parser = new StoresParser();

        WebService.Service storeSearchService = WebService.Service.STORE_LOCATOR_SEARCH_STORES;

        // Store search is a POST whose JSON body pairs the country code with the query text.
        // Results come back together with the original query.
        HmRequest req = new HmRequest.Builder(context)
                .post(new Gson().toJson(new SearchSuggestionsRequest(countryCode,
                        searchQuery.getQueryText())),
                        context.getString(R.string.http_header_type_json))
                .service(storeSearchService)
                .serviceArguments(storeSearchService.getVersion(),
                        getLocaleLanguage(context),
                        getLocaleCountry(context))
                .parser(parser)
                .create();

        req.enqueue(hmResponse -> {
            if (hmResponse.isSuccess()) {
                listener.onSearchResultReceived(parser.getStores(), searchQuery);
            } else {
                listener.onSearchRequestError();
            }
        });
    }

    public static void getSearchSuggestions(Context context,
            String countryCode,
            String query,
            OnSearchSuggestionsListener listener) {
        if (listener == null) {
            DebugUtils.warn(context.getString(R.string.warning_message_no_request_listener,
                    OnSearchSuggestionsListener.class.getName()));
            return;
        }

        SearchSuggestionsParser parser = new SearchSuggestionsParser();

        WebService.Service service = WebService.Service.STORE_LOCATOR_SEARCH_SUGGESTIONS;

        // Unlike the other calls, the version argument is the literal "1.0", not the service's
        // getVersion().
        HmRequest req = new HmRequest.Builder(context)
                .post(new Gson().toJson(new SearchSuggestionsRequest(countryCode, query)),
                        context.getString(R.string.http_header_type_json))
                .service(service)
                .serviceArguments("1.0",
                        getLocaleLanguage(context),
                        getLocaleCountry(context))
                .parser(parser)
                .create();

        req.enqueue(hmResponse -> {
            if (hmResponse.isSuccess()) {
                listener.onSuggestionsReceived(parser.getSuggestions());
            } else {
                listener.onErrorReceived();
            }
        });
    }

    public static void getCountryFilters(Context context,
            OnCountriesReceivedListener listener) {
        if (listener == null) {
            DebugUtils.warn(context.getString(R.string.warning_message_no_request_listener,
                    OnCountriesReceivedListener.class.getName()));
            return;
        }

        FilterCountriesParser parser = new FilterCountriesParser();

        HmRequest req = new HmRequest.Builder(context)
                .get()
                .service(WebService.Service.STORE_LOCATOR_COUNTRIES)
                .serviceArguments(WebService.Service.STORE_LOCATOR_COUNTRIES.getVersion(),
                        getLocaleLanguage(context),
                        getLocaleCountry(context))
                .parser(parser)
                .create();

        req.enqueue(hmResponse -> {
            if (hmResponse.isSuccess()) {
                listener.onCountriesReceived(parser.getCountries());
            } else {
                listener.onCountriesRequestError();
            }
        });
    }

    public static void getStoresBasedOnPosition(Context context,
            OnSearchResultsListener listener,
            Double lat, Double lng, String countryCode,
            int radiusInMeters) {
        if (listener == null) {
            DebugUtils.warn(context.getString(R.string.warning_message_no_request_listener,
                    OnSearchResultsListener.class.getName()));
            return;
        }

        // Coordinates are boxed, so either may be null. In that case no request is sent, and an
        // error is logged and reported to the listener synchronously.
        if (lat != null && lng != null) {
            StoresParser parser = new StoresParser();

            WebService.Service storeSearchService
                    = WebService.Service.STORE_LOCATOR_STORES_BY_LOCATION;

            // Path arguments in order: version, language, country, latitude, longitude, radius and
            // country code. For example, a latitude of 59.33 is sent as "59.33".
            HmRequest req = new HmRequest.Builder(context)
                    .get()
                    .service(storeSearchService)
                    .serviceArguments(storeSearchService.getVersion(),
                            getLocaleLanguage(context),
                            getLocaleCountry(context),
                            String.valueOf(lat),
                            String.valueOf(lng),
                            String.valueOf(radiusInMeters),
                            countryCode)
                    .parser(parser)
                    .create();

            req.enqueue(hmResponse -> {
                if (hmResponse.isSuccess()) {
                    // Position results have no text query, so the listener receives null for it.
                    listener.onSearchResultReceived(parser.getStores(), null);
                } else {
                    listener.onSearchRequestError();
                }
            });
        } else {
            DebugUtils.error("Invalid longitude or latitude.", new InvalidParameterException());
            listener.onSearchRequestError();
        }
    }

    /**
     * The locale country goes into the request path. It is separate from the countryCode argument,
     * which selects the stores.
     */
    private static String getLocaleCountry(Context context) {
        return LocalizationFramework.isLocaleSet(context) ?
                LocalizationFramework.getLocaleCountry(context)
                : DEFAULT_LOCALE_COUNTRY;
    }

    private static String getLocaleLanguage(Context context) {
        return LocalizationFramework.isLocaleSet(context) ?
                LocalizationFramework.getLocaleLanguage(context)
                : DEFAULT_LOCALE_LANGUAGE;
    }
}
