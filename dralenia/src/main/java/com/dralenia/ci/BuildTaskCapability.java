/*
 * Decides whether an agent gets the Build task capability by having StepManager validate a lone
 * Build step with empty parameters, a stub logger and a fresh temporary directory. When the check
 * passes, the capability key and value are added; otherwise the key is removed, which withdraws a
 * capability granted on an earlier call. BuildTaskConfigurator requires this key, so Build tasks
 * are only placed on agents that passed.
 */
package com.dralenia.ci;

import com.atlassian.bamboo.v2.build.agent.capability.CapabilityDefaultsHelper;
import com.atlassian.bamboo.v2.build.agent.capability.CapabilityImpl;
import com.atlassian.bamboo.v2.build.agent.capability.CapabilitySet;
import com.dralenia.dbforge.core.BaseLogger;
import com.dralenia.dbforge.core.CapabilitiesConsts;
import com.dralenia.dbforge.core.StepIds;
import com.dralenia.dbforge.core.StepInfo;
import com.dralenia.dbforge.core.StepManager;
import com.google.common.io.Files;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.FileUtils;

// Build agent capability
public class BuildTaskCapability implements CapabilityDefaultsHelper {

    @Override
    public CapabilitySet addDefaultCapabilities(CapabilitySet capabilitySet) {
        final BaseLogger logger = new LoggerStub();
        // Each call creates a new directory, and deletes it once the check is done.
        final File tempDir = Files.createTempDir();

        final List<StepInfo> steps = new ArrayList<>();
        steps.add(new StepInfo(StepIds.Build, new HashMap<>(), tempDir));

        final boolean ok = StepManager.validateEnvironment(tempDir.toPath(), steps, logger);
        // The directory is removed before the result is used, whether or not the check passed;
        // deleteQuietly does not throw if removal fails.
        FileUtils.deleteQuietly(tempDir);
        if (ok) {
            final CapabilityImpl capability = new CapabilityImpl(CapabilitiesConsts.BUILD_TASK_CAPABILITY_KEY, CapabilitiesConsts.BUILD_TASK_CAPABILITY_VALUE);
            capabilitySet.addCapability(capability);
        } else {
            capabilitySet.removeCapability(CapabilitiesConsts.BUILD_TASK_CAPABILITY_KEY);
        }

        return capabilitySet;
    }
}
