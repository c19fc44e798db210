/* Stand-in for the TeamCity agent API: only the members this project and the stubs runner use. */
package jetbrains.buildServer.agent.runner;

import java.io.File;
import java.util.Map;

public abstract class BuildServiceAdapter extends CommandLineBuildService {
    public File getWorkingDirectory() {
        return getRunnerContext().getWorkingDirectory();
    }

    public Map<String, String> getRunnerParameters() {
        return getRunnerContext().getRunnerParameters();
    }

    public Map<String, String> getConfigParameters() {
        return getBuild().getSharedConfigParameters();
    }

    public File getAgentTempDirectory() {
        return getBuild().getAgentTempDirectory();
    }
}
