/* Stand-in for the TeamCity agent API: only the members this project and the stubs runner use. */
package jetbrains.buildServer.agent;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * A constructed class in this stub, unlike TeamCity, where AgentRunningBuild is an interface the
 * agent implements.
 */
public class AgentRunningBuild {
    private final BuildProgressLogger buildLogger;
    private final List<BuildRunnerSettings> buildRunners;
    private final Map<String, String> sharedConfigParameters;
    private final File agentTempDirectory;

    public AgentRunningBuild(BuildProgressLogger buildLogger, List<BuildRunnerSettings> buildRunners,
                             Map<String, String> sharedConfigParameters, File agentTempDirectory) {
        this.buildLogger = buildLogger;
        this.buildRunners = buildRunners;
        this.sharedConfigParameters = sharedConfigParameters;
        this.agentTempDirectory = agentTempDirectory;
    }

    public BuildProgressLogger getBuildLogger() {
        return buildLogger;
    }

    public List<BuildRunnerSettings> getBuildRunners() {
        return buildRunners;
    }

    public Map<String, String> getSharedConfigParameters() {
        return sharedConfigParameters;
    }

    public File getAgentTempDirectory() {
        return agentTempDirectory;
    }
}
