/*
 * Runs the publish step: it validates the PublishParameters, makes sure a local feed folder
 * exists, checks that the package artifact file is there, and then hands a PowerShell publish
 * command to the shared executor. run() is the entry point. It brackets all work between
 * printStepStart and printStepStop. It returns false on validation errors or a missing artifact,
 * and otherwise returns the executor's result.
 */
package com.dralenia.dbforge.core;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

class PublishStep extends BaseStep {
  private PublishParameters params;

  PublishStep(PublishParameters params, BaseLogger logger) {
    super(params, logger);
    stepId = StepIds.Publish;
    this.params = params;
  }

  /**
   * Static so the frontend checks can run without building a step. The checks in validate use
   * checkBackend instead.
   */
  public static List<ValidationError> validateFrontendFields(PublishParameters parameters) {
    PublishStepParamsValidator validator = new PublishStepParamsValidator();
    List<ValidationError> validationErrors = validator.checkFrontend(parameters);
    return validationErrors;
  }

  @Override
  protected PowerShellCommand getPowerShellCommand() {
    PowerShellCommand command = new PowerShellCommand();
    // The command gets the artifact's path, the feed URL and the API key.
    command.addPublishNugetPackage(params.artifact.toString(),
      params.nugetFeedUrl, params.nugetFeedApiKey);
    return command;
  }

  @Override
  protected String getDisplayName() {
    return Config.getProperty("dbforge-ci-lib.publishStep.displayName");
  }

  @Override
  public List<ValidationError> validate(Parameters parameters) {
    log.message(parameters.toString());
    PublishStepParamsValidator validator = new PublishStepParamsValidator();
    // The cast requires a PublishParameters instance; any other Parameters subtype throws
    // ClassCastException.
    List<ValidationError> validationErrors = validator.checkBackend((PublishParameters) parameters);
    return validationErrors;
  }

  @Override
  public boolean run() {
    boolean success;
    Path workdir = params.workdir;
    printStepStart();
    List<ValidationError> errors = validate(params);
    if (errors.size() > 0) {
      printValidationErrorsToBuildLog(errors);
      success = false;
    } else {
      // A feed URL that passes as a filesystem path is a local folder feed, so the folder and any
      // missing parents are created before publishing into it. Remote URLs skip this.
      if (ValidatorUtils.isValidPath(params.nugetFeedUrl)) {
        File targetDir = Paths.get(params.nugetFeedUrl).toFile();
        if (!targetDir.exists()) {
          targetDir.mkdirs();
        }
      }
      // The package must already have been built; this step only publishes it and never creates
      // it.
      File nugetPackageFile = params.artifact;
      if (!nugetPackageFile.exists()) {
        String errorMsg = "Artifact file " + nugetPackageFile.getAbsolutePath() + " does not exist!";
        log.message(errorMsg);
        log.message("Package with id ".concat(params.packageId)
          .concat(" must be built by dbForge DevOps Automation for SQL Server."));
        success = false;
      } else {
        log.debug("getting command for execution");
        PowerShellCommand command = getPowerShellCommand();
        log.debug("received command: " + newLine + command + newLine);
        log.debug("run the command in workdir = " + workdir);
        success = PowerShellExecutor.getExecutor().execute(workdir, command, log);
      }
    }
    printStepStop();
    return success;
  }
}
