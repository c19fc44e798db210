/*
 * Maps each step kind to its string identifier and back: getStepId and toString give the
 * identifier, and parse finds the constant whose identifier matches while ignoring case.
 */
package com.dralenia.dbforge.core;

public enum StepIds {
    Build("dbForgeBuildStep"),
    Execute("dbForgeExecuteStep"),
    Test("dbForgeTestStep"),
    Sync("dbForgeSyncStep"),
    Publish("dbForgePublishStep");
    
    String stepId;

    StepIds(String stepId) {
        this.stepId = stepId;
    }
    
    /**
     * 
     * @param input case insensitive. Incorrect values return null
     */
    public static StepIds parse(String input) {
        if (null == input)
            return null;
        // Linear scan over all five constants; for example, "DBFORGESYNCSTEP" returns Sync, and an
        // unmatched string falls through to null.
        for (StepIds c : StepIds.values()) {
            if (c.stepId.equalsIgnoreCase(input))
                return c;
        }
        return null;
    }

    public String getStepId() {
        return stepId;
    }

    @Override
    public String toString() {
        return this.stepId;
    }

}
