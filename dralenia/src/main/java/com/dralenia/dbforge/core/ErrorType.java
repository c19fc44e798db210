/*
 * Severity of a ValidationError: error for missing or bad values, warning for softer findings such
 * as a package ID that fails its format rule.
 */
package com.dralenia.dbforge.core;

public enum ErrorType {
  error,
  warning
}
