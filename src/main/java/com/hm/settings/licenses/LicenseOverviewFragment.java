/*
 * Lists the license titles from resources through LicenseOverviewAdapter and records a page view
 * when its view is created. On resume, such as after coming back from a details screen, it clears
 * the pressed background on the visible rows. It then enables taps again, which the adapter
 * blocked after routing.
 */
package com.hm.settings.licenses;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.hm.R;
import com.hm.app.HMFragment;
import com.hm.metrics.telium.TealiumUtil;
import com.hm.metrics.telium.trackables.TealiumPage;
import com.hm.metrics.telium.trackables.pageviews.TealiumPageView;

public class LicenseOverviewFragment extends HMFragment implements TealiumPage {
    private ListView mList;
    private LicenseOverviewAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.license_overview, container, false);
        mList = (ListView) rootView.findViewById(R.id.license_overview_listview);
        String[] licenseTitles = getResources().getStringArray(R.array.licenses_titles);
        mAdapter = new LicenseOverviewAdapter(mActivity, licenseTitles);
        mList.setAdapter(mAdapter);
        clearActionBarButtons();
        // Tracked once per view creation, unlike the details page, which tracks on every resume.
        trackPageView();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only rows attached at this moment are reset; rows bound later get the unselected
        // background in getView anyway.
        for (int i = 0; i < mList.getChildCount(); i++) {
            mAdapter.resetPressedState(mList.getChildAt(i));
        }
        mAdapter.enableItems();
    }

    public void trackPageView() {
        TealiumPageView tealiumPageView = new TealiumPageView();
        tealiumPageView.setPageCategory("MY_HM");
        tealiumPageView.setPageId("Settings : Licenses");
        TealiumUtil.trackPageView(tealiumPageView);
    }
}
