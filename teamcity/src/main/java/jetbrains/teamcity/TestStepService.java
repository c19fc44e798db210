package jetbrains.teamcity;

import com.dralenia.dbforge.core.StepIds;

/**
 * Runs the Test step with the flow of BuildStepService; it publishes no package.
 */
public class TestStepService extends BuildStepService {
    public TestStepService() {
        super(StepIds.Test);
    }
}
