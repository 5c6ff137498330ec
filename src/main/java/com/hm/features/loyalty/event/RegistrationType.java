package com.hm.features.loyalty.event;

/**
 * Different registration types of a club event.
 */
public enum RegistrationType {
  /**
   * Parsed from the "registrationType" string; RSVP is the fallback.
   */
  RSVP, EVENT_BOOKING, STYLE_ADVISOR
}
