/*
 * Common base for steps that run PowerShell. A subclass supplies the command, its display name and
 * parameter validation. The base runs that command in the parameters' work directory, runs ad-hoc
 * SQL through a temporary script file, and writes start, end and validation-error banners to the
 * log. The type parameter T only shapes validate; the stored params field is typed as plain
 * Parameters.
 */
package com.dralenia.dbforge.core;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

abstract class BaseStep<T extends Parameters> implements IStep {

  final String newLine = Constants.lineSeparator;
  final BaseLogger log;
  StepIds stepId;
  /**
   * Holds whichever object either constructor received; subclasses such as BuildStep also keep a
   * copy typed more narrowly.
   */
  Parameters params;

  BaseStep(AdvancedParameters advancedParameters, BaseLogger log) {
    this.params = advancedParameters;
    this.log = log;
    
  }
  
  BaseStep(Parameters  parameters, BaseLogger log) {
    this.params = parameters;
    this.log = log;
    
  }
  
  /* (non-Javadoc)
   * @see com.dralenia.dbforge.core.IStep#run()
   */
  @Override
  public abstract boolean run();
  
  /* (non-Javadoc)
   * @see com.dralenia.dbforge.core.IStep#getArtifact()
   */
  @Override
  public Path getArtifact() {
    // Returns null when the parameters carry no artifact file.
    File artifactFile = this.params.getArtifact();
    if (artifactFile != null)
      return artifactFile.toPath();
    else
      return null;
  }
  
  /**
   * Asks the subclass for its command and runs it with the shared executor in params.workdir; the
   * result is the executor's success flag.
   */
  protected boolean getCommandAndRun() {

      PowerShellCommand command = getPowerShellCommand();

      return PowerShellExecutor.getExecutor().execute(this.params.workdir, 
             command, log);
  }
  
  private void printCommandToLog(PowerShellCommand command) {
    log.debug("Received command for execution: " + newLine 
            + "================" + newLine + command + newLine + "================" + newLine);
  }
  
  protected abstract PowerShellCommand getPowerShellCommand();

  protected abstract String getDisplayName();
  
  /**
   * Writes sqlCommand to a temporary .sql file under workdir, runs it through a PowerShell
   * execute-script command, and then deletes the file. Returns false without running anything when
   * the file could not be created.
   */
  protected boolean executeSqlCommand(Path workdir, String sqlCommand) {

    boolean successStatus = false;

    Optional<Path> temporarySqlScript = 
            Utils.createTemporaryScriptFile(workdir, sqlCommand, ".sql", log);

    if (temporarySqlScript.isPresent()) {
      Path sqlScriptPath = temporarySqlScript.get();
      PowerShellCommand powerShellCommand = new PowerShellCommand();
      powerShellCommand.addExecuteScript(sqlScriptPath);
      successStatus = 
              PowerShellExecutor.getExecutor().execute(workdir, powerShellCommand, log);
      // The file is deleted after execution whatever its result; a failed delete is only logged
      // and does not change the returned status.
      deleteTemporaryFile(sqlScriptPath);
    }

    return successStatus;
  }

  private void deleteTemporaryFile(Path path) {
    try {
      Files.delete(path);
    } catch (Exception ex) {
      log.error("Delete temporary script file is failed: "
              + ex.getMessage());
    }
  }

  protected void printStepStart() {

    log.message(String.format(Constants.stepStartWithPackageIdHeader, getDisplayName(), params.packageId));

  }

  void printStepStop() {

    log.message(String.format(Constants.stepEndHeader, getDisplayName()));

  }
  
  protected abstract List<ValidationError> validate(T params);
  
  /**
   * In debug mode each error's full toString is logged, otherwise only its message; either way the
   * output sits between the start and end headers.
   */
  void printValidationErrorsToBuildLog(List<ValidationError> e) {

    log.message(Constants.validationErrorsStartHeader);

    for (ValidationError validationError : e) {
      if (log.isDebugEnabled())
        log.debug(validationError.toString());
      else
        log.message(validationError.getMessage());

    }
    
    log.message(Constants.validationErrorsEndHeader);

  }
  
}
