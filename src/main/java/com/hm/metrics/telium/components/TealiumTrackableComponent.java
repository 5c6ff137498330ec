/*
 * Shared contract: each component reports its tracking values as a key-to-value map.
 */
package com.hm.metrics.telium.components;

import java.util.Map;

public interface TealiumTrackableComponent {
    Map<String, Object> getTrackingParameters();
}
