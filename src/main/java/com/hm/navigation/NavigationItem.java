package com.hm.navigation;

/**
 * POJO for JSON parsing for view creation, used with the drawer adapter
 */
public class NavigationItem {

    private Type mType;

    public NavigationItem(final Type type) {
        mType = type;
    }

    public Type getType() {
        return mType;
    }

    /**
     * adapter view type = ordinal, so every new value adds a view type.
     */
    enum Type {
        LINK, DIVIDER
    }
}
