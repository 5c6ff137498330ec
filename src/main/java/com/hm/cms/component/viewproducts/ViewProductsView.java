/*
 * Shows a view-products label once the products behind its article codes have been fetched.
 * loadModel stores the model and starts a products request built from the model's article codes.
 * The response stores the parsed products on the model before the label is shown or hidden. The
 * label text view comes from inflation, so this view must be inflated from XML before loadModel
 * runs.
 */
package com.hm.cms.component.viewproducts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.hm.R;
import com.hm.cms.view.CmsPageComponentView;
import com.hm.features.store.products.FetchDAParser;
import com.hm.scom.HmRequest;
import com.hm.scom.WebService;
import com.hm.utils.CollectionUtil;

public class ViewProductsView extends FrameLayout implements CmsPageComponentView<ViewProductsViewModel> {
    private TextView mViewProductsText;
    private ViewProductsViewModel mViewProductsViewModel;

    public ViewProductsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // This field is null until inflation finishes; setupText dereferences it.
        mViewProductsText = (TextView) findViewById(R.id.view_products_text);
    }

    private void setupProducts() {
        Context context = getContext();
        FetchDAParser parser = new FetchDAParser(context);
        new HmRequest.Builder(context)
                .get()
                .service(WebService.Service.PRODUCTS_FETCH_DA)
                .serviceArguments(FetchDAParser.parameterListToString(mViewProductsViewModel.getArticles()), true)
                .parser(parser)
                .create()
                .enqueue(response -> {
                    if(response.isSuccess()) {
                        mViewProductsViewModel.setProductList(parser.getProducts());
                    }
                    setupText();
                });
    }

    private void setupText() {
        // The label is shown in upper case only when at least one product is present. A null or
        // empty list hides it with GONE, so it takes no space.
        if(!CollectionUtil.isEmpty(mViewProductsViewModel.getProducts())) {
            mViewProductsText.setVisibility(VISIBLE);
            mViewProductsText.setText(mViewProductsViewModel.getViewProductsText().toUpperCase());
        } else {
            mViewProductsText.setVisibility(GONE);
        }
    }

    @Override
    public void loadModel(ViewProductsViewModel viewProductsViewModel) {
        // Reloading the same instance is skipped to avoid a second network request.
        if(viewProductsViewModel == mViewProductsViewModel) {
            return;
        }
        mViewProductsViewModel = viewProductsViewModel;
        setupProducts();
    }

    @Override
    public ViewProductsViewModel getModel() {
        return mViewProductsViewModel;
    }
}
