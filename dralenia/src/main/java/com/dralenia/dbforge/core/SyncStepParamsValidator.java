/*
 * Validates sync-step parameters in two phases and returns ValidationError records keyed by
 * SyncStepConstants names. checkFrontend checks the package id template, the optional override
 * version, server, database, the user name when Windows authentication is off, and an optional
 * query timeout. checkBackend checks only the resolved package id and that the built package file
 * exists. Each private check returns a new list with at most one record, the public methods
 * concatenate these lists, and the validator keeps no state.
 */
package com.dralenia.dbforge.core;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class SyncStepParamsValidator {

    public List<ValidationError> checkFrontend(SyncParameters param) {
        // The first helper's list is used as the accumulator. The call order here is the order
        // errors appear in the result.
        List<ValidationError> allErrors = doCheckPackageIdTemplate(param.packageId);
        allErrors.addAll(doCheckOverridePackageVersion(param.overridePackageVersion));
        allErrors.addAll(doCheckServer(param.db.server));
        allErrors.addAll(doCheckDatabase(param.db.database));
        // With Windows authentication the user name is skipped entirely; otherwise an empty name
        // produces a warning, not an error.
        if(!param.db.isWindowsAuthentication)
            allErrors.addAll(doCheckUserName(param.db.userName));
        // The value checked is overrideQueryTimeout, but any record is keyed under
        // SyncStepConstants.queryTimeout.
        allErrors.addAll(doCheckQueryBatchTimeout(param.overrideQueryTimeout));

        return allErrors;
    }

    /**
     * Server, database, user name and timeout are not rechecked here; only the package id and the
     * artifact are.
     */
    public List<ValidationError> checkBackend(SyncParameters param) {
        List<ValidationError> allErrors = new ArrayList<>();
        allErrors.addAll(doCheckPackageId(param.packageId));
        allErrors.addAll(doCheckArtifactExist(param.getArtifact(), param.packageId, param.finalVersion));
        return allErrors;
    }

    /**
     * An empty id yields one error and returns at once, so no format record follows. A non-empty
     * id that fails isValidPackageId yields one warning.
     */
    private List<ValidationError> doCheckPackageId(String packageId) {
        List<ValidationError> list = new ArrayList<>();
        if (ValidatorUtils.isEmpty(packageId)) {
            ValidationError record = new ValidationError(SyncStepConstants.packageId);
            record.errorType = ErrorType.error;
            record.message = Config.getProperty("dbforge-ci-lib.buildStep.errors.missingPackageId");
            list.add(record);
            return list;
        }
        if (!ValidatorUtils.isValidPackageId(packageId)) {
            ValidationError record = new ValidationError(SyncStepConstants.packageId);
            record.errorType = ErrorType.warning;
            record.message = Config.getProperty("dbforge-ci-lib.invalidPackageId");
            list.add(record);
            return list;
        }
        return list;
    }

    /**
     * A null artifact counts as missing. The message template receives packageId and finalVersion,
     * in that order, as its format arguments.
     */
    private List<ValidationError> doCheckArtifactExist(File artifact, String packageId, String finalVersion) {
        List<ValidationError> list = new ArrayList<>();
        if (artifact == null || !artifact.exists()) {
            ValidationError record = new ValidationError(SyncStepConstants.artifact);
            record.errorType = ErrorType.error;
            record.message = String.format(Config.getProperty("dbforge-ci-lib.packageMustBeBuilt"), packageId, finalVersion);
            list.add(record);
        }
        return list;
    }
    
    /**
     * Same as doCheckPackageId except the format test is isValidPackageIdTemplate, so input in
     * template form is judged by that rule.
     */
    private List<ValidationError> doCheckPackageIdTemplate(String packageId) {
        List<ValidationError> list = new ArrayList<>();
        if (ValidatorUtils.isEmpty(packageId)) {
            ValidationError record = new ValidationError(SyncStepConstants.packageId);
            record.errorType = ErrorType.error;
            record.message = Config.getProperty("dbforge-ci-lib.buildStep.errors.missingPackageId");
            list.add(record);
            return list;
        }
        if (!ValidatorUtils.isValidPackageIdTemplate(packageId)) {
            ValidationError record = new ValidationError(SyncStepConstants.packageId);
            record.errorType = ErrorType.warning;
            record.message = Config.getProperty("dbforge-ci-lib.invalidPackageId");
            list.add(record);
            return list;
        }
        return list;
    }

    /**
     * Only emptiness is checked here; any non-empty server string passes.
     */
    private List<ValidationError> doCheckServer(String server) {
        List<ValidationError> list = new ArrayList<>();
        if (ValidatorUtils.isEmpty(server)) {
            ValidationError record = new ValidationError(SyncStepConstants.server);
            record.errorType = ErrorType.error;
            record.message = Config.getProperty("dbforge-ci-lib.buildStep.errors.missingServer");
            list.add(record);
            return list;
        }
        return list;
    }

    /**
     * Only emptiness is checked here; any non-empty database name passes.
     */
    private List<ValidationError> doCheckDatabase(String database) {
        List<ValidationError> list = new ArrayList<>();
        if (ValidatorUtils.isEmpty(database)) {
            ValidationError record = new ValidationError(SyncStepConstants.database);
            record.errorType = ErrorType.error;
            record.message = Config.getProperty("dbforge-ci-lib.buildStep.errors.missingDatabase");
            list.add(record);
            return list;
        }
        return list;
    }

    /**
     * Severity is warning, so a missing user name is reported less severely than a missing server
     * or database.
     */
    private List<ValidationError> doCheckUserName(String userName) {
        List<ValidationError> list = new ArrayList<>();
        if (ValidatorUtils.isEmpty(userName)) {
            ValidationError record = new ValidationError(SyncStepConstants.userName);
            record.errorType = ErrorType.warning;
            record.message = Config.getProperty("dbforge-ci-lib.buildStep.errors.missingUserName");
            list.add(record);
            return list;
        }
        return list;
    }
    /**
     * The timeout is optional: an empty value skips the check, and a non-empty value must pass
     * isNaturalNumberOr0, otherwise one error is returned.
     */
    private List<ValidationError> doCheckQueryBatchTimeout(String queryBatchTimeout) {
        List<ValidationError> list = new ArrayList<>();
        if (ValidatorUtils.isNotEmpty(queryBatchTimeout) && !ValidatorUtils.isNaturalNumberOr0(queryBatchTimeout)) {
            ValidationError record = new ValidationError(SyncStepConstants.queryTimeout);
            record.errorType = ErrorType.error;
            record.message = Config.getProperty("dbforge-ci-lib.syncStep.errors.wrongQueryBatchTimeout");
            list.add(record);
        }
        return list;
    }
    
    /**
     * An empty value skips the check; a non-empty value must pass isSemVer2Version. The record
     * uses the sync-step key and message.
     */
    private List<ValidationError> doCheckOverridePackageVersion(String overridePackageVersion) {
        List<ValidationError> list = new ArrayList<>();
        if (ValidatorUtils.isNotEmpty(overridePackageVersion) && !ValidatorUtils.isSemVer2Version(overridePackageVersion)) {
            ValidationError record = new ValidationError(SyncStepConstants.overridePackageVersion);
            record.errorType = ErrorType.error;
            record.message = Config.getProperty("dbforge-ci-lib.syncStep.errors.wrongOverridePackageVersion");
            list.add(record);
        }
        return list;
    }
}
