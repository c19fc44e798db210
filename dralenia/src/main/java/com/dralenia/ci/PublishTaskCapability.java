/*
 * Decides whether this agent advertises the publish-task capability. It runs StepManager's
 * environment check for a single Publish step with no parameters, inside a temporary directory
 * made for the call and deleted before the result is applied. A pass adds the capability under its
 * key and a fail removes that key, so the set reflects the latest check. The set passed in is
 * modified and returned.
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

public class PublishTaskCapability implements CapabilityDefaultsHelper {
    @Override
    public CapabilitySet addDefaultCapabilities(CapabilitySet capabilitySet) {
        final BaseLogger logger = new LoggerStub();

        // A fresh temporary directory is created on every call and serves as the step's working
        // location; it is deleted once the check is done.
        File tempDir = Files.createTempDir();
        List<StepInfo> infoList = new ArrayList<StepInfo>();
        final HashMap<String, String> parameters = new HashMap<String, String>();
        infoList.add(new StepInfo(StepIds.Publish, parameters, tempDir));

        boolean result = StepManager.validateEnvironment(tempDir.toPath(), infoList, logger);
        FileUtils.deleteQuietly(tempDir);
        if (result) {
            final CapabilityImpl capability = new CapabilityImpl(CapabilitiesConsts.PUBLISH_TASK_CAPABILITY_KEY, CapabilitiesConsts.PUBLISH_TASK_CAPABILITY_VALUE);
            capabilitySet.addCapability(capability);
        }
        else {
            // Removing on failure drops a capability left from an earlier detection when the check
            // no longer passes.
            capabilitySet.removeCapability(CapabilitiesConsts.PUBLISH_TASK_CAPABILITY_KEY);
        }

        return capabilitySet;
    }
}
