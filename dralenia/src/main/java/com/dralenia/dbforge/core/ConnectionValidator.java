/*
 * Checks the connection part of a step's parameters and returns one error for each missing
 * required field. LocalDb connections skip all checks, and Windows authentication skips only the
 * user name; the password is never checked. Each helper returns its own list so that
 * doCheckConnection can merge them, and subclasses reuse this through inheritance.
 */
package com.dralenia.dbforge.core;

import java.util.ArrayList;
import java.util.List;

public class ConnectionValidator {
  public List<ValidationError> doCheckConnection(Parameters params) {
    List<ValidationError> validationErrors = new ArrayList<>();
    // For a LocalDb connection nothing is checked, not even the database name.
    if (!params.db.isLocalDb) {
      validationErrors.addAll(doCheckServer(params.db.server));
      validationErrors.addAll(doCheckDatabase(params.db.database));
      // SQL authentication also needs a user name; for example, with the server set, the database
      // empty, Windows auth off and the user empty, two errors result: database and user name.
      if (!params.db.isWindowsAuthentication) {
        validationErrors.addAll(doCheckUserName(params.db.userName));
      }
    }

    return validationErrors;
  }

  private List<ValidationError> doCheckServer(String server) {
    List<ValidationError> validationErrors = new ArrayList<>();
    if (ValidatorUtils.isEmpty(server)) {
      ValidationError validationError = new ValidationError("EXECUTE_STEP_PREFIX_server");
      validationError.errorType = ErrorType.error;
      validationError.message = Config.getProperty("dbforge-ci-lib.buildStep.errors.missingServer");
      validationErrors.add(validationError);
    }

    return validationErrors;
  }

  private List<ValidationError> doCheckDatabase(String database) {
    List<ValidationError> validationErrors = new ArrayList<>();
    if (ValidatorUtils.isEmpty(database)) {
      ValidationError validationError = new ValidationError("EXECUTE_STEP_PREFIX_database");
      validationError.errorType = ErrorType.error;
      validationError.message = Config.getProperty("dbforge-ci-lib.buildStep.errors.missingDatabase");
      validationErrors.add(validationError);
    }

    return validationErrors;
  }

  private List<ValidationError> doCheckUserName(String userName) {
    List<ValidationError> validationErrors = new ArrayList<>();
    if (ValidatorUtils.isEmpty(userName)) {
      ValidationError validationError = new ValidationError("EXECUTE_STEP_PREFIX_userName");
      validationError.errorType = ErrorType.error;
      validationError.message = Config.getProperty("dbforge-ci-lib.buildStep.errors.missingUserName");
      validationErrors.add(validationError);
    }

    return validationErrors;
  }
}
