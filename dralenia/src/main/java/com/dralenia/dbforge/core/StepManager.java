/*
 * Static entry points that turn a step kind and the runner's parameter map into work: frontend
 * validation, environment validation, step creation, and copying PowerShell scripts into the
 * working directory. validateFrontendFields and createStep dispatch the same way. Each fills the
 * step's parameter subtype through ParametersBuilder and hands it to the matching step class, so a
 * new step kind needs a case in both switches. The class keeps no state beyond its logger.
 */
package com.dralenia.dbforge.core;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StepManager{

    private final static Logger log = LoggerFactory.getLogger(StepManager.class);

    /**
     * Private constructor, since every member is static.
     */
    private StepManager() {
    }

    /**
     * Checks frontend errors
     * @param stepId
     * @param runnerParams
     * @param workingDirectory
     * @return list of validation errors
     */
    public static List<ValidationError> validateFrontendFields(StepIds stepId, Map<String, String> runnerParams, File workingDirectory) {
        // Parameters are rebuilt from runnerParams on each call; nothing is cached between this
        // validation and createStep.
        switch (stepId) {
            case Build:
                return BuildStep.validateFrontendFields(ParametersBuilder.fillBuildStepParams(runnerParams, workingDirectory));
            case Execute:
                return ExecuteStep.validateFrontendFields(ParametersBuilder.fillExecuteStepParams(runnerParams, workingDirectory));
            case Test:
                return TestStep.validateFrontendFields(ParametersBuilder.fillTestStepParams(runnerParams, workingDirectory));
            case Sync:
                return SyncStep.validateFrontendFields(ParametersBuilder.fillSyncStepParams(runnerParams, workingDirectory));
            case Publish:
                return PublishStep.validateFrontendFields(ParametersBuilder.fillPublishStepParams(runnerParams, workingDirectory));
            // Not reached for the five current StepIds constants; it guards against a constant
            // with no case. A null stepId throws NullPointerException at the switch instead.
            default: {
                String message = "Step = " + stepId + " not handled in switch";
                log.error(message);
                throw new IllegalArgumentException(message);
            }
        }
    }

    /**
     * Checks that all dependent environment requirements are satisfied
     * @param workdir
     * @param steps
     * @param logger
     * @return false if errors
     */
    public static boolean validateEnvironment(Path workdir, List<StepInfo> steps, BaseLogger logger){
        // A new EnvironmentValidator is created on each call with the caller's logger, so its
        // messages go there; the boolean is passed straight through from validate.
        EnvironmentValidator environmentValidator = new EnvironmentValidator(logger);
        return environmentValidator.validate(workdir, steps);
    }

    /**
     * Instantiates a step to execute
     * @param stepId
     * @param runnerParams
     * @param workdir
     * @param logger
     */
    public static IStep createStep(StepIds stepId, Map<String, String> runnerParams, File workdir, BaseLogger logger){
        // Each branch builds fresh parameters from runnerParams and gives the logger to the step,
        // so the returned IStep does not share parameters with any earlier StepInfo.
        switch (stepId) {
            case Build:
                return new BuildStep(ParametersBuilder.fillBuildStepParams(runnerParams, workdir), logger);
            case Execute:
                return new ExecuteStep(ParametersBuilder.fillExecuteStepParams(runnerParams, workdir), logger);
            case Test:
                return new TestStep(ParametersBuilder.fillTestStepParams(runnerParams, workdir), logger);
            case Sync:
                return new SyncStep(ParametersBuilder.fillSyncStepParams(runnerParams, workdir), logger);
            case Publish:
                return new PublishStep(ParametersBuilder.fillPublishStepParams(runnerParams, workdir), logger);
            default: {
                String message = "Step = " + stepId + " not handled in switch";
                log.error(message);
                throw new IllegalArgumentException(message);
            }
        }
    }

    /**
     * A failed copy is logged as an error and swallowed. Callers get no return value or exception
     * and carry on as if the copy had succeeded.
     */
    public static void copyPsScriptsToDefaultLocation(Path workdir, BaseLogger logger) {
        try{
            Utils.copyResourceToWorkDir(workdir, Constants.psScriptsLocation, logger);
        } catch (IOException e) {
            logger.error("Error! Copying PS-file to default location failed: " + e.getMessage());
        }
    }
}
