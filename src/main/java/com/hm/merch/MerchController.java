/*
 * An abstract base for merchandise loaders that holds the context, a cancel flag, a
 * RecommendedLoader and a PraCategory for subclasses to use.
 */
package com.hm.merch;

import android.content.Context;
import android.text.TextUtils;

import com.hm.features.store.products.Product;
import com.hm.merch.recommended.PraCategory;
import com.hm.merch.recommended.RecommendedLoader;

public abstract class MerchController {
	
	protected Context mContext;
	protected boolean mCancelled = false;
	protected RecommendedLoader mRecommendedLoader;
	protected PraCategory mPraCategory;
	
	public MerchController(Context context) {
		mContext = context;
	}
	
	public void cancelLoading(boolean cancel) {
		mCancelled = cancel;
	}
	
	public boolean isCancelled() {
		return mCancelled;
	}
	
	/**
	 * mRecommendedLoader is never assigned in this class, so a subclass must set it before calling
	 * reset.
	 */
	protected void reset() {
		mRecommendedLoader.resetLoader();
	}
	
	/**
	 * Picks the first usable code: a non-empty article code, else the current article's code, else
	 * the product code. For example, an empty article code with no current article returns the
	 * product code.
	 */
	protected String getArticleCode(Product product) {
		String articleCode = product.getArticleCode();
		if (TextUtils.isEmpty(articleCode)) {
			if (product.getCurrentArticle() != null) {
				articleCode = product.getCurrentArticle().articleCode;
			} else {
				articleCode = product.getProductCode();
			}
		}
		return articleCode;
	}
	
}
