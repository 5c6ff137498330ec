/*
 * Screen that hosts a RefinementFragment set to refine a search result, with a cancel button and
 * an "up" row above it. The fragment reports each navigation change through onUpNavigationChanged,
 * which shows, labels or hides the up row and routes its clicks back to the fragment's navigateUp.
 */
package com.hm.features.store.productlisting.refine;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.hm.R;
import com.hm.app.HMActivity;
import com.hm.text.Texts;

public class RefinementActivity extends HMActivity implements RefinementFragment.OnUpNavigationChangeListener
{

	RefinementFragment mRefinementFragment;

	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_listing_refine_activity);
		// The application context is kept only for the Texts lookup in updateUpNavigation.
		mContext = getApplicationContext();
		// On recreation the fragment manager has already restored the fragment, so it is looked up
		// by container id instead of being added twice.
		if (savedInstanceState == null)
		{
			Bundle arguments = new Bundle();
			arguments.putBoolean("arg_refining_search_result", true);
			mRefinementFragment = new RefinementFragment();
			mRefinementFragment.setArguments(arguments);
			getSupportFragmentManager().beginTransaction().replace(R.id.search_result_refine_fragment, mRefinementFragment).commit();

		}
		else
		{
			mRefinementFragment = (RefinementFragment) getSupportFragmentManager().findFragmentById(R.id.search_result_refine_fragment);
		}
		// Registered on every creation, because a restored fragment would otherwise still call
		// back into the destroyed activity instance.
		mRefinementFragment.setOnUpNavigationChangeListener(this);

		setupCancelButton();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Clears the callback so the fragment no longer holds a reference to this activity.
		mRefinementFragment.setOnUpNavigationChangeListener(null);
	}

	private void setupCancelButton()
	{
		findViewById(R.id.search_result_refine_button_cancel).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	/**
	 * A null category means the top level: the up row is hidden and its click listener removed. A
	 * top-level category is labelled with the localized "back to all" text, and a deeper one with
	 * its parent's name.
	 */
	private void updateUpNavigation(RefinementCategory refinementCategory)
	{
		final TextView upTextView = (TextView) findViewById(R.id.search_result_refine_textview_up);
		View upIcon = findViewById(R.id.search_result_refine_layout_up);
		upIcon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mRefinementFragment.navigateUp();
			}
		});
		upIcon.setVisibility(View.VISIBLE);

		if (refinementCategory != null)
		{
			if (refinementCategory.getParent() != null)
			{
				upTextView.setText(refinementCategory.getParent().getName());
			}
			else
			{
				upTextView.setText(Texts.get(mContext, "search.refine.back.all"));
			}
		}
		else
		{
			upIcon.setVisibility(View.INVISIBLE);
			upIcon.setOnClickListener(null);
		}
	}

	@Override
	public void finish()
	{
		super.finish();
		// Plays the close animation as the exit transition after every finish, including the one
		// from the cancel button.
		overridePendingTransition(-1, R.anim.activity_pop_up_close);
	}

	@Override
	public void onUpNavigationChanged(RefinementCategory category)
	{
		updateUpNavigation(category);
	}
}
