/*
 * Shows user posts on the product page as a pager with two images per page. The controller empties
 * the list with clear and then calls addMediaList, which appends the posts and makes the next
 * getItemPosition call return POSITION_NONE. instantiateItem inflates a page and fills each of its
 * two slots through populateImageView. Clicking a slot sends a tracking event for that post's
 * products, then opens the item link with the slot index and the whole list as JSON.
 */
package com.hm.merch.related;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.hm.R;
import com.hm.features.store.products.Product;
import com.hm.features.ugc.model.PostsModel;
import com.hm.images.AspectLockedImageView;
import com.hm.images.ImageLoader;
import com.hm.metrics.telium.Tealium;
import com.hm.navigation.Router;
import com.hm.utils.json.UrlUtil;

import java.util.ArrayList;
import java.util.List;

public class PdpUgcViewPagerAdapter extends PagerAdapter {
    private ArrayList<PostsModel> mMediaModelList = new ArrayList();
    private boolean mForceReinstantiateItem = false;
    private Context mContext;

    public PdpUgcViewPagerAdapter(Context context) {
        this.mContext = context;
    }

    // Each page shows two images side by side.
    public int getCount() {
        // Integer division runs before the float cast, so the ceil changes nothing: an even size
        // gives size/2 pages, and an odd size gives size/2 + 1 pages so the last post gets a page.
        // Example: 5 posts give 2 + 1 = 3 pages, and 0 posts give 0 pages.
        if (this.mMediaModelList.size() % 2 == 0) {
            return (int) Math.ceil((double) ((float) (this.mMediaModelList.size() / 2)));
        }
        return ((int) Math.ceil((double) ((float) (this.mMediaModelList.size() / 2)))) + 1;
    }

    public boolean isViewFromObject(View view, Object obj) {
        return view == ((LinearLayout) obj);
    }

    public Object instantiateItem(ViewGroup viewGroup, final int position) {
        View row = LayoutInflater.from(this.mContext).inflate(R.layout.pdp_ugc_pager_item, viewGroup, false);
        // The aspect ratio comes from a string resource, so that string must parse as an integer
        // or parseInt throws.
        int aspectRatio = Integer.parseInt(this.mContext.getResources().getString(R.string.ugc_image_aspect_ratio));
        AspectLockedImageView imageView0 = (AspectLockedImageView) row.findViewById(R.id.img_pager_item0);
        imageView0.lockAspectRatio(AspectLockedImageView.DimensionToChange.HORIZONTAL, (float) aspectRatio);
        // Page p holds posts 2p and 2p+1, so page 2 of a 5-post list shows post 4 in the first
        // slot and index 5 in the second.
        populateImageView(imageView0, position * 2, viewGroup.getContext());
        AspectLockedImageView imageView1 = (AspectLockedImageView) row.findViewById(R.id.img_pager_item1);
        imageView1.lockAspectRatio(AspectLockedImageView.DimensionToChange.HORIZONTAL, (float) aspectRatio);
        populateImageView(imageView1, (position * 2) + 1, viewGroup.getContext());
        // The second slot's index is passed so the visibility check can tell when this page is the
        // last one of an odd-sized list.
        setUgcItemVisibility(row, (position * 2) + 1);
        viewGroup.addView(row);
        return row;
    }

    private void populateImageView(AspectLockedImageView imageView, final int position, Context context) {
        // An image is loaded only for an index inside the list; the click listener below is
        // attached either way.
        if (position < this.mMediaModelList.size()) {
            ImageLoader.getInstance(context).load(new UrlUtil().createImageUrl(context, this.mMediaModelList.get(position).getImageUrlMobile())).placeholder(R.color.image_placeholder_background).into(imageView);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The final index is captured by the listener, so the click reports the post in
                // this slot rather than the page position.
                PdpUgcViewPagerAdapter.this.trackUgcClickEvent(PdpUgcViewPagerAdapter.this.mMediaModelList, position);
                Bundle bundle = new Bundle();
                bundle.putInt("MEDIA_ID_POSITION", position);
                bundle.putString("MEDIA_MODEL_LIST", new Gson().toJson(PdpUgcViewPagerAdapter.this.mMediaModelList));
                Router.gotoLink(PdpUgcViewPagerAdapter.this.mContext.getString(R.string.router_link_ugc_item), bundle, PdpUgcViewPagerAdapter.this.mContext);
            }
        });
    }

    /**
     * globalPos is the second slot's index. It equals the list size only on the last page of an
     * odd-sized list; for example, size 5 on page 2 gives 2*2+1 = 5. In that case only the first
     * slot is set visible, and the second keeps the visibility set in the layout.
     */
    public void setUgcItemVisibility(View row, int globalPos) {
        if (this.mMediaModelList.size() > 1) {
            if (this.mMediaModelList.size() % 2 == 0 || globalPos != this.mMediaModelList.size()) {
                row.findViewById(R.id.img_pager_item0).setVisibility(View.VISIBLE);
                row.findViewById(R.id.img_pager_item1).setVisibility(View.VISIBLE);
                return;
            }
            row.findViewById(R.id.img_pager_item0).setVisibility(View.VISIBLE);
            return;
        }
        row.findViewById(R.id.img_pager_item0).setVisibility(View.VISIBLE);
    }

    private void trackUgcClickEvent(ArrayList<PostsModel> mMediaModelList, int position) {
        // A post's feature articles become the product list, and each product adds one entry to
        // every parallel list below.
        List<Product> productList = new ArrayList(mMediaModelList.get(position).getFeatureArticles().values());
        List<String> names = new ArrayList();
        List<String> codes = new ArrayList();
        List<String> positions = new ArrayList();
        List<String> impListName = new ArrayList();
        List<String> promoId = new ArrayList();
        List<String> promoName = new ArrayList();
        int i = 0;
        for (Product product : productList) {
            // Positions start at 1, so the first product is reported as "1".
            i++;
            names.add(product.getName());
            codes.add(product.getProductCode());
            positions.add(String.valueOf(i));
            impListName.add("UGC");
            promoId.add("UGC");
            promoName.add("MERCH");
        }
        Tealium.Event.PDP_UGC_OVERLAY_VIEW.withParam("event_type", "INTERNAL_PROD_VIEWS").withParam("event_id", "View").withParam("event_category", "Internal Promotions").withParam("imp_id", codes).withParam("imp_list_name", impListName).withParam("imp_name", names).withParam("imp_position", positions).withParam("promotion_id", promoId).withParam("promotion_name", promoName).track();
    }

    public void destroyItem(ViewGroup viewGroup, int position, Object object) {
        viewGroup.removeView((LinearLayout) object);
    }

    public void addMediaList(List<PostsModel> mediaModelList) {
        this.mMediaModelList.addAll(mediaModelList);
        // The flag is read by getItemPosition, which turns it into POSITION_NONE so the pager
        // rebuilds its pages after notifyDataSetChanged.
        this.mForceReinstantiateItem = true;
        notifyDataSetChanged();
    }

    // Returning POSITION_NONE once makes the pager recreate its pages after new data.
    public int getItemPosition(Object object) {
        if (!this.mForceReinstantiateItem) {
            return super.getItemPosition(object);
        }
        // Only the first getItemPosition call after the flag is set gets POSITION_NONE; any later
        // call uses the default answer.
        this.mForceReinstantiateItem = false;
        return POSITION_NONE;
    }

    public void clear() {
        // The list is emptied without notifying the pager. In the controller's update,
        // addMediaList follows and sends the notification.
        this.mMediaModelList.clear();
    }
}
