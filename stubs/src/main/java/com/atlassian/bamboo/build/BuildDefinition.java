/* Stand-in for the Bamboo host API: only the members this project and the stubs runner use. */
package com.atlassian.bamboo.build;

import com.atlassian.bamboo.task.TaskDefinition;

import java.util.List;

public class BuildDefinition {
    private final List<TaskDefinition> taskDefinitions;

    public BuildDefinition(List<TaskDefinition> taskDefinitions) {
        this.taskDefinitions = taskDefinitions;
    }

    public List<TaskDefinition> getTaskDefinitions() {
        return taskDefinitions;
    }
}
