/*
 * Abstract log sink for steps. Subclasses supply error and message output, and debug text goes
 * through message only while debug mode, off by default, is enabled.
 */
package com.dralenia.dbforge.core;

public abstract class BaseLogger {

  private boolean debugEnabled = false;

  /**
   * @return the debugEnabled
   */
  public boolean isDebugEnabled() {
    return debugEnabled;
  }

  /**
   * Enable debug for logger
   */
  public void enableDebug() {
    this.debugEnabled = true;
  }

  /**
   * Disable debug for logger
   */
  public void disableDebug() {
    this.debugEnabled = false;
  }

  public abstract void error(String errorText);
  public abstract void message(String text);

  public void debug(String msg) {
    if (this.debugEnabled) {
      message(msg);
    }
  }
}
