/*
 * Pages through a fixed list of teaser feed paths on one host. Each loadNextBatch call fetches one
 * page and advances only on success. mCurrentIndex is the shared cursor: fullyLoaded turns true
 * once it reaches the list size, and from then on loadNextBatch returns an empty list. The loader
 * also carries a next-set marker and a preloaded list of small teasers for its callers.
 */
package com.hm.features.inspiration.life.teaser;

import android.content.Context;

import com.hm.scom.HmRequest;

import java.util.ArrayList;
import java.util.List;

public class TeaserLoader {

    private final Context mContext;
    private String mHost;
    private final List<String> mTeasersUrls;
    private int mCurrentIndex = 0;
    private int mScreenWidth;
    private String mNextSet;
    private List<Teaser> mSmallTeasers;

    public TeaserLoader(Context context, String host, List<String> teasersUrls, int screenWidth,
            String nextSet, List<Teaser> smallTeasers) {
        mContext = context;
        mHost = host;
        mTeasersUrls = teasersUrls;
        mScreenWidth = screenWidth;
        mNextSet = nextSet;
        mSmallTeasers = smallTeasers;
    }

    private String buildUrl(final String uri) {
        return mHost + uri;
    }

    public List<Teaser> getSmallTeasers() {
        return mSmallTeasers;
    }

    /**
     * Reads the status from request.execute(). Status 1 takes the parser's teasers and moves the
     * cursor forward. Any other status returns an empty list and leaves the cursor, so the next
     * call requests the same page again.
     */
    public List<Teaser> loadNextBatch() {
        List<Teaser> result = new ArrayList<Teaser>();
        if (!fullyLoaded()) {

            String url = buildUrl(mTeasersUrls.get(mCurrentIndex));
            TeaserParser parser = new TeaserParser();

            HmRequest request = new HmRequest.Builder(mContext).url(url).parser(parser).get()
                    .create();

            if (request.execute().getStatus() == 1) {
                result = parser.getTeasers();
                mCurrentIndex++;
            }
        }
        return result;
    }

    public boolean fullyLoaded() {
        // Uses equality, because the index only grows by one per success and stops at the list
        // size; an empty URL list counts as fully loaded from the start.
        return mCurrentIndex == mTeasersUrls.size();
    }

    public String getNextSet() {
        return mNextSet;
    }

    public boolean hasNextSet() {
        return mNextSet != null;
    }
}
