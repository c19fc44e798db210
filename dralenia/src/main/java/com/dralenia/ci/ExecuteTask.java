/*
 * Runs the Execute step through BaseTask, storing the build number under
 * EXECUTE_STEP_PREFIX_buildNumber.
 */
package com.dralenia.ci;

import com.dralenia.dbforge.core.StepIds;

public class ExecuteTask extends BaseTask {
    public ExecuteTask() {
        super(StepIds.Execute);
    }

    @Override
    protected String getBuildNumberKey() {
        return "EXECUTE_STEP_PREFIX_buildNumber";
    }
}
