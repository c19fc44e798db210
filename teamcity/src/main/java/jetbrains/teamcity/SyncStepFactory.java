/*
 * Registers the Sync runner with the TeamCity agent: the runner info names the Sync run type, and
 * createService supplies a SyncStepService for each build.
 */
package jetbrains.teamcity;

import com.dralenia.dbforge.core.StepIds;

import jetbrains.buildServer.agent.AgentBuildRunnerInfo;
import jetbrains.buildServer.agent.BuildAgentConfiguration;
import jetbrains.buildServer.agent.runner.CommandLineBuildService;
import jetbrains.buildServer.agent.runner.CommandLineBuildServiceFactory;

import org.jetbrains.annotations.NotNull;

public class SyncStepFactory implements CommandLineBuildServiceFactory {
    @NotNull
    public CommandLineBuildService createService() {
        // Returns a new service on each call, so builds never share one instance.
        return new SyncStepService();
    }

    @NotNull
    public AgentBuildRunnerInfo getBuildRunnerInfo() {
        return new AgentBuildRunnerInfo() {
            @NotNull
            @Override
            public String getType() {
                // The agent matches this string against the runner type set in the build
                // configuration.
                return StepIds.Sync.toString();
            }

            @Override
            public boolean canRun(@NotNull BuildAgentConfiguration agentConfiguration) {
                // Always true, so no agent is excluded from running this step.
                return true;
            }
        };
    }

}
