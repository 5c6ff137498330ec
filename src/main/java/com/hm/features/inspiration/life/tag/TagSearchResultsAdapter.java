package com.hm.features.inspiration.life.tag;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hm.R;
import com.hm.features.inspiration.life.teaser.Teaser;
import com.hm.features.inspiration.life.teaser.TeaserView;
import com.hm.text.Texts;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for tag search results, with a header item at the first position.
 */
public class TagSearchResultsAdapter extends BaseAdapter {

    private final Context mContext;
    private final ArrayList<Teaser> mTagSearchResults;
    private String mTagName;
    private int mNrOfSearchResults;
    private boolean mIsLargeScreen;

    public TagSearchResultsAdapter(final Context context, final boolean isLargeScreen) {
        mContext = context;

        mNrOfSearchResults = 0;
        mTagName = "";
        mTagSearchResults = new ArrayList<>();

        mIsLargeScreen = isLargeScreen;
    }

    // Add search results to the end of the list so that the UI can be updated iteratively.
    public void addTagSearchResults(final List<Teaser> tagSearchResults) {
        // Results are appended in arrival order. The header always sits at position 0, so teaser i
        // is shown at position i + 1.
        mTagSearchResults.addAll(tagSearchResults);
    }

    public void clearTagSearchResults() {
        mTagSearchResults.clear();
        // Clearing resets the count shown in the header but keeps the tag name.
        setNrOfSearchResults(0);
    }

    // Used to set the nr of (total)search results.
    public void setNrOfSearchResults(final int totalMatches) {
        mNrOfSearchResults = totalMatches;
    }

    // Used to get the nr of (total)search results.
    public int getNrOfSearchResults() {
        return mNrOfSearchResults;
    }

    // Used to set the tag name.
    public void setTagName(final String tagName) {
        mTagName = tagName;
    }

    // Used to get the tag name.
    public String getTagName() {
        return mTagName;
    }

    @Override
    public int getCount() {
        // One extra row for the header, so an empty result still shows the header (count 1).
        return mTagSearchResults == null ? 0 : mTagSearchResults.size() + 1;
    }

    @Override
    public Object getItem(final int position) {
        // Position 0 is the header and has no data item.
        if (mTagSearchResults == null || position == 0) {
            return null;
        }
        return mTagSearchResults.get(position - 1);
    }

    @Override
    public long getItemId(final int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View view = convertView;

        // Header and teaser rows share one recycled pool, because getViewTypeCount is not
        // overridden, so each branch has to check whether convertView is of its own kind.
        boolean isTeaserView = convertView instanceof TeaserView;

        if (position == 0) {
            // A recycled teaser view cannot serve as the header, so a new header is inflated.
            if (view == null || isTeaserView) {
                view = LayoutInflater.from(mContext).inflate(R.layout.life_tag_search_results_header_item, null);
            }

            return setHeaderItem(view);
        }

        // Insert the Teaser with the search results.
        Teaser teaser = mTagSearchResults.get(position - 1);


        // Any view that is not a TeaserView, including a recycled header, is replaced by a new
        // teaser row.
        if (!isTeaserView) {
            // convert view is not a teaser view, so inflate a new view
            view = LayoutInflater.from(mContext).inflate(R.layout.life_teaser_tag_search_result, null);
        }

        if (view instanceof TeaserView) {
            ((TeaserView) view).setTeaser(teaser, mIsLargeScreen);
        }

        return view;
    }

    private View setHeaderItem(final View headerView) {
        // Show how many articles were found and for which tag.
        setNrOfSearchResultsOnView(headerView, getNrOfSearchResults());
        setTagNameOnView(headerView, getTagName());
        setTagTitleOnView(headerView);

        return headerView;
    }

    private void setNrOfSearchResultsOnView(final View view, final int nrOfSearchResults) {
        TextView articleCount = (TextView) view.findViewById(R.id.life_tag_search_results_article_count);

        // Formats the count with the default locale's grouping, e.g. 1234 may become "1,234".
        String formattedNumber = NumberFormat.getInstance().format(nrOfSearchResults);
        articleCount.setText(Texts.get(mContext, "life.tag.articles.found", formattedNumber));
    }

    private void setTagNameOnView(final View view, final String tagName) {
        TextView tagNameView = (TextView) view.findViewById(R.id.life_tag_search_results_tag_name);

        tagNameView.setText(tagName);
    }

    private void setTagTitleOnView(final View view) {
        TextView tagTitle = (TextView) view.findViewById(R.id.life_tag_search_results_tag_title);

        tagTitle.setText(Texts.get(mContext, "life.tag.title"));
    }
}
