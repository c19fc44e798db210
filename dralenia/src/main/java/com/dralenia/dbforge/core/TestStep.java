/*
 * Runs the test step. It builds a PowerShell command that opens the database connection and then
 * adds the test build script. It also validates test parameters in two passes: static frontend
 * field checks and instance backend checks, both delegated to TestStepParamsValidator.
 */
package com.dralenia.dbforge.core;

import java.util.List;

class TestStep extends DatabaseStep {
    private TestParameters parameters;

    TestStep(TestParameters parameters, BaseLogger logger) {
        super(parameters, logger);
        stepId = StepIds.Test;
        this.parameters = parameters;
    }

    @Override
    protected PowerShellCommand getPowerShellCommand() {
        PowerShellCommand command = new PowerShellCommand();
        log.message(parameters.db.print());
        // The connection script is added first, and the test script that follows is given
        // Constants.connectionName.
        command.addConnectionScript(parameters.db);
        command.addTestBuildScript(Constants.connectionName, parameters);
        return command;
    }

    @Override
    protected String getDisplayName() {
        return Config.getProperty("dbforge-ci-lib.testStep.displayName");
    }


    @Override
    public List<ValidationError> validate(Parameters parameters) {
        this.log.message(parameters.toString());
        TestStepParamsValidator validator = new TestStepParamsValidator();
        // The cast requires a TestParameters instance; any other Parameters subtype throws
        // ClassCastException here.
        List<ValidationError> validationErrors = (validator.checkBackend((TestParameters) parameters));

        return validationErrors;
    }

    public static List<ValidationError> validateFrontendFields(TestParameters parameters) {
        TestStepParamsValidator validator = new TestStepParamsValidator();
        List<ValidationError> validationErrors = (validator.checkFrontend(parameters));

        return validationErrors;
    }
}
