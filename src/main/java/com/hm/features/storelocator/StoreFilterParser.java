/*
 * Turns a filter XML response into an array of StoreLocatorUtils.Filter, one per concept or
 * department element. startElement creates the current filter, child id and name elements fill it
 * in endElement, and the closing concept or department tag appends it to the list. startDocument
 * must run first because it creates that list. A responseCode element is parsed into the inherited
 * mResponseCode.
 */
package com.hm.features.storelocator;

import com.hm.scom.BaseParser;

import java.util.ArrayList;

import org.xml.sax.Attributes;

public class StoreFilterParser extends BaseParser 
{
  private static final String                        RESPONSE_CODE = "responseCode";
  private static final String                     NAME          = "name";
  private static final String                     DEPARTMENT    = "department";
  private static final String                     DEPARTMENT_ID = "departmentId";
  private static final String                      CONCEPT       = "concept";
  private static final String                      CONCEPT_ID    = "conceptId";

  private ArrayList<StoreLocatorUtils.Filter>         mFilters;
  private StoreLocatorUtils.Filter                    mCurrentFilter;

  @Override
  public void startDocument()
  {
    super.startDocument();

    mFilters = new ArrayList<StoreLocatorUtils.Filter>();
  }

  @Override
  public void startElement(String uri,
      String localName,
      String qName,
      Attributes attributes)
  {
    if (CONCEPT.equals(localName))
    {
      // Concepts are created with 2 and departments with 1; the value is passed to Filter
      // unchanged.
      mCurrentFilter = new StoreLocatorUtils.Filter(2);
    }

    else if (DEPARTMENT.equals(localName))
    {
      mCurrentFilter = new StoreLocatorUtils.Filter(1);
    }
  }

  @Override
  public void endElement(String localName,
      String value)
  {
    if (RESPONSE_CODE.equals(localName) && value != null)
    {
      // A non-numeric code throws NumberFormatException out of the handler.
      mResponseCode = Integer.parseInt(value);
    }

    else if (CONCEPT.equals(localName) || DEPARTMENT.equals(localName))
    {
      mFilters.add(mCurrentFilter);
      mCurrentFilter = null;
    }

    else if (CONCEPT_ID.equals(localName) || DEPARTMENT_ID.equals(localName))
    {
      // Id and name elements are expected only between a concept or department start tag and its
      // end tag, where mCurrentFilter is non-null.
      mCurrentFilter.setId(value);
    }

    else if (NAME.equals(localName))
    {
      mCurrentFilter.setName(value);
    }
  }

  @Override
  public void endDocument()
  {
  }

  @Override
  public void abort()
  {
  }

  public StoreLocatorUtils.Filter[] getFilters()
  {
    // Array order matches the order in which the closing tags appeared.
    return mFilters.toArray(new StoreLocatorUtils.Filter[mFilters.size()]);
  }
}
