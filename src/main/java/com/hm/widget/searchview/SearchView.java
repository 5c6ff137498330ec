package com.hm.widget.searchview;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.hm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A search field with a clear button and a drop-down list of suggestions (store locator and find
 * in store). Typing reports the text to OnQueryTextListener; the keyboard's search key submits
 * the typed text as a free text SearchQuery; tapping a suggestion reports it to
 * OnSuggestionListener.
 */
public class SearchView extends FrameLayout {

    public interface OnQueryTextListener {
        void onQueryTextChange(String queryText);

        void onQuerySubmit(SearchQuery searchQuery);
    }

    public interface OnSearchViewTouchedListener {
        void onSearchViewTouched();
    }

    public interface OnSuggestionListener {
        void onSuggestionClick(SearchSuggestion suggestion);
    }

    private EditText mEditText;
    private View mClearButton;
    private View mFocusableFrameLayout;
    private ListPopupWindow mSuggestionsPopup;
    private SuggestionsAdapter mSuggestionsAdapter;

    private OnQueryTextListener mOnQueryTextListener;
    private OnSearchViewTouchedListener mOnSearchViewTouchedListener;
    private OnSuggestionListener mOnSuggestionListener;

    /** Set while the text is changed from code, so that no text change is reported. */
    private boolean mSettingText;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.search_view_widget, this, true);
        mEditText = (EditText) findViewById(R.id.edit_text);
        mClearButton = findViewById(R.id.clear_button);
        mFocusableFrameLayout = findViewById(R.id.focusable_frame_layout);

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearButton();
                if (!mSettingText && mOnQueryTextListener != null) {
                    mOnQueryTextListener.onQueryTextChange(s.toString());
                }
            }
        });
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    String text = getText();
                    // An empty field submits nothing.
                    if (!TextUtils.isEmpty(text.trim())) {
                        SearchQuery query = new SearchQuery(text);
                        query.setFreeTextSearch(true);
                        submitSearchQuery(query);
                    }
                    return true;
                }
                return false;
            }
        });
        mEditText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && mOnSearchViewTouchedListener != null) {
                    mOnSearchViewTouchedListener.onSearchViewTouched();
                }
                return false;
            }
        });
        mClearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditText.setText("");
                mEditText.requestFocus();
            }
        });

        mSuggestionsAdapter = new SuggestionsAdapter(context);
        mSuggestionsPopup = new ListPopupWindow(context);
        mSuggestionsPopup.setAdapter(mSuggestionsAdapter);
        mSuggestionsPopup.setAnchorView(this);
        mSuggestionsPopup.setModal(false);
        mSuggestionsPopup.setOnItemClickListener((parent, view, position, id) -> {
            SearchSuggestion suggestion = mSuggestionsAdapter.getItem(position);
            mSuggestionsPopup.dismiss();
            if (mOnSuggestionListener != null) {
                mOnSuggestionListener.onSuggestionClick(suggestion);
            }
        });
        updateClearButton();
    }

    /**
     * Used by the layouts' data binding (viewModel.searchHint).
     */
    public static void setSearchHint(SearchView searchView, String hint) {
        searchView.mEditText.setHint(hint);
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        mOnQueryTextListener = listener;
    }

    public void setOnSearchViewTouchedListener(OnSearchViewTouchedListener listener) {
        mOnSearchViewTouchedListener = listener;
    }

    public void setOnSuggestionListener(OnSuggestionListener listener) {
        mOnSuggestionListener = listener;
    }

    public String getText() {
        return mEditText.getText().toString();
    }

    /**
     * Shows the given suggestions under the field; an empty or null list hides them.
     */
    public void setSearchSuggestions(List<SearchSuggestion> suggestions) {
        mSuggestionsAdapter.clear();
        if (suggestions == null || suggestions.isEmpty()) {
            mSuggestionsPopup.dismiss();
            return;
        }
        mSuggestionsAdapter.addAll(suggestions);
        if (isAttachedToWindow() && getWindowToken() != null) {
            mSuggestionsPopup.show();
        }
    }

    public List<SearchSuggestion> getSearchSuggestions() {
        List<SearchSuggestion> suggestions = new ArrayList<>();
        for (int i = 0; i < mSuggestionsAdapter.getCount(); i++) {
            suggestions.add(mSuggestionsAdapter.getItem(i));
        }
        return suggestions;
    }

    /**
     * Puts the query's visible text in the field (without reporting a text change), closes the
     * suggestions and reports the query to OnQueryTextListener.onQuerySubmit.
     */
    public void submitSearchQuery(SearchQuery searchQuery) {
        if (searchQuery == null) {
            return;
        }
        mSettingText = true;
        mEditText.setText(searchQuery.getVisibleQueryText());
        mEditText.setSelection(mEditText.getText().length());
        mSettingText = false;
        mSuggestionsPopup.dismiss();
        removeFocusFromEditText();
        if (mOnQueryTextListener != null) {
            mOnQueryTextListener.onQuerySubmit(searchQuery);
        }
    }

    public void removeFocusFromEditText() {
        mEditText.clearFocus();
        if (mFocusableFrameLayout != null) {
            mFocusableFrameLayout.requestFocus();
        }
    }

    private void updateClearButton() {
        mClearButton.setVisibility(mEditText.getText().length() > 0 ? VISIBLE : GONE);
    }

    private static class SuggestionsAdapter extends ArrayAdapter<SearchSuggestion> {

        SuggestionsAdapter(Context context) {
            super(context, R.layout.search_suggestions_item);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.search_suggestions_item, parent, false);
            SearchSuggestion suggestion = getItem(position);
            ImageView icon = (ImageView) view.findViewById(R.id.icon_image_view);
            TextView text = (TextView) view.findViewById(R.id.suggestion_textview);
            text.setText(suggestion.getText());
            if (suggestion.getIconResId() != 0) {
                icon.setImageResource(suggestion.getIconResId());
                icon.setVisibility(VISIBLE);
            } else {
                icon.setVisibility(INVISIBLE);
            }
            return view;
        }
    }
}
