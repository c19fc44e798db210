/* Stand-in for the Bamboo host API: only the members this project and the stubs runner use. */
package com.atlassian.bamboo.build.artifact;

import com.atlassian.bamboo.plan.artifact.ArtifactPublishingResult;

import java.util.ArrayList;
import java.util.List;

public class ArtifactContext {
    private final List<ArtifactPublishingResult> publishingResults = new ArrayList<>();

    public void addPublishingResult(ArtifactPublishingResult result) {
        publishingResults.add(result);
    }

    public List<ArtifactPublishingResult> getPublishingResults() {
        return publishingResults;
    }
}
