/*
 * Shows a pop-down list of option names passed in the intent and returns the chosen index as the
 * activity result, with the row at the passed index starting bold and ticked. A background fade-in
 * starts the bubble's pop-down, whose end lets mDisplayState accept input; a row choice, Back, an
 * unhandled touch or the sort button runs saveAndFinish, which stores the result and plays the
 * pop-up and fade-out before finishing. Because saveAndFinish and every input handler check
 * mDisplayState, input during either animation sequence is ignored and only the first choice is
 * returned.
 */
package com.hm.features.inspiration.videos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.hm.R;
import com.hm.utils.ExtendedTouchListener;
import com.hm.utils.ReducedAnimationListener;
import com.hm.utils.TypefaceCache;

/**
 * Displays a list of sort order options to the user. Returns the selected
 * option when it's closed.
 * */

public class SortOrderSelectorActivity extends Activity
{
  /**
   * Tick and label of the row active at creation, kept so a different choice can clear their
   * highlight.
   */
  private ImageView mCurrentImageView;
  private TextView mCurrentTextView;
  private static final int STATE_ANIMATING = 1;
  private static final int STATE_SHOWING = 2;

  /**
   * Index of the selected option, sent back as EXTRA_SELECTED_INDEX; -1 when the intent gives no
   * index, and left at 0 when no names are passed.
   */
  private int mActive;

  /**
   * One option row's name and whether it is the current selection.
   */
  static class ListItem
  {
    private String mName;
    private boolean mActive;

    public ListItem(String name)
    {
      mName = name;
    }

    public String getName()
    {
      return mName;
    }

    public void setActive(boolean active)
    {
      mActive = active;
    }

    public boolean isActive()
    {
      return mActive;
    }
  }

  private Context mContext;
  private ListItem[] mListItems;

  private Animation mInAnimation;
  private Animation mOutAnimation;

  private Animation mPopDownIn;
  private Animation mPopDownOut;

