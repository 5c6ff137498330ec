package com.hm.features.loyalty.event;

/**
 * Details for the hm club event offer type.
 */
public class EventDetails {

  /**
   * All fields stay null until they are set; EventDetailsParser always sets the two enum fields.
   */
  private String mAvailabilityText;
  private String mLastRegistrationDateText;
  private Availability mAvailability;
  private RegistrationType mRegistrationType;


  /**
   * Returns the availability text
   *
   * @return the availability text
   */
  public String getAvailabilityText() {
    return mAvailabilityText;
  }

  /**
   * Sets the availability text
   *
   * @param availabilityText the text
   */
  public void setAvailabilityText(String availabilityText) {
    mAvailabilityText = availabilityText;
  }

  /**
   * Returns the last registration date text
   *
   * @return the last registration date text
   */
  public String getLastRegistrationDateText() {
    return mLastRegistrationDateText;
  }

  /**
   * Sets the last registration text
   *
   * @param lastRegistrationDateText the text
   */
  public void setLastRegistrationDateText(String lastRegistrationDateText) {
    mLastRegistrationDateText = lastRegistrationDateText;
  }

  /**
   * Returns the availability type
   *
   * @return the availability type
   */
  public Availability getAvailability() {
    return mAvailability;
  }

  /**
   * Sets the availability type
   *
   * @param availability the type
   */
  public void setAvailability(Availability availability) {
    mAvailability = availability;
  }

  /**
   * @return the registration type.
   */
  public RegistrationType getRegistrationType() {
    return mRegistrationType;
  }

  /**
   * @param registrationType the registration type.
   */
  public void setRegistrationType(RegistrationType registrationType) {
    mRegistrationType = registrationType;
  }
}
