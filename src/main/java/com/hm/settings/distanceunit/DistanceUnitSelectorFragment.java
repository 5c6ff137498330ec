/*
 * Registers itself as DistanceUnit's listener before filling the adapter, so a tap on a row
 * reaches onUnitSelected, which stores the unit and closes the screen.
 */
package com.hm.settings.distanceunit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ListView;

import com.hm.R;
import com.hm.app.HMFragment;
import com.hm.text.Texts;

/**
 * Lets the user pick the distance unit (kilometers or miles); the choice is stored and the screen
 * closes.
 */
public class DistanceUnitSelectorFragment extends HMFragment implements DistanceUnit.DistanceUnitSelectedListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.distance_unit_selector, container, false);
        ListView list = (ListView) view.findViewById(R.id.distance_unit_selector_list);
        // The rows animate in with the list_layout_controller animation when the list first lays
        // them out.
        list.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(mActivity, R.anim.list_layout_controller));

        // Replaces any listener registered before this one.
        DistanceUnit.setDistanceUnitSelectedListener(this);
        DistanceUnitAdapter adapter = new DistanceUnitAdapter(mActivity);
        // Kilometers first and miles second, so a row's position is its unit.
        adapter.add(Texts.get(mActivity, "settings.distance.unit.kilometers"));
        adapter.add(Texts.get(mActivity, "settings.distance.unit.miles"));
        list.setAdapter(adapter);
        return view;
    }

    @Override
    public void onUnitSelected(int unit) {
        // The unit is stored before finish, so the settings screen shows the new value when it
        // resumes.
        DistanceUnitUtils.setDistanceUnit(mActivity, unit);
        finish();
    }
}
