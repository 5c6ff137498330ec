/*
 * Builds camera frames in memory and feeds them straight to ScannerFragment.onPreviewFrame, then
 * checks where each scan leads: a look-up on the test server, a row in the ScanHistoryDatabase,
 * the history grid or the scanner error screen. frame draws one Code 128 barcode and stacked draws
 * several Interleaved 2 of 5 barcodes one above the other. Both use zxing and turn the result into
 * zbar Images in the Y800 grey format. The history is cleared before each test so counts start at
 * zero, and the error screen is caught from the activities the scanner starts. The tutorial test
 * stands apart and only pages through the tutorial's pager.
 */
package com.hm.features.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.oned.ITFWriter;
import com.hm.AppDriver;
import com.hm.R;
import com.hm.app.MainActivity;
import com.hm.features.scanner.history.ScanHistoryDatabase;
import com.hm.features.scanner.tutorial.TutorialPopdownActivity;
import com.hm.features.store.bag.BagTestApp;

import net.sourceforge.zbar.Image;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Job 1: a camera frame holding a product's barcode is looked up and kept in the scan history. */
@RunWith(RobolectricTestRunner.class)
public class ScannerJobTest {

    /**
     * Starts the app for the gb market with its test server; one test stops that server partway
     * through.
     */
    @Rule
    public final BagTestApp mApp = new BagTestApp("en_gb", "gb", "en");

    @Before
    public void setUp() {
        // Empties the history first so every test counts scans from zero.
        ScanHistoryDatabase.getInstance(mApp.context).clear(mApp.context);
    }

    /** A grey (Y800) camera frame showing one Code 128 barcode. */
    private static Image frame(String number) {
        // Asks for at least 600 by 120, but zxing may return a wider matrix, so the loops use the
        // matrix's own width and height.
        BitMatrix bars = new Code128Writer().encode(number, BarcodeFormat.CODE_128, 600, 120);
        byte[] grey = new byte[bars.getWidth() * bars.getHeight()];
        for (int y = 0; y < bars.getHeight(); y++) {
            for (int x = 0; x < bars.getWidth(); x++) {
                // Dark modules become 0 and light ones 255, with one byte per pixel row by row,
                // which is the Y800 layout.
                grey[y * bars.getWidth() + x] = (byte) (bars.get(x, y) ? 0 : 255);
            }
        }
        // The byte array must hold exactly width times height bytes for a Y800 image.
        Image image = new Image(bars.getWidth(), bars.getHeight(), "Y800");
        image.setData(grey);
        return image;
    }

    @Test
    public void aScannedBarcodeIsLookedUpAndKeptInTheHistory() {
        MainActivity activity = mApp.open(R.string.router_link_scanner).get();
        ScannerFragment scanner = (ScannerFragment) BagTestApp.current(activity);
        ScanHistoryDatabase history = ScanHistoryDatabase.getInstance(mApp.context);

        // product 10001, its second colour
        scanner.onPreviewFrame(frame("1000102000000000000017"));
        // The look-up completes after onPreviewFrame returns, so the test waits for the history
        // row instead of checking straight away.
        AppDriver.waitFor("the scan", () -> history.getCount(mApp.context) == 1);
        List<ScannedProduct> scanned = history.getScannedProducts(mApp.context);
        assertEquals("10001", scanned.get(0).getProductCode());
        // The scanned number is stored unchanged as the first barcode, next to the product code
        // the look-up returned.
        assertEquals("1000102000000000000017", scanned.get(0).getBarcodes()[0]);

        // job 2: the scan history lists it
        MainActivity historyPage = mApp.open(R.string.router_link_scan_history).get();
        android.widget.GridView grid = BagTestApp.current(historyPage).getView().findViewById(R.id.scan_history_gridview);
        AppDriver.waitFor("the history", () -> grid.getAdapter().getCount() == 1 && grid.getChildCount() == 1);
        // its entry opens the product's page
        org.robolectric.Shadows.shadowOf((android.app.Application) mApp.context).clearNextStartedActivities();
        AppDriver.tap(grid.getChildAt(0));
        // The tap starts a MainActivity whose fragment extra names the product page.
        assertEquals(com.hm.features.store.view.ProductViewerFragment.class, org.robolectric.Shadows.shadowOf(
                (android.app.Application) mApp.context).getNextStartedActivity().getSerializableExtra(MainActivity.EXTRA_FRAGMENT));
    }

    /** A grey frame showing Interleaved 2 of 5 barcodes one above the other. */
    private static Image stacked(String... numbers) {
        int width = 600;
        int rowHeight = 120;
        int gap = 80;
        // Each barcode gets a 120-row band with an 80-row gap above it, plus one more gap below
        // the last. For three numbers that is 3 × 200 + 80 = 680 rows.
        int height = numbers.length * (rowHeight + gap) + gap;
        byte[] grey = new byte[width * height];
        // Starts the whole frame white, so only the bars are drawn dark.
        java.util.Arrays.fill(grey, (byte) 255);
        for (int n = 0; n < numbers.length; n++) {
            // ITF encodes digits in pairs, so each number needs an even count; the numbers used
            // here have 8, 10 or 12 digits.
            BitMatrix bars = new ITFWriter().encode(numbers[n], BarcodeFormat.ITF, width, rowHeight);
            // Band n starts at row 80 + n × 200, giving rows 80, 280 and 480 for three numbers.
            int top = gap + n * (rowHeight + gap);
            for (int y = 0; y < rowHeight; y++) {
                for (int x = 0; x < width; x++) {
                    if (bars.get(x, y)) {
                        grey[(top + y) * width + x] = 0;
                    }
                }
            }
        }
        Image image = new Image(width, height, "Y800");
        image.setData(grey);
        return image;
    }

