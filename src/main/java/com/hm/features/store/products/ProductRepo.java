/*
 * Holds products in a synchronized list and returns copied slices of it, with the start raised to
 * zero and the end cut to the list size.
 */
package com.hm.features.store.products;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ProductRepo {

    private final List<Product> items;

    public ProductRepo() {
        items = Collections.synchronizedList(new ArrayList<Product>());
    }

    public void addProducts(Collection<Product> products) {
        items.addAll(products);
    }

    public int getNumProducts() {
        return items.size();
    }

    public ArrayList<Product> getProducts(int from, int count) {
        if (from <= 0) {
            from = 0;
        }

        // With 40 stored items, a call with from 30 and count 32 gives to 62, which is cut to 40,
        // so ten products come back.
        int to = from + count;
        if (to > items.size()) {
            to = items.size();
        }

        return new ArrayList<Product>(items.subList(from, to));
    }

    public void clear() {
        items.clear();
    }

}
