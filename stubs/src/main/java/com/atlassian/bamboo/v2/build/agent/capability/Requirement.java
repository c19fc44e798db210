/* Stand-in for the Bamboo host API: only the members this project and the stubs runner use. */
package com.atlassian.bamboo.v2.build.agent.capability;

public interface Requirement {
    /** Whether an agent with these capabilities may run the task: the stubs runner's check. */
    boolean isMetBy(CapabilitySet capabilities);
}
