/*
 * A search screen that switches between a guide (history, trending searches, top products) and a
 * live preview of suggestions while the user types into a SearchView placed in the options menu.
 * onCreateView builds both views and loads the guide; onCreateOptionsMenu attaches the SearchView,
 * whose text changes choose guide or preview and start web requests whose callbacks fill those
 * views. mSearchTerm is shared state: clicks and submits store it, and configureSearchView writes
 * it back into the query whenever the menu is built again. The toolbar stays locked from onStart
 * to onStop, and the keyboard is forced open on create and hidden on stop.
 */
package com.hm.features.store;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.hm.R;
import com.hm.app.HMFragment;
import com.hm.app.HMProperties;
import com.hm.features.imagesearch.ImageSearchActivity;
import com.hm.features.search.GuideView;
import com.hm.features.search.OnSuggestionClickedListener;
import com.hm.features.search.PreviewView;
import com.hm.navigation.OptionsMenuUtils;
import com.hm.navigation.Router;
import com.hm.scom.HmRequest;
import com.hm.scom.WebService;
import com.hm.search.Model.SearchGuideApiModel;
import com.hm.search.Model.SearchPreviewApiModel;
import com.hm.search.Model.SuggestionTermElement;
import com.hm.search.Parser.SearchGuideParser;
import com.hm.search.Parser.SearchPreviewParser;
import com.hm.text.Texts;
import com.hm.utils.CollectionUtil;
import com.hm.utils.KeyboardUtil;
import com.hm.utils.SearchHistoryStorage;
import com.hm.utils.SearchTerm;
import com.hm.utils.dialogs.ErrorDialog;

import java.util.List;

public class SearchLandingFragment extends HMFragment {
    private String mSearchTerm;

