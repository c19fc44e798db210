/* Stand-in for the TeamCity agent API: only the members this project and the stubs runner use. */
package jetbrains.buildServer.agent;

import java.io.File;
import java.util.Map;

/**
 * A class filled by its constructor; in TeamCity this is an interface the agent implements.
 */
public class BuildRunnerContext {
    private final AgentRunningBuild build;
    private final String runType;
    private final Map<String, String> runnerParameters;
    private final File workingDirectory;

    public BuildRunnerContext(AgentRunningBuild build, String runType, Map<String, String> runnerParameters, File workingDirectory) {
        this.build = build;
        this.runType = runType;
        this.runnerParameters = runnerParameters;
        this.workingDirectory = workingDirectory;
    }

    public AgentRunningBuild getBuild() {
        return build;
    }

    public String getRunType() {
        return runType;
    }

    public Map<String, String> getRunnerParameters() {
        return runnerParameters;
    }

    public File getWorkingDirectory() {
        return workingDirectory;
    }
}
