/*
 * Feeds a RecyclerView with feed rows built from MyStyleItemModel objects, all of them inflated
 * from one data-bound layout. A null entry at index 0 stands for a welcome message: the
 * constructor inserts it and its dismiss button removes it. Every other row is bound in one of two
 * ways. Non-article items (looks and user-generated posts) show a single image and get click
 * handlers. Article items get an image pager, color swatches, a favorite button and a price. Image
 * clicks go to the OpenOverlayListener supplied by the host, and setTransitionAdapterPosition
 * marks the row whose image should load without a fade.
 */
package com.hm.features.myfeed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.databinding.ViewDataBinding;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hm.R;
import com.hm.databinding.MyStyleArticleItemBinding;
import com.hm.features.favorites.FavoritesHelper;
import com.hm.features.store.productlisting.SwatchView;
import com.hm.features.store.products.ColorSwatch;
import com.hm.images.AspectLockedImageView;
import com.hm.images.ImageLoader;
import com.hm.metrics.telium.Tealium;
import com.hm.text.Texts;
import com.hm.utils.DebugUtils;
import com.hm.utils.json.UrlUtil;
import com.hm.widget.AspectLockedViewPager;
import com.hm.widget.products.PriceInfoView;

import java.util.ArrayList;
import java.util.List;

public class MyStyleAdapter extends RecyclerView.Adapter<MyStyleAdapter.BindingHolder> {

    private final List<MyStyleItemModel> mMyStyleItemModelList;
    /**
     * Shared by all rows and re-pointed at the swatch views of whichever article row is being
     * bound, so it only describes the row bound most recently.
     */
    private SwatchView[] mSwatchViews = new SwatchView[MAX_NUMBER_OF_COLOR_SWATCHES];
    /**
     * Adapter position of the row that takes part in a shared-element transition; null means no
     * row does.
     */
    private Integer mTransitionAdapterPosition;
    private Activity mContext;
    private float mImageAspectRatio;
    private MyStyleUtil mMyStyleUtil;
    private static final int MAX_NUMBER_OF_COLOR_SWATCHES = 4;
    /**
     * Like mSwatchViews, this points at the plus sign of the last article row bound and is used by
     * setupSwatches.
     */
    private ImageView mPlusSign;
    private String mGetTheLookText = "";
    private OpenOverlayListener mOpenOverlayListener;
    private final String INSTAGRAM_PACKAGE_NAME = "com.instagram.android";
    
    static class BindingHolder extends RecyclerView.ViewHolder {
        private MyStyleArticleItemBinding mMyStyleListItemBinding;
        /**
         * Remembered per holder so a rebind can detach the listener it added last time before
         * adding a new one.
         */
        private ViewPager.OnPageChangeListener mPageChangeListener;

        public BindingHolder(MyStyleArticleItemBinding binding) {
            super(binding.getRoot());
            mMyStyleListItemBinding = binding;
        }

        public ViewDataBinding getBinding() {
            return mMyStyleListItemBinding;
        }
    }

    public MyStyleAdapter(Activity context, List<MyStyleItemModel> myStyleList, MyStyleUtil myStyleUtil, OpenOverlayListener openOverlayListener) {
        mContext = context;
        mMyStyleUtil = myStyleUtil;
        mMyStyleItemModelList = myStyleList;
        mImageAspectRatio = Float.parseFloat(mContext.getResources().getString(R.string.product_image_aspect_ratio));
        // The second condition skips the insert when index 0 already holds null. For example, a
        // list [null, a] stays as it is, so passing an already prepared list does not add a second
        // welcome row.
        if (mMyStyleUtil.getShouldShowWelcomeMsg() && (mMyStyleItemModelList.isEmpty() || mMyStyleItemModelList.get(0) != null)) {
            mMyStyleItemModelList.add(0, null);
        }
        mOpenOverlayListener = openOverlayListener;
        mGetTheLookText = Texts.get(mContext,"myStyle.feed.getTheLook");
    }

    @Override
    public BindingHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyStyleArticleItemBinding binding = MyStyleArticleItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        BindingHolder holder = new BindingHolder(binding);
        // Locks the image height to its width using the ratio read from resources in the
        // constructor, once per inflated view rather than on every bind.
        binding.myStyleSingleLookImage.lockAspectRatio(AspectLockedImageView.DimensionToChange.VERTICAL, mImageAspectRatio);

