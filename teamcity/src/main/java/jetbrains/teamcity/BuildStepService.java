/*
 * Runs a step from the core step library inside the agent process, then gives TeamCity a
 * placeholder command line. makeProgramCommandLine checks the environment against the build's
 * recognized enabled runners and logs the parameters. It then creates and runs the step chosen by
 * stepId and, for the Build step, publishes the newest .nupkg in the working directory. Any
 * failure throws RunBuildException before a script exists. The placeholder script is written to
 * the agent temp directory and deleted again in afterProcessFinished.
 */
package jetbrains.teamcity;

import com.dralenia.dbforge.core.BaseLogger;
import com.dralenia.dbforge.core.IStep;
import com.dralenia.dbforge.core.StepIds;
import com.dralenia.dbforge.core.StepInfo;
import com.dralenia.dbforge.core.StepManager;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import jetbrains.buildServer.RunBuildException;
import jetbrains.buildServer.agent.AgentRunningBuild;
import jetbrains.buildServer.agent.BuildProgressLogger;
import jetbrains.buildServer.agent.BuildRunnerSettings;
import jetbrains.buildServer.agent.runner.BuildServiceAdapter;
import jetbrains.buildServer.agent.runner.ProgramCommandLine;
import jetbrains.buildServer.agent.runner.SimpleProgramCommandLine;
import jetbrains.buildServer.util.FileUtil;
import jetbrains.buildServer.util.TCStreamUtil;

import org.apache.commons.io.filefilter.WildcardFileFilter;
import org.jetbrains.annotations.NotNull;

public class BuildStepService extends BuildServiceAdapter {
    /**
     * Holds temporary scripts made by getCustomScript until afterProcessFinished deletes them.
     */
    private final Set<File> myFilesToDelete = new HashSet<>();
    /**
     * Decides which step makeProgramCommandLine creates and whether a package is published
     * afterwards.
     */
    private final StepIds stepId;

    public BuildStepService() {
        // The public no-argument form, used by BuildStepFactory, always runs the Build step.
        this(StepIds.Build);
    }

    /** The Sync and Test runners share this flow with their own step. */
    BuildStepService(StepIds stepId) {
        this.stepId = stepId;
    }

    @NotNull
    public ProgramCommandLine makeProgramCommandLine() throws RunBuildException {
        final AgentRunningBuild build = getRunnerContext().getBuild();
        final BuildProgressLogger logger = build.getBuildLogger();
        final BaseLogger loggerWrapper = new Logger(logger);
        loggerWrapper.enableDebug();

        File workingDirectory = this.getWorkingDirectory();
        List<BuildRunnerSettings> buildRunners = build.getBuildRunners();
        // The list covers all enabled runners of the whole build, not only this one, so
        // validateEnvironment gets every step StepManager recognizes.
        List<StepInfo> stepsList = getStepsList(buildRunners, workingDirectory);
        // Validation comes before parameters are printed or the step is created, and a false
        // result stops the runner at once.
        if (!StepManager.validateEnvironment(workingDirectory.toPath(), stepsList, loggerWrapper)) {
            RunBuildException exception = new RunBuildException("STEP FAILED", null);
            // Only the message reaches the build log, without a stack trace.
            exception.setLogStacktrace(false);
            throw exception;
        }

        Map<String, String> runnerParameters = this.getRunnerParameters();
        ServiceHelper.printRunnerParameters(logger, runnerParameters);
        Map<String, String> configParameters = this.getConfigParameters();
        ServiceHelper.printConfigParameters(logger, configParameters);
        // Built from the runner parameters only; the config parameters above are printed but never
        // passed to the step.
        IStep buildStep = StepManager.createStep(stepId, runnerParameters, workingDirectory, loggerWrapper);
        // A false result throws here, so no placeholder script is created for a failed step.
        if (!buildStep.run()) {
            RunBuildException exception = new RunBuildException("STEP FAILED", null);
            exception.setLogStacktrace(false);
            throw exception;
        }
        // This is reached only after the step succeeded, so a failed build never publishes a
        // package; only the Build runner publishes one.
        if (stepId == StepIds.Build) publishArtifact(workingDirectory, logger);

        // The step already ran in-process; the runner still needs a command line, so run a no-op script
        final String scriptContent = "rem";
        // Writes the script to the agent temp directory and registers it for deletion after the
        // process ends.
        final String script = this.getCustomScript(scriptContent);
        this.setExecutableAttribute(script);

        // No arguments are passed; only the script path is run.
        final SimpleProgramCommandLine simpleProgramCommandLine =
                new SimpleProgramCommandLine(this.getRunnerContext(), script, Collections.emptyList());

        return simpleProgramCommandLine;
    }

