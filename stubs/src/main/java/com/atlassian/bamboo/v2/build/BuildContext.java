/* Stand-in for the Bamboo host API: only the members this project and the stubs runner use. */
package com.atlassian.bamboo.v2.build;

import com.atlassian.bamboo.build.BuildDefinition;
import com.atlassian.bamboo.build.artifact.ArtifactContext;
import com.atlassian.bamboo.plan.PlanResultKey;

/**
 * A constructed class in this stub, unlike Bamboo, where BuildContext is an interface.
 */
public class BuildContext {
    private final PlanResultKey planResultKey;
    private final BuildDefinition buildDefinition;
    private final ArtifactContext artifactContext = new ArtifactContext();

    public BuildContext(PlanResultKey planResultKey, BuildDefinition buildDefinition) {
        this.planResultKey = planResultKey;
        this.buildDefinition = buildDefinition;
    }

    public PlanResultKey getPlanResultKey() {
        return planResultKey;
    }

    public BuildDefinition getBuildDefinition() {
        return buildDefinition;
    }

    public ArtifactContext getArtifactContext() {
        return artifactContext;
    }
}
