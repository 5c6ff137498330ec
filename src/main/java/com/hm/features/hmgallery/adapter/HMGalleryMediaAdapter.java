/*
 * Shows gallery media thumbnails that arrive in batches through setItems. Each bound item sizes
 * its image from the media's original dimensions and loads the thumbnail with a placeholder color.
 * Tapping an item routes to the gallery-item link with the ids of all loaded media and the tapped
 * position.
 */
package com.hm.features.hmgallery.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hm.R;
import com.hm.features.hmgallery.data.MediaModel;
import com.hm.features.hmgallery.viewholder.MediaViewHolder;
import com.hm.images.AspectLockedImageView;
import com.hm.images.ImageLoader;
import com.hm.navigation.Router;

import java.util.ArrayList;
import java.util.List;

public class HMGalleryMediaAdapter extends RecyclerView.Adapter<MediaViewHolder>
{
    private List<MediaModel> mMediaModelList = new ArrayList<>();

    /**
     * Add items to product view
     *
     * @param positionStart - the position to add the item
     * @param mediaModels   - the item to add
     */
    public void setItems(int positionStart, final List<MediaModel> mediaModels)
    {
        // Appends rather than replaces. positionStart is expected to be the count before the
        // append: with 20 loaded and 10 arriving, 20 notifies items 20 through 29.
        this.mMediaModelList.addAll(mediaModels);
        notifyItemRangeInserted(positionStart, mediaModels.size());
    }

    @Override
    public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View galleryItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.hm_gallery_category_view_item, parent, false);
        return new MediaViewHolder(galleryItemView);
    }

    @Override
    public void onBindViewHolder(final MediaViewHolder holder, int position)
    {
        String width = mMediaModelList.get(position).getOriginalImageWidth();
        String height = mMediaModelList.get(position).getOriginalImageHeight();

        // Set the dimensions width and height
        if (!TextUtils.isEmpty(width) && !TextUtils.isEmpty(height))
        {
            // The ratio is width over height, so 600 and 800 give 0.75. The call is skipped when
            // either value is empty; a non-numeric value makes parseFloat throw.
            holder.mThumbView.lockAspectRatio(AspectLockedImageView.DimensionToChange.VERTICAL, Float.parseFloat(width) / Float.parseFloat(height));
        }

        loadImage(holder.mThumbView, mMediaModelList.get(position).getImages().getThumbnail(), holder.mThumbView.getContext());

        holder.itemView.setOnClickListener(v ->
        {
            Bundle bundle = new Bundle();
            ArrayList<String> mediaIDList = new ArrayList<>();

            // Ids are gathered when the tap happens, so they include batches appended after this
            // item was bound.
            for (int i = 0; i < mMediaModelList.size(); i++)
            {
                mediaIDList.add(mMediaModelList.get(i).getMediaID());
            }

            // Uses the live adapter position, so it matches the index in MEDIA_ID_LIST.
            bundle.putInt("MEDIA_ID_POSITION", holder.getAdapterPosition());
            bundle.putStringArrayList("MEDIA_ID_LIST", mediaIDList);
            Router.gotoLink(holder.itemView.getContext().getString(R.string.router_link_gallery_item), bundle, holder.itemView.getContext());
        });
    }

    @Override
    public int getItemCount()
    {
        return mMediaModelList.size();
    }

    private void loadImage(AspectLockedImageView imageView, String imageUrl, Context context)
    {
        ImageLoader.getInstance(context)
                .load(imageUrl)
                .placeholder(R.color.image_placeholder_background)
                .into(imageView);
    }
}