    @Test
    public void threeBarcodesAreLookedUpOnlyAsOneOf8AndTwoOf12Digits() {
        MainActivity activity = mApp.open(R.string.router_link_scanner).get();
        ScannerFragment scanner = (ScannerFragment) BagTestApp.current(activity);
        ScanHistoryDatabase history = ScanHistoryDatabase.getInstance(mApp.context);

        // two 12-digit barcodes and a 10-digit one: not the 8/12/12 set, no look-up
        scanner.onPreviewFrame(stacked("1000301000", "123456789012", "210987654321"));
        // No look-up is expected, so idling until queued work has run is enough before checking
        // that the count is still zero.
        BagTestApp.idle();
        assertEquals(0, history.getCount(mApp.context));

        // product 10003, its first colour
        scanner.onPreviewFrame(stacked("10003010", "123456789012", "210987654321"));
        AppDriver.waitFor("the scan", () -> history.getCount(mApp.context) == 1);
        ScannedProduct scanned = history.getScannedProducts(mApp.context).get(0);
        assertEquals("10003", scanned.getProductCode());
        assertEquals(3, scanned.getBarcodes().length);
    }

    /**
     * Set by errorScreen to the started error-screen intent, so a test can build that screen
     * afterwards.
     */
    private static android.content.Intent sErrorScreen;

    /** Waits for the scanner error screen to be started and gives its error code. */
    private static int errorScreen(MainActivity activity) {
        // A one-slot array lets the lambda store the result; -1 means no error screen has been
        // seen yet.
        int[] error = {-1};
        AppDriver.waitFor("the error screen", () -> {
            // Each check drains every activity started so far and keeps the last one that opens
            // ScannerErrorFragment; all other starts are dropped.
            for (android.content.Intent next; (next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (next.getSerializableExtra(MainActivity.EXTRA_FRAGMENT) == ScannerErrorFragment.class) {
                    error[0] = next.getIntExtra(ScannerErrorFragment.EXTRA_ERROR, -1);
                    sErrorScreen = next;
                }
            }
            return error[0] != -1;
        });
        return error[0];
    }

    @Test
    public void anUnknownBarcodeShowsTheNotFoundScreen() {
        MainActivity activity = mApp.open(R.string.router_link_scanner).get();
        ScannerFragment scanner = (ScannerFragment) BagTestApp.current(activity);

        // product 99999 is not in the catalogue: the server answers with an error; it was read,
        // so it is "not found", not a network error, and the scan is not kept
        scanner.onPreviewFrame(frame("9999901000000000000017"));
        assertEquals(ScannerErrorFragment.ERROR_NOT_FOUND, errorScreen(activity));
        assertEquals(0, ScanHistoryDatabase.getInstance(mApp.context).getCount(mApp.context));
        // Builds the error screen from the captured intent to check the title that the not-found
        // code produces.
        MainActivity error = Robolectric.buildActivity(MainActivity.class, sErrorScreen).setup().get();
        assertEquals("Product not found", ((android.widget.TextView) BagTestApp.current(error).getView()
                .findViewById(R.id.scanner_error_textview_title)).getText().toString());
    }

    @Test
    public void withoutTheServerTheScanIsKeptUnresolved() {
        MainActivity activity = mApp.open(R.string.router_link_scanner).get();
        ScannerFragment scanner = (ScannerFragment) BagTestApp.current(activity);
        // With the server stopped, the look-up cannot connect, which the scanner reports as a
        // network error.
        mApp.server.stop();

        scanner.onPreviewFrame(frame("1000102000000000000017"));
        assertEquals(ScannerErrorFragment.ERROR_NETWORK, errorScreen(activity));
        List<ScannedProduct> kept = ScanHistoryDatabase.getInstance(mApp.context).getScannedProducts(mApp.context);
        assertEquals(1, kept.size());
        // Unlike the not-found case, the scan is kept here, with a null product code.
        assertTrue(kept.get(0).getProductCode() == null);
    }

    /** Job 2: the tutorial pages through its three pages, its indicator following. */
    @Test
    public void theTutorialShowsItsPages() {
        TutorialPopdownActivity tutorial = Robolectric.buildActivity(TutorialPopdownActivity.class).setup().get();
        android.support.v4.view.ViewPager pager = tutorial.findViewById(R.id.popdown_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        // Jumps to the last page without animation, and idle lets the pager settle there.
        pager.setCurrentItem(2, false);
        BagTestApp.idle();
        java.util.ArrayList<android.view.View> titles = new java.util.ArrayList<>();
        // Only one view in the pager holds that title.
        pager.findViewsWithText(titles, "Your scans", android.view.View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, titles.size());
        android.view.ViewGroup dots = tutorial.findViewById(R.id.popdown_layout_page_indicators);
        // The third dot's switcher shows child 1 for the current page, while the first dot is back
        // on child 0.
        assertEquals(1, ((android.widget.ViewSwitcher) dots.getChildAt(2)).getDisplayedChild());
        assertEquals(0, ((android.widget.ViewSwitcher) dots.getChildAt(0)).getDisplayedChild());
    }
}
