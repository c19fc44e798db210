/*
 * Configures BaseTask for the Test step and names its build-number configuration key.
 */
package com.dralenia.ci;

import com.dralenia.dbforge.core.StepIds;

public class TestTask extends BaseTask {

  public TestTask() {
    super(StepIds.Test);
  }

  @Override
  protected String getBuildNumberKey() {
    return "TEST_STEP_PREFIX_buildNumber";
  }

}
