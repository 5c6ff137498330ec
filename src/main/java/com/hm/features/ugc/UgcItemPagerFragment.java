/*
 * Shows a swipeable pager of posts, opened at a chosen post. The post list arrives in the fragment
 * arguments as a JSON string, and the start index arrives as an int. onCreate decodes both before
 * onCreateView builds the pager, so the adapter receives the decoded list.
 */
package com.hm.features.ugc;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.hm.R;
import com.hm.app.HMFragment;
import com.hm.features.hmgallery.galleryitem.MediaPagerAdapter;
import com.hm.features.ugc.model.PostsModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class UgcItemPagerFragment extends HMFragment {

    private List<PostsModel> mMediaModelList  = new ArrayList<>();

    private int mPosition;

    public static final String MEDIA_MODEL_LIST = "MEDIA_MODEL_LIST";
    public static final String MEDIA_ID_POSITION = "MEDIA_ID_POSITION";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The anonymous TypeToken subclass keeps the generic List<PostsModel> type, which
            // erasure would strip from a class literal, so Gson builds PostsModel elements.
            Type type = new com.google.gson.reflect.TypeToken<List<PostsModel>>() {
            }.getType();
            mMediaModelList = new Gson().fromJson(bundle.getString(MEDIA_MODEL_LIST), type);
            mPosition = bundle.getInt(MEDIA_ID_POSITION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.gallery_view_page_container, container, false);

        ViewPager uGCViewPager = (ViewPager) layout.findViewById(R.id.gallery_viewpager);
        uGCViewPager.setAdapter(new MediaPagerAdapter(getContext(), null, mMediaModelList, false));
        // This is called after setAdapter because ViewPager ignores it while it has no adapter;
        // ViewPager clamps the index to the adapter's range.
        uGCViewPager.setCurrentItem(mPosition);

        return layout;
    }

}
