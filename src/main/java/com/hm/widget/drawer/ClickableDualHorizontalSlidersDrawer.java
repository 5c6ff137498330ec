/*
 * A ClickableDrawer subclass holding two horizontal RecyclerViews, each with a title, and a
 * ViewPager of user posts, all looked up once the layout is inflated. Each row gets its adapter
 * through setRow, which shows the row and its title only when the adapter has items. The pager is
 * shown only when it has an adapter and a non-empty post list. The list-adapter hook only clears
 * both rows, and pressed-state reset and layout animation reach the two rows but not the pager.
 */
package com.hm.widget.drawer;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LayoutAnimationController;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hm.R;
import com.hm.features.ugc.model.PostsModel;
import com.hm.merch.related.PdpUgcViewPagerAdapter;
import com.hm.merch.related.RelatedProductAdapter;

import java.util.List;

/**
 * The product page's drawer of recommendations: two horizontal rows, the related products and
 * the products to style with, each under its title, and the user photos of the article below
 * them. A row (or the photos) with nothing to show is hidden.
 */
public class ClickableDualHorizontalSlidersDrawer extends ClickableDrawer {

    private RecyclerView mRelatedList;
    private TextView mRelatedTitle;
    private RecyclerView mStyleWithList;
    private TextView mStyleWithTitle;
    private ViewPager mUgcPager;

    public ClickableDualHorizontalSlidersDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // The child views exist only after inflation, so every setter here needs onFinishInflate
        // to have run first.
        super.onFinishInflate();
        mRelatedList = (RecyclerView) findViewById(R.id.dual_sliders_drawer_recycler_related);
        mRelatedTitle = (TextView) findViewById(R.id.dual_sliders_drawer_textview_related_title);
        mStyleWithList = (RecyclerView) findViewById(R.id.dual_sliders_drawer_recycler_style_with);
        mStyleWithTitle = (TextView) findViewById(R.id.dual_sliders_drawer_textview_style_with_title);
        mUgcPager = (ViewPager) findViewById(R.id.dual_sliders_drawer_viewpager_ugc);
        // Both rows scroll sideways, left to right.
        mRelatedList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mStyleWithList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
    }

    public void setRelatedProductAdapter(RelatedProductAdapter adapter) {
        // Title and row share one visibility, so an empty row hides its heading too.
        setRow(mRelatedList, mRelatedTitle, adapter);
    }

    public void setRelatedProductTitle(String title) {
        mRelatedTitle.setText(title);
    }

    public void setStyleWithAdapter(RelatedProductAdapter adapter) {
        setRow(mStyleWithList, mStyleWithTitle, adapter);
    }

    public void setStyleWithTitle(String title) {
        mStyleWithTitle.setText(title);
    }

    public void setUgcAdapter(PdpUgcViewPagerAdapter adapter, List<PostsModel> posts) {
        mUgcPager.setAdapter(adapter);
        // Visibility depends on the posts list passed here, not on the adapter's own count.
        mUgcPager.setVisibility(adapter != null && posts != null && !posts.isEmpty() ? VISIBLE : GONE);
    }

    private static void setRow(RecyclerView list, TextView title, RelatedProductAdapter adapter) {
        list.setAdapter(adapter);
        if (adapter != null) {
            // Asks the list to rebind all items from the adapter's current data.
            adapter.notifyDataSetChanged();
        }
        // The count is read after the notify. For example, an adapter with 0 items hides both the
        // list and its title.
        int visibility = adapter != null && adapter.getItemCount() > 0 ? VISIBLE : GONE;
        list.setVisibility(visibility);
        title.setVisibility(visibility);
    }

    /**
     * The rows take recycler adapters; a list adapter is not used here, and null empties both rows.
     */
    @Override
    public void setAdapter(BaseAdapter adapter) {
        if (adapter == null) {
            setRelatedProductAdapter(null);
            setStyleWithAdapter(null);
        }
    }

    @Override
    public void resetPressedStates() {
        for (RecyclerView list : new RecyclerView[]{mRelatedList, mStyleWithList}) {
            // Only child views currently laid out in each row are visited.
            for (int i = 0; i < list.getChildCount(); i++) {
                View child = list.getChildAt(i);
                // Item views that are not DrawerItem are skipped.
                if (child instanceof DrawerItem) {
                    ((DrawerItem) child).reset();
                }
            }
        }
    }

    @Override
    public void setContentLayoutAnimation(LayoutAnimationController layoutAnimationController) {
        // One controller is shared by both rows.
        mRelatedList.setLayoutAnimation(layoutAnimationController);
        mStyleWithList.setLayoutAnimation(layoutAnimationController);
    }
}
