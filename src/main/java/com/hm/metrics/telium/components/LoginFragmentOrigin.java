/*
 * Lists login screen origins; toString returns each label, so ShoppingBag prints "Shoppingbag"
 * rather than its constant name.
 */
package com.hm.metrics.telium.components;

public enum LoginFragmentOrigin {
    Checkout("Checkout"),
    ShoppingBag("Shoppingbag"),
    MyHm("My H&M"),
    JoinHMClub("Join H&M Club");

    private final String mOrigin;

    LoginFragmentOrigin(final String origin) {
        mOrigin = origin;
    }

    @Override
    public String toString() {
        return mOrigin;
    }
}