        //Setting "get the look" text
        binding.myStyleStyleWithBottomBarLayout.mystyleOverlayTitle.setText(mGetTheLookText);

        return holder;
    }

    @Override
    public void onBindViewHolder(final BindingHolder holder, final int position) {
        final MyStyleItemModel myStyleItem = mMyStyleItemModelList.get(position);
        final MyStyleArticleItemBinding binding = (MyStyleArticleItemBinding) holder.getBinding();

        if (myStyleItem == null) {
            // this is a "list item" representing the "welcome message"
            binding.myStyleArticleItemContainer.setVisibility(View.GONE);
            binding.myStyleWelcomeMsgContainer.setVisibility(View.VISIBLE);
            // Inflated again on each bind and swapped into the container below, after any earlier
            // child has been removed.
            View welcomeMsgView = mContext.getLayoutInflater().inflate(R.layout.my_style_welcome_item, null);
            TextView title = (TextView) welcomeMsgView.findViewById(R.id.mystyle_welcome_title);
            title.setText(Texts.get(mContext,"myStyle.feed.welcome.title"));
            TextView message = (TextView) welcomeMsgView.findViewById(R.id.mystyle_welcome_message);
            message.setText(Texts.get(mContext,"myStyle.feed.welcome.message"));
            // Dismissing turns the flag off so later adapters skip the insert, then removes the
            // null entry at index 0 and animates its removal.
            welcomeMsgView.findViewById(R.id.mystyle_welcome_dismisser).setOnClickListener(v -> {
                mMyStyleUtil.setShouldShowWelcomeMsg(false);
                mMyStyleItemModelList.remove(0);
                notifyItemRemoved(0);
            });
            binding.myStyleWelcomeMsgContainer.removeAllViews();
            binding.myStyleWelcomeMsgContainer.addView(welcomeMsgView);
        } else {
            // this is a "list item" representing an "article"
            binding.myStyleArticleItemContainer.setVisibility(View.VISIBLE);
            binding.myStyleWelcomeMsgContainer.setVisibility(View.GONE);

            binding.setMyStyleItem(myStyleItem);

            // Non-article items hide the department label and the article bottom bar, and show a
            // single image instead of the pager.
            if(!myStyleItem.isArticleType())
            {
                binding.myStyleListItemDepartmentLabel.setVisibility(View.GONE);
                binding.myStyleArticleBottomBarLayout.mystyleItemBottomBar.setVisibility(View.GONE);

                // The handlers capture the position at bind time; onImageClicked passes that value
                // to the overlay listener.
                binding.setHandlers(new MyStyleAdapterHandlers(position));


                ImageLoader loader = ImageLoader.getInstance(mContext);
                if(myStyleItem.isUserGeneratedContentType()) {
                    String ugcImageUrl = myStyleItem.getMyStyleUgcModel().getUrl();
                    String profilePictureUrl = myStyleItem.getMyStyleUgcModel().getProfilePictureUrl();
                    loader.load(new UrlUtil().createImageUrl(mContext, ugcImageUrl)).into(binding.myStyleListSingelImage);
                    // After the profile picture loads, the callback takes its bitmap and replaces
                    // it with a circular drawable. This assumes the loaded drawable is a
                    // BitmapDrawable.
                    loader.load(new UrlUtil().createImageUrl(mContext, profilePictureUrl)).into(binding.myStyleUgcProfilePicture, loaded -> {
                        Bitmap bitmap = ((BitmapDrawable) binding.myStyleUgcProfilePicture.getDrawable()).getBitmap();
                        RoundedBitmapDrawable drawable2 = RoundedBitmapDrawableFactory.create(
                                binding.myStyleUgcProfilePicture.getResources(), bitmap);
                        drawable2.setCircular(true);
                        binding.myStyleUgcProfilePicture.setImageDrawable(drawable2);
                    });

                    // The transition name joins a fixed prefix and the article code, so code 0123
                    // gives mystyleStylewithImageTransition0123, which the other side of the
                    // transition must match.
                    String mstyleSharedElementName = "mystyleStylewithImageTransition" + myStyleItem.getMainArticle().getArticleCode();
                    binding.myStyleListSingelImage.setTransitionName(mstyleSharedElementName);
                } else {

                    String transitionName = "mystyleStylewithImageTransition" + myStyleItem.getMainArticle().getArticleCode();
                    binding.myStyleSingleLookImage.setTransitionName(transitionName);

                    // Only the row marked by setTransitionAdapterPosition loads without the fade
                    // animation; every other row loads with the default fade.
                    if (mTransitionAdapterPosition != null && mTransitionAdapterPosition == position) {
                        loader.load(new UrlUtil().createImageUrl(mContext, myStyleItem.getMainArticle().getPrimaryImageUrl())).noFade().into(binding.myStyleSingleLookImage);
                    } else {
                        loader.load(new UrlUtil().createImageUrl(mContext, myStyleItem.getMainArticle().getPrimaryImageUrl())).into(binding.myStyleSingleLookImage);
                    }
                }
            }
            else {
                binding.myStyleListItemDepartmentLabel.setVisibility(View.VISIBLE);
                binding.myStyleArticleBottomBarLayout.mystyleItemBottomBar.setVisibility(View.VISIBLE);
                MyStyleArticlePagerAdapter pagerAdapter = new MyStyleArticlePagerAdapter(myStyleItem);
                binding.myStyleListImageSlider.setAdapter(pagerAdapter);
                // The page listener of a previous bind is replaced on every bind. The selected page
                // is stored on the model so a recycled row restores the same image.
                if (holder.mPageChangeListener != null) {
                    binding.myStyleListImageSlider.removeOnPageChangeListener(holder.mPageChangeListener);
                }
                holder.mPageChangeListener = new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // This position is the pager page index, not the adapter position of the
                        // row.
                        myStyleItem.setIndexOfLastImageShown(position);
                    }
                };
                binding.myStyleListImageSlider.addOnPageChangeListener(holder.mPageChangeListener);

                // Reapplies the page saved on the model, so a row scrolled back into view opens at
                // the image last shown.
                binding.myStyleListImageSlider.setCurrentItem(myStyleItem.getIndexOfLastImageShown());

                binding.myStyleListImageSlider.lockAspectRatio(AspectLockedViewPager.DimensionToChange.VERTICAL, mImageAspectRatio);

                // With zero or one page the indicator stays INVISIBLE rather than GONE, so it
                // still takes up its space in the bar.
                if (pagerAdapter.getCount() > 1) {
                    binding.myStyleArticleBottomBarLayout.viewPagerIndicator.setPageCount(pagerAdapter.getCount());
                    binding.myStyleArticleBottomBarLayout.viewPagerIndicator.setCurrentPage(myStyleItem.getIndexOfLastImageShown());
                    binding.myStyleArticleBottomBarLayout.viewPagerIndicator.setVisibility(View.VISIBLE);
                    binding.myStyleArticleBottomBarLayout.viewPagerIndicator.setViewPager(binding.myStyleListImageSlider);
                } else {
                    binding.myStyleArticleBottomBarLayout.viewPagerIndicator.setVisibility(View.INVISIBLE);
                }

                mSwatchViews[0] = (SwatchView) binding.myStyleArticleBottomBarLayout.mystyleItemSwatch1;
                mSwatchViews[1] = (SwatchView) binding.myStyleArticleBottomBarLayout.mystyleItemSwatch2;
                mSwatchViews[2] = (SwatchView) binding.myStyleArticleBottomBarLayout.mystyleItemSwatch3;
                mSwatchViews[3] = (SwatchView) binding.myStyleArticleBottomBarLayout.mystyleItemSwatch4;

                mPlusSign = binding.myStyleArticleBottomBarLayout.mystylePlusSign;

                // The swatch views may still show colors from an earlier bind of the recycled row,
                // so they are cleared before the new colors are applied.
                clearSwatches();
                setupSwatches(myStyleItem.getMainArticle().getColorSwatches());

                ImageView favoriteButton = binding.myStyleArticleBottomBarLayout.mystyleFavoriteButton;
                ProgressBar favDotImage = binding.myStyleArticleBottomBarLayout.mystyleFavoriteProgress;

                FavoritesHelper favoritesHelper = new FavoritesHelper(favoriteButton, favDotImage, mContext);
                favoritesHelper.setupFavoriteButton(myStyleItem.getMainArticle(), true);

                PriceInfoView priceInfoView =  (PriceInfoView) binding.myStyleArticleBottomBarLayout.mystyleItemPriceInfo;
                priceInfoView.setProductAndOldPriceMultiPriceVisibility(myStyleItem.getMainArticle(), View.GONE);

                // Pushes the model set on the binding into the views now rather than on the next
                // frame, which keeps recycled rows from briefly showing old data.
                binding.executePendingBindings();

            }
        }
    }

    public List<MyStyleItemModel> getItems() {
        return mMyStyleItemModelList;
    }

    public void setTransitionAdapterPosition(Integer transitionAdapterPosition) {
        mTransitionAdapterPosition = transitionAdapterPosition;
    }

    private void clearSwatches() {
        for (int i = 0; i < MAX_NUMBER_OF_COLOR_SWATCHES; i++) {
            if (mSwatchViews[i] != null) {
                mSwatchViews[i].clear();
            }
        }
    }

    private void setupSwatches(ArrayList<ColorSwatch> colors) {
        if (colors == null) {
            return;
        }

        // Fills at most four swatches. A color code that is null or that Color.parseColor rejects
        // is logged and leaves that swatch as clearSwatches left it.
        for (int i = 0; i < colors.size() && i < MAX_NUMBER_OF_COLOR_SWATCHES; i++) {
            final String colorCode = colors.get(i).getColorCode();

            if (colorCode != null && mSwatchViews[i] != null) {
                try {
                    int parsedColorCode = Color.parseColor(colorCode);
                    mSwatchViews[i].loadFabricImage(colors.get(i).getFabricUrl(), parsedColorCode);
                    mSwatchViews[i].setVisibility(View.VISIBLE);
                } catch (IllegalArgumentException e) {
                    DebugUtils.warn(String.format("Failed to parse the color code: %s", colorCode), e);
                }
            }
        }

        // The plus sign shows that there are more colors than swatches: five colors fill four
        // swatches and show it, four colors hide it.
        if (colors.size() > MAX_NUMBER_OF_COLOR_SWATCHES) {
            mPlusSign.setVisibility(View.VISIBLE);
        }
        else {
            mPlusSign.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mMyStyleItemModelList.size();
    }

    public class MyStyleAdapterHandlers {

        private int mAdapterPosition;

        MyStyleAdapterHandlers(final int adapterPosition) {
            mAdapterPosition = adapterPosition;
        }

        public void openInstagram(final String url){
            // First tries the app with the resource URL plus "_u/" plus the given value, limited
            // to the Instagram package. If no activity handles that, it falls back to a plain view
            // intent for the resource URL plus the value, with no package set.
            final Uri myStyleUGCUrl = Uri.parse(mContext.getString(R.string.mystyle_ugc_url) + "_u/" + url);
            final Intent likeIng = new Intent(Intent.ACTION_VIEW, myStyleUGCUrl);
            likeIng.setPackage(INSTAGRAM_PACKAGE_NAME);

            try {
                mContext.startActivity(likeIng);
            } catch (ActivityNotFoundException e) { //If the Instagram app is not installed
               mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mContext.getString(R.string.mystyle_ugc_url) + url))); //Go to url in browser
            }
        }

        public void onImageClicked(View view, MyStyleItemModel myFeedItemModel)
        {
            // User-generated items send their post image URL and all other items send the main
            // article's primary image. A tracking event follows each overlay request.
            final String imageUrl = myFeedItemModel.isUserGeneratedContentType() ?
                    myFeedItemModel.getMyStyleUgcModel().getUrl()
                    : myFeedItemModel.getMainArticle().getPrimaryImageUrl();
            mOpenOverlayListener.openOverlay(myFeedItemModel, mAdapterPosition, view, imageUrl);
            Tealium.Event.GET_THE_LOOK
                    .withParam("event_id", "open get the look")
                    .withParam("event_category","Get the look")
                    .track();
        }
    }

    public interface OpenOverlayListener {
        void openOverlay(MyStyleItemModel myStyleItemModel, int position, View view, String imageUrl);
    }
}
