package com.hm.features.inspiration.life;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.hm.R;
import com.hm.features.inspiration.life.teaser.SmallTeasersView;
import com.hm.features.inspiration.life.teaser.Teaser;
import com.hm.features.inspiration.life.teaser.TeaserView;

import java.util.ArrayList;
import java.util.List;

/**
 * The TeaserAdapter creates Views for the {@link LifeFeedFragment} which are either
 * {@link TeaserView} or {@link SmallTeasersView}.
 * <p>
 * Teasers are single items shown in a list. Small teasers are multiple items
 * rendered in a grid by {@link SmallTeasersView}.
 */
public class TeaserAdapter extends BaseAdapter {

    private boolean mIsLargeScreen;

    private List<Teaser> mTeasers = new ArrayList<Teaser>();

    private List<Teaser> mSmallTeasers = new ArrayList<Teaser>();

    private final Context mContext;

    private static final int VIEW_TYPE_SINGLE_ENTRY = 0;

    private static final int VIEW_TYPE_MULTIPLE_ENTRY = VIEW_TYPE_SINGLE_ENTRY + 1;

    /**
     * Two row types, so a recycled convertView is always of the same kind as the row being bound.
     */
    private static final int[] ROW_TYPES = {VIEW_TYPE_SINGLE_ENTRY, VIEW_TYPE_MULTIPLE_ENTRY};

    public TeaserAdapter(Context context, boolean isLargeScreen) {
        mContext = context;
        mIsLargeScreen = isLargeScreen;
    }

    /**
     * Sets the teasers to show. This will override all the current teasers. The
     * data must be set at least once for the adapter to start providing views.
     * <p>
     * This is just one large list but since you have to join different servies
     * to construct a teaser there are now two possible item types. Either a
     * single large teaser item or a small item with multiple small teasers.
     * <p>
     * They are split into two different lists in order to know which type of
     * rows we have and avoid having to check in various parts of the adapter's
     * code. Hopefully it's easier this way.
     */
    public void setTeasers(List<Teaser> teasers, List<Teaser> smallTeasers) {
        // Stores the given lists rather than copies. A later addTeasers call changes the caller's
        // list.
        mTeasers = teasers;
        mSmallTeasers = smallTeasers;
    }

    /**
     * Appends large teasers but replaces the small teaser group.
     */
    public void addTeasers(List<Teaser> teasers, List<Teaser> smallTeasers) {
        mTeasers.addAll(teasers);
        mSmallTeasers = smallTeasers;
    }

    @Override
    public int getViewTypeCount() {
        return ROW_TYPES.length;
    }

    @Override
    public int getItemViewType(int position) {
        // When small teasers exist, they fill row 0 as one grid row, and the large teasers start
        // at row 1.
        return position == 0 && hasSmallTeasers() ? VIEW_TYPE_MULTIPLE_ENTRY : VIEW_TYPE_SINGLE_ENTRY;
    }

    @Override
    public int getCount() {
        int count = mTeasers == null ? 0 : mTeasers.size();
        // For example, 5 teasers and a non-empty small list give 6 rows.
        return hasSmallTeasers() ? count + 1 : count;
    }

    private boolean hasSmallTeasers() {
        return mSmallTeasers != null && !mSmallTeasers.isEmpty();
    }

    @Override
    public Object getItem(int position) {
        return position == 0 && hasSmallTeasers() ? mSmallTeasers : mTeasers == null ? null : getTeaser(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are always 0, so they cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (getItemViewType(position) == VIEW_TYPE_SINGLE_ENTRY) {
            if (convertView == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.life_teaser_large, parent, false);
            } else {
                view = convertView;
            }
            TeaserView teaserView = (TeaserView) view;
            teaserView.setTeaser(getTeaser(position), mIsLargeScreen);
        } else {
            if (convertView == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.life_small_teasers, parent, false);
            } else {
                view = convertView;
            }
            SmallTeasersView smallTeasersView = (SmallTeasersView) view;
            smallTeasersView.setTeasers(mSmallTeasers, mIsLargeScreen);
        }
        return view;
    }

    private Teaser getTeaser(int position) {
        // Shifts by one past the small-teaser row. For example, row 3 reads mTeasers[2] when small
        // teasers are present.
        int start = hasSmallTeasers() ? position - 1 : position;
        return mTeasers.get(start);
    }
}
