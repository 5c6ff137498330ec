/*
 * A list row that shows one search suggestion: a headline, an optional detail line and an icon,
 * found once in onFinishInflate and refilled by bindSearchItem for each element. Clicks on the row
 * or the icon pass the bound element to the listener given to setOnSuggestionClickedListener, and
 * do nothing while that listener is null. bindSearchItem relies on the child views found during
 * inflation, so it must only be called after onFinishInflate.
 */
package com.hm.features.store;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hm.R;
import com.hm.features.search.OnSuggestionClickedListener;
import com.hm.search.Model.SuggestionTermElement;
import com.hm.utils.CustomTypefaceSpan;
import com.hm.utils.ImageUtil;
import com.hm.widget.TrueTypeTextView;

public class SearchItemSuggestionView extends RelativeLayout {

    private OnSuggestionClickedListener mOnSuggestionClickedListener;
    private TrueTypeTextView mHeadline;
    private TrueTypeTextView mDepartment;
    private ImageView mIcon;

    public SearchItemSuggestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mHeadline = (TrueTypeTextView) findViewById(R.id.search_item_suggestion_headline);
        mDepartment = (TrueTypeTextView) findViewById(R.id.search_item_department);
        mIcon = (ImageView) findViewById(R.id.search_item_suggestion_icon);
        // The icon is tinted once here, so each later bind only toggles its visibility and click
        // handler.
        mIcon.setImageDrawable(ImageUtil.tintDrawable(R.drawable.ic_call_received_black_24dp, R.color.suggestion_icon, getContext()));
    }


    public void setOnSuggestionClickedListener(OnSuggestionClickedListener listener) {
        mOnSuggestionClickedListener = listener;
    }



    /**
     * Each call replaces the headline text, the detail visibility, the row click handler and, when
     * the icon is shown, the icon handler, so a view bound again reflects only the newest element.
     */
    public void bindSearchItem(String searchTerm, final SuggestionTermElement suggestionTermElement) {

        // Only SUGGESTION entries get the bold, coloured prefix; every other type shows its
        // display text unstyled.
        if(suggestionTermElement.getSearchType()==SearchType.SearchTypeEnum.SUGGESTION){
            mHeadline.setText(formatSearchString(searchTerm,suggestionTermElement.getDisplayText()));
        }else{
            mHeadline.setText( suggestionTermElement.getDisplayText());
        }

        // A null or empty detail text sets the detail line to GONE, so it takes no space in the
        // layout.
        if(!TextUtils.isEmpty(suggestionTermElement.getDetailText())){
            mDepartment.setVisibility(VISIBLE);
            mDepartment.setText(suggestionTermElement.getDetailText());
        }
        else
            mDepartment.setVisibility(GONE);


        // The listener field is read at click time, so a listener set after binding still receives
        // the click.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSuggestionClickedListener != null) {
                    mOnSuggestionClickedListener.onSuggestionClicked(suggestionTermElement);
                }
            }
        });


        if (showCopyIcon(suggestionTermElement)) {
            mIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnSuggestionClickedListener != null)
                        mOnSuggestionClickedListener.onSuggestionIconClicked(suggestionTermElement);
                }
            });
            mIcon.setVisibility(VISIBLE);
        }else {
            mIcon.setVisibility(GONE);
        }
    }


    /**
     * True for SUGGESTION and DID_YOU_MEAN; DEPARTMENT and NO_HITS rows hide the icon.
     */
    private boolean showCopyIcon(SuggestionTermElement searchItem) {
        return searchItem.getSearchType() == SearchType.SearchTypeEnum.SUGGESTION || searchItem.getSearchType() == SearchType.SearchTypeEnum.DID_YOU_MEAN;
    }





    /**
     * searchTerm.indexOf(searchTerm) is 0 for any non-null term, so both spans cover the first
     * searchTerm.length() characters of the display text; for term "jea" and text "jeans" the
     * characters "jea" become bold and coloured.
     */
    private SpannableString formatSearchString(String searchTerm, String termWithHighlight) {
        SpannableString spannable = new SpannableString(termWithHighlight);

        // Keeps the span end within the text, since setSpan throws when the end passes the text
        // length; a term longer than the text leaves it unstyled.
        if (searchTerm.length() <= termWithHighlight.length()) {


            spannable.setSpan(new CustomTypefaceSpan(getContext(), CustomTypefaceSpan.TYPEFACE_BOLD),
                    searchTerm.indexOf(searchTerm),
                    searchTerm.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.text_black_suggestion_color)),
                    searchTerm.indexOf(searchTerm),
                    searchTerm.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
        return spannable;
    }
}
