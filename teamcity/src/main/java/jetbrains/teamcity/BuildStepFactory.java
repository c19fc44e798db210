/*
 * Registers the Build runner with the TeamCity agent. The runner info names the run type it
 * serves, and createService hands each build its own BuildStepService.
 */
package jetbrains.teamcity;

import com.dralenia.dbforge.core.StepIds;

import jetbrains.buildServer.agent.AgentBuildRunnerInfo;
import jetbrains.buildServer.agent.BuildAgentConfiguration;
import jetbrains.buildServer.agent.runner.CommandLineBuildService;
import jetbrains.buildServer.agent.runner.CommandLineBuildServiceFactory;

import org.jetbrains.annotations.NotNull;

public class BuildStepFactory implements CommandLineBuildServiceFactory {
    @NotNull
    public CommandLineBuildService createService() {
        // A new instance on each call keeps per-build state, such as the list of temporary
        // scripts, from being shared between builds.
        return new BuildStepService();
    }

    @NotNull
    public AgentBuildRunnerInfo getBuildRunnerInfo() {
        return new AgentBuildRunnerInfo() {
            @NotNull
            @Override
            public String getType() {
                // The agent compares this string with the runner type set in the build
                // configuration to pick this factory.
                return StepIds.Build.toString();
            }

            @Override
            public boolean canRun(@NotNull BuildAgentConfiguration agentConfiguration) {
                // No agent requirement is checked, so every agent accepts this runner.
                return true;
            }
        };
    }

}
