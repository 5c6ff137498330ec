/*
 * Shows a full-screen info overlay with the text passed in EXTRA_INFO, using a chain of
 * animations. On open, the background fades in, then the text container animates in. When that
 * ends, mIdle turns true. A tap, the back key or the menu button only acts while idle. Each calls
 * hideAndFinish, which runs the reverse chain: container out, then background out, then finish().
 * Without the extra, the activity finishes at once and no layout or animation is set up.
 */
package com.hm.features.inspiration.campaigns;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.TextView;

import com.hm.R;
import com.hm.app.HMActivity;
import com.hm.utils.DebugUtils;
import com.hm.utils.ReducedAnimationListener;

public class CampaignOverviewInfoActivity extends HMActivity
{
  /**
   * Key for the string put in the text view; if the intent lacks it, onCreate finishes without
   * inflating the layout.
   */
  protected static final String EXTRA_INFO = "com.hm.features.inspiration.campaigns.campaignoverviewinfoactivtiy.extra_info";

  private Context mContext;

  private Animation mInfoInAnimation;
  private Animation mInfoOutAnimation;
  private Animation mBgInAnimation;
  private Animation mBgOutAnimation;

  /**
   * True only from the end of the info in-animation until hideAndFinish starts, so input during
   * either transition is ignored and the close chain cannot start twice.
   */
  private boolean mIdle = false;

  private View mContainerView;
  private View mBgView;

  public CampaignOverviewInfoActivity()
  {
    super(-1, false);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    if (!getIntent().hasExtra(EXTRA_INFO))
    {
      DebugUtils.warn("CampaignOverviewInfoActivity.onCreate: CampaignOverviewInfoActivity called with insufficient extras");
      finish();
    }
    else
    {
      setContentView(R.layout.campaign_overview_info);
      // Must be set before setupAnimations, which loads the animations from this context.
      mContext = getApplicationContext();

      setupAnimations();

      //Buttons
      findViewById(R.id.campaign_overview_info_button_menu).setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View pView)
        {
          // Clicks during the opening or closing animations are dropped.
          if (mIdle)
          {
            //Clear background
            pView.setBackgroundDrawable(null);

            //Set info icon
            ((ImageButton) pView).setImageResource(R.drawable.general_menu_icon_info_normal);

            //Close activity
            hideAndFinish();
          }
        }
      });

      ((TextView) findViewById(R.id.campaign_overview_info_textview_text)).setText(getIntent().getStringExtra(EXTRA_INFO));

      mContainerView = findViewById(R.id.campaign_overview_info_scrollview_container);
      mBgView = findViewById(R.id.campaign_overview_info_view_background);

      // Starts the opening chain; the view fields above are already assigned, which the animation
      // listeners rely on when they fire.
      mBgView.startAnimation(mBgInAnimation);
    }
  }

  @Override
  protected void onResume()
  {
    super.onResume();
  }

  /**
   * Links the four animations so that each one's end starts the next; the listeners read
   * mContainerView and mBgView, which onCreate assigns after this call but before any animation
   * starts.
   */
  private void setupAnimations()
  {
    //Get ease value
    float easingFactor = getResources().getFraction(R.dimen.popdown_background_ease_in_factor, 1, 1);

    //Animation
    mInfoInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.main_menu_in);
    mInfoInAnimation.setInterpolator(new DecelerateInterpolator(easingFactor));
    mInfoInAnimation.setAnimationListener(new ReducedAnimationListener()
    {

      @Override
      public void onAnimationEnd(Animation pAnimation)
      {
        mIdle = true;
      }
    });

    mBgInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.general_bg_fade_in);
    mBgInAnimation.setAnimationListener(new ReducedAnimationListener()
    {
      @Override
      public void onAnimationEnd(Animation pAnimation)
      {
        // The container is made visible only here, once the background has fully faded in.
        mContainerView.setVisibility(View.VISIBLE);
        mContainerView.startAnimation(mInfoInAnimation);
      }
    });

    mBgOutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.general_bg_fade_out);
    mBgOutAnimation.setAnimationListener(new ReducedAnimationListener()
    {
      @Override
      public void onAnimationEnd(Animation pAnimation)
      {
        finish();
      }
    });

    mInfoOutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.main_menu_out);
    mInfoOutAnimation.setInterpolator(new AccelerateInterpolator(easingFactor));
    mInfoOutAnimation.setAnimationListener(new ReducedAnimationListener()
    {
      @Override
      public void onAnimationEnd(Animation pAnimation)
      {
        mBgView.startAnimation(mBgOutAnimation);
      }
    });
  }

  @Override
  public boolean onTouchEvent(MotionEvent pEvent)
  {
    // Only a finger-down while idle closes the overlay; every touch event is reported as consumed.
    if (pEvent.getAction() == MotionEvent.ACTION_DOWN && mIdle)
    {
      hideAndFinish();
    }
    return true;
  }

  @Override
  public boolean onKeyDown(int pKeyCode, KeyEvent pEvent)
  {
    if (pKeyCode == KeyEvent.KEYCODE_BACK && mIdle)
    {
      hideAndFinish();
    }

    // Returns true for every key, so back while not idle and all other keys are swallowed here.
    return true;
  }

  private void hideAndFinish()
  {
    // Cleared first so further taps or back presses during the out-animation do nothing.
    mIdle = false;
    mContainerView.startAnimation(mInfoOutAnimation);
  }
}
