/*
 * Validates publish-step parameters in two phases and returns the results as a list of
 * ValidationError records instead of throwing. checkFrontend checks the package id as a template,
 * the optional override version and the feed location. checkBackend checks the resolved package
 * id, that the built package file exists, and the feed location again. Each private check builds a
 * new list, adds at most one record and returns it, and the public methods join these lists. An
 * empty result means every field passed, and the validator holds no state between calls.
 */
package com.dralenia.dbforge.core;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class PublishStepParamsValidator {

    public List<ValidationError> checkFrontend(PublishParameters param) {
        // The first helper's fresh ArrayList becomes the accumulator. The call order fixes the
        // order of errors in the result: package id, then override version, then feed.
        List<ValidationError> allErrors = doCheckPackageIdTemplate(param.packageId);
        allErrors.addAll(doCheckOverridePackageVersion(param.overridePackageVersion));
        allErrors.addAll(doCheckNugetFeedUrl(param.nugetFeedUrl));
        return allErrors;
    }

    //When backend is checked, the output artifact must exist
    public List<ValidationError> checkBackend(PublishParameters param) {
        // Unlike checkFrontend, the package id goes through isValidPackageId rather than the
        // template variant, and the override version is not checked here.
        List<ValidationError> allErrors = doCheckPackageId(param.packageId);
        // Only artifact decides the outcome; packageId and finalVersion are passed solely to fill
        // the error message.
        allErrors.addAll(doCheckArtifactExist(param.getArtifact(), param.packageId, param.finalVersion));
        allErrors.addAll(doCheckNugetFeedUrl(param.nugetFeedUrl));
        return allErrors;
    }

    /**
     * An empty id yields one error and returns at once, so it never also gets the format record. A
     * non-empty id that fails isValidPackageId yields a warning rather than an error.
     */
    private List<ValidationError> doCheckPackageId(String packageId) {
        List<ValidationError> list = new ArrayList<>();
        if (ValidatorUtils.isEmpty(packageId)) {
            ValidationError record = new ValidationError("PUBLISH_STEP_PREFIX_packageId");
            record.errorType = ErrorType.error;
            record.message = Config.getProperty("dbforge-ci-lib.publishStep.errors.missingPackageId");
            list.add(record);
            return list;
        }
        if (!ValidatorUtils.isValidPackageId(packageId)) {
            ValidationError record = new ValidationError("PUBLISH_STEP_PREFIX_packageId");
            record.errorType = ErrorType.warning;
            record.message = Config.getProperty("dbforge-ci-lib.invalidPackageId");
            list.add(record);
            return list;
        }
        return list;
    }
    
    /**
     * Same two-stage shape as doCheckPackageId, except the format test is isValidPackageIdTemplate
     * and the missing-id text comes from the build step's message key.
     */
    private List<ValidationError> doCheckPackageIdTemplate(String packageId) {
        List<ValidationError> list = new ArrayList<>();
        if (ValidatorUtils.isEmpty(packageId)) {
            ValidationError record = new ValidationError("PUBLISH_STEP_PREFIX_packageId");
            record.errorType = ErrorType.error;
            record.message = Config.getProperty("dbforge-ci-lib.buildStep.errors.missingPackageId");
            list.add(record);
            return list;
        }
        if (!ValidatorUtils.isValidPackageIdTemplate(packageId)) {
            ValidationError record = new ValidationError("PUBLISH_STEP_PREFIX_packageId");
            record.errorType = ErrorType.warning;
            record.message = Config.getProperty("dbforge-ci-lib.invalidPackageId");
            list.add(record);
            return list;
        }
        return list;
    }
    
    /**
     * The feed may be given either as a URL or as a path. An error is raised only when both
     * isValidUrl and isValidPath reject it, so a value accepted by either one passes.
     */
    private List<ValidationError> doCheckNugetFeedUrl(String nugetFeedUrl) {
        List<ValidationError> list = new ArrayList<>();
        if (ValidatorUtils.isEmpty(nugetFeedUrl)) {
            ValidationError record = new ValidationError("PUBLISH_STEP_PREFIX_nugetFeedUrl");
            record.errorType = ErrorType.error;
            record.message = Config.getProperty("dbforge-ci-lib.publishStep.errors.missingNuGetFeedUrl");
            list.add(record);
            return list;
        }
        if (!ValidatorUtils.isValidUrl(nugetFeedUrl) && !ValidatorUtils.isValidPath(nugetFeedUrl)) {
            ValidationError record = new ValidationError("PUBLISH_STEP_PREFIX_nugetFeedUrl");
            record.errorType = ErrorType.error;
            record.message = Config.getProperty("dbforge-ci-lib.invalidNuGetFeedUrl");
            list.add(record);
            return list;
        }
        return list;
    }
    
    /**
     * The override version is optional: an empty value skips the check, and only a non-empty value
     * that fails isSemVer2Version produces an error.
     */
    private List<ValidationError> doCheckOverridePackageVersion(String overridePackageVersion) {
        List<ValidationError> list = new ArrayList<>();
        if (ValidatorUtils.isNotEmpty(overridePackageVersion) && !ValidatorUtils.isSemVer2Version(overridePackageVersion)) {
            ValidationError record = new ValidationError("PUBLISH_STEP_PREFIX_overridePackageVersion");
            record.errorType = ErrorType.error;
            record.message = Config.getProperty("dbforge-ci-lib.publishStep.errors.wrongOverridePackageVersion");
            list.add(record);
        }
        return list;
    }

    /**
     * A null artifact is treated the same as a file that does not exist. The message template
     * receives packageId and finalVersion, in that order, as its two format arguments.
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
}
