/*
 * Shows related-product rows for the bag, one per category. setupPRA inflates a hidden container
 * for each category and keeps its list and title views in maps keyed by category. It also wires a
 * controller whose load callback is posted to the given handler. loadPRA then starts a load, and
 * the callback fills and shows the containers that got products. setupPRA must run before the
 * other methods, which use the controller it creates.
 */
package com.hm.features.store.bag;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.hm.R;
import com.hm.features.ugc.model.PostsModel;
import com.hm.merch.recommended.PraCategory;
import com.hm.merch.recommended.RecommendedLoader;
import com.hm.merch.related.PdpUgcViewPagerAdapter;
import com.hm.merch.related.RelatedProductAdapter;
import com.hm.merch.related.RelatedProductController;
import com.hm.merch.related.RelatedProductControllerListener;
import com.hm.widget.drawer.DrawerItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BagPraManager {

	/**
	 * All three maps share keys, and a category listed twice keeps only its last inflated
	 * container.
	 */
	private final Map<PraCategory, RecyclerView> mListViewMap = new HashMap<>();
	private final Map<PraCategory, View> mPraViewMap = new HashMap<>();
	private final Map<PraCategory, TextView> mTitleTextViewMap = new HashMap<>();
	private RelatedProductController mRelatedProductController;
	private Context mContext;
	private List<PraCategory> mPraCategories;

	/**
	 * Returns the container map so the caller can place the views; they stay GONE until results
	 * arrive.
	 */
	public Map<PraCategory, View> setupPRA(Context context, final Handler handler, List<PraCategory> praCategories, RecommendedLoader loader) {
		mContext = context;
		mPraCategories = praCategories;
		for (PraCategory praCategory : mPraCategories) {
			View container = LayoutInflater.from(mContext).inflate(R.layout.pra, null);
			mPraViewMap.put(praCategory, container);
			mListViewMap.put(praCategory, (RecyclerView) container.findViewById(R.id.pra_hlistview_content));
			mTitleTextViewMap.put(praCategory, (TextView) container.findViewById(R.id.pra_textview_title));
			container.setVisibility(View.GONE);
		}
		mRelatedProductController = new RelatedProductController(mContext, loader);

		mRelatedProductController.setListener(new RelatedProductControllerListener() {

			@Override
			public void onRelatedProductsLoaded(final Map<PraCategory, RelatedProductAdapter> adapterMap, final Map<PraCategory, String> titleMap) {
				handler.post(new Runnable() {

					@Override
					public void run() {

						// Checked on the handler's thread, so a cancel issued after results
						// arrived still drops them.
						if (mRelatedProductController.isCancelled()) {
							return;
						}

						if (adapterMap == null) {
							return;
						}

						// A category is shown only if its adapter has at least one item; the
						// others are hidden.
						for (PraCategory praCategory : mPraCategories) {
							RelatedProductAdapter adapter = adapterMap.get(praCategory);
							if (adapter != null && adapter.getItemCount() > 0) {
								mTitleTextViewMap.get(praCategory).setText(titleMap.get(praCategory));
								mListViewMap.get(praCategory).setAdapter(adapterMap.get(praCategory));
								mPraViewMap.get(praCategory).setVisibility(View.VISIBLE);
							} else {
								mPraViewMap.get(praCategory).setVisibility(View.GONE);
							}
						}

					}
				});
			}

			@Override
			public void onRelatedProductsMediaModelList(PdpUgcViewPagerAdapter relatedProductsMediaList, List<PostsModel> imageUrlList) {

			}

			// The empty and error callbacks hide every container directly, without posting to the
			// handler.
			@Override
			public void onRelatedProductsEmpty(String articleCode, String currentArticleCode) {
				for (View view : mPraViewMap.values()) {
					view.setVisibility(View.GONE);
				}
			}

			@Override
			public void onRelatedProductError(String articleCode, String currentArticeCode) {
				for (View view : mPraViewMap.values()) {
					view.setVisibility(View.GONE);
				}
			}
		});

		return mPraViewMap;
	}

	public void loadPRA() {
		// Calls cancelLoading(false) before each load, while cancelLoading below passes true.
		mRelatedProductController.cancelLoading(false);
		mRelatedProductController.loadRelatedProductsForBag(mContext);
	}

	/**
	 * Every child of each list must be a DrawerItem, since each one is cast before reset.
	 */
	public void resetPressedStates() {
		for (RecyclerView hListView : mListViewMap.values()) {
			int count = hListView.getChildCount();
			for (int i = 0; i < count; i++) {
				((DrawerItem) hListView.getChildAt(i)).reset();
			}
		}
	}

	public void cancelLoading() {
		mRelatedProductController.cancelLoading(true);
	}

}
