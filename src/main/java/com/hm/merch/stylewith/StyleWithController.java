/*
 * Loads style-with groups for a product on a worker thread and hands a filled adapter to the
 * listener. It picks the group whose media code matches the product's fashion image. loadStyleWith
 * fetches and parses the data, stores the groups in a field, and then calls
 * updateStyleWithAdapter, which reads that field. mState and mCancelled come from the base class
 * and are written by both the caller and the worker thread.
 */
package com.hm.merch.stylewith;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hm.R;
import com.hm.app.HMError;
import com.hm.app.HMProperties;
import com.hm.features.store.products.Product;
import com.hm.merch.MerchController;
import com.hm.merch.related.RelatedProduct;
import com.hm.metrics.Metrics;
import com.hm.scom.SuperParser;
import com.hm.scom.SuperParserFactory;
import com.hm.scom.WebService;
import com.hm.text.Texts;

import java.util.ArrayList;

public class StyleWithController extends MerchController {
	
	private StyleWithAdapter mStyleWithAdapter;
	private ArrayList<StyleWithGroup> mStyleWithGroups;
	private StyleWithControllerListener mListener;

	public StyleWithController(Context context) {
		super(context);
		mStyleWithAdapter = new StyleWithAdapter(mContext);
	}

	public void setListener(StyleWithControllerListener listener) {
		mListener = listener;
	}

	/**
	 * Fetches on a new thread; listener callbacks other than a reloaded adapter therefore arrive
	 * off the main thread, while the reloaded adapter is delivered on the main thread.
	 */
	public void loadStyleWith(final Product product) {
		// loading
		mState = 1;

		new Thread(new Runnable() {
			@Override
			public void run() {
				// Cancellation is checked both before and after the blocking request; either way
				// the state returns to idle with no listener callback.
				if (mCancelled) {
					// idle
					mState = 0;
				} else {
					SuperParser superParser = SuperParserFactory.create();
					StyleWithParser styleWithParser = new StyleWithParser(mContext);
					// The product code is passed as the request parameter; the parser collects the
					// groups, title, source and any error.
					int result = superParser.getData(mContext, WebService.Service.PRODUCT_STYLE_WITH, styleWithParser, product.getProductCode());

					if (mCancelled) {
						mState = 0;
					} else {
						// 1 means the request succeeded
						if (result != 1) {
							if (mListener != null) {
								mListener.onStyleWithError(Texts.get(mContext, "general.something.wrong"));
							}
						} else {
							// A successful request can still carry a parsed error; its own message
							// is shown only when it is marked user presentable.
							HMError error = styleWithParser.getError();
							if (error != null) {
								if (mListener != null) {
									mListener.onStyleWithError(error.isUserPresentable() ? error.getMessage() : Texts.get(mContext, "general.something.wrong"));
								}
							} else {
								mStyleWithGroups = styleWithParser.getStyleWithGroups();
								updateStyleWithAdapter(product, styleWithParser.getTitle(), styleWithParser.getStyleWithSource());
							}
						}

					}
				}

			}
		}).start();
	}
	
	public void updateStyleWithAdapter(Product product, String title, StyleWithParser.StyleWithSource source) {	
		// mStyleWithGroups must already be set; a null or empty list reports empty, and the state
		// changes to 4 only when a listener is attached.
		if (mStyleWithGroups == null || mStyleWithGroups.size() == 0) {
            if (mListener != null) {
            	String emptyStyleWithMessage = "";
            	if(Boolean.parseBoolean(HMProperties.getProperty(mContext, mContext.getString(R.string.property_pra1_enabled)))) {
                	emptyStyleWithMessage = Texts.get(mContext, "shop.product.details.related.products.no.products");
            	} else {
            		emptyStyleWithMessage =  Texts.get(mContext, "store.viewer.style.with.no.items");
            	}
                // empty
                mState = 4;
                mListener.onStyleWithEmpty(emptyStyleWithMessage);
            }
            return;
        }
		
		String mediaCode = "";
		ArrayList<RelatedProduct> articles = null;
		// With one group its articles are used directly, and the media code stays empty.
		if (mStyleWithGroups.size() == 1) {
			articles = mStyleWithGroups.get(0).getArticles();
		} else if (product.getCurrentArticle() != null){
			Product.ProductImage[] productImages = product.getCurrentArticle().productImages;
			Product.ProductImage productImage = productImages[product.getProductImageIndex()];
			if (!productImage.isFashionImage()) {
				for (Product.ProductImage pi : productImages) {
					if (pi.isFashionImage()) {
						mediaCode = pi.mediaCode;
						break;
					}
				}
			} else {
				mediaCode = productImage.mediaCode;
			}

			if (!"".equals(mediaCode)) {
				for (int i = 0; i < mStyleWithGroups.size(); i++) {
					if (mStyleWithGroups.get(i).getMediaCode().equals(mediaCode)) {
						articles  = mStyleWithGroups.get(i).getArticles();
						break;
					}
				}
			}

			// if the media code is different or the media code is blank,
			// or we cant find a media code in the list of groups, default
			// to the first one.
			if (articles == null) {
				articles = mStyleWithGroups.get(0).getArticles();
			}
		}
		
		// Here articles is null only when there are several groups and the product has no current
		// article.
		if (articles == null) {
			if (mListener != null) {
				mState = 4;
				mListener.onStyleWithEmpty(Texts.get(mContext, "store.viewer.style.with.no.items"));
			}
		} else {
			// 2 means loaded
			if (mState != 2 || mStyleWithAdapter.getMediaCode() == null || !mStyleWithAdapter.getMediaCode().equals(mediaCode)) {
				// The adapter is refilled when the state is not 2 or the shown media code differs;
				// the values are held in final locals for the posted runnable.
				final String loadedMediaCode = mediaCode;
				final ArrayList<RelatedProduct> loadedArticles = articles;
				final StyleWithParser.StyleWithSource loadedSource = source;
				final String loadedTitle = title;
				// Adapter changes and the loaded callback run on the main looper, where list views
				// are updated.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						mStyleWithAdapter.clear();
						mStyleWithAdapter.addArticles(loadedMediaCode, loadedSource, loadedArticles);
						mStyleWithAdapter.notifyDataSetChanged();
						if (mListener != null) {
							mListener.onStyleWithLoaded(mStyleWithAdapter, loadedTitle);
						}
					}
				});
			} else {
				// We're already loaded into the UI - therefore simply
				// trigger a callback to say we've loaded.
				if (mListener != null) {
					// Passes a null adapter and title, leaving the shown adapter untouched.
					mListener.onStyleWithLoaded(null, null);
				}
			}
			
			// The page-view metric is posted for every non-empty result, including the unchanged
			// case.
			Metrics.post(Metrics.Event.STORE_PDP_STYLE_WITH_PV, product.getProductCode(), "");
		}
	}

	public void enableItems() {
		if (mStyleWithAdapter != null) {
			mStyleWithAdapter.enableItems();
		}
	}

	@Override
	protected void reset() {
		// Reset only empties the adapter; the stored groups are left as they are.
		mStyleWithAdapter.clear();
	}
}
