/*
 * Checks that FilterCollectionParser turns the "filter" object of a listing response into a
 * FilterCollection, and that the collection builds request and display strings from the chosen
 * values. Each test parses JSON through the parse helper, which uses a new parser, calls
 * parseFilters and then reads getFilterCollection. Some tests then change the selection with
 * clearAllActiveFilters or updateFilter before reading the strings again. FILTERS is the shared
 * input: sizes in two categories, colours and concepts, with some entries lacking an id or an rgb
 * value so the tests can see which ones are dropped.
 */
package com.hm.features.store.productlisting.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The listing's filters as the server sends them, and the request values built from the choice. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FilterCollectionParserTest {

    /**
     * Chosen and still selectable here: S, 38,5, Black (01) and the concept Divided. M is chosen
     * but not selectable, Red is not chosen, and "no colour" is chosen but has no colour object.
     * The third size category has no id and an empty size list.
     */
    private static final String FILTERS = "{\"filter\":{"
            + "\"sizeFilterCategories\":["
            + " {\"id\":\"clothing\",\"label\":\"Clothing\",\"sizes\":["
            + "  {\"id\":\"S\",\"name\":\"S\",\"selectable\":true,\"selected\":true},"
            + "  {\"id\":\"M\",\"name\":\"M\",\"selectable\":false,\"selected\":true},"
            + "  {\"name\":\"no id\",\"selectable\":true}]},"
            + " {\"id\":\"shoes\",\"label\":\"Shoes\",\"sizes\":["
            + "  {\"id\":\"38,5\",\"name\":\"38,5\",\"selectable\":true,\"selected\":true}]},"
            + " {\"label\":\"no id\",\"sizes\":[]}],"
            + "\"colours\":["
            + " {\"id\":\"01\",\"name\":\"Black\",\"selectable\":true,\"selected\":true,\"colour\":{\"red\":0,\"green\":0,\"blue\":0}},"
            + " {\"id\":\"02\",\"name\":\"Red\",\"selectable\":true,\"selected\":false,\"colour\":{\"red\":204,\"green\":0,\"blue\":0}},"
            + " {\"id\":\"03\",\"name\":\"no colour\",\"selectable\":true,\"selected\":true}],"
            + "\"concepts\":["
            + " {\"name\":\"Divided\",\"selectable\":true,\"selected\":true},"
            + " {\"id\":\"Basics\",\"name\":\"Basics\",\"selectable\":true,\"selected\":false}]}}";

    /**
     * A new parser per call means no state carries over between parses. parseFilters must run
     * before getFilterCollection, and the result is null when the response has no "filter" key, as
     * the last test shows.
     */
    private FilterCollection parse(String json) throws Exception {
        FilterCollectionParser parser = new FilterCollectionParser();
        parser.parseFilters(new JSONObject(json));
        return parser.getFilterCollection();
    }

    @Test
    public void parsesSizesColoursAndConcepts() throws Exception {
        FilterCollection filters = parse(FILTERS);

        // a size category or size without an id is left out; commas in size ids become dots
        assertEquals(2, filters.getSizeFilterCategories().size());
        // The first category iterated is clothing: S and M are kept and the size without an id is
        // dropped, giving 2 (shoes would give 1).
        assertEquals(2, filters.getSizeFilterCategories().iterator().next().getSizeFilters().size());
        // a colour without its rgb value is left out
        assertEquals(2, filters.getColorFilters().size());
        // Index 1 is Red, so colours keep their response order once "no colour" is dropped, and
        // getColor()[0] is the red channel: 204.
        assertEquals(204, filters.getColorFilters().get(1).getColor()[0]);
        assertEquals(2, filters.getConceptFilters().size());

        // only chosen values that can still be chosen go into the request
        assertEquals("S,38.5", filters.getActiveSizeFiltersString());
        // The ids S and 38.5 are joined with a comma. The encoded form percent-encodes that comma
        // as %2C and leaves the dot alone. M is absent because it is not selectable.
        assertEquals("S%2C38.5", filters.getActiveSizeFiltersAsEncodedString());
        // Only 01: Red is not chosen and "no colour" never made it into the collection.
        assertEquals("01", filters.getActiveColorFiltersString());
        // a concept without an id is sent by its name
        assertEquals("Divided", filters.getActiveConceptFiltersString());
        // The display string uses names joined by ", ", so the size shows as 38,5 and not as its
        // dotted request id.
        assertEquals("S, 38,5, Black, Divided", filters.getActiveFiltersAsString());
        assertTrue(filters.hasActiveFilters());
    }

    @Test
    public void clearingLeavesNothingToSend() throws Exception {
        FilterCollection filters = parse(FILTERS);
        filters.clearAllActiveFilters();

        assertFalse(filters.hasActiveFilters());
        // With nothing chosen, the request strings are null rather than empty, while the display
        // string at the end is "".
        assertNull(filters.getActiveSizeFiltersString());
        assertNull(filters.getActiveColorFiltersAsEncodedString());
        assertEquals("", filters.getActiveFiltersAsString());
    }

    @Test
    public void clearingClearsASizeChosenInTwoCategories() throws Exception {
        // The same size id M is chosen in two categories, so clearing must deselect it in both. If
        // one category still held it, the string would be "M" instead of null.
        FilterCollection filters = parse("{\"filter\":{\"sizeFilterCategories\":["
                + " {\"id\":\"clothing\",\"label\":\"Clothing\",\"sizes\":[{\"id\":\"M\",\"name\":\"M\",\"selectable\":true,\"selected\":true}]},"
                + " {\"id\":\"jeans\",\"label\":\"Jeans\",\"sizes\":[{\"id\":\"M\",\"name\":\"M\",\"selectable\":true,\"selected\":true}]}]}}");
        filters.clearAllActiveFilters();

        assertFalse(filters.hasActiveFilters());
        assertNull(filters.getActiveSizeFiltersString());
    }

    @Test
    public void aChoiceMadeOnACopyReachesTheCollection() throws Exception {
        FilterCollection filters = parse(FILTERS);
        // Only the id and the selected flag are set on this new object. The test expects the
        // collection's own Red entry, matched by id 02, to become chosen, giving "01,02" with
        // Black first as in the response.
        ColorFilter red = new ColorFilter();
        red.setId("02");
        red.setSelected(true);

        filters.updateFilter(red);

        assertEquals("01,02", filters.getActiveColorFiltersString());
    }

    @Test
    public void aResponseWithoutFiltersKeepsNone() throws Exception {
        // A response without a "filter" key yields no collection at all, rather than an empty one.
        assertNull(parse("{\"displayArticles\":[]}"));
    }
}
