package com.dralenia.dbforge.core;

/**
 * One problem found in a step's parameters, filed under the key of the field it concerns.
 */
public class ValidationError {
  private final String key;
  ErrorType errorType;
  String message;

  public ValidationError(String key) {
    this.key = key;
  }

  public String getKey() {
    return key;
  }

  public String getMessage() {
    return message;
  }

  @Override
  public String toString() {
    return "ValidationError{key='" + key + "', errorType=" + errorType + ", message='" + message + "'}";
  }
}
