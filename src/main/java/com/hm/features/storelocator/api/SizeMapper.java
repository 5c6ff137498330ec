/*
 * Finds a product's size entry by its find-in-store size code, searching the list given at
 * construction.
 */
package com.hm.features.storelocator.api;

import com.hm.features.store.products.Product;
import com.hm.utils.CollectionUtil;

import java.util.List;

public class SizeMapper {
    private List<Product.SizeInfoElement> mSizeInfoElements;

    public SizeMapper(List<Product.SizeInfoElement> sizeInfoElements) {
        mSizeInfoElements = sizeInfoElements;
    }

    public Product.SizeInfoElement getSizeInfoElementByFindInStoreCode(String findInStoreCode) {
        // Returns null for a null code, for a list that CollectionUtil treats as empty, or when
        // nothing matches. Otherwise it returns the first element in list order whose code equals
        // the argument exactly, skipping null elements and null codes.
        if (findInStoreCode == null || CollectionUtil.isEmpty(mSizeInfoElements)) {
            return null;
        }
        for (Product.SizeInfoElement sizeInfoElement : mSizeInfoElements) {
            if (sizeInfoElement != null && sizeInfoElement.findInStoreSizeCode != null
                    && sizeInfoElement.findInStoreSizeCode.equals(findInStoreCode)) {
                return sizeInfoElement;
            }
        }
        return null;
    }
}
