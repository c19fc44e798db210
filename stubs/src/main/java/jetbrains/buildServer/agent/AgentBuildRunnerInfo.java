/* Stand-in for the TeamCity agent API: only the members this project and the stubs runner use. */
package jetbrains.buildServer.agent;

public interface AgentBuildRunnerInfo {
    String getType();

    boolean canRun(BuildAgentConfiguration agentConfiguration);
}