    /**
     * A preview needs more than this many characters: "ab" keeps the guide, "abc" loads a preview.
     */
    private static final int SEARCH_CHAR_THRESHOLD = 2;
    private SearchView mSearchView;
    private GuideView mGuideView;
    private PreviewView mPreviewView;
    private String mTrendingSearchTitle;
    private String mSearchHistoryTitle;
    private String mSearchTitle;


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        KeyboardUtil.forceShowKeyboard(getContext());
    }


    @Override
    public void onStart() {
        super.onStart();
        OptionsMenuUtils.setToolbarLocked(true);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        clearActionBarButtons();
        // Created before the menu exists because listeners and request callbacks read its query;
        // configureSearchView later attaches this same instance to the menu item.
        mSearchView = new SearchView(getContext());

        View view = inflater.inflate(R.layout.search_landing, container, false);
        mGuideView = (GuideView) view.findViewById(R.id.search_guide);
        // Returning false hides the keyboard on touch without consuming the event, so scrolling
        // and clicks in the guide still work.
        mGuideView.setOnTouchListener((v, event) -> {
            KeyboardUtil.hideKeyBoard(getActivity());
            return false;
        });
        mPreviewView = (PreviewView) view.findViewById(R.id.search_preview);
        mPreviewView.setOnTouchListener((v, event) -> {
            KeyboardUtil.hideKeyBoard(getActivity());
            return false;
        });
        setupLoadingSpinner(view, R.id.search_loading_spinner);
        // The guide is shown and requested right away, before any query text exists.
        setGuideContentView();
        mGuideView.setOnTopSearchProductsClickListener(product -> mSearchTerm = mSearchView.getQuery().toString());
        // Empty texts are ignored; the title comes from the last guide response and stays null
        // until one has arrived.
        mGuideView.setTrendingSearchClickListener(item -> {
            if (!TextUtils.isEmpty(item.getText())) {
                Router.goToSearchResult(item.getText(), null, getContext(),mTrendingSearchTitle);
            }
        });
        mGuideView.setSearchHistoryClickListener(item -> {
            if (!TextUtils.isEmpty(item.getTitle())) {
                Router.goToSearchResult(item.getTitle(), item.getCategory(), getContext(),mSearchHistoryTitle);
            }
        });
        mPreviewView.setOnSuggestionClickedListener(new OnSuggestionClickedListener() {
            @Override
            public void onSuggestionClicked(SuggestionTermElement item) {
                // Category takes priority over type: an item with a category is a "Category
                // Search" even if its type is DID_YOU_MEAN.
                mSearchTerm = item.getTerm();

                if (item.getCategory() != null) {
                    mSearchTitle = "Category Search";
                } else if (item.getSearchType() == SearchType.SearchTypeEnum.DID_YOU_MEAN){
                    mSearchTitle="Text Search";
                }
                else {
                    mSearchTitle="Normal Search";
                }

                Router.goToSearchResult(item.getTerm(), item.getCategory(), getContext(),mSearchTitle);
            }

            @Override
            public void onSuggestionIconClicked(SuggestionTermElement item) {
                // Puts the term into the query without submitting; the resulting text change loads
                // a preview for it when it is longer than the threshold.
                setSearchTerm(item.getTerm());
            }
        });
        mPreviewView.setOnPreviewMatchingProductsClickListener(product -> {
            mSearchTerm = mSearchView.getQuery().toString();
        });
        return view;
    }



    @Override
    public void onStop() {
        super.onStop();
        OptionsMenuUtils.setToolbarLocked(false);
        KeyboardUtil.hideKeyBoard(getActivity());

    }

    private void setGuideContentView() {
        mGuideView.setVisibility(View.VISIBLE);
        mPreviewView.setVisibility(View.GONE);
        loadGuide();
    }

    private void setPreviewContentView(String term) {
        mGuideView.setVisibility(View.GONE);
        mPreviewView.setVisibility(View.VISIBLE);
        loadPreview(term);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps only this screen's own menu items.
        menu.clear();
        inflater.inflate(R.menu.search_landing_menu, menu);
        // An item with id 100 is preferred; the menu_item_search item is used only when none
        // exists.
        MenuItem menuItem = menu.findItem(100);
        if (menuItem == null)
            menuItem = menu.findItem(R.id.menu_item_search);
        if (menuItem != null) {
            menuItem.setVisible(false);
            configureSearchView(menuItem);
        }
        MenuItem cameraMenuItem = menu.findItem(R.id.menu_item_camera);
        // The camera item is shown only when the image search property is enabled, and is hidden
        // otherwise.
        if (HMProperties.getBooleanProperty(getActivity(), getActivity().getString(R.string.property_imagesearch_toggle))) {
            cameraMenuItem.setOnMenuItemClickListener(item -> {
                KeyboardUtil.hideKeyBoard(getActivity());
                getActivity().startActivity(new Intent(getActivity(), ImageSearchActivity.class));
                return true;
            });
        } else {
            cameraMenuItem.setVisible(false);
        }

        MenuItem scanMenuItem = menu.findItem(R.id.menu_item_scan);
        scanMenuItem.setOnMenuItemClickListener(item -> {
            KeyboardUtil.hideKeyBoard(getActivity());
            Router.gotoLink(getString(R.string.router_link_scanner), getActivity());
            return true;
        });
    }

    /**
     * Shows the spinner, fetches suggestions for the term and hides the spinner whatever the
     * outcome.
     */
    private void loadPreview(String term) {
        showLoadingSpinner();
        final SearchPreviewParser parser = new SearchPreviewParser(getActivity());
        new HmRequest.Builder(getActivity()).get()
                .service(WebService.Service.SEARCH_PREVIEW)
                .serviceArguments(term)
                .parser(parser)
                .create()
                .enqueue(response -> {
                    if (response.isSuccess()) {
                        // Drops answers for text that has since changed: if "jea" returns after
                        // the user typed "jean", its result is ignored.
                        if (term.equals(mSearchView.getQuery().toString())) {
                            onPreviewLoaded(parser.getSearchPreviewApiModel());
                        }
                    } else if (!response.isNoContent()) {
                        ErrorDialog.showNoConnectionToServerPopup(getActivity());
                    }
                    hideLoadingSpinner();
                });
    }

    /**
     * Fetches the guide; unlike the preview, every failure shows the error dialog.
     */
    private void loadGuide() {
        showLoadingSpinner();
        final SearchGuideParser parser = new SearchGuideParser(getActivity());
        new HmRequest.Builder(getActivity()).get()
                .service(WebService.Service.SEARCH_GUIDE)
                .parser(parser)
                .create()
                .enqueue(response -> {
                    if (response.isSuccess()) {
                        onGuideLoaded(parser.getSearchGuideApiModel());
                    } else {
                        ErrorDialog.showNoConnectionToServerPopup(getActivity());
                    }
                    hideLoadingSpinner();
                });
    }



    private void onGuideLoaded(SearchGuideApiModel model) {
        // A response can arrive after the fragment is detached, when getContext() returns null, so
        // nothing is updated then.
        if (!isAdded()) {
            return;
        }
        // History is read from local storage on every guide load, so it reflects searches made
        // since the last load.
        List<SearchTerm> history = SearchHistoryStorage.getSearchHistory(getContext());
        mGuideView.setSearchHistoryItems(history);
        mGuideView.setTrendingSearches(model.getTrendingSearches());
        mGuideView.setHelpIcons(model.getHelpIcons());
        // Kept for later navigation from trending and history clicks, which pass them as titles.
        mTrendingSearchTitle = model.getTrendingSearchTitle();
        mSearchHistoryTitle = model.getSearchTitle();

        mGuideView.setTrendingSearchesLabel(model.getTrendingSearchTitle());
        mGuideView.setTopSearchedProducts(model.getDisplayArticles());
        mGuideView.setTopSearchedProductsLabel(model.getTitle());
        mGuideView.setSearchHistoryTitle(model.getSearchTitle());
        mGuideView.setSearchHistoryClearTitle(model.getClearLabel());
    }

    /**
     * Builds the suggestion list and product section, then passes the did-you-mean and no-hits
     * lists to setSuggestionTerms after the combined list, whenever they are non-empty.
     */
    private void onPreviewLoaded(SearchPreviewApiModel model) {
        List<SuggestionTermElement> suggestionTerms = model.getSuggestionTerms();
        // Category suggestions are appended to the model's own term list, so terms come first and
        // categories after.
        suggestionTerms.addAll(model.getSuggestionCategories());
        mPreviewView.setSuggestionTerms(model.getSearchInfoTerm(), suggestionTerms);
        mPreviewView.setTopMatchingProductText(model.getTitle());
        mPreviewView.setTopMatchingProduct(model.getDisplayArticles());
        if (!CollectionUtil.isEmpty(model.getDidYouMeanSuggestions())) {
            mPreviewView.setSuggestionTerms(model.getSearchInfoTerm(), model.getDidYouMeanSuggestions());
        }
        if (!CollectionUtil.isEmpty(model.getNoHitsSuggestions())) {
            mPreviewView.setSuggestionTerms(model.getSearchInfoTerm(), model.getNoHitsSuggestions());
        }
    }


    private void configureSearchView(MenuItem menuItem) {
        // Links the SearchView to the activity's searchable configuration, which the default
        // submit action uses.
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        mSearchView.setIconifiedByDefault(false);
        menuItem.setActionView(mSearchView);
        mSearchView.setQueryHint(Texts.get(getActivity(), "search.hint"));
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                mSearchTerm = query;
                // Returning false lets the SearchView carry out its default submit action after
                // the term is stored.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every change reloads one view: empty or up to two characters reloads the guide,
                // so deleting from "abcd" to "ab" requests the guide again.
                if (TextUtils.isEmpty(newText)) {
                    setGuideContentView();
                } else {
                    if (newText.length() > SEARCH_CHAR_THRESHOLD) {
                        setPreviewContentView(newText);
                    } else {
                        setGuideContentView();
                    }
                }
                return false;
            }
        });
        menuItem.setVisible(false);
        // Expanded at once so the search field is open without the user tapping an icon.
        MenuItemCompat.expandActionView(menuItem);
        MenuItemCompat.setOnActionExpandListener(menuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                KeyboardUtil.hideKeyBoard(getActivity());
                finish();
                return false;
            }
        });
        mSearchView.setFocusable(true);
        mSearchView.requestFocus();
        // Restores a term stored earlier when the menu is rebuilt, which in turn reloads the
        // matching content.
        if (!TextUtils.isEmpty(mSearchTerm)) {
            setSearchTerm(mSearchTerm);
        }
    }

    private void setSearchTerm(String term) {
        mSearchView.setQuery(term, false);
    }
}