    /**
     * Publishing is requested with a service message in the build log. A missing package is logged
     * as an error but does not fail the build.
     */
    private void publishArtifact(File workingDirectory, BuildProgressLogger logger) {
        try {
            // Only the working directory itself is searched, not its subfolders.
            File last = findLastModifiedFile(workingDirectory, new WildcardFileFilter("*.nupkg"));
            if (last != null) {
                String path = last.toPath().toAbsolutePath().toString();
                // For example, /work/app.1.0.nupkg becomes "##teamcity[publishArtifacts
                // '/work/app.1.0.nupkg => app.1.0.nupkg']". Quotes, pipes, brackets and line breaks
                // in the value are escaped with a pipe, as service messages require.
                logger.message("##teamcity[publishArtifacts '"
                        .concat(escapeServiceMessageValue(path))
                        .concat(" => ")
                        .concat(escapeServiceMessageValue(last.getName()))
                        .concat("']"));
            } else {
                logger.error("publishArtifacts error: Artifact not found");
            }
        } catch (NullPointerException ex) {
            logger.error("publishArtifacts error: " + ex.getMessage());
        }
    }

    /**
     * The pipe must be doubled first, or the pipes added by the later replacements would be
     * doubled too. For example, it's [x] becomes it|'s |[x|].
     */
    private static String escapeServiceMessageValue(String value) {
        return value.replace("|", "||").replace("'", "|'").replace("[", "|[").replace("]", "|]")
                .replace("\n", "|n").replace("\r", "|r");
    }

    /**
     * Returns null when nothing matches. The strict greater-than keeps the first file seen among
     * equal timestamps, and listFiles gives no fixed order.
     */
    public static File findLastModifiedFile(File dir, FileFilter fileFilter) {

        File[] files = dir.listFiles(fileFilter);
        // Starting below every possible value lets even a file that reports 0 be chosen.
        long lastMod = Long.MIN_VALUE;
        File choice = null;

        for (File file : files) {

            if (file.lastModified() > lastMod) {
                choice = file;
                lastMod = file.lastModified();
            }
        }

        return choice;
    }

    /**
     * Keeps runner order and drops disabled runners and run types for which StepIds.parse returns
     * null.
     */
    private List<StepInfo> getStepsList(List<BuildRunnerSettings> buildRunners, File workingDirectory) {
        List<StepInfo> steps = buildRunners.stream()
                .filter(BuildRunnerSettings::isEnabled)
                .map(runner -> {
                    String runnerId = runner.getRunType();
                    StepIds stepId = StepIds.parse(runnerId);
                    if (stepId != null) {
                        return new StepInfo(stepId, runner.getRunnerParameters(), workingDirectory);
                    }
                    return null;
                })
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
        return steps;
    }

    String getCustomScript(String scriptContent) throws RunBuildException {
        try {
            // createTempFile adds a unique part to the name, so builds running at the same time on
            // one agent get separate files.
            final File scriptFile = File.createTempFile("custom_script", ".bat", getAgentTempDirectory());
            FileUtil.writeFileAndReportErrors(scriptFile, scriptContent);
            myFilesToDelete.add(scriptFile);
            return scriptFile.getAbsolutePath();
        } catch (IOException ex) {
            // The message names the temp directory to show where creation failed.
            RunBuildException exception = new RunBuildException("Failed to create temporary custom script file in directory '" + getAgentTempDirectory() + "': " + ex.toString(), ex);
            exception.setLogStacktrace(false);
            throw exception;
        }
    }

    private void setExecutableAttribute(@NotNull String script) throws RunBuildException {
        try {
            TCStreamUtil.setFileMode(new File(script), "a+x");
        } catch (Throwable t) {
            // Any Throwable, not just IOException, is rethrown with the script path in the
            // message.
            throw new RunBuildException("Failed to set executable attribute for custom script '" + script + "'", t);
        }
    }

    @Override
    public void afterProcessFinished() throws RunBuildException {
        // The parent hook runs first, then each tracked script is deleted. Clearing the set stops
        // a later call from deleting the same files again.
        super.afterProcessFinished();

        for (final File file : myFilesToDelete) {
            FileUtil.delete(file);
        }
        myFilesToDelete.clear();
    }
}
