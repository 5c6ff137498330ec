/*
 * Serializable mutable value whose equality and hash depend only on a key: the id when set,
 * otherwise the name. Equality also requires exactly the same class. Changing the id or name of a
 * filter held in a hash set moves its hash, so it can no longer be found there.
 */
package com.hm.features.store.productlisting.filter;

import java.io.Serializable;

/**
 * One filter value of a product listing (a size, a colour or a concept) as the server lists it:
 * its id and name, whether it can still be chosen (selectable) and whether it is chosen
 * (selected). Two filters of the same kind with the same id (or, without ids, the same name) are
 * the same filter, so one size listed in several size categories counts once.
 */
public class Filter implements Serializable {
    private static final long serialVersionUID = -2271387916306573546L;

    private String mId;

    private String mName;

    private boolean mSelectable;

    private boolean mSelected;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public boolean isSelectable() {
        return mSelectable;
    }

    public void setSelectable(boolean selectable) {
        mSelectable = selectable;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    private String key() {
        // Only a null id falls back to the name.
        return mId != null ? mId : mName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        String key = key();
        // Two filters with neither id nor name are unequal to each other, though both hash to 0.
        // Such a filter equals only itself.
        return key != null && key.equals(((Filter) o).key());
    }

    @Override
    public int hashCode() {
        String key = key();
        return key == null ? 0 : key.hashCode();
    }
}
