/*
 * Holds the thumbnail image view of one gallery grid cell, looked up once when the holder is
 * created so that binding can reuse it.
 */
package com.hm.features.hmgallery.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.hm.R;
import com.hm.images.AspectLockedImageView;

public class MediaViewHolder extends RecyclerView.ViewHolder {
    public AspectLockedImageView mThumbView;

    public MediaViewHolder(final View view) {
        super(view);
        mThumbView = (AspectLockedImageView)view.findViewById(R.id.hm_gallery_grid_item);
    }
}
