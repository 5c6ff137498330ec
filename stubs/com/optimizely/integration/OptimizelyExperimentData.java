// Stand-in for the A/B-testing SDK's experiment data (the SDK is not served by any registry): one
// experiment and the variation this device is in.
package com.optimizely.integration;

public class OptimizelyExperimentData {
    public static final String STATE_RUNNING = "optimizelyExperimentDataStateRunning";
    public static final String STATE_DEACTIVATED = "optimizelyExperimentDataStateDeactivated";

    /** experiment key */
    public String a;
    /** experiment description */
    public String b;
    /** experiment id */
    public String c;
    /** variation key */
    public String d;
    /** variation id */
    public String e;
    /** state: STATE_RUNNING or STATE_DEACTIVATED */
    public String f;

    @Override
    public String toString() {
        return a + "(" + c + ") -> " + d + "(" + e + ") " + f;
    }
}
