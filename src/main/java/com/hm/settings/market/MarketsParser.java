/*
 * Turns the market-selector XML into a flat list of views: each region becomes a Region header
 * followed by one Market row per entry. startElement only sets a three-value state, and endElement
 * uses that state to decide whether a name or code belongs to the region, the country or a
 * language entry. Field values carry over between elements until they are overwritten. getViews
 * copies the result into an array after parsing.
 */
package com.hm.settings.market;

import android.content.Context;
import android.view.View;

import com.hm.scom.BaseParser;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class MarketsParser extends BaseParser {
  private static final String REGION = "chooseCountryRegion";
  private static final String COUNTRY = "countries";
  private static final String ENTRY = "entry";
  private static final String NAME = "name";
  private static final String CODE = "code";
  private static final String LOCALE = "locale";
  private static final String TRANSACTIONAL = "transactional";
  private static final String PLATFORM = "platform";
  private static final String GOEP = "GOEP";

  /**
   * Holds the display order used by MarketSelectorFragment.
   */
  private List<View> mParsedItems;

  private int mState;
  private List<View> mCountriesInThisRegion;

  private String mRegionName;
  private String mCountryName;
  private String mLanguageName;
  private String mCountryCode;
  private String mLanguageCode;
  private String mLocale;
  private boolean mTransactional;
  private String mPlatform;

  private static final int STATE_REGION = 0;
  private static final int STATE_COUNTRY = 1;
  private static final int STATE_LANGUAGE = 2;

  private Context mContext;

  public MarketsParser(Context context) {

    mContext = context;
  }

  @Override
  public void startDocument() {
    super.startDocument();

    // Both lists are created here, so getViews needs startDocument to have run.
    mParsedItems = new ArrayList<>();
    mCountriesInThisRegion = new ArrayList<>();
  }

  @Override
  public void startElement(String uri, String localName, String qName, Attributes attributes) {

    // The state records the innermost opened element of the three kinds.
    if (REGION.equals(localName)) {
      mState = STATE_REGION;
    } else if (COUNTRY.equals(localName)) {
      mState = STATE_COUNTRY;
    } else if (ENTRY.equals(localName)) {
      mState = STATE_LANGUAGE;
    }
  }

  @Override
  public void endElement(String localName, String body) {
    if (REGION.equals(localName)) {
      // Countries are buffered until the region closes, because the region's name is known only
      // then; the header still comes before its markets.
      mParsedItems.add(new Region(mContext, mRegionName));
      for (View country : mCountriesInThisRegion) {
        mParsedItems.add(country);
      }

      mCountriesInThisRegion.clear();

    } else if (NAME.equals(localName)) {
      switch (mState) {
        case STATE_REGION:
          mRegionName = body;
          break;
        case STATE_COUNTRY:
          mCountryName = body;
          break;
        case STATE_LANGUAGE:
          mLanguageName = body;
          break;
      }
    } else if (COUNTRY.equals(localName)) {
      mState = STATE_REGION;
    } else if (TRANSACTIONAL.equals(localName)) {
      mTransactional = Boolean.parseBoolean(body);
    } else if (PLATFORM.equals(localName)) {
      mPlatform = body;
    } else if (ENTRY.equals(localName)) {
      // Uses the language name when the entry had one, otherwise the country name; a platform of
      // "GOEP" marks the market as transitional.
      Market market = new Market(mContext, mLanguageName != null ? mLanguageName : mCountryName, mLocale, mCountryCode, mLanguageCode, mTransactional, GOEP.equals(mPlatform));
      mCountriesInThisRegion.add(market);
      // Only mLanguageName is reset, so the code, locale, transactional flag and platform carry
      // over to the next entry unless that entry sets them.
      mState = STATE_COUNTRY;
      mLanguageName = null;
    } else if (CODE.equals(localName)) {
      // In region state, a code is ignored.
      switch (mState) {
        case STATE_COUNTRY:
          mCountryCode = body;
          break;
        case STATE_LANGUAGE:
          mLanguageCode = body;
          break;
      }
    } else if (LOCALE.equals(localName)) {
      mLocale = body;
    }
  }

  @Override
  public void endDocument() {
  }

  public View[] getViews() {
    View[] views = new View[mParsedItems.size()];
    int idx = 0;
    for (View vw : mParsedItems) {
      views[idx++] = vw;
    }
    return views;
  }
}
