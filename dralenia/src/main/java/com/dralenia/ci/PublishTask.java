/*
 * Binds BaseTask to the Publish step id and supplies its build-number configuration key.
 */
package com.dralenia.ci;

import com.dralenia.dbforge.core.StepIds;

public class PublishTask extends BaseTask {
	public PublishTask() {
		super(StepIds.Publish);
	}
	
	@Override
	protected String getBuildNumberKey() {
		return "PUBLISH_STEP_PREFIX_buildNumber";
	}
}
