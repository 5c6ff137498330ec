/*
 * Fills the tips layout's heading and its three title and description pairs with texts looked up
 * by key, and closes when the close view is clicked.
 */
package com.hm.features.imagesearch;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.hm.R;
import com.hm.text.Texts;

/**
 * Tips for taking a photo that image search finds products for: a heading and three tips, each
 * with a title and a description.
 */
public class ImageSearchTipsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before any setText call, because findViewById searches this layout.
        setContentView(R.layout.image_search_tips);
        setText(R.id.image_search_tips_heading, Texts.IMAGESEARCH_TIPS_HEADING);
        setText(R.id.image_search_tips_title_one, Texts.IMAGESEARCH_TIPS_PAGEONE_TITLE);
        setText(R.id.image_search_tips_description_one, Texts.IMAGESEARCH_TIPS_PAGEONE_DESCRIPTION);
        setText(R.id.image_search_tips_title_two, Texts.IMAGESEARCH_TIPS_PAGETWO_TITLE);
        setText(R.id.image_search_tips_description_two, Texts.IMAGESEARCH_TIPS_PAGETWO_DESCRIPTION);
        setText(R.id.image_search_tips_title_three, Texts.IMAGESEARCH_TIPS_PAGETHREE_TITLE);
        setText(R.id.image_search_tips_description_three, Texts.IMAGESEARCH_TIPS_PAGETHREE_DESCRIPTION);
        findViewById(R.id.image_search_tips_close).setOnClickListener(v -> finish());
    }

    /**
     * Each view id must belong to a TextView in image_search_tips, or the cast fails. The text
     * comes from Texts.get with this activity as context.
     */
    private void setText(int viewId, String textKey) {
        ((TextView) findViewById(viewId)).setText(Texts.get(this, textKey));
    }
}
