/* Stand-in for the Bamboo host API: only the members this project and the stubs runner use. */
package com.atlassian.bamboo.plan.artifact;

public interface ArtifactDefinitionContext {
    String getName();

    String getCopyPattern();

    void setCopyPattern(String copyPattern);
}
