/*
 * Build variant of BaseTask: it creates the Build step, asks StepManager to copy its PowerShell
 * scripts for the working directory before the step runs, and stores the build number under
 * BUILD_STEP_PREFIX_buildNumber. After a successful run it publishes the step's artifact file
 * through the injected ArtifactManager and records the publishing result in the build's artifact
 * context. If the artifact file does not exist, nothing is published and the task still succeeds.
 */
package com.dralenia.ci;

import com.atlassian.bamboo.build.artifact.ArtifactManager;
import com.atlassian.bamboo.build.logger.BuildLogger;
import com.atlassian.bamboo.plan.artifact.ArtifactDefinitionContext;
import com.atlassian.bamboo.plan.artifact.ArtifactDefinitionContextImpl;
import com.atlassian.bamboo.plan.artifact.ArtifactPublishingResult;
import com.atlassian.bamboo.task.TaskContext;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.dralenia.dbforge.core.BaseLogger;
import com.dralenia.dbforge.core.StepIds;
import com.dralenia.dbforge.core.StepManager;

import java.io.File;
import java.nio.file.Path;
import java.util.Collections;

import javax.inject.Inject;

public class BuildTask extends BaseTask {

    @ComponentImport
    private ArtifactManager artifactManager;

    public BuildTask() {
        super(StepIds.Build);
    }

    @Inject
    public void setArtifactManager(ArtifactManager artifactManager) {
        this.artifactManager = artifactManager;
    }

    @Override
    protected void copyPsScriptsToDefaultLocation(Path workingDirectory, BaseLogger logger) {
        StepManager.copyPsScriptsToDefaultLocation(workingDirectory, logger);
    }

    @Override
    protected void publishArtifact(TaskContext taskContext, Path artifactFilePath) {
        final BuildLogger buildLogger = taskContext.getBuildLogger();

        final File artifactFile = artifactFilePath.toFile();
        // Nothing is published for a missing file, and execute marks the task successful anyway.
        if (artifactFile.exists()) {
            buildLogger.addBuildLogEntry("publish.artifact");
            final String name = artifactFile.getName();
            final File directory = artifactFile.getParentFile();
            // The definition is named after the file and its copy pattern is exactly the file
            // name, so only that one file is taken from its parent directory.
            final ArtifactDefinitionContext artifact = new ArtifactDefinitionContextImpl(name, true, null);
            artifact.setCopyPattern(name);
            final ArtifactPublishingResult result = artifactManager.publish(
                    taskContext.getBuildLogger(),
                    taskContext.getBuildContext().getPlanResultKey(),
                    directory,
                    artifact,
                    Collections.emptyMap(),
                    1
            );
            taskContext.getBuildContext().getArtifactContext().addPublishingResult(result);
        }
    }

    @Override
    protected String getBuildNumberKey() {
        // Matches the BUILD_STEP_PREFIX_ prefix that BuildTaskConfigurator uses for the rest of
        // this task's settings.
        return "BUILD_STEP_PREFIX_buildNumber";
    }
}
