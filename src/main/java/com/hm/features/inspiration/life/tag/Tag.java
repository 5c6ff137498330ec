/*
 * Mutable serializable pair of strings, both null until their setters run. A fixed
 * serialVersionUID keeps serialized tags readable across compatible changes.
 */
package com.hm.features.inspiration.life.tag;

import java.io.Serializable;

/**
 * A tag of a life teaser: its title and the path of its tag search.
 */
public class Tag implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mTitle;
    private String mPath;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }
}
