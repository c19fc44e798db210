/*
 * Build step: checks BuildParameters with the backend validator, then assembles a PowerShell
 * command. That command connects to the database, builds the project, adds package info and
 * publishes the project to the final folder. A static method runs the frontend checks without
 * needing a step instance.
 */
package com.dralenia.dbforge.core;

import java.util.List;

class BuildStep extends DatabaseStep {

  /**
   * Refers to the same object as the inherited params, but typed as BuildParameters so the command
   * builder can reach Build-only fields.
   */
  private BuildParameters params;

  BuildStep(BuildParameters parameters, BaseLogger logger) {
    super(parameters, logger);
    stepId = StepIds.Build;
    this.params = parameters;
  }

  /* (non-Javadoc)
   * @see com.dralenia.dbforge.core.DatabaseStep#validate(com.dralenia.dbforge.core.Parameters)
   */
  @Override
  protected List<ValidationError> validate(Parameters param) {
    log.message(param.toString());
    BuildStepParamsValidator validator = new BuildStepParamsValidator();
    List<ValidationError> e = validator.checkBackend((BuildParameters) param);

    return e;
  }

  /* (non-Javadoc)
   * @see com.dralenia.dbforge.core.DatabaseStep#getPowerShellCommand()
   */
  @Override
  protected PowerShellCommand getPowerShellCommand() {
    PowerShellCommand command = new PowerShellCommand();
    log.message(params.db.print());
    command.addConnectionScript(params.db);
    command.addDatabaseBuildScript(Constants.connectionName, params);
    command.addPackageInfo(params);
    // The publish directory is created while the command is being assembled, so it already exists
    // when the publish command runs.
    if (!params.finalFolder.exists()) {
      log.debug("Create directory for publishing a database project: " 
              + params.finalFolder.toString());
      params.finalFolder.mkdirs();
    }
    command.addPublishDatabaseProject(Constants.databaseProjectName, params.finalFolder.toString());
    
    return command;
  }

  /* (non-Javadoc)
   * @see com.dralenia.dbforge.core.BaseStep#getDisplayName()
   */
  @Override
  protected String getDisplayName() {
    return Config.getProperty("dbforge-ci-lib.buildStep.displayName");
  }
  
  public static List<ValidationError> validateFrontendFields(BuildParameters params) {
    BuildStepParamsValidator validator = new BuildStepParamsValidator();
    List<ValidationError> e = validator.checkFrontend(params);
    
    return e;
  }

  
  
}
