package com.hm.features.store.productlisting;

import android.content.Context;

import com.hm.features.store.productlisting.filter.FilterCollection;
import com.hm.metrics.Metrics;
import com.hm.utils.LocalizationFramework;

import java.util.LinkedList;
import java.util.List;

/**
 * Helper class used to build a few metrics params.
 *
 */
public class ProductListingMetricsHelper {

    /**
     * Each type prefix carries its own trailing ": " so the result reads "colour: a > concept: b".
     */
    private static final String FILTER_TYPE_SEPARATOR = " > ";

    private static final String FILTER_TYPE_COLOR = "colour: ";
    private static final String FILTER_TYPE_CONCEPT = "concept: ";
    private static final String FILTER_TYPE_SIZE = "sizeCategory: ";

    /**
     * Builds the metrics params based on a {@link SearchResult}.
     * 
     * @param context used for retrieving the locale code
     * @param searchResult the search result to break up into params
     * @return a list of metrics params
     */
    public static List<Metrics.Param> getProductListingMetricParams(Context context, SearchResult searchResult) {

        // An empty list is returned, not null, when there is no search result.
        List<Metrics.Param> paramsList = new LinkedList<Metrics.Param>();

        if (searchResult != null) {
            FilterCollection activeFilters = searchResult.getFilterCollection();
            String filterString = buildMetricsFilterString(activeFilters);
            // The count is the total number of active filters across color, concept and size, not
            // the number of filter types used.
            int numberOfActiveFilters = getActiveFiltersCount(activeFilters);

            paramsList.add(new Metrics.Param("_a1", LocalizationFramework.getLocale(context)));
            // This value may be null when no filters are active. It is passed to the param
            // unchanged.
            paramsList.add(new Metrics.Param("_a3", filterString));
            paramsList.add(new Metrics.Param("_a4", Integer.toString(numberOfActiveFilters)));
        }
        return paramsList;
    }

    /**
     * Counts the total number of active product listing filters.
     * @param activeFilters filter collection to count filters
     * @return the number of active filters, 0 if the collection is null
     */
    private static int getActiveFiltersCount(FilterCollection activeFilters) {
        if (activeFilters == null) {
            return 0;
        } else {
            int count = 0;
            count += activeFilters.getActiveColorFilters().size();
            count += activeFilters.getActiveConceptFilters().size();
            count += activeFilters.getActiveSizeFilters().size();
            return count;
        }
    }

    /**
     * Builds a metrics param regarding the current active filters.
     *
     * Entries are separated by " > ". If a certain filter type is not
     * selected the field will be omitted. If no filters are selected
     * then null will be returned.
     *
     * Structure for a fully matched entry would be: colour: xyz > concept: xyz > sizeCategory: xyz
     *
     * @param activeFilters filters from which the metrics param will be built
     * @return metrics param string representing the current applied filters,
     *          null if none are selected.
     */
    private static String buildMetricsFilterString(FilterCollection activeFilters) {
        if (activeFilters != null) {
            StringBuilder filterBuilder = new StringBuilder();
            String colorFilters = activeFilters.getActiveColorFiltersString();
            String conceptFilters = activeFilters.getActiveConceptFiltersString();
            String sizeFilters = activeFilters.getActiveSizeFiltersString();

            if (colorFilters != null) {
                filterBuilder.append(FILTER_TYPE_COLOR).append(colorFilters);
            }
            
            if (conceptFilters != null) {
                // A separator is added only when something is already written, so it never leads.
                // With only concept and size set the result is "concept: x > sizeCategory: y".
                if (filterBuilder.length() > 0) {
                    filterBuilder.append(FILTER_TYPE_SEPARATOR);
                }
                filterBuilder.append(FILTER_TYPE_CONCEPT).append(conceptFilters);
            }
            
            if (sizeFilters != null) {
                if (filterBuilder.length() > 0) {
                    filterBuilder.append(FILTER_TYPE_SEPARATOR);
                }
                filterBuilder.append(FILTER_TYPE_SIZE).append(sizeFilters);
            }

            // Null, not an empty string, when every filter string is null. A filter string that is
            // non-null but empty still adds its prefix.
            return filterBuilder.length() == 0 ? null : filterBuilder.toString();
        } else {
            return null;
        }
    }
}
