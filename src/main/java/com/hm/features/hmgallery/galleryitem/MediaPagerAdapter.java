/*
 * Pager adapter with two modes chosen by a flag at construction: gallery mode pages through media
 * ids, and the other mode pages through UGC posts already in memory. In gallery mode each page
 * view is filled by two chained requests, first for the single media item and then for its
 * products. In the other mode the view is loaded at once. The same flag picks which list getCount
 * measures.
 */
package com.hm.features.hmgallery.galleryitem;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hm.R;
import com.hm.features.hmgallery.Utils.HMGalleryUriUtil;
import com.hm.features.hmgallery.data.GalleryItemModelView;
import com.hm.features.hmgallery.parser.GalleryItemParser;
import com.hm.features.hmgallery.parser.GalleryItemProductParser;
import com.hm.features.ugc.model.PostsModel;
import com.hm.navigation.Router;
import com.hm.scom.Callback;
import com.hm.scom.HmRequest;
import com.hm.scom.HmResponse;

import java.util.ArrayList;
import java.util.List;

public class MediaPagerAdapter extends PagerAdapter {

    private Context mContext;
    private ArrayList<String> mMediaIDList;
    private List<PostsModel> mUgcMediaList;
    private boolean mIsComingFromGallery;

    public MediaPagerAdapter(Context context, ArrayList<String> mediaIDList, List<PostsModel> mUgcMediaList, boolean isComingFromGallery) {
        mContext = context;
        mMediaIDList = mediaIDList;
        this.mUgcMediaList = mUgcMediaList;
        this.mIsComingFromGallery = isComingFromGallery;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Inflates with attachToRoot false and then adds the view explicitly, because a
        // PagerAdapter must add each page to the container itself.
        final MediaPagerItemView mediaPagerItemView = (MediaPagerItemView)
                LayoutInflater.from(container.getContext()).inflate(R.layout.media_pager_item_view, container, false);
        container.addView(mediaPagerItemView);

        if (mIsComingFromGallery) {
            // Each page gets a new parser, because the callback reads the parsed model back from
            // this same instance after the response.
            final GalleryItemParser galleryItemParser = new GalleryItemParser();
            Callback singleMediaCallback = new Callback() {
                @Override
                public void onResponse(HmResponse hmResponse) {
                    // A failed single item request leaves the page empty; only the product request
                    // has a failure path.
                    if (hmResponse.isSuccess()) {
                        final GalleryItemModelView galleryItemModelView = new GalleryItemModelView(galleryItemParser.getGalleryItemModel());
                        mediaPagerItemView.setAspectRatio(galleryItemModelView.getAspectRatio());
                        // The aspect ratio is applied as soon as the item arrives, before the
                        // product request starts for the same id.
                        loadProducts(mMediaIDList.get(position), new GalleryItemProductParser(), galleryItemModelView, mediaPagerItemView);
                    }
                }
            };

            new HmRequest.Builder(mContext).get().url(HMGalleryUriUtil.getSingleMediaUrl(mContext, mMediaIDList.get(position))).parser(galleryItemParser).create().enqueue(singleMediaCallback);
        } else {
            // Gallery data is null here, and the post at this position is passed instead.
            mediaPagerItemView.load(null, mUgcMediaList.get(position));
        }
        // The view itself is the page key, which isViewFromObject and destroyItem rely on.
        return mediaPagerItemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        if (mIsComingFromGallery) {
            return mMediaIDList.size();
        } else {
            return mUgcMediaList.size();
        }
    }

    /**
     * Requests the products of one media item. On success the page gets a container joining the
     * products, the view model and the id; on failure the app routes to the gallery link.
     */
    private void loadProducts(final String mediaId, final GalleryItemProductParser mGalleryItemProductParser, final GalleryItemModelView galleryItemModelView, final MediaPagerItemView mediaPagerItemView) {
        Callback galleryItemProductCallBack = new Callback() {
            @Override
            public void onResponse(HmResponse hmResponse) {
                if (hmResponse.isSuccess()) {
                    mediaPagerItemView.load(new GalleryItemContainer(mGalleryItemProductParser.getGalleryItemModel(), galleryItemModelView, mediaId), null);
                    // Makes the pager re-check its pages after the data for this page arrives.
                    notifyDataSetChanged();
                } else {
                    Router.gotoLink(mContext.getString(R.string.router_link_hm_gallery), mContext);
                }
            }
        };
        new HmRequest.Builder(mContext).get()
                .url(HMGalleryUriUtil.getMediaProductUrl(mContext, mediaId))
                .parser(mGalleryItemProductParser)
                .create()
                .enqueue(galleryItemProductCallBack);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }

}
