/*
 * Pairs a step kind with its parameter object, which the constructor builds eagerly from the
 * runner's key-value map and working directory. Initialize picks the ParametersBuilder fill method
 * for the step kind, so parameters holds the subtype that belongs to that step.
 */
package com.dralenia.dbforge.core;

import java.io.File;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StepInfo{

    private final static Logger logger = LoggerFactory.getLogger(StepInfo.class); 

    StepIds stepId;
    Parameters parameters;

    public StepInfo(StepIds stepId, Map<String, String> runnerParams, File workingDirectory) {
        this.stepId = stepId;
        // Initialize switches on stepId, so the field must be assigned before this call.
        Initialize(runnerParams, workingDirectory);
    }

    void Initialize(Map<String, String> runnerParams, File workingDirectory) {
        // A null stepId makes this switch throw NullPointerException before any case runs.
        switch (stepId) {
            case Build:
                parameters = ParametersBuilder.fillBuildStepParams(runnerParams, workingDirectory);
                break;
            case Execute:
                parameters = ParametersBuilder.fillExecuteStepParams(runnerParams, workingDirectory);
                break;
            case Test:
                parameters = ParametersBuilder.fillTestStepParams(runnerParams, workingDirectory);
                break;
            case Sync:
                parameters = ParametersBuilder.fillSyncStepParams(runnerParams, workingDirectory);
                break;
            case Publish:
                parameters = ParametersBuilder.fillPublishStepParams(runnerParams, workingDirectory);
                break;
            // Guards against a StepIds constant that has no case here: construction fails with an
            // exception instead of leaving parameters null.
            default: {
                String message = "Step = " + stepId + " not handled in switch";
                logger.error(message);
                throw new IllegalArgumentException(message);
            }
        }
    }
}
