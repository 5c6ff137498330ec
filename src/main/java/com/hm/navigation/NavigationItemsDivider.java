/*
 * A NavigationItem whose type is fixed to DIVIDER; the parser appends one after the children of
 * the department section.
 */
package com.hm.navigation;

public class NavigationItemsDivider extends NavigationItem {

    public NavigationItemsDivider() {
        super(Type.DIVIDER);
    }
}