  // The purpose of this is to prevent multiple selections triggering multiple
  // calls to the finish method
  private int mDisplayState = STATE_ANIMATING;
  public static final String EXTRA_SORT_ORDER_NAMES = "extra_option_names";
  public static final String EXTRA_SELECTED_INDEX = "extra_selected_index";

  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.sort_order_selector);

    mContext = getApplicationContext();

    // Must run after mContext is set and before the fade-in starts, because it loads the
    // animations from mContext and mInAnimation is null until then.
    setupAnimations();

    findViewById(R.id.sort_order_selector_root)
        .startAnimation(mInAnimation);

    ViewGroup optionSelectorContainer = (ViewGroup) findViewById(R.id.sort_order_selector_layout_container);

    // Create a ListItem for each option name passed in to the activity.
    ListItem[] listItems = null;
    final String[] optionNames = getIntent().getStringArrayExtra(
        EXTRA_SORT_ORDER_NAMES);
    if (optionNames != null)
    {
      listItems = new ListItem[optionNames.length];
      for (int i = 0; i < optionNames.length; i++)
      {
        listItems[i] = new ListItem(optionNames[i]);
      }

      // With no selected-index extra this is -1, so no row is marked active and no tick shows at
      // first.
      mActive = getIntent().getIntExtra(EXTRA_SELECTED_INDEX, -1);
      for (int i = 0; i < listItems.length; i++)
      {
        listItems[i].setActive(i == mActive);
      }
      mListItems = listItems;
    }

    if (listItems != null)
    {
      for (int i = 0; i < listItems.length; i++)
      {
        // Create the list row itself
        View listRow = LayoutInflater.from(mContext).inflate(
            R.layout.popdown_selector_item_with_icon,
            optionSelectorContainer, false);

        // The icon follows the row position, matching the SortOrder constants: row 0 date added, 1
        // most watched, 2 top rated; later rows get no icon.
        switch (i)
        {
        case SortOrder.SORT_ORDER_DATE_ADDED:
          ((ImageView) listRow
              .findViewById(R.id.popdown_selector_item_imageview_icon))
              .setImageResource(R.drawable.fashionvideos_menu_icon_dateadded_normal);
          break;
        case SortOrder.SORT_ORDER_MOST_WATCHED:
          ((ImageView) listRow
              .findViewById(R.id.popdown_selector_item_imageview_icon))
              .setImageResource(R.drawable.fashionvideos_menu_icon_mostwatched_normal);
          break;
        case SortOrder.SORT_ORDER_TOP_RATED:
          ((ImageView) listRow
              .findViewById(R.id.popdown_selector_item_imageview_icon))
              .setImageResource(R.drawable.fashionvideos_menu_icon_toprated_normal);
          break;
        }

        // Set the name of the option
        final TextView nameText = (TextView) listRow
            .findViewById(R.id.popdown_selector_item_textview);
        nameText.setText(listItems[i].getName());

        if (listItems[i].isActive())
        {
          nameText.setTypeface(TypefaceCache.getTypeface(mContext,
              getString(R.string.font_bold)));
        }
        else
        {
          nameText.setTypeface(TypefaceCache.getTypeface(mContext,
              getString(R.string.font_regular)));
        }

        // Set up the tick, shown only for the active option
        final ImageView imageView = (ImageView) listRow
            .findViewById(R.id.popdown_selector_item_imageview);
        // Every row gets the tick image; only its visibility marks the selection.
        imageView.setImageResource(R.drawable.general_tick);

        if (listItems[i].isActive())
        {
          imageView.setVisibility(View.VISIBLE);
          mCurrentImageView = imageView;
          mCurrentTextView = nameText;
        }
        else
        {
          imageView.setVisibility(View.INVISIBLE);
        }

        optionSelectorContainer.addView(listRow);

        // This runnable makes the tick visible when user presses down.
        final Runnable imagePressRunnable = new Runnable()
        {
          @Override
          public void run()
          {
            // Shows the tick during a press only once the in-animations have finished.
            if (STATE_SHOWING == mDisplayState)
            {
              imageView.setVisibility(View.VISIBLE);
            }
          }
        };

        // This runnable hides the tick if the user cancels the push.
        final int current = i;
        final Runnable imageCancelRunnable = new Runnable()
        {
          @Override
          public void run()
          {
            // Keeps the tick on the active row when a press is cancelled.
            if (STATE_SHOWING == mDisplayState
                && !mListItems[current].isActive())
            {
              imageView.setVisibility(View.INVISIBLE);
            }
          }
        };

        View.OnClickListener clickListener = new View.OnClickListener()
        {
          @Override
          public void onClick(View arg0)
          {
            if (STATE_SHOWING == mDisplayState)
            {
              // Marks the tapped row active, so its name is set in bold.
              mListItems[current].setActive(true);
              if (mListItems[current].isActive())
              {
                nameText.setTypeface(TypefaceCache
                    .getTypeface(mContext, getString(R.string.font_bold)));
              }
              else
              {
                nameText.setTypeface(TypefaceCache.getTypeface(
                    mContext, getString(R.string.font_regular)));
              }
              // Tapping another row clears the previous row's tick and bold name; tapping the
              // already active row leaves them as they are.
              if (mActive != current && mCurrentImageView != null)
              {
                mCurrentImageView.setVisibility(View.INVISIBLE);
                mCurrentTextView.setTypeface(TypefaceCache.getTypeface(
                    mContext, getString(R.string.font_regular)));
              }

              // Updated before saveAndFinish so the returned result carries the new index.
              mActive = current;

              saveAndFinish();
            }

          }
        };

        // Assign the above listeners
        listRow.setOnTouchListener(new ExtendedTouchListener(
            imagePressRunnable, null,
            imageCancelRunnable, clickListener));
      }
    }

    // The button icon shows the selection at creation; an index outside 0 to 2 leaves whatever
    // icon the button already has.
    ImageButton sortOrderButton = (ImageButton) findViewById(R.id.sort_order_selector_button_sort_order);

    switch (mActive)
    {

    case SortOrder.SORT_ORDER_DATE_ADDED:
      sortOrderButton
          .setImageResource(R.drawable.fashionvideos_menu_icon_dateadded_normal);
      break;
    case SortOrder.SORT_ORDER_MOST_WATCHED:
      sortOrderButton
          .setImageResource(R.drawable.fashionvideos_menu_icon_mostwatched_normal);
      break;
    case SortOrder.SORT_ORDER_TOP_RATED:
      sortOrderButton
          .setImageResource(R.drawable.fashionvideos_menu_icon_toprated_normal);
      break;
    }

    sortOrderButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // Closing through the button returns the unchanged selection.
        if (STATE_SHOWING == mDisplayState)
        {
          sortOrderButton.setBackgroundDrawable(null);
          saveAndFinish();
        }
      }
    });

  }

  /**
   * Loads the four animations and chains them through their end listeners: fade-in starts the
   * pop-down, the pop-down's end enables input, the pop-up starts the fade-out, and the fade-out
   * finishes the activity.
   */
  private void setupAnimations()
  {
    // getFraction with base 1 returns the resource fraction unscaled; the same factor eases the
    // pop-down in and the pop-up out.
    float easingFactor = getResources().getFraction(
        R.dimen.popdown_background_ease_in_factor, 1, 1);

    mInAnimation = AnimationUtils.loadAnimation(mContext,
        R.anim.general_bg_fade_in);
    mInAnimation.setAnimationListener(new ReducedAnimationListener()
    {
      @Override
      public void onAnimationEnd(Animation animation)
      {
        findViewById(R.id.sort_order_selector_bubble)
            .setVisibility(View.VISIBLE);
        findViewById(R.id.sort_order_selector_bubble).startAnimation(mPopDownIn);
      }
    });

    mPopDownIn = AnimationUtils.loadAnimation(mContext, R.anim.main_menu_in);
    mPopDownIn.setInterpolator(new DecelerateInterpolator(easingFactor));
    mPopDownIn.setAnimationListener(new ReducedAnimationListener()
    {
      @Override
      public void onAnimationEnd(Animation animation)
      {
        // The only place input becomes enabled, so nothing responds until both in-animations are
        // done.
        mDisplayState = STATE_SHOWING;
      }
    });

    mPopDownOut = AnimationUtils.loadAnimation(mContext,
        R.anim.main_menu_out);
    mPopDownOut.setInterpolator(new AccelerateInterpolator(easingFactor));
    mPopDownOut.setAnimationListener(new ReducedAnimationListener()
    {
      @Override
      public void onAnimationEnd(Animation animation)
      {
        findViewById(R.id.sort_order_selector_root).startAnimation(
            mOutAnimation);
      }
    });

    mOutAnimation = AnimationUtils.loadAnimation(mContext,
        R.anim.general_bg_fade_out);
    mOutAnimation.setAnimationListener(new ReducedAnimationListener()
    {
      @Override
      public void onAnimationEnd(Animation animation)
      {
        finish();
        // Zero resources suppress the window transition, since the fade-out has already played.
        overridePendingTransition(0, 0);
      }
    });
  }

  /**
   * Touches no view consumed close the selector with the current selection; returning true
   * consumes every touch event reaching here.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    if (event.getAction() == MotionEvent.ACTION_DOWN)
    {
      saveAndFinish();
    }
    return true;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Back returns the current selection; every other key is consumed and does nothing.
    if (keyCode == KeyEvent.KEYCODE_BACK)
    {
      saveAndFinish();
    }

    // Returning true prevents the menu button from doing anything
    return true;
  }

  /**
   * Switching to STATE_ANIMATING first makes further calls no-ops, so the result is set once and
   * the close animation starts once. The result is always RESULT_OK with mActive, whatever closed
   * the selector, and finish happens only when the fade-out ends.
   */
  private void saveAndFinish()
  {
    // Protect against double calls (see mDisplayState comment)
    if (STATE_SHOWING == mDisplayState)
    {
      mDisplayState = STATE_ANIMATING;
      Intent intent = new Intent();
      intent.putExtra(EXTRA_SELECTED_INDEX, mActive);
      setResult(RESULT_OK, intent);
      findViewById(R.id.sort_order_selector_bubble).startAnimation(mPopDownOut);
    }
  }

  /**
   * Package-private accessor for the current index.
   */
  int getSelected()
  {
    return mActive;
  }
}
