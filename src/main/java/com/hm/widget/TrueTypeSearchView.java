/*
 * A support SearchView whose inner query text field gets the typeface named by the TrueTypeFont
 * font attribute, looked up through TypefaceCache.
 */
package com.hm.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.SearchView;
import android.util.AttributeSet;
import android.widget.TextView;

import com.hm.R;
import com.hm.utils.TypefaceCache;

public class TrueTypeSearchView extends SearchView {

    public TrueTypeSearchView(Context context, AttributeSet attribSet) {
        super(context, attribSet);

        TypedArray myAttributes = context.obtainStyledAttributes(attribSet,
            R.styleable.TrueTypeFont);
        String fontTypeface = myAttributes.getString(1);
        myAttributes.recycle();

        TextView searchTextView = getTextView();
        // The field is found by the support library's search_src_text id; if it is absent or no
        // font is given, the default typeface stays.
        if (fontTypeface != null && searchTextView != null) {
            searchTextView.setTypeface(TypefaceCache.getTypeface(context, fontTypeface));
        }
    }

    private TextView getTextView() {
        return (TextView) findViewById(R.id.search_src_text);
    }
}
