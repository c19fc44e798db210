/*
 * Runs one dbForge step as a Bamboo task and reports success or failure. execute copies the task
 * configuration, hands the copy to Secrets.decrypt with the injected EncryptionService, and adds
 * the plan's build number under a key each subclass chooses. It then creates the step through
 * StepManager, lists every enabled dbForge task in the same job, and has StepManager validate the
 * environment for that list. Only if that check and the step's run both succeed is the step's
 * artifact passed to publishArtifact and the result marked successful. Subclasses fix the step id
 * in their constructor; the script-copy and publish hooks do nothing unless overridden.
 */
package com.dralenia.ci;

import com.atlassian.bamboo.build.logger.BuildLogger;
import com.atlassian.bamboo.security.EncryptionService;
import com.atlassian.bamboo.task.TaskContext;
import com.atlassian.bamboo.task.TaskDefinition;
import com.atlassian.bamboo.task.TaskException;
import com.atlassian.bamboo.task.TaskResult;
import com.atlassian.bamboo.task.TaskResultBuilder;
import com.atlassian.bamboo.task.TaskType;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.dralenia.dbforge.core.BaseLogger;
import com.dralenia.dbforge.core.IStep;
import com.dralenia.dbforge.core.StepIds;
import com.dralenia.dbforge.core.StepInfo;
import com.dralenia.dbforge.core.StepManager;

import java.io.File;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

public abstract class BaseTask implements TaskType {

    /**
     * Plugin keys of the five dbForge task types, all in the form pluginKey:taskName; getStepsList
     * keeps only tasks whose key is in this set and parses the part after the colon, e.g.
     * dbForgeTestStep.
     */
    private static final Set<String> stepKeys = new HashSet<String>() {
        {
            add("com.dralenia.ci.dbforge-devops-automation-for-sqlserver:dbForgeBuildStep");
            add("com.dralenia.ci.dbforge-devops-automation-for-sqlserver:dbForgeExecuteStep");
            add("com.dralenia.ci.dbforge-devops-automation-for-sqlserver:dbForgeTestStep");
            add("com.dralenia.ci.dbforge-devops-automation-for-sqlserver:dbForgeSyncStep");
            add("com.dralenia.ci.dbforge-devops-automation-for-sqlserver:dbForgePublishStep");
        }
    };

    /**
     * Chosen by the subclass constructor and never changed, so each task type always creates the
     * same kind of step.
     */
    private final StepIds stepId;

    @ComponentImport
    private EncryptionService encryptionService;

    public BaseTask(StepIds stepId) {
        this.stepId = stepId;
    }

    @Inject
    public void setEncryptionService(EncryptionService encryptionService) {
        this.encryptionService = encryptionService;
    }

    @Override
    public TaskResult execute(TaskContext taskContext) throws TaskException {
        final TaskResultBuilder taskResultBuilder = TaskResultBuilder.newBuilder(taskContext);
        final BuildLogger buildLogger = taskContext.getBuildLogger();
        final File workingDirectory = taskContext.getWorkingDirectory();

        final Logger logger = new Logger(buildLogger);
        logger.disableDebug();

        // Copied so that decrypting the secrets and adding the build number leave the context's
        // own configuration map untouched.
        final Map<String, String> taskParams = new HashMap<>(taskContext.getConfigurationMap());
        Secrets.decrypt(encryptionService, taskParams);
        // The plan result key's build number is turned into text because the parameter map holds
        // only strings, e.g. build 42 is stored as "42".
        final String buildNumber = String.valueOf(taskContext.getBuildContext().getPlanResultKey().getBuildNumber());
        taskParams.put(getBuildNumberKey(), buildNumber);

        // Runs before the step is created and before the environment check; in this class it does
        // nothing.
        copyPsScriptsToDefaultLocation(workingDirectory.toPath(), logger);

        final IStep buildStep = StepManager.createStep(stepId, taskParams, workingDirectory, logger);
        final List<TaskDefinition> taskDefinitions = taskContext.getBuildContext().getBuildDefinition().getTaskDefinitions();
        // Each listed step is paired with this task's parameter map and working directory.
        final List<StepInfo> stepsList = getStepsList(taskDefinitions, taskParams, workingDirectory);
        final boolean environmentIsOk = StepManager.validateEnvironment(workingDirectory.toPath(), stepsList, logger);

        // If the environment check fails, run is never called; either failure gives a failed
        // result, and publishArtifact is called before success is marked.
        if (environmentIsOk && buildStep.run()) {
            final Path artifactFile = buildStep.getArtifact();
            publishArtifact(taskContext, artifactFile);
            taskResultBuilder.success();
        } else {
            taskResultBuilder.failed();
        }

        return taskResultBuilder.build();
    }

    /**
     * Key under which execute stores the build number, prefixed per step type, e.g.
     * BUILD_STEP_PREFIX_buildNumber for the Build task.
     */
    protected abstract String getBuildNumberKey();

    protected void copyPsScriptsToDefaultLocation(Path workingDirectory, BaseLogger logger) {
    }

    protected void publishArtifact(TaskContext taskContext, Path artifactFilePath) {
    }

    /**
     * Disabled tasks and tasks from other plugins are dropped, and the order follows the job's
     * task definitions, so the running task appears in the list itself when enabled. Every key in
     * stepKeys contains a colon, so index 1 of the split always exists.
     */
    private List<StepInfo> getStepsList(List<TaskDefinition> taskDefinitions, Map<String, String> taskParams, File workingDirectory) {
        final List<StepInfo> steps = taskDefinitions.stream()
                .filter(task -> task.isEnabled() && stepKeys.contains(task.getPluginKey()))
                .map(runner -> {
                    final String taskPluginKey = runner.getPluginKey();
                    final String taskIdStr = taskPluginKey.split(":")[1];
                    final StepIds taskId = StepIds.parse(taskIdStr);
                    return new StepInfo(taskId, taskParams, workingDirectory);
                })
                .collect(Collectors.toList());
        return steps;
    }
}
