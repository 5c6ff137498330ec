/*
 * onCreate reads the arguments once into fields, and onCreateView builds the pager from those
 * fields each time the view is made. A missing bundle therefore gives an empty list opened at
 * index 0.
 */
package com.hm.features.hmgallery.galleryitem;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.hm.R;
import com.hm.app.HMFragment;

import java.util.ArrayList;

/**
 * Shows a swipeable pager over the gallery's media, opened at a given one. Arguments carry the
 * media ids under MEDIA_ID_LIST and the start index under MEDIA_ID_POSITION (0 when absent).
 */
public class GalleryItemPagerFragment extends HMFragment {

    public static final String MEDIA_ID_LIST = "MEDIA_ID_LIST";
    public static final String MEDIA_ID_POSITION = "MEDIA_ID_POSITION";

    /**
     * The list starts empty, so the adapter always gets a list even when the arguments carry none.
     */
    private ArrayList<String> mMediaIdList = new ArrayList<>();
    private int mPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The list is replaced only when the key is present; otherwise the empty default
            // stays.
            if (bundle.getStringArrayList(MEDIA_ID_LIST) != null) {
                mMediaIdList = bundle.getStringArrayList(MEDIA_ID_LIST);
            }
            mPosition = bundle.getInt(MEDIA_ID_POSITION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.gallery_view_page_container, container, false);
        ViewPager galleryViewPager = (ViewPager) layout.findViewById(R.id.gallery_viewpager);
        galleryViewPager.setAdapter(new MediaPagerAdapter(getContext(), mMediaIdList, null, true));
        // ViewPager clamps the index to the adapter's range, so, for example, position 5 with
        // three ids opens the last one.
        galleryViewPager.setCurrentItem(mPosition);
        return layout;
    }
}
