/* Stand-in for the TeamCity agent API: only the members this project and the stubs runner use. */
package jetbrains.buildServer.agent.runner;

import jetbrains.buildServer.RunBuildException;
import jetbrains.buildServer.agent.AgentRunningBuild;
import jetbrains.buildServer.agent.BuildRunnerContext;

/**
 * Keeps the build and runner context that initialize stores; subclasses supply the command line.
 */
public abstract class CommandLineBuildService {
    private AgentRunningBuild build;
    private BuildRunnerContext runnerContext;

    public void initialize(AgentRunningBuild build, BuildRunnerContext runnerContext) throws RunBuildException {
        this.build = build;
        this.runnerContext = runnerContext;
    }

    public abstract ProgramCommandLine makeProgramCommandLine() throws RunBuildException;

    public void afterProcessFinished() throws RunBuildException {
    }

    protected AgentRunningBuild getBuild() {
        return build;
    }

    protected BuildRunnerContext getRunnerContext() {
        return runnerContext;
    }
}
