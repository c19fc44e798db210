/* Stand-in for the Bamboo host API: only the members this project and the stubs runner use. */
package com.atlassian.bamboo.build.artifact;

import com.atlassian.bamboo.build.logger.BuildLogger;
import com.atlassian.bamboo.plan.PlanResultKey;
import com.atlassian.bamboo.plan.artifact.ArtifactDefinitionContext;
import com.atlassian.bamboo.plan.artifact.ArtifactPublishingResult;

import java.io.File;
import java.util.Map;

public interface ArtifactManager {
    ArtifactPublishingResult publish(BuildLogger buildLogger, PlanResultKey planResultKey, File sourceDirectory,
                                     ArtifactDefinitionContext artifact, Map<String, String> config, int agentId);
}
