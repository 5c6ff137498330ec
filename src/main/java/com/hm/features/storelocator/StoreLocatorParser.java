/*
 * Parses a store locator XML response into Store objects and notifies subscribed listeners as each
 * store completes. startElement opens a new current store, concept or department. endElement fills
 * fields on whichever object is current and, on a closing tag, attaches the finished object to its
 * parent. Whether mCurrentConcept and mCurrentDepartment are null tells the parser which level a
 * name or department belongs to. Once the inherited mAbortCalled flag is set, both callbacks
 * ignore every further element.
 */
package com.hm.features.storelocator;

import com.hm.scom.BaseParser;

import java.util.ArrayList;

import org.xml.sax.Attributes;

public class StoreLocatorParser extends BaseParser
{
  private static final String                                                 RESPONSE_CODE         = "responseCode";
  private static final String                                                 STORE                 = "store";
  private static final String                                                 CONCEPT               = "concept";
  private static final String                                                 DEPARTMENT            = "department";
  private static final String                                                 STORE_ID              = "storeId";
  private static final String                                                 OPENING_DATE          = "openingDate";
  private static final String                                                 DISPLAY_OPENING_DATE  = "displayOpeningDate";
  private static final String                                                 NAME                  = "name";
  private static final String                                                 CITY                  = "city";
  private static final String                                                 COUNTRY               = "country";
  private static final String                                                 COUNTRY_CODE          = "countryCode";
  private static final String                                                 PHONE                 = "phone";
  private static final String                                                 CONCEPT_ID            = "conceptId";
  private static final String                                                 OPENING_HOUR          = "openingHour";
  private static final String                                                 OPENING_HOUR_EXCEPTION = "openingHourException";
  private static final String                                                 ADDRESS_LINE          = "addressLine";
  private static final String                                                 LONGITUDE             = "longitude";
  private static final String                                                 LATITUDE              = "latitude";
  private static final String                                                 DEPARTMENT_ID         = "departmentId";

  /**
   * Reused across documents: startDocument clears this same list, so a list obtained from
   * getStores earlier is emptied by the next parse.
   */
  private ArrayList<Store>                                                    mStores               = new ArrayList<Store>();
  /**
   * Listeners persist across parses; each is called once per completed store, in subscription
   * order.
   */
  private ArrayList<StoreLocatorParserListener> mListener             = new ArrayList<StoreLocatorParserListener>();
  private Store                                                               mCurrentStore;
  private StoreConcept                                                        mCurrentConcept;
  private StoreDepartment                                                     mCurrentDepartment;

  @Override
  public void startDocument()
  {
    super.startDocument();

    // Only the store list is reset; listeners and the current-element fields are kept.
    mStores.clear();
  }

  @Override
  public void startElement(String uri,
      String localName,
      String qName,
      Attributes attributes)
  {
    if (!mAbortCalled)
    {
      if (STORE.equals(localName))
      {
        mCurrentStore = new Store();
      }

      else if (CONCEPT.endsWith(localName))
      {
        mCurrentConcept = new StoreConcept();
      }

      else if (DEPARTMENT.equals(localName))
      {
        mCurrentDepartment = new StoreDepartment();
      }
    }
  }

  @Override
  public void endElement(String localName,
      String value)
  {
    if (!mAbortCalled)
    {
      if (RESPONSE_CODE.equals(localName) && value != null)
      {
        // A non-numeric code throws NumberFormatException out of the handler.
        mResponseCode = Integer.parseInt(value);
      }

      else if (STORE.equals(localName))
      {
        // A store with longitude and latitude both exactly 0 is inserted at index 0, ahead of
        // stores parsed earlier. Stores without coordinate elements keep -1 and are appended.
        // Example: store B at (59.3, 18.0) followed by store A at (0, 0) gives the order A, B.
        if (mCurrentStore.getLongitude() == 0 && mCurrentStore.getLatitude() == 0)
          mStores.add(0, mCurrentStore);
        else
          mStores.add(mCurrentStore);

        // Listeners get each store at its closing tag, before the rest of the document is parsed,
        // so they can show results incrementally.
        for (StoreLocatorParserListener l : mListener)
        {
          l.onStoreParsed(mCurrentStore);
        }
      }

      else if (CONCEPT.endsWith(localName))
      {
        mCurrentStore.addConcept(mCurrentConcept);
        mCurrentConcept = null;
      }

      else if (DEPARTMENT.equals(localName))
      {
        // A department inside an open concept belongs to that concept, otherwise to the store;
        // clearing mCurrentConcept when a concept closes keeps later departments at store level.
        if (mCurrentConcept != null)
        {
          mCurrentConcept.addDepartment(mCurrentDepartment);
        }
        else
        {
          mCurrentStore.addDepartment(mCurrentDepartment);
        }
        mCurrentDepartment = null;
      }

      else if (STORE_ID.equals(localName))
      {
        mCurrentStore.setStoreId(value);
      }

      else if (OPENING_DATE.equals(localName))
      {
        mCurrentStore.setOpeningDate(value);
      }
      
      else if (DISPLAY_OPENING_DATE.equals(localName))
      {
        mCurrentStore.setDisplayOpeningDate(value);
      }

      else if (NAME.equals(localName))
      {
        // Is it a department?
        if (mCurrentDepartment != null)
        {
          mCurrentDepartment.setName(value);
        }
        // Is it a concept?
        else if (mCurrentConcept != null)
        {
          mCurrentConcept.setName(value);
        }
        // Else it's a store name
        else
        {
          mCurrentStore.setName(value);
        }
      }

      else if (CITY.equals(localName))
      {
        mCurrentStore.setCity(value);
      }

      else if (COUNTRY.equals(localName))
      {
        mCurrentStore.setCountry(value);
      }

      else if (COUNTRY_CODE.equals(localName))
      {
        mCurrentStore.setCountryCode(value);
      }

      else if (PHONE.equals(localName))
      {
        mCurrentStore.setPhone(value);
      }

      else if (CONCEPT_ID.equals(localName))
      {
        mCurrentConcept.setId(value);
      }

      else if (DEPARTMENT_ID.equals(localName))
      {
        mCurrentDepartment.setId(value);
      }

      else if (OPENING_HOUR.equals(localName))
      {
        mCurrentStore.addOpeningHour(value);
      }

      else if (OPENING_HOUR_EXCEPTION.equals(localName))
      {
        mCurrentStore.addOpeningHourException(value);
      }

      else if (ADDRESS_LINE.equals(localName))
      {
        mCurrentStore.addAddress(value);
      }

      else if (LONGITUDE.equals(localName) && value != null)
      {
        // Parsed as a double and then narrowed to float; a non-numeric value throws
        // NumberFormatException out of the handler.
        double dValue = Double.parseDouble(value);
        mCurrentStore.setLongitude((float) dValue);
      }

      else if (LATITUDE.equals(localName) && value != null)
      {
        double dValue = Double.parseDouble(value);
        mCurrentStore.setLatitude((float) dValue);
      }
    }
  }

  @Override
  public void endDocument()
  {
  }

  public ArrayList<Store> getStores()
  {
    return mStores;
  }

  /**
   * Duplicate subscriptions are ignored through contains, which uses the listener's equals; this
   * class has no method to remove a listener.
   */
  public void subscribeToParsedStores(StoreLocatorParserListener listener)
  {
    if (!mListener.contains(listener))
    {
      mListener.add(listener);
    }
  }

  /**
   * onStoreParsed receives the same Store instance that is kept in the list returned by getStores.
   */
  public interface StoreLocatorParserListener
  {
    public void onStoreParsed(Store store);
  }
}
