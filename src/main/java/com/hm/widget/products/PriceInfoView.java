package com.hm.widget.products;

import android.content.Context;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hm.R;
import com.hm.features.store.products.Product;
import com.hm.merch.MerchArticle;
import com.hm.product.displayarticle.DisplayArticle;
import com.hm.product.displayarticle.PriceInfo;
import com.hm.merch.MerchArticle;
import com.hm.product.displayarticle.DisplayArticle;
import com.hm.product.displayarticle.PriceInfo;

/**
 * A product's price: the current price (red when on sale) and, beside it, the struck-through old
 * price when there is one.
 */
public class PriceInfoView extends LinearLayout {

    private final TextView mPriceView;
    private final TextView mOldPriceView;

    public PriceInfoView(Context context) {
        this(context, null);
    }

    public PriceInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mPriceView = new TextView(context);
        mOldPriceView = new TextView(context);
        mOldPriceView.setPaintFlags(mOldPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        mOldPriceView.setPadding((int) (6 * getResources().getDisplayMetrics().density), 0, 0, 0);
        addView(mPriceView);
        addView(mOldPriceView);
    }

    public void setViewGravity(int gravity) {
        setGravity(gravity);
    }

    public void set(Product product) {
        setProductAndOldPriceMultiPriceVisibility(product, VISIBLE);
    }

    /**
     * oldPriceVisibility applies to the old price of a product that has several prices; a single
     * old price is always shown.
     */
    public void setProductAndOldPriceMultiPriceVisibility(Product product, int oldPriceVisibility) {
        show(product.getPrice(), product.getOldPrice(), product.isOnSale(), product.isMultiPrice(), oldPriceVisibility);
    }

    public void setArticle(DisplayArticle article) {
        PriceInfo priceInfo = article.getPriceInfo();
        show(priceInfo == null ? null : priceInfo.getFormattedPrice(),
                priceInfo == null ? null : priceInfo.getFormattedOldPrice(), false, false, VISIBLE);
    }

    public void setMerchArticle(MerchArticle article) {
        show(article.getPrice(), article.getOldPrice(), false, article.isMultiPrice(), VISIBLE);
    }

    private void show(String price, String oldPrice, boolean onSale, boolean multiPrice, int oldPriceVisibility) {
        mPriceView.setText(price);
        if (onSale || !TextUtils.isEmpty(oldPrice)) {
            mPriceView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_red_normal));
        } else {
            mPriceView.setTextColor(mOldPriceView.getTextColors());
        }
        if (TextUtils.isEmpty(oldPrice)) {
            mOldPriceView.setVisibility(View.GONE);
        } else {
            mOldPriceView.setText(oldPrice);
            mOldPriceView.setVisibility(multiPrice ? oldPriceVisibility : VISIBLE);
        }
    }
}
