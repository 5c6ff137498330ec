package com.hm.features.loyalty.event;

/**
 * The possible event availabilities.
 */
public enum Availability {
  /**
   * Values match the server's availability strings by name.
   */
  AVAILABLE,
  LIMITED,
  FULL,
  MULTIPLE,
  NOT_APPLICABLE
}
