/*
 * Reads one event JSON object into an EventDetails. The two texts are copied as given, and the
 * availability and registration strings become enum values with fallbacks. The model is built only
 * after every field is read, getEventDetails returns null until a call succeeds, and each later
 * call replaces the result.
 */
package com.hm.features.loyalty.event;

import android.text.TextUtils;

import com.hm.scom.JsonHandler;
import com.hm.utils.json.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JsonHandler, that creates an instance of the EventDetails model class from json data.
 */
public class EventDetailsParser implements JsonHandler {

  private EventDetails mEventDetails;
  private final JSONUtils mJSONUtils = new JSONUtils();

  @Override
  public void handleJsonData(String data) throws JSONException {
    // A malformed document throws here, before mEventDetails is touched, so any earlier result
    // stays in place.
    JSONObject root = new JSONObject(data);
    String availabilityText = mJSONUtils.getString(root, "availabilityText");
    String lastRegistrationDateText = mJSONUtils.getString(root, "lastRegistrationDateText");
    Availability availability = parseAvailability(root);
    RegistrationType registrationType = parseRegistrationType(root);

    mEventDetails = new EventDetails();
    mEventDetails.setAvailabilityText(availabilityText);
    mEventDetails.setLastRegistrationDateText(lastRegistrationDateText);
    mEventDetails.setAvailability(availability);
    mEventDetails.setRegistrationType(registrationType);
  }

  private RegistrationType parseRegistrationType(JSONObject parent) {
    String registrationTypeString = mJSONUtils.getString(parent, "registrationType");
    RegistrationType registrationType;
    // The emptiness check also catches null, which a switch on a String cannot take.
    if (TextUtils.isEmpty(registrationTypeString)) {
      registrationType = RegistrationType.RSVP;
    } else {
      switch (registrationTypeString) {
        case "EVENT_BOOKING":
          registrationType = RegistrationType.EVENT_BOOKING;
          break;
        case "STYLE_ADVISOR":
          registrationType = RegistrationType.STYLE_ADVISOR;
          break;
        case "RSVP":
        // Matching is exact and case-sensitive, so "event_booking" or any other unknown value
        // becomes RSVP, the same as a missing field.
        default:
          registrationType = RegistrationType.RSVP;
      }
    }
    return registrationType;
  }

  private Availability parseAvailability(JSONObject parent) {
    String availabilityString = mJSONUtils.getString(parent, "availability");
    Availability availability;
    if (TextUtils.isEmpty(availabilityString)) {
      availability = Availability.NOT_APPLICABLE;
    } else {
      switch (availabilityString) {
        case "AVAILABLE":
          availability = Availability.AVAILABLE;
          break;
        case "LIMITED":
          availability = Availability.LIMITED;
          break;
        case "FULL":
          availability = Availability.FULL;
          break;
        case "MULTIPLE":
          availability = Availability.MULTIPLE;
          break;
        case "NOT_APPLICABLE":
        // Any value not listed, for example "SOLD_OUT", likewise maps to NOT_APPLICABLE instead of
        // failing.
        default:
          availability = Availability.NOT_APPLICABLE;
      }
    }
    return availability;
  }

  /**
   * Returns the EventDetails.
   *
   * @return the details
   */
  public EventDetails getEventDetails() {
    return mEventDetails;
  }
}
