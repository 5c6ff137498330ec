/*
 * Immutable pair of a name and a path, set once in the constructor. Either may be null, since
 * nothing checks them.
 */
package com.hm.features.store.products;

/**
 * A category a product belongs to, by its display name and its path in the department tree.
 */
public class PrimaryCategory {

    private final String mName;
    private final String mPath;

    public PrimaryCategory(String name, String path) {
        mName = name;
        mPath = path;
    }

    public String getName() {
        return mName;
    }

    public String getPath() {
        return mPath;
    }
}
