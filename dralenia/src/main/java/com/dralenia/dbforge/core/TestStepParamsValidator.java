/*
 * Checks test step parameters in two passes and returns every problem found as a list of
 * ValidationError, rather than stopping at the first one. checkFrontend checks the entered values:
 * the package id template, the optional version override, the connection through the inherited
 * ConnectionValidator check, the data generation file path, the test list and the query timeout.
 * checkBackend, used by TestStep.validate, checks the package id, that the data generation file
 * exists under the working directory, and that the built artifact is present. Each private helper
 * returns a new list, and the public methods merge these lists in a fixed order.
 */
package com.dralenia.dbforge.core;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public final class TestStepParamsValidator extends ConnectionValidator {
    public List<ValidationError> checkFrontend(TestParameters parameters) {
        // The first helper's list is a fresh ArrayList and becomes the result, so the later checks
        // can append to it.
        List<ValidationError> errors = doCheckPackageIdTemplate(parameters.packageId);
        errors.addAll(doCheckOverridePackageVersion(parameters.overridePackageVersion));
        errors.addAll(doCheckConnection(parameters));
        // The data generation file is only checked when generation is turned on; otherwise an
        // empty path is accepted.
        if (parameters.generateTestData) {
            errors.addAll(doCheckDgenFileFrontend(parameters.dgenFile));
        }
        // Test names are required only in "runOnly" mode; runTestMode must not be null, because
        // equals is called on it.
        if (parameters.runTestMode.equals("runOnly")) {
            errors.addAll(doCheckRunTests(parameters.runTests));
        }
        errors.addAll(doCheckQueryBatchTimeout(parameters.overrideQueryTimeout));

        return errors;
    }

    public List<ValidationError> checkBackend(TestParameters parameters) {
        List<ValidationError> errors = new ArrayList<>();
        errors.addAll(doCheckPackageId(parameters.packageId));
        if (parameters.generateTestData) {
            errors.addAll(doCheckDgenFileBackend(parameters.workdir, parameters.dgenFile));
        }

        // This check runs whatever the earlier checks found, so a missing package id still yields
        // an artifact error whose message carries that empty id and finalVersion.
        errors.addAll(doCheckArtifactExist(parameters.getArtifact(), parameters.packageId, parameters.finalVersion));

        return errors;
    }

    private List<ValidationError> doCheckPackageId(String value) {
        List<ValidationError> errors = new ArrayList<>();
        // An empty id is an error and ends the check; an id that is present but fails the format
        // test only produces a warning.
        if (ValidatorUtils.isEmpty(value)) {
            ValidationError error = new ValidationError(TestStepConstants.packageId);
            error.errorType = ErrorType.error;
            error.message = Config.getProperty("dbforge-ci-lib.buildStep.errors.missingPackageId");
            errors.add(error);
            return errors;
        }
        else if (!ValidatorUtils.isValidPackageId(value)) {
            ValidationError error = new ValidationError(TestStepConstants.packageId);
            error.errorType = ErrorType.warning;
            error.message = Config.getProperty("dbforge-ci-lib.invalidPackageId");
            errors.add(error);
        }

        return errors;
    }

    /**
     * Same rules and messages as doCheckPackageId, except that the format test is
     * isValidPackageIdTemplate.
     */
    private List<ValidationError> doCheckPackageIdTemplate(String value) {
        List<ValidationError> errors = new ArrayList<>();
        if (ValidatorUtils.isEmpty(value)) {
            ValidationError error = new ValidationError(TestStepConstants.packageId);
            error.errorType = ErrorType.error;
            error.message = Config.getProperty("dbforge-ci-lib.buildStep.errors.missingPackageId");
            errors.add(error);
            return errors;
        }
        else if (!ValidatorUtils.isValidPackageIdTemplate(value)) {
            ValidationError error = new ValidationError(TestStepConstants.packageId);
            error.errorType = ErrorType.warning;
            error.message = Config.getProperty("dbforge-ci-lib.invalidPackageId");
            errors.add(error);
        }

        return errors;
    }

    private List<ValidationError> doCheckRunTests(String value) {
        List<ValidationError> errors = new ArrayList<>();
        if (ValidatorUtils.isEmpty(value)) {
            ValidationError error = new ValidationError(TestStepConstants.runTests);
            error.errorType = ErrorType.error;
            error.message = Config.getProperty("dbforge-ci-lib.buildStep.errors.missingRunTests");
            errors.add(error);
            return errors;
        }

        return errors;
    }

    private List<ValidationError> doCheckDgenFileFrontend(String value) {
        List<ValidationError> errors = new ArrayList<>();
        if (ValidatorUtils.isEmpty(value)) {
            ValidationError error = new ValidationError(TestStepConstants.dgenFile);
            error.errorType = ErrorType.error;
            error.message = Config.getProperty("dbforge-ci-lib.testStep.errors.missingDgenPath");
            errors.add(error);
            return errors;
        }
        else if (!ValidatorUtils.isValidPath(value) || Paths.get(value).isAbsolute()) {
            ValidationError error = new ValidationError(TestStepConstants.dgenFile);
            error.errorType = ErrorType.error;
            error.message = Config.getProperty("dbforge-ci-lib.buildStep.errors.wrongRelativePath");
            errors.add(error);
        }

        return errors;
    }

    private List<ValidationError> doCheckDgenFileBackend(Path workdir, String value) {
        List<ValidationError> errors = new ArrayList<>();
        // Only existence is checked, through isFileExist with the working directory and the
        // relative value; an empty value is left to whatever isFileExist returns.
        if (!ValidatorUtils.isFileExist(workdir, value)) {
            ValidationError error = new ValidationError(TestStepConstants.dgenFile);
            error.errorType = ErrorType.error;
            error.message = Config.getProperty("dbforge-ci-lib.testStep.errors.wrongDgenPath");
            errors.add(error);
            return errors;
        }

        return errors;
    }

    private List<ValidationError> doCheckQueryBatchTimeout(String value) {
        List<ValidationError> errors = new ArrayList<>();
        // An empty timeout means no override and passes; otherwise the value must pass
        // isNaturalNumberOr0, and any error is reported under the queryTimeout key.
        if(ValidatorUtils.isNotEmpty(value) && !ValidatorUtils.isNaturalNumberOr0(value)) {
            ValidationError error = new ValidationError(TestStepConstants.queryTimeout);
            error.errorType = ErrorType.error;
            error.message = Config.getProperty("dbforge-ci-lib.testStep.errors.wrongQueryBatchTimeout");
            errors.add(error);
        }

        return errors;
    }

    private List<ValidationError> doCheckOverridePackageVersion(String value) {
        List<ValidationError> errors = new ArrayList<>();
        // An empty override keeps the default version; a non-empty one must pass isSemVer2Version.
        if(ValidatorUtils.isNotEmpty(value) && !ValidatorUtils.isSemVer2Version(value)) {
            ValidationError error = new ValidationError(TestStepConstants.overridePackageVersion);
            error.errorType = ErrorType.error;
            error.message = Config.getProperty("dbforge-ci-lib.testStep.errors.wrongOverridePackageVersion");
            errors.add(error);
        }

        return errors;
    }

    private List<ValidationError> doCheckArtifactExist(File artifact, String packageId, String finalVersion) {
        List<ValidationError> errors = new ArrayList<>();

        // A null artifact and a file that does not exist give the same error; the message template
        // is filled with packageId first, then finalVersion.
        if (artifact == null || !artifact.exists()) {
            ValidationError error = new ValidationError(TestStepConstants.getArtifact());
            error.errorType = ErrorType.error;
            error.message = String.format(Config.getProperty("dbforge-ci-lib.packageMustBeBuilt"), packageId, finalVersion);
            errors.add(error);
        }

        return errors;
    }
}
