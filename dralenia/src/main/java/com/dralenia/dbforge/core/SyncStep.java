/*
 * Runs the sync step as a DatabaseStep: it builds a PowerShell command that first sets up a
 * connection and then syncs the database. It validates its SyncParameters through
 * SyncStepParamsValidator. The static validateFrontendFields serves input checks before a step
 * exists, while the instance validate runs the backend checks.
 */
package com.dralenia.dbforge.core;

import java.util.List;

class SyncStep extends DatabaseStep {
    
    /**
     * Kept as the SyncParameters subtype so getPowerShellCommand can read db and pass the full
     * object to the sync script without casting.
     */
    private SyncParameters parameters;
    
    SyncStep(SyncParameters parameters, BaseLogger logger) {
        super(parameters, logger);
        this.stepId = StepIds.Sync;
        this.parameters = parameters;
    }
    
    /**
     *Returns frontend validation errors
     * @param parameters
     */
    public static List<ValidationError> validateFrontendFields(SyncParameters parameters) {
        SyncStepParamsValidator syncStepParamsValidator = new SyncStepParamsValidator();
        List<ValidationError> validationErrors = syncStepParamsValidator.checkFrontend(parameters);
        return validationErrors;
    }

    @Override
    protected PowerShellCommand getPowerShellCommand() {
        PowerShellCommand command = new PowerShellCommand();
        // The connection script is added first. The sync script is then added with the connection
        // name "draleniaConnection".
        log.message(parameters.db.print());
        command.addConnectionScript(parameters.db);
        command.addSyncDatabaseScript(Constants.connectionName, parameters);
        return command;
    }

    @Override
    protected String getDisplayName() {
        return Config.getProperty("dbforge-ci-lib.syncStep.displayName");
    }
    
    /**
     * Returns backend validation errors
     * @param parameters
     */
    @Override
    public List<ValidationError> validate(Parameters parameters){
        // The full parameter dump is logged before validation. The cast below throws
        // ClassCastException if a Parameters object of another subtype is passed.
        log.message(parameters.toString());
        SyncStepParamsValidator syncStepParamsValidator = new SyncStepParamsValidator();
        List<ValidationError> validationErrors = syncStepParamsValidator.checkBackend((SyncParameters)parameters);
        return validationErrors;
    }
        
}
