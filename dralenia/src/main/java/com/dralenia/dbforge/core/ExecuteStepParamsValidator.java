/*
 * Validates execute-step settings. checkFrontend checks the files path and then the connection
 * fields handled by the inherited ConnectionValidator, and gathers all errors into one list.
 */
package com.dralenia.dbforge.core;

import java.util.ArrayList;
import java.util.List;

public final class ExecuteStepParamsValidator extends ConnectionValidator {

    public List<ValidationError> checkFrontend(ExecuteParameters params) {
        // The list returned here is a new ArrayList, which is why the connection errors can be
        // appended to it.
        final List<ValidationError> errors = doCheckFilesToExecute(params.filesToExecute);
        errors.addAll(doCheckConnection(params));
        return errors;
    }

    public List<ValidationError> checkBackend(ExecuteParameters parameters) {
        final List<ValidationError> errors = new ArrayList<>();
        return errors;
    }

    private List<ValidationError> doCheckFilesToExecute(String filesToExecute) {
        List<ValidationError> errors = new ArrayList<>();

        // Adds at most one error, whether the value is empty or is not a valid path.
        if (ValidatorUtils.isEmpty(filesToExecute) || !ValidatorUtils.isValidPath(filesToExecute)) {
            ValidationError err = new ValidationError(ExecuteStepConstants.filesToExecute);
            err.errorType = ErrorType.error;
            err.message = Config.getProperty("dbforge-ci-lib.executeStep.errors.wrongPath");
            errors.add(err);
        }
        return errors;
    }
}
