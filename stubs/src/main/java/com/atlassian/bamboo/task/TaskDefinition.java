/* Stand-in for the Bamboo host API: only the members this project and the stubs runner use. */
package com.atlassian.bamboo.task;

import java.util.Map;

public class TaskDefinition {
    private final String pluginKey;
    private final Map<String, String> configuration;
    private final boolean enabled;

    public TaskDefinition(String pluginKey, Map<String, String> configuration, boolean enabled) {
        this.pluginKey = pluginKey;
        this.configuration = configuration;
        this.enabled = enabled;
    }

    public String getPluginKey() {
        return pluginKey;
    }

    public Map<String, String> getConfiguration() {
        return configuration;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
