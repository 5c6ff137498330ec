// Stand-in for the A/B-testing SDK's default event listener (the SDK is not served by any
// registry). Subclasses override the callbacks they need; the default ones do nothing.
package com.optimizely.integration;

public class DefaultOptimizelyEventListener {
    public void onOptimizelyStarted() {
    }

    public void onOptimizelyFailedToStart(String errorMessage) {
    }

    public void onOptimizelyExperimentVisited(OptimizelyExperimentData experiment) {
    }

    public void onOptimizelyDataFileLoaded() {
    }
}
