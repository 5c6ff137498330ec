/*
 * Serializable value object for one store as built by StoreLocatorParser. Scalar details are set
 * through protected setters while parsing. List details (opening hours, exceptions, address lines,
 * concepts, departments) are appended one element at a time through the add methods. Being
 * Serializable lets StoreDetailsFragment receive a whole Store, with its nested concepts and
 * departments, as a single Bundle argument.
 */
package com.hm.features.storelocator;

import java.io.Serializable;
import java.util.ArrayList;

public class Store implements Serializable
{
  /**
   * Explicit serial version; changing it makes previously serialized Store instances unreadable.
   */
  private static final long serialVersionUID = -3170891330618863371L;

  private String            mStoreId;
  private String            mOpeningDate;
  private String            mDisplayOpeningDate;
  private String            mName;
  private String            mCity;
  private String            mCountry;
  private String            mRegion;
  private String            mCountryCode;
  private String            mPhone;
  private String            mStoreConcepts;
  /**
   * The lists start empty rather than null, so the add methods can append and StoreDetailsFragment
   * can call size() without null checks.
   */
  private ArrayList<String> mOpeningHours          = new ArrayList<String>();
  private ArrayList<String> mOpeningHourExceptions = new ArrayList<String>();
  private ArrayList<String> mAddress               = new ArrayList<String>();
  /**
   * Coordinates stay at -1 when no longitude or latitude element is parsed; StoreLocatorParser
   * treats only a store with both at exactly 0 specially.
   */
  private float             mLongitude             = -1;
  private float             mLatitude              = -1;
  /**
   * Holds only departments listed outside any concept element; departments nested in a concept are
   * attached to that concept instead.
   */
  private ArrayList<StoreConcept> mConcepts             = new ArrayList<StoreConcept>();
  private ArrayList<StoreDepartment> mDepartments          = new ArrayList<StoreDepartment>();

  public String getStoreId()
  {
    return mStoreId;
  }

  protected void setStoreId(String storeId)
  {
    this.mStoreId = storeId;
  }

  public String getOpeningDate()
  {
    return mOpeningDate;
  }

  protected void setOpeningDate(String openingDate)
  {
    this.mOpeningDate = openingDate;
  }
  
  public String getDisplayOpeningDate()
  {
    return mDisplayOpeningDate;
  }
  
  protected void setDisplayOpeningDate(String displayOpeningDate)
  {
    this.mDisplayOpeningDate = displayOpeningDate;
  }

  public String getName()
  {
    return mName;
  }

  protected void setName(String name)
  {
    this.mName = name;
  }

  public String getCity()
  {
    return mCity;
  }

  protected void setCity(String city)
  {
    this.mCity = city;
  }

  public String getCountry()
  {
    return mCountry;
  }

  protected void setCountry(String country)
  {
    this.mCountry = country;
  }

  public String getRegion()
  {
    return mRegion;
  }

  protected void setRegion(String region)
  {
    this.mRegion = region;
  }

  public String getCountryCode()
  {
    return mCountryCode;
  }

  protected void setCountryCode(String countryCode)
  {
    this.mCountryCode = countryCode;
  }

  public String getPhone()
  {
    return mPhone;
  }

  protected void setPhone(String phoneNumber)
  {
    this.mPhone = phoneNumber;
  }

  public String getStoreConcepts()
  {
    return mStoreConcepts;
  }

  protected void setStoreConcepts(String storeConcepts)
  {
    this.mStoreConcepts = storeConcepts;
  }

  /**
   * Appends in call order, so lines keep their XML order and are shown in that order joined by
   * newlines.
   */
  protected void addOpeningHour(String openingHour)
  {
    mOpeningHours.add(openingHour);
  }

  /**
   * Returns the internal list itself, so changes by the caller alter this store's hours.
   */
  public ArrayList<String> getOpeningHours()
  {
    return mOpeningHours;
  }

  protected void setOpeningHours(ArrayList<String> openingHours)
  {
    this.mOpeningHours = openingHours;
  }

  protected void addOpeningHourException(String openingHourException)
  {
    mOpeningHourExceptions.add(openingHourException);
  }

  public ArrayList<String> getOpeningHourExceptions()
  {
    return mOpeningHourExceptions;
  }

  protected void setOpeningHourExceptions(ArrayList<String> openingHourExceptions)
  {
    this.mOpeningHourExceptions = openingHourExceptions;
  }

  /**
   * An empty address list makes the details screen hide both the address and the directions
   * button.
   */
  protected void addAddress(String addressLine)
  {
    mAddress.add(addressLine);
  }

  public ArrayList<String> getAddress()
  {
    return mAddress;
  }

  protected void setAddress(ArrayList<String> address)
  {
    this.mAddress = address;
  }

  public float getLongitude()
  {
    return mLongitude;
  }

  /**
   * The parser narrows a parsed double to this float, so digits beyond about seven significant
   * figures are lost.
   */
  protected void setLongitude(float longitude)
  {
    this.mLongitude = longitude;
  }

  public float getLatitude()
  {
    return mLatitude;
  }

  protected void setLatitude(float latitude)
  {
    this.mLatitude = latitude;
  }

  protected void addConcept(StoreConcept concept)
  {
    mConcepts.add(concept);
  }

  public ArrayList<StoreConcept> getConcepts()
  {
    return mConcepts;
  }

  protected void setConcepts(ArrayList<StoreConcept> concepts)
  {
    this.mConcepts = concepts;
  }

  protected void addDepartment(StoreDepartment department)
  {
    mDepartments.add(department);
  }

  public ArrayList<StoreDepartment> getDepartments()
  {
    return mDepartments;
  }

  protected void setDepartments(ArrayList<StoreDepartment> departments)
  {
    this.mDepartments = departments;
  }
}
