/*
 * Decides whether this agent offers the Test task capability when Bamboo collects default
 * capabilities. It runs the Test step's environment validation against a throwaway directory, then
 * adds the capability on success or removes it on failure.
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

public class TestTaskCapability implements CapabilityDefaultsHelper {
 
  @Override
  public CapabilitySet addDefaultCapabilities(CapabilitySet capabilitySet) {

    BaseLogger log = new LoggerStub();

    // The check runs on a fresh temporary directory with one Test step and empty parameters, so no
    // task settings take part.
    File workDir = Files.createTempDir();
    List<StepInfo> steps = new ArrayList<>();
    steps.add(new StepInfo(StepIds.Test, (new HashMap<>()), workDir));
    boolean valid = StepManager.validateEnvironment(workDir.toPath(), steps, log);
    // The temporary directory is removed before the result is acted on, whatever the validation
    // outcome.
    FileUtils.deleteQuietly(workDir);
    if (valid) {
      CapabilityImpl capability = new CapabilityImpl(CapabilitiesConsts.TEST_TASK_CAPABILITY_KEY, CapabilitiesConsts.TEST_TASK_CAPABILITY_VALUE);
      capabilitySet.addCapability(capability);
    } else {
      // A failed check also drops any capability already present under this key, so the agent no
      // longer satisfies the requirement built in TestTaskConfigurator.
      capabilitySet.removeCapability(CapabilitiesConsts.TEST_TASK_CAPABILITY_KEY);
    }
      return capabilitySet;
  }
}
