package com.hm.settings.distanceunit;

import android.content.Context;
import android.os.Bundle;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ListView;

import com.hm.R;
import com.hm.app.HMActivity;
import com.hm.text.Texts;

/**
 * Lets the user pick the distance unit (kilometers or miles).
 * 
 * <p>
 * The units are listed through a {@link DistanceUnitAdapter}. When a row is
 * selected, {@link #onUnitSelected(int)} is called through the
 * {@link DistanceUnit.DistanceUnitSelectedListener} interface, the unit is
 * stored with {@link DistanceUnitUtils} and the activity finishes.
 */
public class DistanceUnitSelectorActivity extends HMActivity implements DistanceUnit.DistanceUnitSelectedListener {

	private Context mContext;

	public DistanceUnitSelectorActivity() {
		super(R.id.distance_unit_selector_main_menu_bar, false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The application context is kept so the adapter and the stored unit do not hold on to
		// this activity.
		mContext = getApplicationContext();

		setContentView(R.layout.distance_unit_selector);
		ListView list = (ListView) findViewById(R.id.distance_unit_selector_list);
		LayoutAnimationController lac = AnimationUtils.loadLayoutAnimation(this, R.anim.list_layout_controller);
		list.setLayoutAnimation(lac);

		// Registered before the adapter is built, so a row tapped as soon as the list shows
		// reaches onUnitSelected.
		DistanceUnit.setDistanceUnitSelectedListener(this);

		DistanceUnitAdapter adapter = new DistanceUnitAdapter(mContext);
		// Kilometers is added first and miles second, so a row's position follows this order.
		String[] units = new String[] { Texts.get(mContext, "settings.distance.unit.kilometers"), Texts.get(mContext, "settings.distance.unit.miles") };

		for (String unit : units) {
			adapter.add(unit);
		}

		list.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onUnitSelected(int unit) {
		// The value passed in is stored as is, and the activity closes right after, so the choice
		// takes effect once per open.
		DistanceUnitUtils.setDistanceUnit(mContext, unit);
		finish();
	}
}
