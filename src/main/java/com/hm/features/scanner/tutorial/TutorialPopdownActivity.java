/*
 * A three-page scanner tutorial that slides in over a fading background and leaves the same way.
 * Opening runs a chain: the background fades in, then the content becomes visible and slides in,
 * then mIdle is set. Closing by the info button, a touch or Back is allowed only while mIdle is
 * true; it clears mIdle, slides the content out, fades the background and then finishes with no
 * transition. A row of ViewSwitcher indicators follows the pager's selected page.
 */
package com.hm.features.scanner.tutorial;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ViewSwitcher;

import com.hm.R;
import com.hm.text.Texts;
import com.hm.utils.ReducedAnimationListener;

public class TutorialPopdownActivity extends AppCompatActivity {

	private static final int NBR_OF_PAGES = 3;

	private Context mContext;

	private Animation mPopdownInAnimation;
	private Animation mPopdownOutAnimation;

	private Animation mBgInAnimation;
	private Animation mBgOutAnimation;

	private View mBgView;
	private ViewGroup mContentView;

	private ViewPager mPager;
	private PagerAdapter mPagerAdapter;

	/**
	 * Gates every dismissal path so closing can only start after the in-animation ends and only
	 * once.
	 */
	private boolean mIdle = false;
	/**
	 * Index of the indicator currently switched to its active view, needed to switch it back when
	 * another page is selected.
	 */
	private int mCurrentPage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scanner_tutorial);

		mContext = getApplicationContext();

		setupAnimations();

		findViewById(R.id.popdown_button_info).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mIdle) {
					v.setBackgroundDrawable(null);
					hideAndFinish();
				}
			}
		});

		mPager = (ViewPager) findViewById(R.id.popdown_viewpager);
		mPagerAdapter = new TutorialPagerAdapter(getSupportFragmentManager());
		mPager.setAdapter(mPagerAdapter);

		setupPageIndicator();

		mContentView = (ViewGroup) findViewById(R.id.popdown_viewgroup_content);
		mBgView = findViewById(R.id.popdown_view_background);
		mBgView.startAnimation(mBgInAnimation);
	}

	private void setupAnimations() {
		// Read with base 1 so the fraction is used as a plain factor, shared by the decelerating
		// in and accelerating out interpolators.
		float easeInFactor = getResources().getFraction(R.fraction.popdown_background_ease_in_factor, 1, 1);

		mPopdownInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.main_menu_in);
		mPopdownInAnimation.setInterpolator(new DecelerateInterpolator(easeInFactor));
		mPopdownInAnimation.setAnimationListener(new ReducedAnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				mIdle = true;
			}
		});

		mBgInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.general_bg_fade_in);
		mBgInAnimation.setAnimationListener(new ReducedAnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				mContentView.setVisibility(View.VISIBLE);
				mContentView.startAnimation(mPopdownInAnimation);

			}
		});

		mBgOutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.general_bg_fade_out);
		mBgOutAnimation.setAnimationListener(new ReducedAnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				finish();
				// Passing 0 and 0 suppresses the system exit animation, since the fade has already
				// run.
				overridePendingTransition(0, 0);
			}
		});

		mPopdownOutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.main_menu_out);
		mPopdownOutAnimation.setInterpolator(new AccelerateInterpolator(easeInFactor));
		mPopdownOutAnimation.setAnimationListener(new ReducedAnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				mBgView.startAnimation(mBgOutAnimation);
			}
		});
	}

	private class TutorialPagerAdapter extends FragmentPagerAdapter {
		public TutorialPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Positions outside 0 to 2 keep the empty strings and image id 0, though getCount
			// limits paging to three pages.
			String title = "";
			String text = "";
			int imageResourceId = 0;
			switch (position) {
				case 0:
					title = Texts.get(mContext, "scan.tutorial.page1.title");
					text = Texts.get(mContext, "scan.tutorial.page1.text");
					imageResourceId = R.drawable.scanner_tutorial_page1;
					break;
				case 1:
					title = Texts.get(mContext, "scan.tutorial.page2.title");
					text = Texts.get(mContext, "scan.tutorial.page2.text");
					imageResourceId = R.drawable.scanner_tutorial_page2;
					break;
				case 2:
					title = Texts.get(mContext, "scan.tutorial.page3.title");
					text = Texts.get(mContext, "scan.tutorial.page3.text");
					imageResourceId = R.drawable.scanner_tutorial_page3;
					break;
			}

			return TutorialPageFragment.newInstance(title, text, imageResourceId);
		}

		@Override
		public int getCount() {
			return NBR_OF_PAGES;
		}
	}

	private void setupPageIndicator() {
		final ViewGroup pageIndicators = (ViewGroup) findViewById(R.id.popdown_layout_page_indicators);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// One indicator is inflated per page, so child index i matches pager page i.
		for (int i = 0; i < NBR_OF_PAGES; i++) {
			ViewGroup pageIndicatorLayout = (ViewGroup) inflater.inflate(R.layout.store_front_teaser_page_indicator, null);
			pageIndicators.addView(pageIndicatorLayout);
		}
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i2) {
			}

			@Override
			public void onPageSelected(int i) {
				((ViewSwitcher) pageIndicators.getChildAt(mCurrentPage)).showPrevious();
				((ViewSwitcher) pageIndicators.getChildAt(i)).showNext();
				mCurrentPage = i;
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		((ViewSwitcher) pageIndicators.getChildAt(0)).showNext();
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (mIdle) {
				hideAndFinish();
			}
		}

		// Every touch is consumed, including those that arrive while the popdown is still
		// animating.
		return true;
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while not idle and the default handling is never invoked, so the
		// activity only closes through the out-animation chain.
		if (mIdle) {
			hideAndFinish();
		}
	}

	private void hideAndFinish() {
		mIdle = false;
		mContentView.startAnimation(mPopdownOutAnimation);
	}
}
