/*
 * onCreateView sets up a two-column product grid and the no-result texts, then starts a single
 * fetch of products for the article ids in the arguments. Every outcome ends in articlesResult,
 * which either fills the grid or shows the no-result view. Missing or empty ids skip the request
 * entirely and go straight to the empty result.
 */
package com.hm.features.imagesearch;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hm.R;
import com.hm.app.HMFragment;
import com.hm.cms.component.productlistscroll.ProductlistScrollAdapter;
import com.hm.features.store.products.FetchDAParser;
import com.hm.features.store.products.Product;
import com.hm.scom.HmRequest;
import com.hm.scom.WebService;
import com.hm.text.Texts;

import java.util.ArrayList;
import java.util.List;

/**
 * The products that image search found for a photo, in the order of the article ids that the
 * search gave (IMAGE_SEARCH_RESULT_STRING); a message tells when none are found.
 */
public class ImageSearchResultFragment extends HMFragment implements FetchDAByArticleIdsResponse {

    public static final String EXTRA_ARTICLE_IDS = "IMAGE_SEARCH_RESULT_STRING";

    private ProductlistScrollAdapter mAdapter;
    private View mNoResultView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.image_search_result, container, false);
        RecyclerView products = (RecyclerView) view.findViewById(R.id.image_search_result_list);
        products.setLayoutManager(new GridLayoutManager(getContext(), 2));
        mAdapter = new ProductlistScrollAdapter(getContext());
        products.setAdapter(mAdapter);
        mNoResultView = view.findViewById(R.id.image_search_result_no_result);
        ((TextView) view.findViewById(R.id.image_search_result_no_result_title))
                .setText(Texts.get(getContext(), Texts.image_search_noresult_title));
        ((TextView) view.findViewById(R.id.image_search_result_no_result_message))
                .setText(Texts.get(getContext(), Texts.image_search_noresult_message));

        // Missing arguments are treated the same as a missing list.
        ArrayList<String> articleIds = getArguments() != null
                ? getArguments().getStringArrayList(EXTRA_ARTICLE_IDS) : null;
        if (articleIds == null || articleIds.isEmpty()) {
            // An empty list reaches articlesResult here; it shows the no-result view just as null
            // does.
            articlesResult(new ArrayList<Product>());
        } else {
            // The parser is shared with the callback, which reads its products only when the
            // response succeeded. A failed request passes null instead.
            final FetchDAParser parser = new FetchDAParser(getContext());
            new HmRequest.Builder(getContext()).get().service(WebService.Service.PRODUCTS_FETCH_DA)
                    .serviceArguments(FetchDAParser.parameterListToString(articleIds), false)
                    .parser(parser).create()
                    .enqueue(response -> articlesResult(response.isSuccess() ? parser.getProducts() : null));
        }
        return view;
    }

    @Override
    public void articlesResult(List<Product> results) {
        // Null from a failed request and an empty list are both treated as no result.
        boolean found = results != null && !results.isEmpty();
        if (found) {
            mAdapter.addProducts(results);
            mAdapter.notifyDataSetChanged();
        }
        // Visibility is set on every call, so a call that finds products hides a no-result view
        // that was shown before.
        mNoResultView.setVisibility(found ? View.GONE : View.VISIBLE);
    }
}
