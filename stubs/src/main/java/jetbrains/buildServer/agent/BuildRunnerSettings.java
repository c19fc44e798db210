/* Stand-in for the TeamCity agent API: only the members this project and the stubs runner use. */
package jetbrains.buildServer.agent;

import java.util.Map;

public class BuildRunnerSettings {
    private final String runType;
    private final Map<String, String> runnerParameters;
    private final boolean enabled;

    public BuildRunnerSettings(String runType, Map<String, String> runnerParameters, boolean enabled) {
        this.runType = runType;
        this.runnerParameters = runnerParameters;
        this.enabled = enabled;
    }

    public String getRunType() {
        return runType;
    }

    public Map<String, String> getRunnerParameters() {
        return runnerParameters;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
