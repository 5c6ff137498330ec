/*
 * Provides a clickable list row for one market: a RelativeLayout wrapping a TextView that shows
 * the market name. Transitional markets use the disabled text colour, transactional ones get a bag
 * icon, and the background switches while the row is pressed. A click passes the row to the
 * MarketSelectedListener, if one is set. The copy constructor builds a separate view with the same
 * data, so one market can appear in more than one place in a layout.
 */
package com.hm.settings.market;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hm.R;
import com.hm.utils.TypefaceCache;

@SuppressLint("ViewConstructor")
/*
  widget appearing in results
  
 */
public class Market extends RelativeLayout {

  private String mName;
  private String mLocale;
  private String mCountryCode;
  private String mLanguageCode;
  /**
   * Controls only the bag icon; it is separate from mTransitional.
   */
  private boolean mTransactional;


  private Context mContext;
  private TextView mTextView;

  /**
   * Set from the parser when the market's platform is GOEP; it only selects the greyed text
   * colour.
   */
  private boolean mTransitional;

  /**
   * Implemented by MarketSelectorFragment to react when a row is tapped.
   */
  interface MarketSelectedListener {
    void onMarketSelected(Market selectedMarket);
  }

  private MarketSelectedListener mListener;

  public boolean isTransitional() {
    return mTransitional;
  }

  public Market(Context context, String name, String locale, String country, String language, boolean transactional, boolean transitional) {
    super(context);

    mContext = context;
    mTransactional = transactional;
    mLocale = locale;
    mCountryCode = country;
    mLanguageCode = language;

    mName = name;

    mTransitional = transitional;

    marketSetup();

  }

  /**
   * Copies the market data but not the listener or the current-market styling, so callers must set
   * both again on the copy.
   */
  public Market(Context context, final Market market) {
    super(context);

    mContext = context;

    mTransactional = market.getTransactional();
    mLocale = market.getLocale();
    mCountryCode = market.getCountryCode();
    mLanguageCode = market.getLanguageCode();
    mName = market.getName();
    mTransitional = market.isTransitional();

    marketSetup();
  }


  /**
   * Shared by both constructors; the fields must be assigned first, because the styling reads
   * mName, mTransitional and mTransactional.
   */
  private void marketSetup() {

    mTextView = new TextView(mContext);

    LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    params.addRule(RelativeLayout.CENTER_VERTICAL);

    addView(mTextView, params);

    Resources resources = mContext.getResources();

    mTextView.setTypeface(TypefaceCache.getTypeface(mContext, mContext.getString(R.string.font_regular)));

    if (mTransitional) {
      mTextView.setTextColor(ContextCompat.getColor(mContext, R.color.text_dark_disabled));
    } else {
      mTextView.setTextColor(ContextCompat.getColor(mContext, R.color.text_dark_normal));
    }
    // getDimension already returns pixels, so the size is applied in PX units to avoid scaling it
    // a second time.
    mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.text_size_large));

    mTextView.setText(mName);

    setBackgroundResource(R.drawable.general_list_item_alt_unselected_bg);

    setMinimumHeight(resources.getDimensionPixelSize(R.dimen.market_selector_market_height));

    final int sidePadding = resources.getDimensionPixelSize(R.dimen.market_selector_market_padding_side);

    // Sets only horizontal padding; the vertical size comes from the minimum height.
    setPadding(sidePadding, 0, sidePadding, 0);

    if (mTransactional) {
      // The bag is placed as the end (right) compound drawable.
      mTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.entrance_page_bag, 0);
    }

    // Only swaps the background between the pressed and unselected drawables during the gesture.
    setOnTouchListener(new View.OnTouchListener() {
      public boolean onTouch(View v, MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          Market.this.setBackgroundResource(R.drawable.general_list_item_alt_pressed_bg);

          // Setting a background resource can replace the view's padding with the drawable's own
          // padding, so the side padding is applied again after every swap.
          Market.this.setPadding(sidePadding, 0, sidePadding, 0);

        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
          Market.this.setBackgroundResource(R.drawable.general_list_item_alt_unselected_bg);

          Market.this.setPadding(sidePadding, 0, sidePadding, 0);

        }

        // Returning false leaves the event unconsumed, so the normal click handling still runs.
        return false;
      }
    });

    setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mListener != null) {
          mListener.onMarketSelected(Market.this);
        }
      }
    });

  }

  public void setMarketSelectedListener(MarketSelectedListener listener) {
    mListener = listener;
  }

  public String getLocale() {
    return mLocale;
  }

  public String getCountryCode() {
    return mCountryCode;
  }

  public String getLanguageCode() {
    return mLanguageCode;
  }

  public String getName() {
    return mName;
  }

  public boolean getTransactional() {
    return mTransactional;
  }

  /**
   * Marks the row as the active market: bold text and a tick icon, which replaces any bag icon at
   * the end position.
   */
  public void setCurrent() {
    mTextView.setTypeface(TypefaceCache.getTypeface(mContext, mContext.getString(R.string.font_bold)));
    mTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.general_tick, 0);

  }
}
