/*
 * Scans a list of entry elements for the one whose locale equals the locale passed to the
 * constructor, and keeps that entry's name as the country name. startElement only marks that an
 * entry is open; endElement collects name and locale and decides at each closing entry. A match
 * sets mIgnore, which freezes the result for the rest of the document; a miss clears the collected
 * fields before the next entry.
 */
package com.hm.settings.market;

import com.hm.scom.BaseParser;

import org.xml.sax.Attributes;

public class ChangeMarketParser extends BaseParser {
  private static final String ENTRY = "entry";
  private static final String LOCALE = "locale";
  private static final String NAME = "name";

  private String mCountryName = null;
  private String mLocale = null;

  private boolean mInEntry;
  /**
   * Once true, it stays true for this parser instance.
   */
  private boolean mIgnore = false;

  private String mLocaleToFind;

  public ChangeMarketParser(String localeToFind) {
    mLocaleToFind = localeToFind;
  }

  @Override
  public void startDocument() {
    super.startDocument();

  }

  @Override
  public void startElement(String uri, String localName, String qName, Attributes attributes) {
    if (ENTRY.equals(localName)) {
      mInEntry = true;
    }
  }

  @Override
  public void endElement(String localName, String body) {

    if (mIgnore) {
      return;
    }

    // A name counts only while an entry is open, so names outside entries are skipped.
    if (NAME.equals(localName) && mInEntry) {
      mCountryName = body;
    } else if (ENTRY.equals(localName)) {
      // Requires a locale element to close inside each entry before the entry itself closes,
      // because mLocale is dereferenced here.
      if (mLocale.equals(mLocaleToFind)) {
        mIgnore = true;
      } else {
        mCountryName = null;
        mLocale = null;
        mInEntry = false;
      }
    } else if (LOCALE.equals(localName)) {
      this.mLocale = body;
    }
  }

  /**
   * Returns null when no entry matched the requested locale.
   */
  public String getCountryName() {
    return mCountryName;
  }

  @Override
  public void endDocument() {
  }
}
