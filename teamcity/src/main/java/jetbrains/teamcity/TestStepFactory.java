/*
 * Registers the Test runner with the TeamCity agent: the runner info gives the Test run type, and
 * createService supplies a TestStepService per build.
 */
package jetbrains.teamcity;

import com.dralenia.dbforge.core.StepIds;

import jetbrains.buildServer.agent.AgentBuildRunnerInfo;
import jetbrains.buildServer.agent.BuildAgentConfiguration;
import jetbrains.buildServer.agent.runner.CommandLineBuildService;
import jetbrains.buildServer.agent.runner.CommandLineBuildServiceFactory;

import org.jetbrains.annotations.NotNull;

public class TestStepFactory implements CommandLineBuildServiceFactory {
    @NotNull
    public CommandLineBuildService createService() {
        // Each call builds a new service, so one build's service is never reused by another.
        return new TestStepService();
    }

    @NotNull
    public AgentBuildRunnerInfo getBuildRunnerInfo() {
        return new AgentBuildRunnerInfo() {
            @NotNull
            @Override
            public String getType() {
                // Used by the agent to match this factory to runners whose type is the Test step.
                return StepIds.Test.toString();
            }

            @Override
            public boolean canRun(@NotNull BuildAgentConfiguration agentConfiguration) {
                // No requirement is checked, so the step may run on every agent.
                return true;
            }
        };
    }

}
