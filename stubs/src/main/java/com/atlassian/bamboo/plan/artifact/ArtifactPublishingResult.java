/* Stand-in for the Bamboo host API: only the members this project and the stubs runner use. */
package com.atlassian.bamboo.plan.artifact;

public class ArtifactPublishingResult {
    private final boolean successful;

    public ArtifactPublishingResult(boolean successful) {
        this.successful = successful;
    }

    public boolean shouldContinueBuild() {
        return successful;
    }
}
