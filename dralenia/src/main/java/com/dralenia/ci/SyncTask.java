/*
 * Binds BaseTask to the Sync step id and supplies its build-number configuration key.
 */
package com.dralenia.ci;

import com.dralenia.dbforge.core.StepIds;

public class SyncTask extends BaseTask {
	public SyncTask() {
		super(StepIds.Sync);
	}
	
	@Override
	protected String getBuildNumberKey() {
		return "SYNC_STEP_PREFIX_buildNumber";
	}
}
