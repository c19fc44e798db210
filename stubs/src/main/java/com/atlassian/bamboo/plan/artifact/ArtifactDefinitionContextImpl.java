/* Stand-in for the Bamboo host API: only the members this project and the stubs runner use. */
package com.atlassian.bamboo.plan.artifact;

public class ArtifactDefinitionContextImpl implements ArtifactDefinitionContext {
    private final String name;
    private String copyPattern;

    public ArtifactDefinitionContextImpl(String name, boolean sharedArtifact, Object securityToken) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getCopyPattern() {
        return copyPattern;
    }

    @Override
    public void setCopyPattern(String copyPattern) {
        this.copyPattern = copyPattern;
    }
}
