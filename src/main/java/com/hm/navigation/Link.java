/*
 * Base for ActivityLink and FragmentLink, whose constructors set all four of its fields.
 */
package com.hm.navigation;

public class Link {

    protected int link;
    protected boolean clearTop;
    protected Router.RouteHandler handleSelf;
    protected boolean transactional;
}
