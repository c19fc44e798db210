/* Stand-in for the Bamboo host API: only the members this project and the stubs runner use. */
package com.atlassian.bamboo.v2.build.agent.capability;

/** An agent meets it when it has the capability key, with a value that matches. */
public class RequirementImpl implements Requirement {
    private final String key;
    private final boolean regexMatch;
    private final String match;

    public RequirementImpl(String key, boolean regexMatch, String match) {
        this.key = key;
        this.regexMatch = regexMatch;
        this.match = match;
    }

    @Override
    public boolean isMetBy(CapabilitySet capabilities) {
        String value = capabilities.getCapabilities().get(key);
        return value != null && (regexMatch ? value.matches(match) : value.equals(match));
    }

    @Override
    public String toString() {
        return key + (regexMatch ? " matching " : " = ") + match;
    }
}
