/*
 * Parses the start-page JSON that CmsEndpoints builds for the gb market, runs the parsed
 * components through APIModelToViewModelConversionTask and checks the row types that come out. The
 * tests cover the order of those rows, a scope bar tab change, teasers that lack optional fields
 * and a null component list. startPageRows parses the page and hands it to convert, which drives
 * the task on the main looper until its callback fires. types reduces the rows to their types so
 * assertions can compare positions. Each test builds its own parser and page, so the tests share
 * only the application context.
 */
package com.hm.features.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hm.cms.component.CmsApiComponent;
import com.hm.cms.component.CmsPageComponent;
import com.hm.cms.component.CmsPageComponent.ViewComponentType;
import com.hm.cms.component.CmsPageParser;
import com.hm.cms.component.scopebar.ScopeBarListTransformer;
import com.hm.cms.component.scopebar.model.ScopeBarTabRowViewModel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import shopserver.cms.CmsEndpoints;

/** From the parsed CMS page to the list rows that the start page shows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CmsPageConversionTest {

    /**
     * Robolectric creates this application for each test; both the conversion task and the scope
     * bar transformer take it as their context.
     */
    private final Application mContext = RuntimeEnvironment.getApplication();

    /**
     * Runs the task and waits for one delivery. result::add collects every list the task hands
     * back, and the loop idles the main looper so that posted work such as the callback can run,
     * until a list arrives or ten seconds pass. Exactly one delivery is required, so a missing or
     * repeated callback fails here. With null input the callback adds null, which makes the list
     * non-empty with one element, so convert returns null.
     */
    private List<CmsPageComponent> convert(List<CmsApiComponent> components) {
        final List<List<CmsPageComponent>> result = new ArrayList<>();
        new APIModelToViewModelConversionTask(result::add, mContext).execute(components);
        long end = System.currentTimeMillis() + 10000;
        while (result.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, result.size());
        return result.get(0);
    }

    /**
     * Keeps only each row's type, in row order, so an index in the returned list is the same index
     * in the rows.
     */
    private static List<ViewComponentType> types(List<CmsPageComponent> rows) {
        List<ViewComponentType> types = new ArrayList<>();
        for (CmsPageComponent row : rows) {
            types.add(row.getType());
        }
        return types;
    }

    /**
     * The page JSON goes to a string and back through CmsPageParser, so the test covers the
     * parser's reading of it as well as the conversion.
     */
    private List<CmsPageComponent> startPageRows() throws Exception {
        CmsPageParser parser = new CmsPageParser();
        parser.handleJsonData(CmsEndpoints.startPage("gb", "localhost").toString());
        return convert(parser.getHmPage().getComponents());
    }

    @Test
    public void eachComponentBecomesItsRowsInPageOrder() throws Exception {
        List<ViewComponentType> types = types(startPageRows());
        // banner; headline and its teasers (six or more); carousel headline row(s); scope bar
        // headline, tabs and the first tab's teasers; one slider row; the campaign list's headline and list
        assertEquals(ViewComponentType.BannerModel, types.get(0));
        assertEquals(ViewComponentType.Headline, types.get(1));
        // subList(2, 8) covers indexes 2 to 7, the six rows after the headline, and all six must
        // be teasers.
        assertEquals(6, types.subList(2, 8).stream().filter(t -> t == ViewComponentType.Teaser).count());
        assertEquals(1, types.stream().filter(t -> t == ViewComponentType.PlainSlideContainerModel).count());
        assertEquals(ViewComponentType.CampaignProductList, types.get(types.size() - 1));
        // Starts at 1 so that each row is compared with the one before it.
        for (int i = 1; i < types.size(); i++) {
            assertTrue("two dividers in a row", !(types.get(i) == ViewComponentType.Divider && types.get(i - 1) == ViewComponentType.Divider));
        }
    }

    @Test
    public void scopeBarTabChangeSwapsTheTeasersOfTheTab() throws Exception {
        List<CmsPageComponent> rows = startPageRows();
        // indexOf finds the first ScopeBar row, and the cast on the next line relies on that row
        // being the tab row model.
        int tabRow = types(rows).indexOf(ViewComponentType.ScopeBar);
        ScopeBarTabRowViewModel tabs = (ScopeBarTabRowViewModel) rows.get(tabRow);
        assertEquals(8, tabs.getCategories().size());
        // The row count before the tab change, to compare with the count after it.
        int before = rows.size();

        // The selection is set on the model first, and transform then rebuilds the list from the
        // rows and that selection.
        tabs.setSelectedTabIndex(1);
        List<CmsPageComponent> after = ScopeBarListTransformer.transform(rows, tabs, mContext);
        // the first two categories of the stand-in have one product each: one teaser out, one in
        assertEquals(before, after.size());
        // The row right after the tab row is where the selected tab's teasers begin, so it must
        // still be a teaser after the swap.
        assertEquals(ViewComponentType.Teaser, after.get(tabRow + 1).getType());
    }

    @Test
    public void teasersWithoutTextSizeAndStyleStillBecomeRows() throws Exception {
        // the same page, its teasers (no preset) sent without the optional text size and style
        JsonObject page = CmsEndpoints.startPage("gb", "localhost");
        // getAsJsonArray returns null for a component without a teasers member, and the loop
        // condition checks for that before it reads the size.
        for (JsonElement component : page.getAsJsonArray("components")) {
            JsonArray teasers = component.getAsJsonObject().getAsJsonArray("teasers");
            for (int i = 0; teasers != null && i < teasers.size(); i++) {
                teasers.get(i).getAsJsonObject().remove("textSize");
                teasers.get(i).getAsJsonObject().remove("textStyle");
            }
        }
        // The edited JSON goes through the same parse and conversion as the unchanged page.
        CmsPageParser parser = new CmsPageParser();
        parser.handleJsonData(page.toString());
        List<ViewComponentType> types = types(convert(parser.getHmPage().getComponents()));
        // This is the same check as on the unchanged page: indexes 2 to 7 still hold six teasers.
        assertEquals(6, types.subList(2, 8).stream().filter(t -> t == ViewComponentType.Teaser).count());
    }

    @Test
    public void noComponentListGivesNoRows() {
        // convert(null) gets exactly one callback, and that callback carries null rather than an
        // empty list.
        assertNull(convert(null));
    }
}
