package com.hm.metrics.telium.trackables;

/**
 * Interface for trackable page
 */
public interface TealiumPage {
}
