package jetbrains.teamcity;

import com.dralenia.dbforge.core.StepIds;

/**
 * Runs the Sync step with the flow of BuildStepService; it publishes no package.
 */
public class SyncStepService extends BuildStepService {
    public SyncStepService() {
        super(StepIds.Sync);
    }
}
