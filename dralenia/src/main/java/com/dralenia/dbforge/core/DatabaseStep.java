/*
 * Base for steps that run a command against a database, with LocalDb handling wrapped around it.
 * run prints the start header, validates params, and calls runWithLocalDbSupport only when
 * validation finds nothing; the stop header is printed either way. For LocalDb, an instance is
 * created through PowerShell, the database is created with a SQL command, the step command runs,
 * and then the database and instance are removed.
 */
package com.dralenia.dbforge.core;

import java.nio.file.Path;
import java.util.List;

public abstract class DatabaseStep extends BaseStep implements IStep {
  DatabaseStep(AdvancedParameters advParams, BaseLogger log) {
    super(advParams, log);
  }

  DatabaseStep(Parameters params, BaseLogger log) {
    super(params, log);
  }

  private boolean createLocalDbInstanceAndDatabase() {
    log.debug("Create LocalDb instance");

    String scriptFunctionName = "CreateLocalDbInstance";
    String[] paramDescriptions = new String[]{Constants.localDbInstance};

    boolean result = PowerShellExecutor.getExecutor().execute(params, scriptFunctionName, paramDescriptions, log);
    if (result) {
      log.debug("LocalDb Instance created successfully");

      // The database is created only once the instance exists; a failed instance creation returns
      // false straight away.
      return createLocalDbDatabase(params.workdir);
    } else {
      log.debug("LocalDb Instance creation failed");

      return false;
    }
  }

  private boolean createLocalDbDatabase(Path workingDir) {
    String database = params.db.database;

    log.debug(String.format("Create database instance: \"%s\"", database));
    boolean result = executeSqlCommand(workingDir, createDatabaseCommand(database));
    if (result) {
      log.debug("LocalDb database created successfully");
      return true;
    } else {
      log.debug("LocalDb database creation failed");
      return false;
    }
  }

  private String createDatabaseCommand(String database) {
    // Double quotes inside a quoted identifier are escaped by doubling them.
    return String.format("CREATE DATABASE \"%s\";", database == null ? null : database.replace("\"", "\"\""));
  }

  private boolean deleteLocalDbInstanceAndDatabase() {
    log.debug("Start removal of an LocalDb instance and a database");

    ConnectionInfo db = params.db;
    Path workingDir = params.workdir;

    String database = db.database;
    log.debug(String.format("Drop the localDb database: \"%s\"", database));
    // The drop result is ignored, so the instance removal below still runs even if the drop fails.
    executeSqlCommand(workingDir, dropDatabaseCommand(db.database));

    log.debug(String.format("ScriptLocation = \"%s\"", params.scriptLocation));

    boolean result;
    log.debug("Delete LocalDb Instance");

    String[] paramDescriptions = new String[]{Constants.localDbInstance};
    result = (PowerShellExecutor.getExecutor().execute(workingDir, params.scriptLocation, "DeleteLocalDbInstance", paramDescriptions, log));
    if (result) {
      log.debug(String.format("LocalDB instance \"%s\" is deleted", Constants.localDbInstance));

      return true;
    } else {
      log.debug(String.format("Delete localdDb instance \"%s\" is failed", Constants.localDbInstance));
      return false;
    }
  }

  private String dropDatabaseCommand(String database) {
    // Quotes the name the same way as the create command; for example, a"b becomes "a""b".
    return String.format("DROP DATABASE \"%s\";", database == null ? null : database.replace("\"", "\"\""));
  }

  private boolean runWithLocalDbSupport() {
    boolean result;
    if (params.db.isLocalDb) {
      // The && short-circuits, so the step command is skipped when LocalDb setup fails; cleanup
      // then runs in both cases, and its result does not change the returned value.
      result = createLocalDbInstanceAndDatabase() && getCommandAndRun();

      deleteLocalDbInstanceAndDatabase();
    } else {
      result = getCommandAndRun();
    }

    return result;
  }

  @Override
  public boolean run() {
    printStepStart();

    List<ValidationError> validationErrors = validate(params);
    boolean success;
    // Only the list size is tested, so a warning entry blocks the run just as an error does.
    if (validationErrors.size() > 0) {
      // Log errors.
      printValidationErrorsToBuildLog(validationErrors);
      success = false;
    } else {
      success = runWithLocalDbSupport();
    }

    printStepStop();

    return success;
  }
}
