/*
 * Callbacks for a search suggestion row: one for the row, one for its icon.
 */
package com.hm.features.search;

import com.hm.search.Model.SuggestionTermElement;

public interface OnSuggestionClickedListener {

    void onSuggestionClicked(SuggestionTermElement suggestionElement);

    void onSuggestionIconClicked(SuggestionTermElement suggestionElement);


}
