package com.hm.metrics.telium.trackables.events;

import com.hm.metrics.telium.trackables.TealiumTrackable;

/**
 * Base trackable of use to track so called *Events* via a TealiumTracker.
 */
public abstract class TealiumEvent implements TealiumTrackable {
}
