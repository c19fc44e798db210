/* Stand-in for the Bamboo host API: only the members this project and the stubs runner use. */
package com.atlassian.bamboo.task;

import com.atlassian.bamboo.v2.build.agent.capability.Requirement;

import java.util.Set;

public interface TaskRequirementSupport {
    Set<Requirement> calculateRequirements(TaskDefinition taskDefinition);
}
