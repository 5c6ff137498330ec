/*
 * Wraps a bag entry as a Product so product views can use it. It takes codes, name and prices from
 * the entry and preselects the entry's size once article details arrive.
 */
package com.hm.features.store.bag;

import com.hm.features.store.bag.data.BagEntry;
import com.hm.features.store.products.Product;

public class BagProduct extends Product {

	private BagEntry mBagEntry;

	public BagProduct(BagEntry bagEntry) {
		super(bagEntry.getProductCode(), bagEntry.getArticleCode(), bagEntry.getName(), "", bagEntry.getItemPrice(), bagEntry.getOldItemPrice(), bagEntry.isOnSale(),
				bagEntry.isOnSale(), null);
		setUnlocalizedName(bagEntry.getUnlocalizedName());
		mBagEntry = bagEntry;
	}

	@Override
	public void setAdditionalInfo(ProductArticle[] articles) {
		super.setAdditionalInfo(articles);

		ProductArticle productArticle = getCurrentArticle();
		if (productArticle == null) {
			return;
		}
		// The first size whose code equals the entry's stock size code becomes current. With no
		// match, currentSize is left unchanged. The code must be non-null.
		String code = mBagEntry.getStockSizeCode();
		for (int i = 0; i < productArticle.availableSizes.length; i++) {
			if (code.equals(productArticle.availableSizes[i].code)) {
				productArticle.currentSize = i;
				break;
			}
		}
	}

	public BagEntry getBagEntry() {
		return mBagEntry;
	}

	@Override
	public void setImported(String imported) {
		mImported = imported;
	}

}
