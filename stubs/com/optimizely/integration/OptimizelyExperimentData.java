// Stand-in for the A/B-testing SDK's experiment data (the SDK is not served by any registry): one
// experiment and the variation this device is in.
package com.optimizely.integration;

public class OptimizelyExperimentData {
    public static final String STATE_RUNNING = "optimizelyExperimentDataStateRunning";

    /** experiment key */
    public String a;
    /** experiment description */
    public String b;
    public String experimentId;
    /** variation key */
    public String d;
    public String variationId;
    /** STATE_RUNNING or "optimizelyExperimentDataStateDeactivated" */
    public String state;
}
