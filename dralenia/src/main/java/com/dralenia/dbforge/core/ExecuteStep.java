/*
 * Runs the execute step in two parts. ExecuteParameters are checked in two stages:
 * validateFrontendFields works without a step instance, and the overridden validate hook does the
 * backend check. The step then builds a PowerShell command that opens a connection and runs the
 * configured files over it.
 */
package com.dralenia.dbforge.core;

import java.util.List;

class ExecuteStep extends DatabaseStep {
    private ExecuteParameters params;

    ExecuteStep(ExecuteParameters params, BaseLogger log) {
        super(params, log);
        this.stepId = StepIds.Execute;
        this.params = params;
    }

    public static List<ValidationError> validateFrontendFields(ExecuteParameters params) {
        ExecuteStepParamsValidator validator = new ExecuteStepParamsValidator();
        final List<ValidationError> validationErrors = validator.checkFrontend(params);
        return validationErrors;
    }

    @Override
    protected PowerShellCommand getPowerShellCommand() {
        final PowerShellCommand command = new PowerShellCommand();
        this.log.message(this.params.db.print());
        // The connection script is added before the execute script that names the connection
        // "draleniaConnection".
        command.addConnectionScript(this.params.db);
        command.addDatabaseExecuteScript(Constants.connectionName, this.params);
        return command;
    }

    @Override
    protected String getDisplayName() {
        return Config.getProperty("dbforge-ci-lib.executeStep.displayName");
    }

    @Override
    protected List<ValidationError> validate(Parameters p) {
        // Logging p here uses the ExecuteParameters override, so the zip password appears masked.
        // The cast below throws ClassCastException if any other Parameters subclass is passed in.
        this.log.message(p.toString());
        ExecuteStepParamsValidator validator = new ExecuteStepParamsValidator();
        final List<ValidationError> validationErrors = validator.checkBackend((ExecuteParameters) p);
        return validationErrors;
    }

    @Override
    protected void printStepStart() {
        this.log.message(String.format(Constants.stepStartHeader, this.getDisplayName(), this.params.packageId));
    }
}
