// Stand-in for the shop's server (not part of the app): the server's one list of parts.
// Each part adds one line: new shopserver.<part>.<Name>Endpoints(),
package shopserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Parts {
    public static final List<Part> ALL = new ArrayList<>(Arrays.<Part>asList(
            new shopserver.core.CoreEndpoints(),
            new shopserver.sdk.SdkEndpoints(),
            new shopserver.core.RecorderEndpoints(),
            new shopserver.app.AppEndpoints(),
            new shopserver.tracking.TrackingEndpoints(),
            new shopserver.login.LoginEndpoints(),
            new shopserver.bag.BagEndpoints(),
            new shopserver.loyalty.LoyaltyEndpoints(),
            new shopserver.listing.ListingEndpoints(),
            new shopserver.product.ProductEndpoints(),
            new shopserver.cms.CmsEndpoints(),
            new shopserver.storelocator.StoreLocatorEndpoints(),
            new shopserver.inspiration.InspirationEndpoints(),
            new shopserver.imagesearch.ImageSearchEndpoints(),
            new shopserver.gallery.GalleryEndpoints(),
            new shopserver.customerservice.CustomerServiceEndpoints()
    ));

    private Parts() {
    }
}
