package com.hm.features.ugc.model;

import com.google.a.a.c;

import java.util.List;

/**
 * Root of the response; posts is null when the key is missing.
 */
public class UgcModel {
    @c(a = "posts")
    private List<PostsModel> mPosts;

    public List<PostsModel> getPosts() {
        return mPosts;
    }
}
