/* Stand-in for the TeamCity agent API: only the members this project and the stubs runner use. */
package jetbrains.buildServer.agent.runner;

import jetbrains.buildServer.agent.AgentBuildRunnerInfo;

public interface CommandLineBuildServiceFactory {
    CommandLineBuildService createService();

    AgentBuildRunnerInfo getBuildRunnerInfo();
}
