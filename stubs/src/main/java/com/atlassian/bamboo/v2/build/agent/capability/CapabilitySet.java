/* Stand-in for the Bamboo host API: only the members this project and the stubs runner use. */
package com.atlassian.bamboo.v2.build.agent.capability;

import java.util.Map;
import java.util.TreeMap;

/** Holds an agent's capabilities, one value per key. */
public class CapabilitySet {
    private final Map<String, String> capabilities = new TreeMap<>();

    public void addCapability(CapabilityImpl capability) {
        capabilities.put(capability.getKey(), capability.getValue());
    }

    public void removeCapability(String key) {
        capabilities.remove(key);
    }

    public Map<String, String> getCapabilities() {
        return capabilities;
    }

    @Override
    public String toString() {
        return capabilities.toString();
    }
}
