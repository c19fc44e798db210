/* Stand-in for the Bamboo host API: only the members this project and the stubs runner use. */
package com.atlassian.bamboo.task;

import com.atlassian.bamboo.build.logger.BuildLogger;
import com.atlassian.bamboo.v2.build.BuildContext;

import java.io.File;
import java.util.Map;

/**
 * A constructed class in this stub, unlike Bamboo, where TaskContext is an interface the host
 * supplies.
 */
public class TaskContext {
    private final BuildContext buildContext;
    private final BuildLogger buildLogger;
    private final File workingDirectory;
    private final Map<String, String> configurationMap;

    public TaskContext(BuildContext buildContext, BuildLogger buildLogger, File workingDirectory, Map<String, String> configurationMap) {
        this.buildContext = buildContext;
        this.buildLogger = buildLogger;
        this.workingDirectory = workingDirectory;
        this.configurationMap = configurationMap;
    }

    public BuildContext getBuildContext() {
        return buildContext;
    }

    public BuildLogger getBuildLogger() {
        return buildLogger;
    }

    public File getWorkingDirectory() {
        return workingDirectory;
    }

    public Map<String, String> getConfigurationMap() {
        return configurationMap;
    }
}
