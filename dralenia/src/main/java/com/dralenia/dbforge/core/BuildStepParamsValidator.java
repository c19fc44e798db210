/*
 * Validates build step parameters in two passes and returns every problem found as a list of
 * ValidationError entries, rather than stopping at the first. checkFrontend checks the entered
 * fields: the package ID as a template, an optional version override, a relative subfolder, the
 * connection through the inherited doCheckConnection, and an optional query timeout. checkBackend
 * holds the resolved package ID to the strict rule and checks that the resolved source folder
 * exists on disk. Each private check builds its own list, tags each entry with a field key and a
 * severity, and reads the message text from Config, so results merge with addAll.
 */
package com.dralenia.dbforge.core;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public final class BuildStepParamsValidator extends ConnectionValidator {
  public List<ValidationError> checkFrontend(BuildParameters params) {
    // The first check's list is reused as the accumulator; the order of the addAll calls only sets
    // the order of errors in the result.
    List<ValidationError> validationErrors = doCheckPackageIdTemplate(params.packageId);
    validationErrors.addAll(doCheckOverridePackageVersion(params.overridePackageVersion));
    validationErrors.addAll(doCheckSourceScriptSubFolderFrontend(params.sourceFolderMode, params.subfolder));
    validationErrors.addAll(doCheckConnection(params));
    validationErrors.addAll(doCheckQueryBatchTimeout(params.overrideQueryTimeout));

    return validationErrors;
  }

  public List<ValidationError> checkBackend(BuildParameters params) {
    List<ValidationError> validationErrors = new ArrayList<>();
    // Unlike the frontend pass, the package ID must pass isValidPackageId rather than the template
    // rule, and the folder is checked on disk instead of as text.
    validationErrors.addAll(doCheckPackageId(params.packageId));
    validationErrors.addAll(doCheckSourceScriptFolder(params.sourceScriptFolder));

    return validationErrors;
  }

  private List<ValidationError> doCheckPackageIdTemplate(String packageId) {
    List<ValidationError> validationErrors = new ArrayList<>();
    // An empty ID is an error, while a non-empty one that fails the template rule is only a
    // warning; the else-if means at most one of the two is reported.
    if (ValidatorUtils.isEmpty(packageId)) {
      ValidationError validationError = new ValidationError("BUILD_STEP_PREFIX_packageId");
      validationError.errorType = ErrorType.error;
      validationError.message = Config.getProperty("dbforge-ci-lib.buildStep.errors.missingPackageId");
      validationErrors.add(validationError);
    } else if (!ValidatorUtils.isValidPackageIdTemplate(packageId)) {
      ValidationError validationError = new ValidationError("BUILD_STEP_PREFIX_packageId");
      validationError.errorType = ErrorType.warning;
      validationError.message = Config.getProperty("dbforge-ci-lib.invalidPackageId");
      validationErrors.add(validationError);
    }

    return validationErrors;
  }

  private List<ValidationError> doCheckPackageId(String packageId) {
    List<ValidationError> validationErrors = new ArrayList<>();
    if (ValidatorUtils.isEmpty(packageId)) {
      ValidationError validationError = new ValidationError("BUILD_STEP_PREFIX_packageId");
      validationError.errorType = ErrorType.error;
      validationError.message = Config.getProperty("dbforge-ci-lib.buildStep.errors.missingPackageId");
      validationErrors.add(validationError);
    } else if (!ValidatorUtils.isValidPackageId(packageId)) {
      ValidationError validationError = new ValidationError("BUILD_STEP_PREFIX_packageId");
      validationError.errorType = ErrorType.warning;
      validationError.message = Config.getProperty("dbforge-ci-lib.invalidPackageId");
      validationErrors.add(validationError);
    }

    return validationErrors;
  }

  private List<ValidationError> doCheckSourceScriptFolder(File sourceFolder) {
    List<ValidationError> validationErrors = new ArrayList<>();
    // sourceFolder must be non-null; a missing path is reported under the subfolder field key, so
    // it shows against the same input as the frontend subfolder check.
    if (!sourceFolder.exists()) {
      ValidationError validationError = new ValidationError("BUILD_STEP_PREFIX_subfolder");
      validationError.errorType = ErrorType.error;
      validationError.message = Config.getProperty("dbforge-ci-lib.buildStep.errors.wrongRelativePath");
      validationErrors.add(validationError);
    }

    return validationErrors;
  }

  private List<ValidationError> doCheckQueryBatchTimeout(String queryBatchTimeoutText) {
    List<ValidationError> validationErrors = new ArrayList<>();
    // A blank value means no override and adds nothing; for "" isNotEmpty is false, so the &&
    // short-circuits before isNaturalNumberOr0 is reached.
    if (ValidatorUtils.isNotEmpty(queryBatchTimeoutText) && !ValidatorUtils.isNaturalNumberOr0(queryBatchTimeoutText)) {
      ValidationError validationError = new ValidationError("BUILD_STEP_PREFIX_queryTimeout");
      validationError.errorType = ErrorType.error;
      validationError.message = Config.getProperty("dbforge-ci-lib.buildStep.errors.wrongQueryBatchTimeout");
      validationErrors.add(validationError);
    }

    return validationErrors;
  }

  private List<ValidationError> doCheckOverridePackageVersion(String overridePackageVersion) {
    List<ValidationError> validationErrors = new ArrayList<>();
    if (ValidatorUtils.isNotEmpty(overridePackageVersion) && !ValidatorUtils.isSemVer2Version(overridePackageVersion)) {
      ValidationError validationError = new ValidationError("BUILD_STEP_PREFIX_overridePackageVersion");
      validationError.errorType = ErrorType.error;
      validationError.message = Config.getProperty("dbforge-ci-lib.buildStep.errors.wrongOverridePackageVersion");
      validationErrors.add(validationError);
    }

    return validationErrors;
  }

  private List<ValidationError> doCheckSourceScriptSubFolderFrontend(String sfMode, String subfolder) {
    List<ValidationError> validationErrors = new ArrayList<>();
    // Only the subfolder mode is checked, and sfMode must be non-null since equals is called on
    // it; an invalid, absolute or empty path gives a single error.
    if (sfMode.equals("subfolder")
        && (!ValidatorUtils.isValidPath(subfolder) || Paths.get(subfolder).isAbsolute() || ValidatorUtils.isEmpty(subfolder))) {
      ValidationError validationError = new ValidationError("BUILD_STEP_PREFIX_subfolder");
      validationError.errorType = ErrorType.error;
      validationError.message = Config.getProperty("dbforge-ci-lib.buildStep.errors.wrongRelativePath");
      validationErrors.add(validationError);
    }
    return validationErrors;
  }
}
