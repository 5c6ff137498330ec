/*
 * Top-level feed object; Gson fills mPosts from the response's "posts" array.
 */
package com.hm.features.ugc.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UgcModel {
    @SerializedName("posts")
    private List<PostsModel> mPosts;

    public List<PostsModel> getPosts() {
        return mPosts;
    }
}
