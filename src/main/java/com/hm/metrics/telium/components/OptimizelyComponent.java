/*
 * Supplies Tealium tracking parameters that list the running Optimizely experiments as two
 * parallel lists: experiment ids and variation ids. Both lists are filled in the same loop step,
 * so index i in each refers to the same experiment. Both keys are always present; with no running
 * experiments they map to empty lists.
 */
package com.hm.metrics.telium.components;

import com.optimizely.Optimizely;
import com.optimizely.integration.OptimizelyExperimentData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OptimizelyComponent implements TealiumTrackableComponent {

    private static final String UDO_KEY_EXPERIMENT_IDS = "abtest_experiment_id";
    private static final String UDO_KEY_VARIATION_IDS = "abtest_variation_id";
    /**
     * Each experiment's state string is compared with this value, and experiments in any other
     * state are left out.
     */
    private static final String OPTIMIZELY_EXPERIMENT_DATA_STATE_RUNNING = "optimizelyExperimentDataStateRunning";

    @Override
    public Map<String, Object> getTrackingParameters() {
        Collection<OptimizelyExperimentData> experiments = Optimizely.getAllExperiments().values();
        List<String> experimentIdList = new ArrayList<>();
        List<String> variationIdList = new ArrayList<>();
        for (OptimizelyExperimentData experiment : experiments) {
            // only consider running experiments
            if (OPTIMIZELY_EXPERIMENT_DATA_STATE_RUNNING.equals(experiment.state)) {
                experimentIdList.add(experiment.experimentId);
                variationIdList.add(experiment.variationId);
            }
        }
        Map<String, Object> params = new HashMap<>();
        params.put(UDO_KEY_EXPERIMENT_IDS, experimentIdList);
        params.put(UDO_KEY_VARIATION_IDS, variationIdList);
        return params;
    }
}
